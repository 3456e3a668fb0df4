/*
 * Renders a list of past approvals with pinned section headers, where each ApprHisModel is one
 * section holding either reimbursement (Bx) records or leave (Qj) records. The number of sections
 * is the size of datas. getCountForSection and getItemView both choose which list of which entry
 * to read from the number of entries and the section's group title, so the two must agree on how
 * datas is laid out. getItemView binds one row through a ViewHolder and passes the record to
 * setDatByQJModel or setDataByBXModel. Those two methods share one row layout and switch its total
 * and date rows on or off. Header views show each section's group title.
 */
package com.cn7782.safe.android.activity.qppr;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.model.ApprHisModel;
import com.cn7782.safe.android.model.BxApprsModel;
import com.cn7782.safe.android.model.QjApprsModel;
import com.cn7782.safe.android.util.CommonUtil;
import com.cn7782.safe.android.util.DateUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.pinnedlistview.SectionedBaseAdapter;

import java.util.List;

public class ApprHisDataAdapter extends SectionedBaseAdapter {

    private static final String TAG = "coder";
    private Context context;
    private List<ApprHisModel> datas;
    private boolean isCall;

    /**
     * The list is kept by reference, so later changes to it appear on the next redraw. result must
     * be non-null, because its size is logged here.
     */
    public ApprHisDataAdapter(Context context, List<ApprHisModel> result) {
        super();
        this.context = context;
        datas = result;
        LogUtil.d(TAG, "ApprHisDataAdapter:" + result.size());
    }

    public boolean isCall() {
        return isCall;
    }

    /**
     * No item objects are exposed; getItemView builds rows straight from datas.
     */
    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    /**
     * One section per entry. An empty datas gives no sections, so no rows are asked for.
     */
    @Override
    public int getSectionCount() {
        return datas.size();
    }

    @Override
    public int getCountForSection(int section) {
        // With two or more entries, section 0 counts the Bx list of entry 0 and every other
        // section counts the Qj list of entry 1. For example, 3 reimbursements and 5 leaves give
        // sections of 3 and 5 rows.
        if (datas.size() > 1) {
            return section == 0 ? datas.get(0).getBxApprsModels().size() : datas
                    .get(1).getQjApprsModels().size();
        } else {
            // 根据传过来的类别Tag来确定
            if (datas.get(section).getPoiGroupTitle().equals("请假")) {
                // A leave title counts the Qj list of entry 0.
                return datas.get(0).getQjApprsModels().size();
            } else {
                // Any other title is treated as reimbursement and counts the Bx list of entry 0.
                return datas.get(0).getBxApprsModels().size();
            }
        }

    }

