/*
 * Binds ApprModel rows into appr_item views. Rows of type "TYPE_QJ" show leave dates and every
 * other type shows an amount. The buttons open a comment dialog, and submitAppr sends the decision
 * through ApprApi; on success it removes the row and flags the host activity. Hosts fill the list
 * with addItemTop for a refresh and addItemLast for further pages, then call notifyDataSetChanged.
 */
package com.cn7782.safe.android.activity.qppr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.todo.ApprToDoActivity;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.ApprApi;
import com.cn7782.safe.android.model.ApprModel;
import com.cn7782.safe.android.util.CommonUtil;
import com.cn7782.safe.android.util.DateUtil;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Pending approvals of one type ("TYPE_QJ" leave or "TYPE_BX" expense). Each row has 同意 / 不同意
 * buttons; a decision is sent with a comment, and on success the row is removed and the hosting
 * screen is told that approvals changed.
 */
public class ApprDataAdapter extends BaseAdapter {
	Context context;
	String type;
	/**
	 * The only backing data: replaced by addItemTop, extended by addItemLast, and reduced by a
	 * successful submit.
	 */
	LinkedList<ApprModel> apprModels;
	/**
	 * Holds the latest progress dialog; each submit replaces it.
	 */
	Dialog dialog;

	/**
	 * context must be the hosting activity (ApprMainActivity or ApprToDoActivity).
	 */
	public ApprDataAdapter(Context context, String type) {
		this.context = context;
		this.type = type;
		this.apprModels = new LinkedList<ApprModel>();
	}

