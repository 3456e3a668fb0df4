/*
 * Shows the user's leave requests in three pages of a ViewPager, one QJFragment per state, with
 * the TopThreeSplitView and the pager kept in step in both directions. The bottom bar starts
 * QJAddActivity for a result; a RESULT_OK moves to the pending page and reloads its first page.
 * Each QJFragment fetches its state's list through QJApi. An empty cursor replaces the list, and
 * the last item's create_time as cursor appends the next batch. The fragment's state travels in
 * its arguments, so an instance the fragment manager re-creates still knows which list it shows.
 */
package com.cn7782.safe.android.activity.qj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.BaseFragment;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.adapter.CommonFragmentPagerAdapter;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.QJApi;
import com.cn7782.safe.android.model.LeaveModel;
import com.cn7782.safe.android.util.CommonUtil;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.TopThreeSplitView;
import com.cn7782.safe.android.view.XPullRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 请假: three QJFragment tabs (已通过 / 审批中 / 未通过) in a ViewPager, switched by a
 * TopThreeSplitView. The bottom bar opens QJAddActivity.
 */
public class QJMainActivity extends SherlockFragmentActivity implements View.OnClickListener {

	ViewPager pager;

	/** 上方topbar 用来选择具体切换到哪个页面 */
	TopThreeSplitView topThree;
	ActionBar actionBar;
	private TextView titleTV;
	private static final int QJADD_REQUESTCODE = 1;
	/**
	 * Positions here match the top bar's indices and the state index onActivityResult uses; after
	 * recreation the pager may hold restored instances instead of these, which is why
	 * onActivityResult goes through CommonFragmentPagerAdapter.attached.
	 */
	ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		View view = LayoutInflater.from(this).inflate(R.layout.qjmain, null);
		setContentView(view);
		// Must run before setData and setListener, which both use pager and topThree assigned
		// there.
		this.findViewById(view);
		this.setData();
		this.setListener();
	}

	private void findViewById(View view) {
		actionBar = getSupportActionBar();
		// The ActionBar is hidden; common_title gives the title and the back button.
		actionBar.hide();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.tainfo_title);
		View common_title = view.findViewById(R.id.common_title);
		Button backBtn = (Button) common_title.findViewById(R.id.main_left_button);
		backBtn.setVisibility(View.VISIBLE);
		//左侧返回按钮
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		//右侧按钮隐藏
		Button addBtn = (Button) common_title.findViewById(R.id.main_right_button);
		addBtn.setVisibility(View.INVISIBLE);

		pager = (ViewPager) view.findViewById(R.id.pager);
		topThree = (TopThreeSplitView) view.findViewById(R.id.topThree);
		// Same order as the fragments in setData: 0 PASS, 1 APPRING, 2 REJECT.
		topThree.setTopTitle("已通过", "审批中", "未通过");

		titleTV = (TextView) common_title.findViewById(R.id.mainactivity_title);
		titleTV.setText("请假");

		// With a limit of 1 and three pages, the middle page keeps both neighbours alive, so every
		// list is created at most once while the user stays there.
		pager.setOffscreenPageLimit(1);

		BaseApplication.getInstance().requestLocationInfo();
	}

	/** 监听事件，包括上方top点击切换 和 viewpage左右滑动切换 */
	private void setListener() {
		topThree.setOnTopClickListener(new TopThreeSplitView.OnTopClickListener() {

			@Override
			public void twoClick() {
				topThree.setFocus(1);
				pager.setCurrentItem(1);
			}

			@Override
			public void threeClick() {
				topThree.setFocus(2);
				pager.setCurrentItem(2);
			}

			@Override
			public void oneClick() {
				topThree.setFocus(0);
				pager.setCurrentItem(0);
			}
		});
		// This is the Activity's own findViewById(int), not the private findViewById(View) above.
		findViewById(R.id.ly_bottom).setOnClickListener(this);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {// 当页面滑动完成开始进行的操作
				LogUtil.d("coder", "position:" + arg0);
				// Keeps the top bar in step when the page is changed by swiping.
				topThree.setFocus(arg0);
			}
		});
	}

	private void setData() {
		// The order fixes the page index of each state: 0 PASS, 1 APPRING, 2 REJECT, matching the
		// top titles.
		fragments.add(new QJFragment("PASS"));
		fragments.add(new QJFragment("APPRING"));
		fragments.add(new QJFragment("REJECT"));

		FragmentManager fm = getSupportFragmentManager();
		pager.setAdapter(new CommonFragmentPagerAdapter(fm, fragments));
		pager.setOffscreenPageLimit(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A new request is waiting for approval: show the APPRING tab and reload its first page.
		if (resultCode == RESULT_OK) {
			// The page is selected before the reload; attached then returns the instance the pager
			// really holds at 1, so the new request shows on the visible list even after the
			// activity was re-created.
			pager.setCurrentItem(1);
			((QJFragment) CommonFragmentPagerAdapter.attached(pager, 1)).getData("APPRING", "");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_bottom:
			// Returning from this screen ends in onActivityResult, which checks only the result
			// code.
			Intent intent = new Intent(QJMainActivity.this, QJAddActivity.class);
			startActivityForResult(intent, QJADD_REQUESTCODE);
			break;

		default:
			break;
		}
	}

	/**
	 * 请假列表: the leave requests of one state. Pull-to-refresh reloads from the start, and
	 * load-more continues from the last item's create_time.
	 */
	public static class QJFragment extends BaseFragment implements XPullRefreshListView.IXPullRefreshListViewListener {
		Context context;
		String type;
		List<LeaveModel> leaveModels = new ArrayList<LeaveModel>();
		private QJDataAdapter adapter = null;
		ProgressBar progressbar;
		TextView tv_empty;
		String empty_tipStr = "";

		XPullRefreshListView lv_datas;

		/**
		 * Used when the fragment manager re-creates the fragment; getActivity() is still null here
		 * because the fragment is not attached, so onCreateView assigns context again.
		 */
		public QJFragment() {
			super();
			context = getActivity();
		}

		/**
		 * type is sent as leave_state: "PASS", "APPRING" or "REJECT".
		 */
		public QJFragment(String type) {
			super();
			this.type = type;
			// Only the arguments survive recreation, not the type field; onCreateView reads the
			// state back from them.
			Bundle args = new Bundle();
			args.putString("type", type);
			setArguments(args);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			context = getActivity();
			// type must be known before findViewById, whose empty tip text depends on it.
			if (getArguments() != null) {
				type = getArguments().getString("type");
			}
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.bxfragment, null);
			findViewById(view);
			// An empty cursor asks for the first page.
			getData(type, "");
			return view;
		}

		private void findViewById(View view) {
			empty_tipStr = CommonUtil.getQJEmptyStrByType(context, type);
			lv_datas = (XPullRefreshListView) view.findViewById(R.id.lv_datas);
			progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
			lv_datas.setPullRefreshEnable(true);
			// Load-more stays off until a refresh returns at least one item (see below).
			lv_datas.setPullLoadEnable(false);
			lv_datas.setXListViewListener(this);

			tv_empty = (TextView) view.findViewById(R.id.tv_empty);
			tv_empty.setText(empty_tipStr);
			adapter = new QJDataAdapter(getActivity());
			lv_datas.setAdapter(adapter);
		}

		/**
		 * An empty last_id is a refresh and replaces the list; any other value is a create_time
		 * cursor and appends. Each request asks for 30 items.
		 */
		public void getData(String type, final String last_id) {
			// 30 is the batch size; a shorter reply on load-more does not disable load-more, only
			// an empty one produces the toast.
			QJApi.getleavesInfo(ApiName.QJ.GETLEAVES_INFO,
					type, last_id, 0, 30, SharePreferenceUtil.getMyUser_Id(context), new ApiCallBack() {

						@Override
						public void onGetResult(JSONObject response,
								String apiName, int errorCode) {
							// The progress bar only matters on the first load; stopping both
							// refresh and load-more ends whichever gesture started this request,
							// whatever the outcome.
							if (progressbar != null) {
								progressbar.setVisibility(View.GONE);
							}
							lv_datas.stopRefresh();
							lv_datas.stopLoadMore();
							// Only a non-zero errorCode with a response is parsed; any other reply
							// shows the service-error toast and leaves the list as it was.
							if (errorCode != 0 && response != null) {
								try {
									if (checkCommonReturn(response)) {
										List<LeaveModel> list = JsonUtil.parseLeaveModeListJsonObject(response);
										// leaveModels holds every item since the last refresh, so
										// onLoadMore can read the last create_time.
										if (TextUtils.isEmpty(last_id)) {
											leaveModels.clear();
										}
										leaveModels.addAll(list);
										// Example: a refresh returning 0 items shows tv_empty and
										// leaves load-more as it was; one returning 12 items hides
										// tv_empty and enables load-more.
										if (TextUtils.isEmpty(last_id)) {// 刷新
											if (list.size() == 0) {// 没有新数据
												tv_empty.setVisibility(View.VISIBLE);
											}
											if (list.size() > 0) {
												lv_datas.setPullLoadEnable(true);
												tv_empty.setVisibility(View.GONE);
											}
											adapter.addItemTop(list);
											adapter.notifyDataSetChanged();
										} else {// 加载
											// An empty batch on load-more appends nothing and just
											// tells the user there is no more.
											if (list.size() > 0) {
												adapter.addItemLast(list);
												adapter.notifyDataSetChanged();
											} else {
												ToastUtil.showMessage(context, "暂无更多数据");
											}
										}
									}
								} catch (Exception e) {
									LogUtil.d("coder", "getleavesInfo: " + e);
									ToastUtil.showMessage(context, R.string.error_service_tip);
								}
							} else {
								ToastUtil.showMessage(context, R.string.error_service_tip);
							}
						}
					});
		}

		@Override
		public void onRefresh() {//刷新
			// The list is cleared at once, before the reply; getData clears it again on a refresh
			// reply, so items added in between cannot survive.
			this.leaveModels.clear();
			tv_empty.setVisibility(View.GONE);
			getData(type, "");
		}

		@Override
		public void onLoadMore() {//加载
			tv_empty.setVisibility(View.GONE);
			// Example: with 30 items loaded, item 29's create_time becomes the cursor for the next
			// 30; with none loaded the request falls back to a refresh, replacing the list.
			if (leaveModels.size() > 0) {
				String create_time = leaveModels.get(leaveModels.size() - 1).getCreate_time();
				getData(type, create_time);
			} else {
				getData(type, "");
			}
		}
	}
}
