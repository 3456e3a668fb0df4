/*
 * Stand-in for the multi-column pull-to-refresh list library, which can't be had here: one column,
 * with pull to refresh and load more taken from the app's XPullRefreshListView.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.huewu.pla.lib.internal.PLA_AdapterView;

public class XPullMutiColumnListView extends PLA_AdapterView<ListAdapter> {

	public XPullMutiColumnListView(Context context) {
		super(context);
	}

	public XPullMutiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XPullMutiColumnListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Hands the library-style listener to the list's own refresh and load-more callbacks.
	 */
	public void setXListViewListener(final IXListViewListener listener) {
		setXListViewListener(new IXPullRefreshListViewListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}

			@Override
			public void onLoadMore() {
				listener.onLoadMore();
			}
		});
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