	public int getCount() {
		return apprModels.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows cache their child views in a ViewHolder tag, and recycled rows reuse it instead
		// of searching for the views again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.appr_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_createtime = (TextView) convertView.findViewById(R.id.tv_createtime);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.ly_date = (LinearLayout) convertView.findViewById(R.id.ly_date);
			holder.tv_startdate = (TextView) convertView.findViewById(R.id.tv_startdate);
			holder.tv_enddate = (TextView) convertView.findViewById(R.id.tv_enddate);
			holder.ly_total = (LinearLayout) convertView.findViewById(R.id.ly_total);
			holder.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.tv_csname = (TextView) convertView.findViewById(R.id.tv_csname);
			holder.btn_agree = (Button) convertView.findViewById(R.id.btn_agree);
			holder.btn_disagree = (Button) convertView.findViewById(R.id.btn_disagree);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so that the click listeners capture this row's model. They are set again on every
		// bind, so a recycled view never acts on the row it showed before.
		final ApprModel apprModel = apprModels.get(position);
		holder.tv_name.setText(apprModel.getAppr_user_name());
		// Times are millisecond strings, shown as "yyyy/MM/dd HH:mm".
		if (!TextUtils.isEmpty(apprModel.getCreate_time())) {
			holder.tv_createtime.setText(formatTime(apprModel.getCreate_time()));
		} else {
			holder.tv_createtime.setText("");
		}
		holder.tv_csname.setText(apprModel.getCs_name());
		// Any type other than "TYPE_QJ" is shown as an expense row.
		if ("TYPE_QJ".equals(type)) {
			holder.ly_date.setVisibility(View.VISIBLE);
			holder.ly_total.setVisibility(View.GONE);
			holder.tv_type.setText(CommonUtil.getLeaveTypeStr(context, apprModel.getLeave_type()));
			holder.tv_startdate.setText(TextUtils.isEmpty(apprModel.getLeave_begin_date()) ? ""
					: formatTime(apprModel.getLeave_begin_date()));
			holder.tv_enddate.setText(TextUtils.isEmpty(apprModel.getLeave_end_date()) ? ""
					: formatTime(apprModel.getLeave_end_date()));
			setDesc(holder.tv_desc, apprModel.getLeave_desc());
		} else {
			holder.ly_date.setVisibility(View.GONE);
			holder.ly_total.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(apprModel.getBx_type())) {
				holder.tv_type.setText(CommonUtil.getBXTypeStrByType(context, apprModel.getBx_type()));
			} else {
				holder.tv_type.setText("");
			}
			holder.tv_total.setText(TextUtils.isEmpty(apprModel.getBx_total()) ? ""
					: apprModel.getBx_total() + "元");
			setDesc(holder.tv_desc, apprModel.getBx_desc());
		}
		holder.btn_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showApprDialog(apprModel, 1);
			}
		});
		holder.btn_disagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showApprDialog(apprModel, 0);
			}
		});
		return convertView;
	}

	/**
	 * Parses the text as epoch milliseconds and formats the result with the "yyyy/MM/dd HH:mm"
	 * pattern.
	 */
	private String formatTime(String millis) {
		return DateUtil.formartDate("yyyy/MM/dd HH:mm",
				DateUtil.getDateFromMilliseconds(Long.parseLong(millis)));
	}

	private void setDesc(TextView tv_desc, String desc) {
		// A null or empty description shows the placeholder instead.
		if (!TextUtils.isEmpty(desc)) {
			tv_desc.setText(desc);
		} else {
			tv_desc.setText("暂无描述");
		}
	}

	/**
	 * Asks for the comment, then sends the decision. agree is 1 for 同意 and 0 for 不同意.
	 */
	private void showApprDialog(final ApprModel apprModel, final int agree) {
		// A fresh input view for each dialog. The text is read only when 确定 is pressed, and 取消
		// sends nothing.
		final View view = LayoutInflater.from(context).inflate(R.layout.dialog_input_layout, null);
		final EditText et = (EditText) view.findViewById(R.id.et_content);
		et.setHint("请输入审批意见");
		new AlertDialog.Builder(context)
				.setTitle(agree == 1 ? "同意" : "不同意")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// An empty comment is sent as an empty string.
						submitAppr(apprModel, et.getText().toString(), agree);
					}
				})
				.setNegativeButton("取消", null).create().show();
	}

	private void submitAppr(final ApprModel apprModel, String appr_desc, int agree) {
		// Shown before the request and dismissed at the start of the callback, whatever the
		// outcome.
		dialog = ProgressDialogUtil.getProgressDialog(context, R.string.submiting);
		dialog.show();
		ApprApi.submitApprInfo(ApiName.Appr.SUBMITAPPR_INFO, apprModel.getAppr_id(), appr_desc, agree,
				SharePreferenceUtil.getMyUser_Id(context), new ApiCallBack() {

					@Override
					public void onGetResult(JSONObject response, String apiName, int errorCode) {
						if (dialog != null) {
							dialog.dismiss();
						}
						// In this callback a zero errorCode, or no response at all, means the
						// request failed.
						if (errorCode == 0 || response == null) {
							ToastUtil.showMessage(context, R.string.error_service_tip);
							return;
						}
						try {
							String common_return = JsonUtil.getCommonReturn(response);
							// Any value other than "true" is shown to the user as is.
							if (!"true".equals(common_return)) {
								// The server's text says why (already decided, not the approver…).
								ToastUtil.showMessage(context, common_return);
							} else {
								ToastUtil.showMessage(context, "提交成功");
								// Removes the first element equal to apprModel, then redraws the
								// list.
								apprModels.remove(apprModel);
								notifyDataSetChanged();
								// The host returns hasdatachange on back, so the caller re-reads
								// the approval count.
								if (context instanceof ApprMainActivity) {
									((ApprMainActivity) context).setHasAppr(true);
								} else if (context instanceof ApprToDoActivity) {
									((ApprToDoActivity) context).setHasAppr(true);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showMessage(context, R.string.error_service_tip);
						}
					}
				});
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_createtime;
		TextView tv_type;
		LinearLayout ly_date;
		TextView tv_startdate;
		TextView tv_enddate;
		LinearLayout ly_total;
		TextView tv_total;
		TextView tv_desc;
		TextView tv_csname;
		Button btn_agree;
		Button btn_disagree;
	}

	/**
	 * 在集合的尾部追加数据. The caller calls notifyDataSetChanged().
	 */
	public void addItemLast(List<ApprModel> datas) {
		// Appends without checking for duplicates, so a page loaded twice shows its rows twice.
		apprModels.addAll(datas);
	}

	/**
	 * 清空集合并用新数据替换. The caller calls notifyDataSetChanged().
	 */
	public void addItemTop(List<ApprModel> datas) {
		// Replaces the whole list rather than prepending; an empty list leaves the adapter empty.
		apprModels.clear();
		for (ApprModel info : datas) {
			apprModels.add(info);
		}
	}
}
