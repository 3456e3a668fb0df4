/*
 * Builds bottom-anchored dialogs and shows them at once, either as a vertical list of DialogItem
 * rows or as a titled grid. Both overloads return a dialog that is already showing, and both use
 * showAtBottom to place the window.
 */
package com.cn7782.safe.android.view.seldialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.R;

import java.util.List;

/**
 * 从屏幕底部弹出的选择对话框
 */
public class SelDialogTools {

	/**
	 * 列表菜单：每项按自己的布局一行排列，点击后调用该项的onClick并关闭对话框。
	 */
	public static Dialog createCustomDialog(Context context, List<DialogItem> items, int style) {
		final Dialog dialog = new Dialog(context, style);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.custom_dialog_list, null);
		for (final DialogItem item : items) {
			// Inflating against layout without attaching gives the row LinearLayout params. Every
			// row layout must contain a TextView with id tv_dialog_item.
			View view = LayoutInflater.from(context).inflate(item.layoutResId, layout, false);
			TextView tv = (TextView) view.findViewById(R.id.tv_dialog_item);
			if (item.textResId != 0) {
				tv.setText(item.textResId);
			} else {
				tv.setText(item.text);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item's handler runs before dismissal, so the dialog is still open while
					// the handler runs.
					item.onClick();
					dialog.dismiss();
				}
			});
			layout.addView(view);
		}
		showAtBottom(dialog, layout);
		return dialog;
	}

	/**
	 * 九宫格菜单：标题加功能格子，点击格子交给listener处理（由它决定是否关闭对话框）。
	 */
	public static Dialog createCustomDialog(Context context, final List<GridFunItem> funItems,
			int style, final GridItemOnItemClickListener listener, String title) {
		final Dialog dialog = new Dialog(context, style);
		View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog_grid, null);
		TextView tvTitle = (TextView) layout.findViewById(R.id.tv_grid_title);
		tvTitle.setText(title);
		GridView gridView = (GridView) layout.findViewById(R.id.gv_grid_funs);
		gridView.setAdapter(new GridItemAdapter(context, funItems));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position is used directly as an index into funItems, which is the same
				// list given to GridItemAdapter, so the two must stay in step.
				listener.onItemOnclicListener(funItems.get(position), dialog);
			}
		});
		showAtBottom(dialog, layout);
		return dialog;
	}

	private static void showAtBottom(Dialog dialog, View content) {
		// Content is set before the window is sized. The window then spans the full width at the
		// bottom of the screen, and a touch outside cancels it.
		dialog.setContentView(content);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
}
