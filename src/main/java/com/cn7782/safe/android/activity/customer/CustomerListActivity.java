/*
 * Shows a paged customer list from CustomerApi in one of two modes, chosen by the "from" intent
 * extra. In viewing mode it lists subordinates' customers and tapping a row opens an action menu;
 * in picking mode rows carry check marks and a confirm bar returns the picks to the caller.
 * onCreate sets up the views, reads the intent, fires the first page request and then installs
 * listeners. Replies arrive in onGetResult, which adds to the customers list that
 * CustomerListAdapter shares. onRefresh and onLoadMore use currentPage and isRefresh to choose the
 * page to fetch and whether to replace or extend the list.
 */
package com.cn7782.safe.android.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.CustomerApi;
import com.cn7782.safe.android.model.Customer;
import com.cn7782.safe.android.util.CommonUtil;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.XPullRefreshListView;
import com.cn7782.safe.android.view.seldialog.DialogItem;
import com.cn7782.safe.android.view.seldialog.SelDialogTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户列表
 */
public class CustomerListActivity extends CoderActivity implements
		ApiCallBack, XPullRefreshListView.IXPullRefreshListViewListener,
		View.OnClickListener {

	XPullRefreshListView lvDatas;
	ProgressBar progressbar;
	List<Customer> customers = new ArrayList<Customer>();
	CustomerListAdapter adapter;
	private boolean isRefresh;
	private int currentPage = 1;
	/**
	 * Stays in viewing mode when the intent has no "from" extra; it is compared against
	 * VIEWCUSTOMERLIST and CHOSSECUSTOMERLIST below.
	 */
	private int from = 1;// 1-查看 2-选择
	public static final int VIEWCUSTOMERLIST = 1;
	public static final int CHOSSECUSTOMERLIST = 2;
	LinearLayout lyBottom;
	TextView tvAdd;
	String user_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.customerfragment);
		// initViews has to run first because getIntentData shows or hides lyBottom, sets tvAdd's
		// text and attaches the adapter to lvDatas.
		initViews();
		getIntentData();
		setListener();
	}

	private void initViews() {
		setTitle("客户列表");
		lvDatas = (XPullRefreshListView) findViewById(R.id.lvDatas);
		lvDatas.setPullLoadEnable(true);
		lvDatas.setPullRefreshEnable(true);
		lvDatas.setXListViewListener(this);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		lyBottom = (LinearLayout) findViewById(R.id.lyBottom);
		tvAdd = (TextView) findViewById(R.id.tvAdd);

	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent.hasExtra("user_id")) {
			user_id = intent.getStringExtra("user_id");
		}
		if (intent.hasExtra("from")) {
			from = intent.getIntExtra("from", VIEWCUSTOMERLIST);
		}
		// Any value other than VIEWCUSTOMERLIST takes the selection branch, which queries the
		// user's own customers and shows the confirm bar.
		if (from == VIEWCUSTOMERLIST) {
			querymysubcuslist_info(currentPage);
			lyBottom.setVisibility(View.GONE);

		} else {
			querymycuslist_info(currentPage);
			lyBottom.setVisibility(View.VISIBLE);
			tvAdd.setText("确定");
			lyBottom.setOnClickListener(this);
			tvAdd.setOnClickListener(this);
		}

		// The adapter holds this same customers list instance, so rows added in onGetResult appear
		// after notifyDataSetChanged.
		adapter = new CustomerListAdapter(this, customers, from);
		lvDatas.setAdapter(adapter);
	}

	private void setListener() {
		lvDatas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (from == VIEWCUSTOMERLIST) {
					// The list position is shifted down by one before indexing customers, so
					// position 1 maps to customers.get(0).
					showMenuItem(customers.get(position - 1));
				} else {
					// 选择客户
					adapter.initFalse();
					Customer bean = customers.get(position - 1);
					// initFalse has just cleared every flag, so this always marks the tapped
					// customer as selected and at most one customer is selected at a time.
					bean.setStatus(bean.isStatus() ? false : true);
					adapter.notifyDataSetChanged();
				}
			}
		});
		getBtnLeft().setOnClickListener(this);
		hideBtnRight();
	}

	/**
	 * 显示功能菜单
	 */
	public void showMenuItem(final Customer customer) {
		LogUtil.d("coder", "--showMenuItem---");
		ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();
		mItems.add(new DialogItem(customer.getCus_name(),
				R.layout.custom_dialog_title));
		// Each DialogItem that overrides onClick becomes an actionable menu row; the title and
		// cancel items carry no action.
		mItems.add(new DialogItem("打电话:" + customer.getCus_tel(),
				R.layout.custom_dialog_normal) {
			@Override
			public void onClick() { // 电话
				CommonUtil.callPhoneNum(CustomerListActivity.this,
						customer.getCus_tel());
			}
		});
		mItems.add(new DialogItem("查看客户详情", R.layout.custom_dialog_normal) {
			@Override
			public void onClick() { // 客户详情
				Intent intent = new Intent(CustomerListActivity.this,
						CustomerDetailAcitivty.class);
				intent.putExtra("cus_id", customer.getCus_id());
				intent.putExtra("data", customer);
				startActivity(intent);
			}
		});
		mItems.add(new DialogItem("客户跟进记录", R.layout.custom_dialog_normal) {
			@Override
			public void onClick() { // 历史记录
				Intent intent = new Intent(CustomerListActivity.this,
						CustomerSubitHisActivity.class);
				intent.putExtra("cus_id", customer.getCus_id());
				intent.putExtra("user_id", user_id);
				startActivity(intent);
			}
		});
		mItems.add(new DialogItem(R.string.sel_photo_cancel,
				R.layout.custom_dialog_special));
		SelDialogTools.createCustomDialog(this, mItems, R.style.CustomDialogOld);
	}

	/**
	 * 查询我的下级用户的客户列表
	 * 
	 */
	private void querymysubcuslist_info(int page_index) {
		// Fetches 100 customers per page and sends two ids: the user_id from the intent and the
		// logged-in user's id from shared preferences.
		CustomerApi.querymysubcuslist_info(user_id,
				SharePreferenceUtil.getMyUser_Id(this), page_index, 100, this);
	}

	/**
	 * 查询用户的所有客户列表
	 * 
	 */
	private void querymycuslist_info(int page_index) {
		CustomerApi.querymycuslist_info(user_id, page_index, 100, this);
	}

	@Override
	public void onGetResult(JSONObject response, String apiName, int errorCode) {
		// The progress bar and both pull indicators are stopped before anything else, so the list
		// leaves its loading state whatever the outcome.
		progressbar.setVisibility(View.GONE);
		lvDatas.stopLoadMore();
		lvDatas.stopRefresh();
		if (errorCode != 0 && response != null) {
			LogUtil.d("response", apiName + ":" + response);
			try {
				String common_return = JsonUtil.getCommonReturn(response);
				if ("true".equals(common_return)) {
					JSONArray jsonArray = JsonUtil.getReturnInfoArray(response);
					List<Customer> results = JsonUtil
							.parseCustomerList(jsonArray);
					// A refresh replaces the list and a load-more appends to it. Example: refresh
					// sets currentPage to 1, a successful reply fills page 1 and moves currentPage
					// to 2, and the next onLoadMore requests page 2.
					if (isRefresh) {
						customers.clear();
					}
					customers.addAll(results);
					adapter.notifyDataSetChanged();
					// currentPage advances only when the server reports success, so a failed page
					// is requested again on the next load-more.
					currentPage++;
				}
			} catch (Exception e) {
				LogUtil.d("response", apiName + ":" + e);
				ToastUtil.showMessage(this, R.string.error_service_tip);
			}
		} else {
			ToastUtil.showMessage(this, R.string.error_service_tip);
		}
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		// Resets paging so the next reply counts as page 1, and isRefresh makes onGetResult clear
		// the old rows first.
		currentPage = 1;
		if (from == VIEWCUSTOMERLIST) {
			querymysubcuslist_info(currentPage);
		} else {
			// 查询所有客户
			querymycuslist_info(currentPage);
		}
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		if (from == VIEWCUSTOMERLIST) {
			querymysubcuslist_info(currentPage);
		} else {
			// 查询所有客户
			querymycuslist_info(currentPage);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lyBottom:
		case R.id.tvAdd:
			StringBuffer custIdSB = new StringBuffer();
			StringBuffer custNameSB = new StringBuffer();
			for (Customer bean : customers) {
				if (bean.isStatus()) {
					custIdSB.append(bean.getCus_id()).append(",");
					custNameSB.append(bean.getCus_name()).append(",");
				}
			}
			// Joins the ids and names of selected customers, each followed by a comma. For
			// example, ids 3 and 7 give "3,7,", which is trimmed to "3,7" and returned with
			// RESULT_OK. With nothing selected, a toast asks for a choice and the activity stays
			// open.
			if (custIdSB.length() == 0) {
				ToastUtil.showMessage(this, "请选择指定用户!");
			} else {
				if (custIdSB.length() > 0) {
					Intent intent = new Intent();
					// 去除最后一个逗号
					intent.putExtra("selCusName", custNameSB.substring(0,
							custNameSB.toString().length() - 1));
					// 去除最后一个逗号
					intent.putExtra("selCusId", custIdSB.substring(0,
							custIdSB.toString().length() - 1));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		case R.id.main_left_button:
			onBackPressed();
			break;
		}

	}

}
