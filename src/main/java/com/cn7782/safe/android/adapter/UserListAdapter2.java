/*
 * Binds rows of user pairs to a ListView, one SelItemView per row, where each row's list feeds its
 * two items: index 0 to the first and index 1 to the second. getView reads each bean's username
 * for the titles and its status for the selection mark and background. The last row can instead
 * show a single item. The adapter also acts as the SelItemView click listener, sharing selPosition
 * between binding and the click callbacks.
 */
package com.cn7782.safe.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.model.UserBean;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.SelItemView;

import java.util.List;

public class UserListAdapter2 extends BaseAdapter implements
        SelItemView.OnTvItemClickListener {
    /**
     * Every row except a single-item last row must hold at least two beans, since get(1) is read
     * unconditionally there.
     */
    List<List<UserBean>> userBeanDataList;
    Context context;
    /**
     * size is the row count; selPosition is set by getView and read by oneClick.
     */
    int size, selPosition;

    public UserListAdapter2(Context context,
                            List<List<UserBean>> userBeanDataList) {
        this.context = context;
        this.userBeanDataList = userBeanDataList;
        // The row count is taken once here, so getCount keeps this value even if the list later
        // changes.
        size = userBeanDataList.size();
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        // Only a freshly inflated view gets a new ViewHolder; a recycled view returns its stored
        // holder through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_user_list_item3, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.selItemView = (SelItemView) convertView
                    .findViewById(R.id.selItem);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        List<UserBean> userBeans = userBeanDataList.get(position);

        // The single-item branch needs an odd row count and the first bean flagged isLastAndSign.
        // For example, with size 5 and position 4 flagged, the second item is hidden and one title
        // is shown.
        if (position == size - 1) {
            LogUtil.d("coder", "最后一行");
            if (size % 2 != 0 && userBeans.get(0).isLastAndSign()) {
                holder.selItemView.hideTvItem2();
                holder.selItemView.setTopTitle(userBeans.get(0)
                        .getUsername());
            } else {
                holder.selItemView.setTopTitle(userBeans.get(0)
                                .getUsername(), userBeans.get(1)
                                .getUsername());
                // Each item is marked selected when its bean's status is true, and its background
                // follows the same flag.
                if (userBeans.get(0).isStatus()) {
                    holder.selItemView.setSelectItem1(true);
                }
                if (userBeans.get(1).isStatus()) {
                    holder.selItemView.setSelectItem2(true);
                }
                holder.selItemView.switchTvBackGroud(
                        userBeans.get(0).isStatus(),
                        holder.selItemView.getTvItem1());
                holder.selItemView.switchTvBackGroud(
                        userBeans.get(1).isStatus(),
                        holder.selItemView.getTvItem2());
            }
        } else {
            holder.selItemView.setTopTitle(userBeans.get(0).getUsername(),
                    userBeans.get(1).getUsername());
            if (userBeans.get(0).isStatus()) {
                holder.selItemView.setSelectItem1(true);
            }
            if (userBeans.get(1).isStatus()) {
                holder.selItemView.setSelectItem2(true);
            }
            holder.selItemView.switchTvBackGroud(
                    userBeans.get(0).isStatus(),
                    holder.selItemView.getTvItem1());
            holder.selItemView.switchTvBackGroud(
                    userBeans.get(1).isStatus(),
                    holder.selItemView.getTvItem2());
        }
        // Overwritten on every call, so it holds whichever row was bound last.
        selPosition = position;
        return convertView;
    }

    /**
     * Caches the SelItemView lookup so that recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public SelItemView selItemView;
    }

    @Override
    public void oneClick() {
        Log.d("coder", "selPosition:" + selPosition);
    }

    @Override
    public void twoClick() {
    }
}
