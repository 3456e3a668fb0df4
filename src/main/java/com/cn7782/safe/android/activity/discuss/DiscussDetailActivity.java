/*
 * Shows one discussion entry, passed in through Intent extras, above a paged list of its replies,
 * and lets the user post a new reply. onCreate builds the image options, views and listeners, then
 * getIntentData fills the header and loads the first page only when a discuss_id extra is present.
 * The reply query and the reply post both report back through onGetResult, which tells them apart
 * by apiName. After a successful post, isRefresh is set and the query is rerun from an empty
 * baseline, so the list is replaced instead of extended. Pull-to-refresh is turned off, and more
 * replies come in only by load-more, using the last reply's time as the baseline.
 */
package com.cn7782.safe.android.activity.discuss;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.DiscussApi;
import com.cn7782.safe.android.model.DiscussReplayModel;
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

public class DiscussDetailActivity extends CoderActivity implements
		ApiCallBack, XPullRefreshListView.IXPullRefreshListViewListener {
	/**
	 * Shared ImageLoader instance; options is built in onCreate before any row or the header image
	 * is drawn.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	Dialog dialog;
	// 控件
	ImageView imgHeader;
	TextView tvName;
	TextView tvContent;
	TextView tvDate;
	XPullRefreshListView lv_comment;
	CommentAdapter adapter;
	EditText et_comment;
	Button btn_send;

	/**
	 * Backs CommentAdapter; each query result is appended, and the list is cleared only when
	 * isRefresh is set.
	 */
	List<DiscussReplayModel> discussReplayModels = new ArrayList<DiscussReplayModel>();
	/**
	 * Set true only after a successful reply post, so the next query result replaces the list
	 * once; onGetResult then resets it to false.
	 */
	private boolean isRefresh;
	/**
	 * Stays empty unless the discuss_id extra is present; both queryData and the reply request
	 * send it.
	 */
	String discuss_id = "";
	String disscuss_content = "";
	String disscuss_time = "";
	String user_id = "";
	String user_image = "";
	String user_name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default_header drawable stands in while loading, for an empty URI and on failure;
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_header)
				.showImageForEmptyUri(R.drawable.default_header)
				.showImageOnFail(R.drawable.default_header).cacheInMemory()
				.cacheOnDisc().displayer(new SimpleBitmapDisplayer()).build();
		setContentLayout(R.layout.discussdetail);
		initViews();
		setListener();
		// Must run after initViews, because setData writes into the views and the query shows the
		// dialog.
		getIntentData();
	}

	private void initViews() {
		setTitle("回复详情");
		this.hideBtnRight();
		imgHeader = (ImageView) findViewById(R.id.imgHeader);
		tvName = (TextView) this.findViewById(R.id.tvName);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvDate = (TextView) findViewById(R.id.tvDate);
		lv_comment = (XPullRefreshListView) findViewById(R.id.lv_comment);
		et_comment = (EditText) findViewById(R.id.et_comment);
		btn_send = (Button) findViewById(R.id.btn_send);
		adapter = new CommentAdapter();
		lv_comment.setAdapter(adapter);
		// Pull-down refresh is off, which is why onRefresh is empty; only load-more fetches
		// further pages.
		lv_comment.setPullRefreshEnable(false);
		lv_comment.setPullLoadEnable(true);
		lv_comment.setXListViewListener(this);
		dialog = ProgressDialogUtil.getProgressDialog(this, R.string.loading);
	}

	private void setListener() {
		getBtnLeft().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btn_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a zero-length text is refused; a reply of spaces is sent.
				if (TextUtils.isEmpty(et_comment.getText().toString())) {
					ToastUtil.showMessage(DiscussDetailActivity.this, "回复内容不能为空");
				} else {
					dialog.show();
					DiscussApi.replay_discuss_info(discuss_id, et_comment
							.getText().toString(), SharePreferenceUtil
							.getMyUser_Id(DiscussDetailActivity.this),
							DiscussDetailActivity.this);
				}
			}
		});
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent.hasExtra("disscuss_content")) {
			disscuss_content = intent.getStringExtra("disscuss_content");
		}
		if (intent.hasExtra("disscuss_time")) {
			disscuss_time = intent.getStringExtra("disscuss_time");
		}
		if (intent.hasExtra("user_id")) {
			user_id = intent.getStringExtra("user_id");
		}
		if (intent.hasExtra("user_image")) {
			user_image = intent.getStringExtra("user_image");
		}
		if (intent.hasExtra("user_name")) {
			user_name = intent.getStringExtra("user_name");
		}
		// The header is filled from whatever extras exist before the id check, so it shows even
		// when no discuss_id arrived; in that case no query runs and discuss_id stays empty.
		setData();
		if (intent.hasExtra("discuss_id")) {
			discuss_id = intent.getStringExtra("discuss_id");
			dialog.show();
			queryData("");
		}
	}

	private void setData() {
		tvName.setText(user_name);
		tvContent.setText(disscuss_content);

		// disscuss_time is parsed as a decimal count of milliseconds and shown as month/day
		// hour:minute, for example "03/14 09:05".
		if (!TextUtils.isEmpty(disscuss_time)) {
			tvDate.setText(DateUtil.formartDate("MM/dd HH:mm", DateUtil
					.getDateFromMilliseconds(Long.parseLong(disscuss_time))));
		}

		if (!TextUtils.isEmpty(user_image)) {
			// The extra holds a path that is appended to the fixed server base URL.
			String headerImageUrl = "http://www.app-server.example/" + user_image;
			imageLoader.displayImage(headerImageUrl, imgHeader, options);
		} else {
			imgHeader.setImageResource(R.drawable.default_header);
		}
	}

	/**
	 * 查询回复列表
	 * 
	 * @param base_line_time
	 */
	private void queryData(String base_line_time) {
		// An empty baseline asks for the newest page; the 0 and 30 arguments are the same on every
		// call, so only the baseline changes between pages.
		DiscussApi.query_discussreplay_info(base_line_time, 0, 30, discuss_id,
				DiscussDetailActivity.this);
	}

	public void onGetResult(JSONObject response, String apiName, int errorCode) {
		if (dialog != null) {
			dialog.dismiss();
		}
		// Both list indicators are stopped whatever request finished, since either one may have
		// been started by the list.
		lv_comment.stopLoadMore();
		lv_comment.stopRefresh();
		if (errorCode == 0) {
			ToastUtil.showMessage(this, R.string.error_service_tip);
		} else {
			LogUtil.d("response", apiName + ":" + response.toString());
			if (apiName.equals(ApiName.Discuss.QUERY_DISCUSSREPLAY_INFO)) {
				if (checkCommonReturn(response)) {
					// The clear comes after the success check, so a failed reload leaves the old
					// replies on screen.
					if (isRefresh) {
						discussReplayModels.clear();
						isRefresh = false;
					}
					try {
						List<DiscussReplayModel> results = JsonUtil
								.parseDiscussReplayModel(JsonUtil
										.getReturnInfoArray(response));
						discussReplayModels.addAll(results);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
					}
				}
			} else if (apiName.equals(ApiName.Discuss.REPLAY_DISCUSS_INFO)) {
				if (checkCommonReturn(response)) {
					ToastUtil.showMessage(DiscussDetailActivity.this, "回复成功");
					// Reloads from the start, so the new reply appears in place of the old page
					// instead of being appended after it.
					isRefresh = true;
					dialog.show();
					queryData("");
				}
			}
		}
	}

	/**
	 * Reads discussReplayModels directly; getItem returns null and getItemId 0, so the rows can
	 * only be reached by position.
	 */
	class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return discussReplayModels.size();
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
			// Reuses DiscussListActivity's ViewHolder and the discusslist_item layout, so reply
			// rows are laid out like discussion rows.
			DiscussListActivity.ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(DiscussDetailActivity.this)
						.inflate(R.layout.discusslist_item, null);
				holder = new DiscussListActivity.ViewHolder();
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
				holder = (DiscussListActivity.ViewHolder) convertView.getTag();
			}
			DiscussReplayModel discussReplayModel = discussReplayModels
					.get(position);
			holder.tvName.setText(discussReplayModel.getReplay_user_name());
			holder.tvContent.setText(discussReplayModel.getReplay_content());
			if (!TextUtils.isEmpty(discussReplayModel.getReplay_time())) {
				holder.tvDate.setText(DateUtil.formartDate("MM/dd HH:mm",
						DateUtil.getDateFromMilliseconds(Long
								.parseLong(discussReplayModel.getReplay_time()))));
			}

			if (!TextUtils.isEmpty(discussReplayModel.getReplay_user_image())) {
				String headerImageUrl = "http://www.app-server.example/"
						+ discussReplayModel.getReplay_user_image();
				imageLoader.displayImage(headerImageUrl, holder.imgHeader,
						options);
			} else {
				// Cancels any load still pending for this recycled ImageView, so an earlier row's
				// image cannot replace the default header after it is set.
				imageLoader.cancelDisplayTask(holder.imgHeader);
				holder.imgHeader.setImageResource(R.drawable.default_header);
			}
			return convertView;
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Keeps the result appending to the replies already loaded.
		isRefresh = false;
		if (discussReplayModels.size() > 0) {
			// The last loaded reply's replay_time is the baseline for the next page; with no
			// replies yet, the first page is requested again.
			queryData(discussReplayModels.get(discussReplayModels.size() - 1)
					.getReplay_time());
		} else {
			queryData("");
		}
	}
}
