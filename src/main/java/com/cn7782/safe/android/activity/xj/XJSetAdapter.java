/*
 * Binds a list of inspection tasks to list rows showing description, address, start time and end
 * time. Rows reuse their views through a ViewHolder kept in the view tag. Data is loaded by
 * addItemLast, which appends, or by addItemTop, which replaces everything. Neither of those calls
 * notifyDataSetChanged, so the caller must; delPosition removes an item and refreshes the list
 * itself.
 */
package com.cn7782.safe.android.activity.xj;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.model.XJTaskModel;
import com.cn7782.safe.android.util.DateUtil;
import com.cn7782.safe.android.util.log.LogUtil;

import java.util.LinkedList;
import java.util.List;

public class XJSetAdapter extends BaseAdapter {
    Context context;
    LinkedList<XJTaskModel> taskModels;

    public XJSetAdapter(Context context) {
        super();
        this.context = context;
        this.taskModels = new LinkedList<>();
    }

    @Override
    public int getCount() {
        return taskModels.size();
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
        // A new row is inflated and its four text views cached only when there is no view to
        // recycle.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.xjsetlist_item, null);
            holder = new ViewHolder();


            holder.tv_taskdesc = (TextView) convertView
                    .findViewById(R.id.tv_taskdesc);
            holder.tv_address = (TextView) convertView
                    .findViewById(R.id.tv_address);
            holder.tv_startdate = (TextView) convertView
                    .findViewById(R.id.tv_startdate);
            holder.tv_enddate = (TextView) convertView
                    .findViewById(R.id.tv_enddate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        XJTaskModel taskModel = taskModels.get(position);
        // An empty description shows a placeholder text instead of the task text.
        if (!TextUtils.isEmpty(taskModel.getTask_dec())) {
            holder.tv_taskdesc.setVisibility(View.VISIBLE);
            holder.tv_taskdesc.setText(taskModel.getTask_dec());
        } else {
            holder.tv_taskdesc.setText("暂无描述");

        }
        holder.tv_address.setText(taskModel.getTask_loc_str());

        // Start time prefers the ready-made start date string. Otherwise the begin datetime is
        // parsed as a count of milliseconds and shown as yyyy/MM/dd HH:mm; a non-numeric value
        // makes Long.parseLong throw NumberFormatException. With neither, the field is cleared so
        // a recycled row shows no stale date.
        if (!TextUtils.isEmpty(taskModel.getTask_start_date())) {
            holder.tv_startdate.setText(taskModel.getTask_start_date());
        } else if (!TextUtils.isEmpty(taskModel.getTask_begin_datetime())) {
            holder.tv_startdate.setText(DateUtil.formartDate(
                    "yyyy/MM/dd HH:mm", DateUtil.getDateFromMilliseconds(Long
                            .parseLong(taskModel.getTask_begin_datetime()))));
        } else {
            holder.tv_startdate.setText("");
        }

        // End time follows the same order, using the end date and then the end datetime.
        if (!TextUtils.isEmpty(taskModel.getTask_end_date())) {
            holder.tv_enddate.setText(taskModel.getTask_end_date());
        } else if (!TextUtils.isEmpty(taskModel.getTask_end_datetime())) {
            holder.tv_enddate.setText(DateUtil.formartDate("yyyy/MM/dd HH:mm",
                    DateUtil.getDateFromMilliseconds(Long.parseLong(taskModel
                            .getTask_end_datetime()))));
        } else {
            holder.tv_enddate.setText("");
        }
        return convertView;
    }


    static class ViewHolder {
        TextView tv_taskdesc;
        TextView tv_address;
        TextView tv_startdate;
        TextView tv_enddate;
    }

    /**
     * Appends in order after the existing items; duplicates are kept.
     */
    public void addItemLast(List<XJTaskModel> datas) {
        taskModels.addAll(datas);
    }

    public void addItemTop(List<XJTaskModel> datas) {
        // Clears before adding, so afterwards the list holds exactly datas, in order.
        taskModels.clear();
        for (XJTaskModel info : datas) {
            taskModels.add(info);
        }
    }

    public void delPosition(int position) {
        LogUtil.d("coder", "--removePosition-position:--" + position);
        // The position is taken as one-based: position 3 removes the entry at index 2, and
        // position 0 throws IndexOutOfBoundsException.
        taskModels.remove(position - 1);
        notifyDataSetChanged();
    }

}
