/*
 * Lists the current user's feedback discussions in a pull-to-refresh list, loading them page by
 * page through DiscussApi.queryDiscussListInfo with the stored user id. The first load in
 * onCreate, pull-down, pull-up and a RESULT_OK return from DiscussAddActivity all go through
 * getDiscussList. isRefresh then decides whether onGetResult replaces discussModels or appends to
 * it. Tapping a row copies that entry's fields into extras for DiscussDetailActivity, and the
 * bottom bar opens DiscussAddActivity for a result. ViewHolder is also used by the detail screen's
 * adapter.
 */
package com.cn7782.safe.android.activity.discuss;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.DiscussApi;
import com.cn7782.safe.android.model.DiscussModel;
import com.cn7782.safe.android.util.CommonUtil;
import com.cn7782.safe.android.util.DateUtil;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.XPullRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DiscussListActivity extends CoderActivity implements
		ApiCallBack, XPullRefreshListView.IXPullRefreshListViewListener {
	XPullRefreshListView lvDatas;
	Dialog dialog;
	DiscussAdapter adapter;
	/**
	 * Backs DiscussAdapter; its last element's disscuss_time is the baseline for the next page.
	 */
	List<DiscussModel> discussModels = new ArrayList<DiscussModel>();

	/**
	 * Tags the DiscussAddActivity launch so onActivityResult reacts only to that screen's result.
	 */
	private static final int ADDDISCUSS_REQUESCODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.discusslist);
		initViews();
		setListener();
		// The dialog is shown only for the first load; onGetResult dismisses it.
		dialog.show();
		getDiscussList("");
	}

	LinearLayout lyBottom;
	ImageButton imgBtnCall;

	private void initViews() {
		setTitle("使用反馈");
		this.getBtnLeft().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		this.hideBtnRight();
		lvDatas = (XPullRefreshListView) findViewById(R.id.lvDatas);
		lvDatas.setPullLoadEnable(true);
		lvDatas.setPullRefreshEnable(true);
		lvDatas.setXListViewListener(this);
		adapter = new DiscussAdapter();
		lvDatas.setAdapter(adapter);
		lyBottom = (LinearLayout) findViewById(R.id.lyBottom);
		imgBtnCall = (ImageButton) findViewById(R.id.imgBtnCall);
		dialog = ProgressDialogUtil.getProgressDialog(this, R.string.loading);
	}

	private void setListener() {
		lvDatas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表头部占用第一个位置
				Intent intent = new Intent(DiscussListActivity.this,
						DiscussDetailActivity.class);
				// The list header takes position 0, so a tap on the first discussion arrives as
				// position 1 and reads discussModels index 0.
				intent.putExtra("discuss_id", discussModels.get(position - 1)
						.getDiscuss_id());
				intent.putExtra("disscuss_content", discussModels.get(
						position - 1).getDisscuss_content());
				intent.putExtra("disscuss_time", discussModels
						.get(position - 1).getDisscuss_time());
				intent.putExtra("user_id", discussModels.get(position - 1)
						.getUser_id());
				intent.putExtra("user_image", discussModels.get(position - 1)
						.getUser_image());
				intent.putExtra("user_name", discussModels.get(position - 1)
						.getUser_name());
				startActivity(intent);
			}
		});

		lyBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DiscussListActivity.this,
						DiscussAddActivity.class);
				startActivityForResult(intent, ADDDISCUSS_REQUESCODE);
				// Opens the add screen with roll_up; the add screen closes with roll_down.
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});

		imgBtnCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dials the number held in the our_developer string resource.
				CommonUtil.callPhoneNum(DiscussListActivity.this,
						getString(R.string.our_developer));
			}
		});
	}

	private void getDiscussList(String base_line_time) {
		// Always sends the same 0 and 30 arguments with the stored user id; only the baseline time
		// changes.
		DiscussApi.queryDiscussListInfo(base_line_time, 0, 30,
				SharePreferenceUtil
						.getMyUser_Id(DiscussListActivity.this), this);
	}

	/**
	 * True for pull-down and after a successful add, so the next successful result replaces the
	 * list; false for load-more, which appends.
	 */
	private boolean isRefresh;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful submit reloads; leaving the add screen with back returns no RESULT_OK,
		// so the list stays as it was.
		if (requestCode == ADDDISCUSS_REQUESCODE && resultCode == RESULT_OK) {
			isRefresh = true;
			dialog.show();
			getDiscussList("");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRefresh() {
		// No dialog here, because the list's own refresh indicator is showing and onGetResult
		// stops it.
		isRefresh = true;
		getDiscussList("");
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		// Pages from the time of the last loaded discussion; with an empty list it falls back to
		// the first page.
		if (discussModels.size() > 0) {
			getDiscussList(discussModels.get(discussModels.size() - 1)
					.getDisscuss_time());
		} else {
			getDiscussList("");
		}
	}

	@Override
	public void onGetResult(JSONObject response, String apiName, int errorCode) {
		if (dialog != null) {
			dialog.dismiss();
		}
		lvDatas.stopLoadMore();
		lvDatas.stopRefresh();
		if (errorCode == 0) {
			ToastUtil.showMessage(this, R.string.error_service_tip);
		} else {
			LogUtil.d("response", apiName + ":" + response.toString());
			try {
				if (checkCommonReturn(response)) {
					// The clear happens only after the success check, so a failed refresh keeps
					// the old rows.
					if (isRefresh) {
						discussModels.clear();
						isRefresh = false;
					}
					List<DiscussModel> results = JsonUtil
							.parseDiscussModel(JsonUtil
									.getReturnInfoArray(response));
					discussModels.addAll(results);
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				// If parsing throws after a refresh clear, the list is now empty and this redraw
				// shows it empty, together with the service error toast.
				adapter.notifyDataSetChanged();
				ToastUtil.showMessage(this, R.string.error_service_tip);
			}
		}
	}

	class DiscussAdapter extends BaseAdapter {
		/**
		 * Each adapter builds its own options with the same default_header placeholders and
		 * caching as the detail screen.
		 */
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_header)
				.showImageForEmptyUri(R.drawable.default_header)
				.showImageOnFail(R.drawable.default_header).cacheInMemory()
				.cacheOnDisc().displayer(new SimpleBitmapDisplayer()).build();

		public DiscussAdapter() {
		}

		@Override
		public int getCount() {
			return discussModels.size();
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
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(DiscussListActivity.this)
						.inflate(R.layout.discusslist_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.imgHeader = (ImageView) convertView
						.findViewById(R.id.imgHeader);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tvName);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.tvContent);
				holder.tvDate = (TextView) convertView
						.findViewById(R.id.tvDate);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// getView indexes discussModels by position as given, while the item click handler
			// subtracts one for the header.
			DiscussModel discussModel = discussModels.get(position);
			holder.tvName.setText(discussModel.getUser_name());
			holder.tvContent.setText(discussModel.getDisscuss_content());
			// Expects a decimal millisecond count, shown as month/day hour:minute, such as "03/14
			// 09:05".
			if (!TextUtils.isEmpty(discussModel.getDisscuss_time())) {
				holder.tvDate.setText(DateUtil.formartDate("MM/dd HH:mm",
						DateUtil.getDateFromMilliseconds(Long
								.parseLong(discussModel.getDisscuss_time()))));
			}

			if (!TextUtils.isEmpty(discussModel.getUser_image())) {
				String headerImageUrl = "http://www.app-server.example/"
						+ discussModel.getUser_image();
				imageLoader.displayImage(headerImageUrl, holder.imgHeader,
						options);
			} else {
				// Cancels any image still loading into the recycled view, so it cannot overwrite
				// the default header.
				imageLoader.cancelDisplayTask(holder.imgHeader);
				holder.imgHeader.setImageResource(R.drawable.default_header);
			}
			return convertView;
		}

	}

	/**
	 * Static and package-visible, so DiscussDetailActivity's CommentAdapter can create it too; it
	 * holds the four views looked up once for each inflated row.
	 */
	static class ViewHolder {
		ImageView imgHeader;
		TextView tvName;
		TextView tvContent;
		TextView tvDate;
	}
}
