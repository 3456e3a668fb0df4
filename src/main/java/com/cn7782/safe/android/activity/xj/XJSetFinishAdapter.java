/*
 * Binds finished inspection tasks to list rows that show what was submitted: commit description,
 * commit address, commit time, the submitter's name and a success state. Views are reused through
 * a ViewHolder kept in each row's tag. Items are appended by addItemLast or replaced wholesale by
 * addItemTop. Neither of these notifies the list, so the caller must call notifyDataSetChanged
 * afterwards.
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

import java.util.LinkedList;
import java.util.List;

public class XJSetFinishAdapter extends BaseAdapter {
    Context context;
    LinkedList<XJTaskModel> taskModels;

    public XJSetFinishAdapter(Context context) {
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
        // The five text views are inflated and cached only when no view is offered for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.xjsetfinishlist_item, null);
            holder = new ViewHolder();


            holder.tv_taskdesc = (TextView) convertView
                    .findViewById(R.id.tv_taskdesc);
            holder.tv_address = (TextView) convertView
                    .findViewById(R.id.tv_address);
            holder.tv_commitdate = (TextView) convertView
                    .findViewById(R.id.tv_commitdate);
            holder.tv_finisher = (TextView) convertView
                    .findViewById(R.id.tv_finisher);
            holder.tv_task_state = (TextView) convertView
                    .findViewById(R.id.tv_task_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        XJTaskModel taskModel = taskModels.get(position);
        // An empty commit description shows a placeholder text instead.
        if (!TextUtils.isEmpty(taskModel.getTask_commit_dec())) {
            holder.tv_taskdesc.setVisibility(View.VISIBLE);
            holder.tv_taskdesc.setText(taskModel.getTask_commit_dec());
        } else {
            holder.tv_taskdesc.setText("暂无描述");

        }
        // Every field below is set on both branches, so a recycled row never keeps text from an
        // earlier task.
        if (!TextUtils.isEmpty(taskModel.getTask_commit_loc_str())) {
            holder.tv_address.setText(taskModel.getTask_commit_loc_str());
        } else {
            holder.tv_address.setText("");

        }


        // The commit date is stored as a milliseconds string. It is parsed and shown as yyyy/MM/dd
        // HH:mm, and a non-numeric value makes Long.parseLong throw NumberFormatException.
        if (!TextUtils.isEmpty(taskModel.getTask_commit_date())) {
            holder.tv_commitdate.setText(DateUtil.formartDate(
                    "yyyy/MM/dd HH:mm", DateUtil.getDateFromMilliseconds(Long
                            .parseLong(taskModel.getTask_commit_date()))));
        } else {
            holder.tv_commitdate.setText("");
        }

        if (!TextUtils.isEmpty(taskModel.getTask_commit_name())) {
            holder.tv_finisher.setText(taskModel.getTask_commit_name());
        } else {
            holder.tv_finisher.setText("");
        }

        // Only "C_SUCCESS" counts as success. Any other non-empty state shows the failure text,
        // and an empty state clears the field.
        if (!TextUtils.isEmpty(taskModel.getTask_commit_state())) {
            if ("C_SUCCESS".equals(taskModel.getTask_commit_state())) {
                holder.tv_task_state.setText("已成功完成");
            } else {
                holder.tv_task_state.setText("未成功完成");
            }
        } else {
            holder.tv_task_state.setText("");
        }
        return convertView;
    }


    static class ViewHolder {
        TextView tv_taskdesc;
        TextView tv_address;
        TextView tv_commitdate;
        TextView tv_finisher;
        TextView tv_task_state;
    }

    /**
     * Appends in order after the existing items; duplicates are kept.
     */
    public void addItemLast(List<XJTaskModel> datas) {
        taskModels.addAll(datas);
    }

    public void addItemTop(List<XJTaskModel> datas) {
        // Clears before adding, so after this call the list holds exactly datas, in order; an
        // empty list leaves the adapter empty.
        taskModels.clear();
        for (XJTaskModel info : datas) {
            taskModels.add(info);
        }
    }

}
