package com.cn7782.safe.android.activity.customer;

import com.cn7782.safe.android.CoderActivity;

/**
 * 客户提交历史查询详情
 */
public class CustomerSubitHisDetailActivity extends CoderActivity {

}
