/*
 * Shows the submitted result of one finished inspection task, taken from a serialized task model
 * passed as the data extra. onCreate binds the views and builds the image options before reading
 * the intent, since setData writes straight into them. With no data extra, nothing is rendered.
 */
package com.cn7782.safe.android.activity.xj;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.event.ImageDetailActivity;
import com.cn7782.safe.android.model.XJTaskModel;
import com.cn7782.safe.android.util.DateUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class XJFinishDetailActivity extends CoderActivity {
	TextView tv_address;
	TextView tv_commitdate;
	TextView tv_taskcommit_desc;
	TextView tv_state;
	ImageView img_detail;
	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();
	XJTaskModel taskModel;
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.xjfinishdetail);
		findViewById();
		getIntentData();
	}

	private void findViewById() {
		setTitle("巡检完成详情");
		hideBtnRight();
		getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		dialog = ProgressDialogUtil.getProgressDialog(this, R.string.loading);
		img_detail = (ImageView) findViewById(R.id.img_detail);
		
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_commitdate = (TextView) findViewById(R.id.tv_commitdate);
		tv_taskcommit_desc = (TextView) findViewById(R.id.tv_taskcommit_desc);
		tv_state = (TextView) findViewById(R.id.tv_state);
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.empty_photo)
		.showImageForEmptyUri(R.drawable.empty_photo)
		.showImageOnFail(R.drawable.empty_photo).cacheInMemory()
		.cacheOnDisc().displayer(new SimpleBitmapDisplayer()).build();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		// Only the data extra is read; there is no fetch-by-id path here.
		if (intent.hasExtra("data")) {
			taskModel = (XJTaskModel) intent.getSerializableExtra("data");
			setData(taskModel);
		}
	}

	private void setData(XJTaskModel taskModel) {
		// An empty image path hides the image. Otherwise the image is loaded from a fixed host
		// prefix, and tapping it opens ImageDetailActivity with the same full URL.
		if (TextUtils.isEmpty(taskModel.getTask_commit_image())) {
			img_detail.setVisibility(View.GONE);
		} else {
			final String imageUrl = taskModel.getTask_commit_image();
			img_detail.setVisibility(View.VISIBLE);
			imageLoader.displayImage("http://www.app-host.example/" + imageUrl,
					img_detail, options);
			img_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							XJFinishDetailActivity.this,
							ImageDetailActivity.class);
					intent.putExtra("imageUrl", "http://www.app-host.example/"
							+ imageUrl);
					startActivity(intent);
				}
			});
		}
		// Uses the location recorded at submission, not the task's planned location. Like the
		// other fields, it is set only when non-empty.
		if (!TextUtils.isEmpty(taskModel.getTask_commit_loc_str())) {
			tv_address.setText(taskModel.getTask_commit_loc_str());
		}
		// The commit date must be a numeric string of epoch milliseconds for Long.parseLong. It is
		// formatted with the pattern yyyy/MM/dd HH:mm.
		if (!TextUtils.isEmpty(taskModel.getTask_commit_date())) {
			tv_commitdate.setText(DateUtil.formartDate(
					"yyyy/MM/dd HH:mm",
					DateUtil.getDateFromMilliseconds(Long
							.parseLong(taskModel.getTask_commit_date()))));
		}
		if (!TextUtils.isEmpty(taskModel.getTask_commit_dec())) {
			tv_taskcommit_desc.setText(taskModel.getTask_commit_dec());
		}
		// Only the exact value C_SUCCESS shows the finished label. Any other non-empty state shows
		// the unfinished label, and an empty state leaves the view unchanged.
		if (!TextUtils.isEmpty(taskModel.getTask_commit_state())) {
			if ("C_SUCCESS".equals(taskModel.getTask_commit_state())) {
				tv_state.setText("已完成");
			} else {
				tv_state.setText("未完成");
			}
		}
	}
}