    @Override
    public View getItemView(int section, int position, View convertView,
            ViewGroup parent) {
        ViewHolder holder = null;
        LogUtil.trace(3, TAG, "section:" + section + "position:" + position);
        // A row view is inflated only when none can be recycled. Its child views are looked up
        // once and cached in a ViewHolder tag, so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.apprhis_data, null);
            holder = new ViewHolder();
            holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.tv_appr = (TextView) convertView.findViewById(R.id.tv_appr);
            holder.tv_startdate = (TextView) convertView
                    .findViewById(R.id.tv_startdate);
            holder.tv_enddate = (TextView) convertView
                    .findViewById(R.id.tv_enddate);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_date_label2 = (TextView) convertView
                    .findViewById(R.id.tv_date_label2);
            holder.tv_total = (TextView) convertView
                    .findViewById(R.id.tv_total);
            holder.tv_isappr = (TextView) convertView
                    .findViewById(R.id.tv_isappr);
            holder.tv_apprname = (TextView) convertView
                    .findViewById(R.id.tv_apprname);
            holder.tv_csname = (TextView) convertView
                    .findViewById(R.id.tv_csname);
            holder.ly_date1 = (LinearLayout) convertView
                    .findViewById(R.id.ly_date1);
            holder.ly_date2 = (LinearLayout) convertView
                    .findViewById(R.id.ly_date2);
            holder.ly_total = (LinearLayout) convertView
                    .findViewById(R.id.ly_total);
            holder.tv_appr_opt_time = (TextView) convertView
                    .findViewById(R.id.tv_appr_opt_time);
            holder.lyApprOptTime = (LinearLayout) convertView
                    .findViewById(R.id.lyApprOptTime);
            convertView.setTag(holder);
        } else {
            // For a recycled row, the cached holder is reused and every field is rebound below.
            holder = (ViewHolder) convertView.getTag();
        }
        if (datas.size() > 0) {

            // The section's own entry supplies the title that chooses between the leave and
            // reimbursement layouts.
            ApprHisModel apprHisModel = datas.get(section);
            // With exactly two entries, leave records come from entry 1 and reimbursements from
            // entry 0, which matches getCountForSection. position indexes straight into that list,
            // so it must be below that section's count.
            if (datas.size() == 2) {
                if (apprHisModel.getPoiGroupTitle().equals("请假")) {
                    QjApprsModel qjApprsModel = datas.get(1).getQjApprsModels()
                            .get(position);
                    setDatByQJModel(qjApprsModel, holder.ly_total,
                            holder.ly_date1, holder.tv_desc, holder.tv_appr,
                            holder.tv_startdate, holder.tv_enddate,
                            holder.tv_type, holder.tv_date_label2,
                            holder.tv_isappr, holder.tv_apprname,
                            holder.tv_csname, holder.tv_appr_opt_time,
                            holder.lyApprOptTime);
                } else {
                    // A title other than the leave title reads reimbursements from entry 0.
                    BxApprsModel bxApprsModel = datas.get(0).getBxApprsModels()
                            .get(position);

                    setDataByBXModel(bxApprsModel, holder.ly_total,
                            holder.ly_date1, holder.tv_desc, holder.tv_appr,
                            holder.tv_total, holder.tv_date_label2,
                            holder.tv_enddate, holder.tv_type,
                            holder.tv_isappr, holder.tv_apprname,
                            holder.tv_csname, holder.tv_appr_opt_time,
                            holder.lyApprOptTime);
                }
            } else {
                // With a single entry, both kinds are read from entry 0, as getCountForSection
                // counts them.
                if (apprHisModel.getPoiGroupTitle().equals("请假")) {
                    QjApprsModel qjApprsModel = datas.get(0).getQjApprsModels()
                            .get(position);
                    setDatByQJModel(qjApprsModel, holder.ly_total,
                            holder.ly_date1, holder.tv_desc, holder.tv_appr,
                            holder.tv_startdate, holder.tv_enddate,
                            holder.tv_type, holder.tv_date_label2,
                            holder.tv_isappr, holder.tv_apprname,
                            holder.tv_csname, holder.tv_appr_opt_time,
                            holder.lyApprOptTime);
                } else {
                    BxApprsModel bxApprsModel = datas.get(0).getBxApprsModels()
                            .get(position);

                    setDataByBXModel(bxApprsModel, holder.ly_total,
                            holder.ly_date1, holder.tv_desc, holder.tv_appr,
                            holder.tv_total, holder.tv_date_label2,
                            holder.tv_enddate, holder.tv_type,
                            holder.tv_isappr, holder.tv_apprname,
                            holder.tv_csname, holder.tv_appr_opt_time,
                            holder.lyApprOptTime);
                }

            }
        }

        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView,
            ViewGroup parent) {
        // Headers are recycled too, so the title text is set again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.apprhis_header, null);
        }
        TextView tv_groupTitle = (TextView) convertView
                .findViewById(R.id.tv_groupTitle);
        // Section indexes map one-to-one onto datas, so each header shows that entry's group
        // title.
        tv_groupTitle.setText(datas.get(section).getPoiGroupTitle());
        return convertView;
    }

    /**
     * Caches a row's child views. ly_total and ly_date1 are the rows that the two binding methods
     * switch between.
     */
    static class ViewHolder {
        TextView tv_desc, tv_startdate, tv_enddate, tv_type, tv_date_label2,
                tv_appr, tv_total, tv_isappr, tv_apprname, tv_csname,
                tv_appr_opt_time;
        LinearLayout ly_date1, ly_date2, ly_total, lyApprOptTime;

    }

    /**
     * 通过请假model 来对ui进行渲染
     */
    private void setDatByQJModel(QjApprsModel qjApprsModel,
            LinearLayout ly_total, LinearLayout ly_date1, TextView tv_desc,
            TextView tv_appr, TextView tv_startdate, TextView tv_enddate,
            TextView tv_type, TextView tv_date_label2, TextView tv_isappr,
            TextView tv_apprname, TextView tv_csname,
            TextView tv_appr_opt_time, LinearLayout lyApprOptTime) {

        // Leave rows hide the amount row and show the start-date row, the reverse of
        // setDataByBXModel. Both methods set these rows because the row view may last have shown
        // the other kind of record.
        ly_total.setVisibility(View.GONE);
        ly_date1.setVisibility(View.VISIBLE);
        // Empty names are written as empty text, so a recycled row doesn't keep the previous
        // record's name.
        if (!TextUtils.isEmpty(qjApprsModel.getAppr_name())) {
            tv_apprname.setText(qjApprsModel.getAppr_name());
        } else {
            tv_apprname.setText("");
        }
        if (!TextUtils.isEmpty(qjApprsModel.getCs_name())) {
            tv_csname.setText(qjApprsModel.getCs_name());
        } else {
            tv_csname.setText("");
        }
        if (!TextUtils.isEmpty(qjApprsModel.getLeave_desc())) {
            tv_desc.setVisibility(View.VISIBLE);
            tv_desc.setText(qjApprsModel.getLeave_desc());
        } else {
            // A missing description shows a placeholder that says there is no description.
            tv_desc.setText("暂无描述");
        }

        if (!TextUtils.isEmpty(qjApprsModel.getAppr_user_name())) {
            tv_appr.setText(qjApprsModel.getAppr_user_name());
        } else {
            tv_appr.setText("");
        }
        // Dates arrive as strings of epoch milliseconds. Long.parseLong throws
        // NumberFormatException on any other text; a numeric string is converted to a date and
        // formatted as yyyy/MM/dd HH:mm.
        if (!TextUtils.isEmpty(qjApprsModel.getLeave_begin_date())) {
            tv_startdate.setText(DateUtil.formartDate("yyyy/MM/dd HH:mm",
                    DateUtil.getDateFromMilliseconds(Long
                            .parseLong(qjApprsModel.getLeave_begin_date()))));
        }
        // In leave rows the second date label reads "end time", and tv_enddate holds the leave end
        // date.
        tv_date_label2.setText("结束时间:");

        if (!TextUtils.isEmpty(qjApprsModel.getLeave_end_date())) {
            tv_enddate.setText(DateUtil.formartDate(
                    "yyyy/MM/dd HH:mm",
                    DateUtil.getDateFromMilliseconds(Long.parseLong(qjApprsModel
                            .getLeave_end_date()))));
        } else {
            tv_enddate.setText("");
        }
        if (!TextUtils.isEmpty(qjApprsModel.getLeave_type())) {
            // CommonUtil turns the raw leave type code into display text.
            tv_type.setText(CommonUtil.getLeaveTypeStr(context,
                    qjApprsModel.getLeave_type()));
        }
        LogUtil.e(TAG, "apprModel.getAppr_agree():"
                + qjApprsModel.getAppr_agree());
        // Only appr_agree == 1 counts as approved. Every other value shows a refusal, with the
        // reason inside 【】 when one is given; for example, reason X gives 不同意【X】.
        if (qjApprsModel.getAppr_agree() == 1) {
            tv_isappr.setText("同意");
        } else {
            if (!TextUtils.isEmpty(qjApprsModel.getLeave_appr_dec())) {
                tv_isappr.setText("不同意【" + qjApprsModel.getLeave_appr_dec()
                        + "】");
            } else {
                tv_isappr.setText("不同意");
            }

        }
        // The approval-time row is shown only when a time is present and is hidden otherwise, so a
        // recycled row never shows a stale time.
        if (!TextUtils.isEmpty(qjApprsModel.getAppr_opt_time())) {
            lyApprOptTime.setVisibility(View.VISIBLE);
            tv_appr_opt_time.setText(DateUtil.formartDate(
                    "yyyy/MM/dd HH:mm",
                    DateUtil.getDateFromMilliseconds(Long.parseLong(qjApprsModel
                            .getAppr_opt_time()))));
        } else {
            lyApprOptTime.setVisibility(View.GONE);
        }

    }

    /**
     * 通过报销model 来对ui进行渲染
     */
    private void setDataByBXModel(BxApprsModel apprModel,
            LinearLayout ly_total, LinearLayout ly_date1, TextView tv_desc,
            TextView tv_appr, TextView tv_total, TextView tv_date_label2,
            TextView tv_enddate, TextView tv_type, TextView tv_isappr,
            TextView tv_apprname, TextView tv_csname,
            TextView tv_appr_opt_time, LinearLayout lyApprOptTime) {

        // Reimbursement rows show the amount row and hide the start-date row.
        ly_total.setVisibility(View.VISIBLE);
        ly_date1.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(apprModel.getAppr_name())) {
            tv_apprname.setText(apprModel.getAppr_name());
        } else {
            tv_apprname.setText("");
        }
        if (!TextUtils.isEmpty(apprModel.getCs_name())) {
            tv_csname.setText(apprModel.getCs_name());
        } else {
            tv_csname.setText("");
        }

        LogUtil.e(TAG, "apprModel.getBx_desc():" + apprModel.getBx_desc());
        if (!TextUtils.isEmpty(apprModel.getBx_desc())) {
            tv_desc.setVisibility(View.VISIBLE);
            tv_desc.setText(apprModel.getBx_desc());
        } else {
            tv_desc.setText("暂无描述");
        }
        if (!TextUtils.isEmpty(apprModel.getAppr_user_name())) {
            tv_appr.setText(apprModel.getAppr_user_name());
        } else {
            tv_appr.setText("");
        }
        // The amount is shown as given with the yuan suffix added, so "120" becomes "120元".
        if (!TextUtils.isEmpty(apprModel.getBx_total())) {
            tv_total.setText(apprModel.getBx_total() + "元");
        } else {
            tv_total.setText("");
        }
        // Here the second date slot shows the submit time, taken from create_time rather than from
        // an end date.
        tv_date_label2.setText("提交时间:");
        if (!TextUtils.isEmpty(apprModel.getCreate_time())) {
            LogUtil.d(TAG,
                    "apprModel.getCreate_time()" + apprModel.getCreate_time());
            tv_enddate.setText(DateUtil.formartDate("yyyy/MM/dd HH:mm", DateUtil
                    .getDateFromMilliseconds(Long.parseLong(apprModel
                            .getCreate_time()))));
        } else {
            tv_enddate.setText("");
        }

        if (!TextUtils.isEmpty(apprModel.getBx_type())) {
            // CommonUtil maps the Bx type code to display text.
            tv_type.setText(CommonUtil.getBXTypeStrByType(context,
                    apprModel.getBx_type()));
        }

        LogUtil.e(TAG, "apprModel.getAppr_agree():" + apprModel.getAppr_agree());
        if (apprModel.getAppr_agree() == 1) {
            tv_isappr.setText("同意");
        } else {
            // The refusal reason is read from the Bx model's leave_appr_dec field, and the same
            // agree and refuse texts are used as in leave rows.
            if (!TextUtils.isEmpty(apprModel.getLeave_appr_dec())) {
                tv_isappr.setText("不同意【" + apprModel.getLeave_appr_dec() + "】");
            } else {
                tv_isappr.setText("不同意");
            }

        }

        // The approval time follows the same show-or-hide rule as in setDatByQJModel, with the
        // same millisecond-string requirement.
        if (!TextUtils.isEmpty(apprModel.getAppr_opt_time())) {
            lyApprOptTime.setVisibility(View.VISIBLE);
            tv_appr_opt_time
                    .setText(DateUtil.formartDate("yyyy/MM/dd HH:mm", DateUtil
                            .getDateFromMilliseconds(Long.parseLong(apprModel
                                    .getAppr_opt_time()))));
        } else {
            lyApprOptTime.setVisibility(View.GONE);
        }
    }
}
