/*
 * Extends ListView with a header that grows while the user drags down at the top, and a footer
 * that is padded while the user drags up at the bottom; each becomes a refresh or load-more
 * callback once the drag passes a density-scaled threshold. onTouchEvent tracks the raw y between
 * events, divides each step by 1.8, and on release either starts the action or collapses the view.
 * setHeaderHeight and setFooterPull keep the hint text and spinner in step with mRefreshing and
 * mLoading. The caller must call stopRefresh or stopLoadMore when its work finishes; until then,
 * further pulls of the same kind are ignored.
 */
package com.cn7782.safe.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn7782.safe.android.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer.
 * The header is always the first header view, so data rows start at position 1.
 */
public class XPullRefreshListView extends ListView {
	/** 拖动距离与头部高度之比 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 松开即刷新/加载的距离(dp) */
	private static final int PULL_THRESHOLD_DP = 60;

	private IXPullRefreshListViewListener mListener;

	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private ProgressBar mHeaderProgress;
	/**
	 * The current height of the header content in px; 0 means collapsed.
	 */
	private int mHeaderHeight = 0;

	private View mFooterView;
	private LinearLayout mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mFooterAdded = false;
	/**
	 * The extra bottom padding of the footer content in px while the user drags up.
	 */
	private int mFooterPull = 0;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;

	/**
	 * The raw y of the previous touch event, or -1 between gestures, so the first MOVE starts from
	 * its own position.
	 */
	private float mLastY = -1;
	/**
	 * The pull distance in px past which a release triggers: 60 dp, so 90 px at density 1.5.
	 */
	private int mThreshold;

	public XPullRefreshListView(Context context) {
		super(context);
		initView(context);
	}

	public XPullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XPullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		mThreshold = (int) (PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);

		View header = View.inflate(context, R.layout.xlistview_header, null);
		mHeaderContent = (LinearLayout) header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// 头部不可点击，数据行从position 1开始
		addHeaderView(header, null, false);
		setHeaderHeight(0);

		mFooterView = View.inflate(context, R.layout.xlistview_footer, null);
		mFooterContent = (LinearLayout) mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// Tapping the footer also loads more, passing through the same guard as a pull.
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer content stays hidden until setPullLoadEnable(true) is called.
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，且放在调用方自己的footer之前
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * Counts only the footers added by the caller; the load-more footer belongs to the list itself.
	 */
	@Override
	public int getFooterViewsCount() {
		// With one caller footer plus the built-in one, super reports 2 and this returns 1.
		return super.getFooterViewsCount() - (mFooterAdded ? 1 : 0);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling load clears mLoading and puts the footer back to its idle text.
			mLoading = false;
			mFooterHint.setText("加载更多");
			mFooterProgress.setVisibility(View.GONE);
			mFooterContent.setVisibility(View.VISIBLE);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	public void setXListViewListener(IXPullRefreshListViewListener listener) {
		mListener = listener;
	}

	/**
	 * 停止刷新，收起头部
	 */
	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderHeight(0);
		}
	}

	/**
	 * 停止加载，底部恢复成"加载更多"
	 */
	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooterHint.setText("加载更多");
			mFooterProgress.setVisibility(View.GONE);
		}
	}

	private void setHeaderHeight(int height) {
		// A negative height from an upward drag clamps to 0.
		mHeaderHeight = Math.max(height, 0);
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = mHeaderHeight;
		mHeaderContent.setLayoutParams(lp);
		if (mRefreshing) {
			mHeaderHint.setText("正在刷新…");
			mHeaderProgress.setVisibility(View.VISIBLE);
		} else {
			// The hint changes once the header is taller than mThreshold, which matches the
			// release check in onTouchEvent.
			mHeaderHint.setText(mHeaderHeight > mThreshold ? "松开刷新" : "下拉刷新");
			mHeaderProgress.setVisibility(View.GONE);
		}
	}

	private void setFooterPull(int pull) {
		mFooterPull = Math.max(pull, 0);
		mFooterContent.setPadding(0, 0, 0, mFooterPull);
		// While loading, the loading text set by startLoadMore is left in place.
		if (!mLoading) {
			mFooterHint.setText(mFooterPull > mThreshold ? "松开加载" : "加载更多");
		}
	}

	private void startRefresh() {
		mRefreshing = true;
		// The header is held open at exactly the threshold height while the refresh runs.
		setHeaderHeight(mThreshold);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Rejects a second load, whether it comes from a tap or a pull, while one is running or
		// while loading is disabled.
		if (!mEnablePullLoad || mLoading) {
			return;
		}
		mLoading = true;
		mFooterHint.setText("正在加载…");
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// A positive deltaY means the finger moved down since the last event.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Each step adds deltaY / 1.8 to the header, so a 90 px drag adds 50 px, and at
			// density 1.5 the header passes the 90 px threshold after a little over 162 px of
			// drag; the height-above-zero test lets an upward drag shrink an open header first.
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderHeight > 0 || deltaY > 0)) {
				// 在顶部下拉：拉出头部
				setHeaderHeight(mHeaderHeight + (int) (deltaY / OFFSET_RADIO));
				// setSelection(0) keeps the list pinned at the top so the growing header stays in
				// view.
				setSelection(0);
			} else if (mEnablePullLoad && !mLoading
					&& getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// 在底部上拉：拉高底部
				setFooterPull(mFooterPull - (int) (deltaY / OFFSET_RADIO));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// A refresh in progress keeps its header open; otherwise the header either starts
			// refreshing or collapses.
			if (mEnablePullRefresh && !mRefreshing) {
				if (mHeaderHeight > mThreshold) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			// This runs whichever branch moved; startLoadMore still rejects the call if loading is
			// disabled or already running.
			if (mFooterPull > mThreshold) {
				startLoadMore();
			}
			// The footer padding is reset on every release, whether or not a load started.
			setFooterPull(0);
			break;
		default:
			break;
		}
		// Every event is passed on to ListView, which keeps normal scrolling and item clicks
		// working.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXPullRefreshListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
