/*
 * Binds each department to a row with rename, delete and add-member buttons, and acts as the
 * ApiCallBack for the rename and delete requests. A rename or delete click records the row in
 * selDepModel. An input or confirm dialog follows, and the request goes out under a progress
 * dialog that onGetResult dismisses. onGetResult changes the shared list only after the server
 * answers "true": a rename writes pendingDepName into the row, and a delete removes it. The
 * add-member button starts DepNoDepUserListActivity through the owning activity, which reloads the
 * list itself.
 */
package com.cn7782.safe.android.activity.dep;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.DepApi;
import com.cn7782.safe.android.model.DepModel;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;

import java.util.List;

import org.json.JSONObject;

public class DepSetListAdapter extends BaseAdapter implements ApiCallBack {
	Context context;
	/**
	 * The activity holds this same list object, so removals here change the activity's data too.
	 */
	List<DepModel> depModels;
	/**
	 * Row of the most recent rename or delete click; a reply is applied to whichever row was
	 * chosen last.
	 */
	DepModel selDepModel;
	/**
	 * Name typed in the rename dialog, kept until the modify reply arrives.
	 */
	String pendingDepName;
	Dialog dialog;

	public DepSetListAdapter(Context context, List<DepModel> depModels) {
		dialog = ProgressDialogUtil.getProgressDialog(context,
				R.string.submiting);
		this.context = context;
		this.depModels = depModels;
		// Clears the checked flag of every department passed in.
		initFalse();
	}

	@Override
	public int getCount() {
		return depModels.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and caches the child views only for a new row; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.depsetlist_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.tvDepName = (TextView) convertView
					.findViewById(R.id.tvDepName);
			holder.imgbtnUpdate = (ImageButton) convertView
					.findViewById(R.id.imgbtnUpdate);
			holder.imgbtnDel = (ImageButton) convertView
					.findViewById(R.id.imgbtnDel);
			holder.imgbtnAddMem = (ImageButton) convertView
					.findViewById(R.id.imgbtnAddMem);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DepModel depModel = depModels.get(position);
		holder.tvDepName.setText(depModel.getDep_name());

		// Listeners are set again on every bind, so a recycled row captures the department it now
		// shows.
		holder.imgbtnAddMem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						DepNoDepUserListActivity.class);
				intent.putExtra("from", DepNoDepUserListActivity.FROM_ADDDEP_DEPID);
				intent.putExtra("dep_id", depModel.getDep_id());
				// The request code belongs to DepSetListActivity; from any other context the click
				// does nothing.
				if (context instanceof DepSetListActivity) {
					DepSetListActivity depSetListActivity = (DepSetListActivity) context;
					depSetListActivity.startActivityForResult(intent,
							DepSetListActivity.ADDDEP_MEMREQUESTCODE);
				}
			}
		});

		holder.imgbtnUpdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selDepModel = depModel;
				showEditDialog(selDepModel);
			}
		});

		holder.imgbtnDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selDepModel = depModel;
				showDelDialog(selDepModel);
			}
		});

		return convertView;
	}

	private void showEditDialog(final DepModel depModel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_input_layout, null);
		builder.setTitle("修改部门名称").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText et = (EditText) view
								.findViewById(R.id.et_content);
						if (TextUtils.isEmpty(et.getText().toString())) {
							ToastUtil.showMessage(context, "部门名称不能为空");
						} else {
							// The new name is sent to the server; the row shows it only after a
							// successful reply.
							String oldName = depModel.getDep_name();
							// updateDepInfo reads the name from the model, so the new name is set
							// only while the request is built.
							pendingDepName = et.getText().toString();
							depModel.setDep_name(pendingDepName);
							updateDepInfo(depModel);
							// Restores the old name, so the row keeps showing it until onGetResult
							// confirms the change.
							depModel.setDep_name(oldName);
						}
					}
				}).create().show();
	}

	private void updateDepInfo(final DepModel depModel) {
		// Replaces the adapter's dialog field, so onGetResult dismisses the dialog shown here.
		dialog = ProgressDialogUtil.getProgressDialog(context, "正在更新...");
		dialog.show();
		DepApi.modifydepInfo(depModel.getDep_name(), depModel.getDep_id(), this);
	}

	private void showDelDialog(final DepModel depModel) {
		new AlertDialog.Builder(context)
				.setTitle("友情提示")
				.setMessage("您确定要删除该部门吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						delDepInfo(depModel);

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
	}

	private void delDepInfo(final DepModel depModel) {
		dialog = ProgressDialogUtil.getProgressDialog(context, "正在删除...");
		dialog.show();
		DepApi.deldep_info(depModel.getDep_id(), this);
	}

	public void initFalse() {
		for (DepModel model : depModels) {
			model.setChecked(false);
		}
	}

	static class ViewHolder {
		TextView tvDepName;
		ImageButton imgbtnUpdate;
		ImageButton imgbtnDel;
		ImageButton imgbtnAddMem;
	}

	@Override
	public void onGetResult(JSONObject response, String apiName, int errorCode) {
		if (dialog != null) {
			dialog.dismiss();
		}
		// An errorCode of 0 or a null response is treated as a failure and nothing changes.
		if (errorCode == 0 || response == null) {
			ToastUtil.showMessage(context, R.string.error_service_tip);
			return;
		}
		LogUtil.e("response", apiName + ":" + response.toString());
		try {
			String common_return = JsonUtil.getCommonReturn(response);
			// Any other common return value leaves the list untouched and shows no message.
			if ("true".equals(common_return)) {
				// The department page reloads when it shows again.
				SharePreferenceUtil.saveBoolFlagToAutoRefresh(context, "dep_frag_adddep", true);
				if (apiName.equals(ApiName.Dep.MODIFYDEP_INFO)) {
					// Skips the rename when no row or new name has been recorded.
					if (selDepModel != null && pendingDepName != null) {
						selDepModel.setDep_name(pendingDepName);
					}
					notifyDataSetChanged();
				} else if (apiName.equals(ApiName.Dep.DELDEP_INFO)) {
					ToastUtil.showMessage(context, "删除成功");
					depModels.remove(selDepModel);
					notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			LogUtil.e("response", apiName + ":" + e.toString());
			ToastUtil.showMessage(context, R.string.error_service_tip);
		}
	}

}
