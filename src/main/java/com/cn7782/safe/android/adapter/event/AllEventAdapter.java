package com.cn7782.safe.android.adapter.event;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.MemberWorkAndLocActivity;
import com.cn7782.safe.android.model.EventModel;
import com.cn7782.safe.android.util.CommonUtil;
import com.cn7782.safe.android.util.DateUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.dodowaterfall.widget.ScaleImageView;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class AllEventAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private LinkedList<EventModel> eventModels;
    private ImageFetcher mImageFetcher;
    private String event_type = "";
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    public AllEventAdapter(Context context, String event_type) {
        this.context = context;
        this.event_type = event_type;
        eventModels = new LinkedList<EventModel>();
        mImageFetcher = new ImageFetcher(context, 240);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher.setExitTasksEarly(false);
    }

    public void addItemLast(List<EventModel> datas) {
        eventModels.addAll(datas);
    }

    public void addItemTop(List<EventModel> datas) {
        eventModels.clear();
        for (EventModel info : datas) {
            eventModels.add(info);
        }
    }

    @Override
    public int getCount() {
        return eventModels.size();
    }

    @Override
    public EventModel getItem(int position) {
        return eventModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.home_item2, null);
            holder = new ViewHolder();
            holder.lyNoImg = (LinearLayout) convertView.findViewById(R.id.lyNoImg);
            holder.lyImg = (LinearLayout) convertView.findViewById(R.id.lyImg);
            holder.lySubType = (LinearLayout) convertView
                    .findViewById(R.id.lySubType);
            holder.lyContentDesc = (LinearLayout) convertView
                    .findViewById(R.id.lyContentDesc);
            holder.lyAddress = (LinearLayout) convertView
                    .findViewById(R.id.lyAddress);
            holder.tvEventType = (TextView) convertView
                    .findViewById(R.id.tvEventType);
            holder.tvSubType = (TextView) convertView
                    .findViewById(R.id.tvSubType);
            holder.tvKQDesc = (TextView) convertView.findViewById(R.id.tvKQDesc);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvContent = (TextView) convertView
                    .findViewById(R.id.tvContent);
            holder.tvAddress = (TextView) convertView
                    .findViewById(R.id.tvAddress);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.lyContentAndress2 = (LinearLayout) convertView.findViewById(R.id.lyContentAndress2);
            holder.lyContentDesc2 = (LinearLayout) convertView
                    .findViewById(R.id.lyContentDesc2);
            holder.lyAddress2 = (LinearLayout) convertView
                    .findViewById(R.id.lyAddress2);
            holder.tvName2 = (TextView) convertView.findViewById(R.id.tvName2);
            holder.tvContent2 = (TextView) convertView
                    .findViewById(R.id.tvContent2);
            holder.tvAddress2 = (TextView) convertView
                    .findViewById(R.id.tvAddress2);
            holder.imgType = (ImageView) convertView.findViewById(R.id.imgType);
            holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.imgHead2 = (ImageView) convertView.findViewById(R.id.imgHead2);
            holder.imgDetail = (ScaleImageView) convertView
                    .findViewById(R.id.imgDetail);
            holder.imgUnRead = (ImageView) convertView.findViewById(R.id.imgUnRead);
            holder.lyCustomer = (LinearLayout) convertView.findViewById(R.id.lyCustomer);
            holder.lyCustomer2 = (LinearLayout) convertView.findViewById(R.id.lyCustomer2);
            holder.tvCustomerName = (TextView) convertView.findViewById(R.id.tvCustomerName);
            holder.tvCustomerName2 = (TextView) convertView.findViewById(R.id.tvCustomerName2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EventModel eventModel = eventModels.get(position);
        holder.tvEventType.setText(CommonUtil.getEventTypeStrByEventType(
                context, eventModel.getEvent_type()));
        if (eventModel.getEvent_pic_s_height() == null
                || eventModel.getEvent_pic_s_height().length() == 0) {
            holder.lyImg.setVisibility(View.GONE);
            holder.lyNoImg.setVisibility(View.VISIBLE);
        } else {
            holder.lyImg.setVisibility(View.VISIBLE);
            holder.lyNoImg.setVisibility(View.GONE);
            holder.imgDetail.setImageWidth(200);
            holder.imgDetail.setImageHeight(Integer.parseInt(eventModel.getEvent_pic_s_height()));
            String imageUrl =  "http://www.eventhost.example/" + eventModel.getEvent_pic_s();
            mImageFetcher.setLoadingImage(R.drawable.empty_photo);
            mImageFetcher.loadImage(imageUrl, holder.imgDetail);
        }
        if (!TextUtils.isEmpty(eventModel.getEvent_user_image())) {
            String headerImageurl = "http://www.eventhost.example/"
                    + eventModel.getEvent_user_image();
            LogUtil.d("coder", "  headerImageurl:" + headerImageurl);
            holder.imgHead.setTag(headerImageurl);
            holder.imgHead2.setTag(headerImageurl);
            imageLoader.displayImage(headerImageurl, holder.imgHead, options);
            imageLoader.displayImage(headerImageurl, holder.imgHead2, options);
        } else {
            imageLoader.cancelDisplayTask(holder.imgHead);
            imageLoader.cancelDisplayTask(holder.imgHead2);
            holder.imgHead.setImageResource(R.drawable.default_header);
            holder.imgHead2.setImageResource(R.drawable.default_header);
        }

        // 类型
        if (!TextUtils.isEmpty(eventModel.getType())) {
            holder.lySubType.setVisibility(View.VISIBLE);
            StringBuffer typeSB = new StringBuffer();
            if (eventModel.getEvent_type().endsWith("T_NOTICE")) {
                typeSB.append(CommonUtil.getNoticeTypeStrByType(context,
                        eventModel.getType()));
            } else if (eventModel.getEvent_type().equals(
                    "T_REPORT")) {
                typeSB.append(CommonUtil.getReportStrByType(context,
                        eventModel.getType()));
            }
            if (event_type.equals("T_NOTICE")
                    || event_type.equals("T_REPORT")) {
                holder.lySubType.setVisibility(View.GONE);
                holder.tvEventType.setText(typeSB.toString());
            } else {
                holder.lySubType.setVisibility(View.VISIBLE);
                holder.tvSubType.setText(typeSB.toString());
            }
        } else {
            holder.lySubType.setVisibility(View.GONE);
        }

        // 内容
        if (!TextUtils.isEmpty(eventModel.getEvent_content())) {
            holder.lyContentDesc.setVisibility(View.VISIBLE);
            holder.lyContentDesc2.setVisibility(View.VISIBLE);
            holder.tvContent.setText(eventModel.getEvent_content());
            holder.tvContent2.setText(eventModel.getEvent_content());
        } else {
            holder.lyContentDesc.setVisibility(View.GONE);
            holder.lyContentDesc2.setVisibility(View.GONE);
        }

        // 地址
        if (!TextUtils.isEmpty(eventModel.getEvent_loc_str())) {
            holder.lyAddress.setVisibility(View.VISIBLE);
            holder.lyAddress2.setVisibility(View.VISIBLE);
            holder.tvAddress.setText(eventModel.getEvent_loc_str());
            holder.tvAddress2.setText(eventModel.getEvent_loc_str());
        } else {
            holder.lyAddress.setVisibility(View.GONE);
            holder.lyAddress2.setVisibility(View.GONE);
        }

        // 名字
        if (!TextUtils.isEmpty(eventModel.getEvent_user_name())) {
            holder.tvName.setText(eventModel.getEvent_user_name());
            holder.tvName2.setText(eventModel.getEvent_user_name());
        } else {
            holder.tvName.setText("");
            holder.tvName2.setText("");
        }

        if (eventModel.getEvent_type().equals("T_CHECK_ATTENDANCE")) {
            holder.imgUnRead.setVisibility(View.GONE);
            holder.lyCustomer2.setVisibility(View.GONE);
            holder.lyCustomer.setVisibility(View.GONE);
            holder.tvKQDesc.setVisibility(View.VISIBLE);
            holder.imgType.setImageResource(R.drawable.home_kaoqing);
            holder.tvKQDesc.setText(eventModel.getKq_desc());
        } else {
            holder.tvKQDesc.setVisibility(View.GONE);
        }
        long currenTime = System.currentTimeMillis();

        long timeOut = currenTime - Long.parseLong(eventModel.getEvent_date());
        boolean isTimeOut = false;
        if (timeOut < 3 * 24 * 60 * 60 * 1000) {
            isTimeOut = true;
        }
        LogUtil.d("coder",
                "isTimeOut:" + isTimeOut
                        + "type:"
                        + CommonUtil.getEventTypeStrByEventType(context,
                        eventModel.getEvent_type()));
        if (eventModel.getEvent_type().equals("T_REPORT")) {
            holder.imgType.setImageResource(R.drawable.home_shangbao);
            // 显示客户名称
            if (!TextUtils.isEmpty(eventModel.getCus_name())){
                if (!TextUtils.isEmpty(eventModel.getEvent_pic_s())) {
                    holder.lyCustomer2.setVisibility(View.VISIBLE);
                    holder.lyCustomer.setVisibility(View.GONE);
                    holder.tvCustomerName2.setText(eventModel.getCus_name());
                } else {
                    holder.lyCustomer.setVisibility(View.VISIBLE);
                    holder.lyCustomer2.setVisibility(View.GONE);
                    holder.tvCustomerName.setText(eventModel.getCus_name());
                }
            } else {
                holder.lyCustomer.setVisibility(View.GONE);
                holder.lyCustomer2.setVisibility(View.GONE);
            }
            if (!SharePreferenceUtil.getEventIdsFromReadFlag(context,
                    "eventreadid")
                    .containsKey(eventModel.getEvent_id())
                    && !SharePreferenceUtil.getMyUser_Id(context).equals(
                    eventModel.getEvent_user_id()) && isTimeOut) {
                holder.imgUnRead.setVisibility(View.VISIBLE);
            } else {
                holder.imgUnRead.setVisibility(View.INVISIBLE);
            }
        } else if (eventModel.getEvent_type().equals("T_NOTICE")) {
            holder.lyCustomer2.setVisibility(View.GONE);
            holder.lyCustomer.setVisibility(View.GONE);
            holder.imgType.setImageResource(R.drawable.home_notice);
            if (!SharePreferenceUtil.getEventIdsFromReadFlag(context,
                    "eventnoticereadid")
                    .containsKey(eventModel.getEvent_id())
                    && !SharePreferenceUtil.getMyUser_Id(context).equals(
                    eventModel.getEvent_user_id()) && isTimeOut) {
                holder.imgUnRead.setVisibility(View.VISIBLE);
            } else {
                holder.imgUnRead.setVisibility(View.INVISIBLE);
            }
        } else if (eventModel.getEvent_type().equals("T_SHARE")) {
            holder.lyCustomer2.setVisibility(View.GONE);
            holder.lyCustomer.setVisibility(View.GONE);
            holder.imgType.setImageResource(R.drawable.home_share);
            if (!SharePreferenceUtil.getEventIdsFromReadFlag(context,
                    "eventfxreadid")
                    .containsKey(eventModel.getEvent_id())
                    && !SharePreferenceUtil.getMyUser_Id(context).equals(
                    eventModel.getEvent_user_id()) && isTimeOut) {
                holder.imgUnRead.setVisibility(View.VISIBLE);
            } else {
                holder.imgUnRead.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.imgUnRead.setVisibility(View.INVISIBLE);
            holder.lyCustomer2.setVisibility(View.GONE);
            holder.lyCustomer.setVisibility(View.GONE);
        }

        holder.tvDate.setText(DateUtil.formartDate("MM-dd HH:mm",
                DateUtil.getDateFromMilliseconds(Long.parseLong(eventModel
                        .getEvent_date()))));
        return convertView;
    }

    private void gotoPersonDetailActivity(String user_id, String userName) {
        Intent i = new Intent(context, MemberWorkAndLocActivity.class);
        i.putExtra("user_id", user_id);
        i.putExtra("userName", userName);
        context.startActivity(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    public static class ViewHolder {
        // 无图
        LinearLayout lyNoImg;
        ImageView imgType;
        TextView tvKQDesc;
        // 头像
        ImageView imgHead;
        ImageView imgHead2;
        LinearLayout lyImg;
        ScaleImageView imgDetail;
        // 子类型
        LinearLayout lySubType;
        TextView tvSubType;
        LinearLayout lyContentDesc;
        // 正文，地址
        LinearLayout lyContentAndress2;
        // 内容
        LinearLayout lyContentDesc2;
        // 地址
        LinearLayout lyAddress;
        LinearLayout lyAddress2;
        LinearLayout lyCustomer, lyCustomer2;
        TextView tvName, tvContent, tvAddress, tvDate, tvEventType, tvName2, tvContent2, tvAddress2;
        // 客户姓名
        TextView tvCustomerName, tvCustomerName2;
        public ImageView imgUnRead;
    }
}
