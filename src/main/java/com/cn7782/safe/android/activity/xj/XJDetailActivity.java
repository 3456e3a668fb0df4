/*
 * Shows one inspection task's details, filled either from a task model passed in the intent or
 * from a server fetch by task id. onCreate binds the views before reading the intent, because both
 * paths end in setData, which writes into those views. The from field records which path was
 * taken. With 1, for a passed model, the commit section is shown. With 2, for a fetched task, the
 * finished and unfinished user sections are shown, and the date row shows the creation time
 * instead of the commit time.
 */
package com.cn7782.safe.android.activity.xj;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.event.ImageDetailActivity;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.XJApi;
import com.cn7782.safe.android.model.XJTaskModel;
import com.cn7782.safe.android.util.DateUtil;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import org.json.JSONObject;

public class XJDetailActivity extends CoderActivity {
	TextView tv_taskdesc;
	TextView tv_creater;
	TextView tv_address;
	TextView tv_commitdate;
	TextView tv_taskcommit_desc;
	ImageView img_detail;

	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();
	XJTaskModel taskModel;
	LinearLayout ly_nofinish;
	LinearLayout ly_finish;
	TextView tv_finish_user;
	TextView tv_unfinish_user;
	TextView tv_date_label;
	private LinearLayout ly_taskcommit;
	Dialog dialog;
	private String task_id = "";
	/**
	 * 1 means the model came in the intent. It is set to 2 in the task id path, and setData reads
	 * it to decide whether to fill the user lists and the creation time.
	 */
	private int from = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.xjsetdetail);
		findViewById();
		getIntentData();
	}

	private void findViewById() {
		setTitle("巡检详情");
		hideBtnRight();
		getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		dialog = ProgressDialogUtil.getProgressDialog(this, R.string.loading);
		tv_date_label = (TextView) findViewById(R.id.tv_date_label);
		img_detail = (ImageView) findViewById(R.id.img_detail);
		tv_taskdesc = (TextView) findViewById(R.id.tv_taskdesc);
		tv_creater = (TextView) findViewById(R.id.tv_creater);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_commitdate = (TextView) findViewById(R.id.tv_commitdate);
		ly_nofinish = (LinearLayout) findViewById(R.id.ly_nofinish);
		ly_finish = (LinearLayout) findViewById(R.id.ly_finish);
		tv_finish_user = (TextView) findViewById(R.id.tv_finish_user);
		tv_unfinish_user = (TextView) findViewById(R.id.tv_unfinish_user);
		tv_taskcommit_desc = (TextView) findViewById(R.id.tv_taskcommit_desc);
		ly_taskcommit = (LinearLayout) findViewById(R.id.ly_taskcommit);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).cacheInMemory()
				.cacheOnDisc().displayer(new SimpleBitmapDisplayer()).build();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		// A task_id extra takes precedence over a data extra. With neither, no data is loaded and
		// the layout keeps its defaults.
		if (intent.hasExtra("task_id")) {
			task_id = intent.getStringExtra("task_id");
			getDataByTaskId(task_id);
			from = 2;
			ly_taskcommit.setVisibility(View.GONE);
			ly_finish.setVisibility(View.VISIBLE);
			ly_nofinish.setVisibility(View.VISIBLE);
		} else if (intent.hasExtra("data")) {
			// Passed-model path: there is no network call, the data is rendered at once, and from
			// stays 1.
			taskModel = (XJTaskModel) intent.getSerializableExtra("data");
			setData(taskModel);
			ly_finish.setVisibility(View.GONE);
			ly_nofinish.setVisibility(View.GONE);
			ly_taskcommit.setVisibility(View.VISIBLE);
		}
	}

	private void getDataByTaskId(String task_id) {
		// The progress dialog shown here is dismissed first thing in the callback, whatever the
		// outcome.
		dialog.show();
		XJApi.geticreatetaskdetailInfo(ApiName.XJ.GETICREATETASKDETAIL_INFO,
				task_id, new ApiCallBack() {

					@Override
					public void onGetResult(JSONObject response,
							String apiName, int errorCode) {
						if (dialog != null) {
							dialog.dismiss();
						}
						// An errorCode of 0 or a missing response counts as a failed call: the
						// user gets the service error toast and nothing is rendered.
						if (errorCode == 0 || (response == null)) {
							ToastUtil.showMessage(XJDetailActivity.this,
									R.string.error_service_tip);
							return;
						}
						// Errors thrown while parsing or rendering are caught here, logged and
						// shown as the service error toast. This includes a non-numeric date
						// string reaching Long.parseLong inside setData.
						try {
							// checkCommonReturn decides whether the body is a success. When it
							// returns false, nothing is rendered and this method shows no toast.
							if (checkCommonReturn(response)) {
								XJTaskModel taskModel = JsonUtil
										.parserXJTaskModeDetail(JsonUtil
												.getReturnInfoObject(response));
								setData(taskModel);
							}
						} catch (Exception e) {
							LogUtil.d("coder", "parse error:" + e);
							ToastUtil.showMessage(XJDetailActivity.this,
									R.string.error_service_tip);
						}
						LogUtil.d("coder", "response:" + response);
					}
				});
	}

	private void setData(XJTaskModel taskModel) {
		// An empty or null image path hides the image view. Otherwise the path is appended to a
		// fixed host prefix, and tapping the image opens ImageDetailActivity with that same full
		// URL.
		if (TextUtils.isEmpty(taskModel.getTask_commit_image())) {
			img_detail.setVisibility(View.GONE);
		} else {
			final String imageUrl = taskModel.getTask_commit_image();
			img_detail.setVisibility(View.VISIBLE);
			imageLoader.displayImage("http://www.app-host.example/" + imageUrl, img_detail,
					options);
			img_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(XJDetailActivity.this,
							ImageDetailActivity.class);
					intent.putExtra("imageUrl", "http://www.app-host.example/" + imageUrl);
					startActivity(intent);
				}
			});
		}
		// Each text field is overwritten only when its value is non-empty, so an empty value
		// leaves whatever the view already shows.
		if (!TextUtils.isEmpty(taskModel.getTask_dec())) {
			tv_taskdesc.setText(taskModel.getTask_dec());
		}
		if (!TextUtils.isEmpty(taskModel.getTask_loc_str())) {
			tv_address.setText(taskModel.getTask_loc_str());
		}
		// The commit date arrives as a string of epoch milliseconds and is formatted with the
		// pattern yyyy/MM/dd HH:mm.
		if (!TextUtils.isEmpty(taskModel.getTask_commit_date())) {
			tv_commitdate.setText(DateUtil.formartDate("yyyy/MM/dd HH:mm",
					DateUtil.getDateFromMilliseconds(Long.parseLong(taskModel
							.getTask_commit_date()))));
		}
		if (!TextUtils.isEmpty(taskModel.getTask_commit_dec())) {
			tv_taskcommit_desc.setText(taskModel.getTask_commit_dec());
		}

		if (!TextUtils.isEmpty(taskModel.getTask_create_name())) {
			tv_creater.setText(taskModel.getTask_create_name());
		}
		if (from == 2) {
			if (!TextUtils.isEmpty(taskModel.getTask_finish_user())) {
				tv_finish_user.setText(taskModel.getTask_finish_user());
			}
			if (!TextUtils.isEmpty(taskModel.getTask_unfinish_user())) {
				tv_unfinish_user.setText(taskModel.getTask_unfinish_user());
			}
			// Relabels the date row for the fetched path. The creation time written below replaces
			// the commit date set above. If the creation time is empty, the commit date stays
			// under the new label.
			tv_date_label.setText("创建时间:");
			if (!TextUtils.isEmpty(taskModel.getTask_create_time())) {
				tv_commitdate.setText(DateUtil.formartDate("yyyy/MM/dd HH:mm",
						DateUtil.getDateFromMilliseconds(Long
								.parseLong(taskModel.getTask_create_time()))));
			}

		}
	}

}
