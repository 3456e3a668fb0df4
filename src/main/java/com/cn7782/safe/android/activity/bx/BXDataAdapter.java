/*
 * Backs a list of expense claims held in a LinkedList: addItemTop replaces the contents and
 * addItemLast appends to them. getView binds one claim per row and caches each row's child views
 * in a ViewHolder stored in the row's tag. Neither add method calls notifyDataSetChanged itself.
 */
package com.cn7782.safe.android.activity.bx;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.model.BXModel;
import com.cn7782.safe.android.util.CommonUtil;
import com.cn7782.safe.android.util.DateUtil;

import java.util.LinkedList;
import java.util.List;

public class BXDataAdapter extends BaseAdapter {

    Context context;
    /**
     * Row source in display order: row i shows bxModels.get(i), and getCount reports the list's
     * size.
     */
    LinkedList<BXModel> bxModels;


    public BXDataAdapter(Context context) {
        this.context = context;
        bxModels = new LinkedList<BXModel>();
    }


    @Override
    public int getCount() {
        return bxModels.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // run only when a row is first inflated.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.bx_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
            viewHolder.tv_appr = (TextView) view.findViewById(R.id.tv_appr);
            viewHolder.tv_enddate = (TextView) view.findViewById(R.id.tv_enddate);
            viewHolder.tv_bxtype = (TextView) view.findViewById(R.id.tv_bxtype);
            viewHolder.tv_total = (TextView) view.findViewById(R.id.tv_total);
            viewHolder.tv_csname = (TextView) view.findViewById(R.id.tv_csname);
            viewHolder.tv_apprname = (TextView) view.findViewById(R.id.tv_apprname);
            viewHolder.lyApprOptTime = (LinearLayout) view.findViewById(R.id.lyApprOptTime);
            viewHolder.tv_appr_opt_time = (TextView) view.findViewById(R.id.tv_appr_opt_time);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        BXModel bxModel = bxModels.get(i);
        // Approver, cc, type and amount are set when non-empty and cleared otherwise, so a
        // reused row does not keep the text of the item last shown in that row.
        if (!TextUtils.isEmpty(bxModel.getAppr_name())) {
            viewHolder.tv_apprname.setText(bxModel.getAppr_name());
        } else {
            viewHolder.tv_apprname.setText("");
        }
        if (!TextUtils.isEmpty(bxModel.getCs_name())) {
            viewHolder.tv_csname.setText(bxModel.getCs_name());
        } else {
            viewHolder.tv_csname.setText("");
        }
        if (!TextUtils.isEmpty(bxModel.getBx_desc())) {
            viewHolder.tv_desc.setVisibility(View.VISIBLE);
            viewHolder.tv_desc.setText(bxModel.getBx_desc());
        } else {
            // A missing description and missing approval text get placeholder strings rather than
            // blank text.
            viewHolder.tv_desc.setText("暂无描述");
        }
        if (!TextUtils.isEmpty(bxModel.getBx_appr_dec())) {
            viewHolder.tv_appr.setText(bxModel.getBx_appr_dec());
        } else {
            viewHolder.tv_appr.setText("还在审批中....");
        }
        // Times are stored as millisecond strings and shown as yyyy/MM/dd HH:mm. Long.parseLong
        // throws NumberFormatException for a non-numeric value, and that exception leaves getView.
        if (!TextUtils.isEmpty(bxModel.getCreate_time())) {
            viewHolder.tv_enddate.setText(DateUtil.formartDate(
                    "yyyy/MM/dd HH:mm",
                    DateUtil.getDateFromMilliseconds(Long
                            .parseLong(bxModel.getCreate_time()))));
        } else {
            viewHolder.tv_enddate.setText("");
        }
        if (!TextUtils.isEmpty(bxModel.getBx_type())) {
            // The stored type code is turned into display text by CommonUtil using the adapter's
            // context.
            viewHolder.tv_bxtype.setText(CommonUtil.getBXTypeStrByType(context, bxModel.getBx_type()));
        } else {
            viewHolder.tv_bxtype.setText("");
        }
        if (!TextUtils.isEmpty(bxModel.getBx_total())) {
            viewHolder.tv_total.setText(bxModel.getBx_total());
        } else {
            viewHolder.tv_total.setText("");
        }
        // The approval-time row is hidden entirely when there is no approval time, and made
        // visible again when a reused row gets one.
        if (!TextUtils.isEmpty(bxModel.getAppr_opt_time())) {
            viewHolder.lyApprOptTime.setVisibility(View.VISIBLE);
            viewHolder.tv_appr_opt_time.setText(DateUtil.formartDate(
                    "yyyy/MM/dd HH:mm",
                    DateUtil.getDateFromMilliseconds(Long
                            .parseLong(bxModel.getAppr_opt_time()))));
        } else {
            viewHolder.lyApprOptTime.setVisibility(View.GONE);
        }
        return view;
    }

    static class ViewHolder {
        TextView tv_desc, tv_appr, tv_enddate, tv_bxtype, tv_total, tv_csname, tv_apprname, tv_appr_opt_time;
        LinearLayout lyApprOptTime;
    }

    /**
     * Appends the given items in their order after the existing ones.
     */
    public void addItemLast(List<BXModel> datas) {
        bxModels.addAll(datas);
    }

    /**
     * Replaces every item with the contents of datas in their order; an empty list leaves the
     * adapter empty.
     */
    public void addItemTop(List<BXModel> datas) {
        bxModels.clear();
        for (BXModel info : datas) {
            bxModels.add(info);
        }
    }
}
