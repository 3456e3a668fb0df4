/*
 * Bottom tab bar built from an inflated layout. onFinishInflate looks up five tab frames plus an
 * SOS frame, with their labels and icons. It fills the company label from stored preferences and
 * forwards each frame's click to a single OnTabBarButtonClickListener. setFocus restyles the bar
 * so that one of the five tab frames gets the selected background and a white label, and for four
 * of them a pressed icon, while the rest return to normal. Every method that touches a view relies
 * on onFinishInflate having run first, since the fields are null until then.
 */
package com.cn7782.safe.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.util.SharePreferenceUtil;

public class TabBar extends RelativeLayout {
	/**
	 * 动态
	 */
	public static final int TAB_BAR_DYNAMIC = 1;
	/**
	 * 我的
	 */
	public static final int TAB_BAR_MINE = 2;
	/**
	 * 搜索Tab
	 */
	public static final int TAB_BAR_SEARCH = 3;
	/**
	 * Single receiver for all six frame clicks. Each click handler reads it at click time, so it
	 * can be set before or after inflation, and while it is null clicks are ignored.
	 */
	private OnTabBarButtonClickListener clickListener;
	private Drawable focusDrawable;
	/**
	 * Starts at TAB_BAR_DYNAMIC (1), so getFocusIndex reports 1 before any setFocus call even
	 * though no frame has been restyled yet.
	 */
	private int focusIndex = TAB_BAR_DYNAMIC;

	ImageView icon1, icon2, icon3;
	ImageView todo_icon;
	FrameLayout fl1;
	FrameLayout fl2;
	FrameLayout fl3;
	FrameLayout fl4;
	FrameLayout fl_sos;
	FrameLayout fltodo;
	TextView tv_notifynum;
	TextView tv_todonum;

	TextView company_name;
	TextView tv_member;
	TextView tv_setting;
	TextView tv_work;
	TextView tv_todo;

	private Context context;

	/**
	 * The view fields are assigned only in onFinishInflate, so with this constructor they stay
	 * unset until a layout has been inflated into the bar.
	 */
	public TabBar(Context context) {
		super(context);
		this.context = context;
		this.focusDrawable = getResources().getDrawable(
				R.drawable.bar_bottom_btn_focus);
	}

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.focusDrawable = getResources().getDrawable(
				R.drawable.bar_bottom_btn_focus);
	}

	public int getFocusIndex() {
		return this.focusIndex;
	}

	public void hide() {
	}

	/**
	 * Runs once the XML children are inflated. Each lookup searches this bar's own subtree, and a
	 * missing id leaves its field null, so a later setOnClickListener or setFocus call on that
	 * field throws.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.fl1 = (FrameLayout) findViewById(R.id.fl1);
		this.fl2 = (FrameLayout) findViewById(R.id.fl2);
		this.fl3 = (FrameLayout) findViewById(R.id.fl3);
		this.fl4 = (FrameLayout) findViewById(R.id.fl4);
		this.fl_sos = (FrameLayout) findViewById(R.id.fl_sos);
		this.fltodo = (FrameLayout) findViewById(R.id.fltodo);

		this.company_name = (TextView) findViewById(R.id.company_name);
		this.tv_member = (TextView) findViewById(R.id.tv_member);
		this.tv_work = (TextView) findViewById(R.id.tv_work);
		this.tv_setting = (TextView) findViewById(R.id.tv_setting);
		this.tv_notifynum = (TextView) findViewById(R.id.tv_notifynum);
		this.tv_todo = (TextView) findViewById(R.id.tv_todo);
		this.tv_todonum = (TextView) findViewById(R.id.tv_todonum);

		this.icon1 = (ImageView) findViewById(R.id.member_icon);
		this.icon2 = (ImageView) findViewById(R.id.work_icon);
		this.icon3 = (ImageView) findViewById(R.id.setting_icon);
		this.todo_icon = (ImageView) findViewById(R.id.todo_icon);
		// The company name is read only here, so a name stored later does not appear until the bar
		// is inflated again.
		String com = SharePreferenceUtil.getMy_User_Company(context);
		Log.i("CK", "公司名：" + com);
		this.company_name.setText(com);

		this.fl1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (TabBar.this.clickListener != null) {
					TabBar.this.clickListener.fl01Click();
				}
			}
		});
		this.fl2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (TabBar.this.clickListener != null) {
					TabBar.this.clickListener.fl02Click();
				}
			}
		});
		this.fl3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (TabBar.this.clickListener != null) {
					TabBar.this.clickListener.fl03Click();
				}
			}
		});
		this.fl4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (TabBar.this.clickListener != null) {
					TabBar.this.clickListener.fl04Click();
				}
			}
		});
		this.fl_sos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (TabBar.this.clickListener != null) {
					TabBar.this.clickListener.sosClick();
				}
			}
		});
		this.fltodo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (TabBar.this.clickListener != null) {
					TabBar.this.clickListener.todoClick();
				}
			}
		});
	}

	/**
	 * The show and hide methods guard against a null badge, so they do nothing before inflation or
	 * when the layout lacks the badge view.
	 */
	public void hideTvNotifyNum() {
		if (this.tv_notifynum != null) {
			this.tv_notifynum.setVisibility(View.GONE);
		}
	}

	public void showTvNotifyNum() {
		if (this.tv_notifynum != null) {
			this.tv_notifynum.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This setter does no null check, so it must run after onFinishInflate; the text is set
	 * whether or not the badge is visible.
	 */
	public void setTvNotifyNum(String num) {
		this.tv_notifynum.setText(num);
	}

	public void hideTvToDoNum() {
		if (this.tv_todonum != null) {
			this.tv_todonum.setVisibility(View.GONE);
		}
	}

	public void showTvToDoNum() {
		if (this.tv_todonum != null) {
			this.tv_todonum.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same precondition as setTvNotifyNum: tv_todonum must already be looked up.
	 */
	public void setTvToDoNum(String num) {
		this.tv_todonum.setText(num);
	}

	/**
	 * Stores position first, then restyles. A value outside 0 to 4 hits default and returns, so
	 * getFocusIndex changes but the visible highlight stays. Each case gives one frame
	 * tabbar_sel_bg and makes the other four transparent. It turns that label white and the other
	 * four #9c9a9c, and resets the icons. fl_sos is never touched.
	 */
	public void setFocus(int position) {
		this.focusIndex = position;
		switch (this.focusIndex) {
		default:
			return;
		// Position 0 highlights fl1 with company_name, and all four icons are set to their normal
		// images, with none marked pressed.
		case 0:
			company_name.setTextColor(Color.parseColor("#FFFFFF"));
			tv_member.setTextColor(Color.parseColor("#9c9a9c"));
			tv_work.setTextColor(Color.parseColor("#9c9a9c"));
			tv_setting.setTextColor(Color.parseColor("#9c9a9c"));
			tv_todo.setTextColor(Color.parseColor("#9c9a9c"));

			fl1.setBackgroundResource(R.drawable.tabbar_sel_bg);
			fl2.setBackgroundColor(Color.TRANSPARENT);
			fl3.setBackgroundColor(Color.TRANSPARENT);
			fl4.setBackgroundColor(Color.TRANSPARENT);
			fltodo.setBackgroundColor(Color.TRANSPARENT);

			icon1.setImageResource(R.drawable.icon_member_nor);
			icon2.setImageResource(R.drawable.icon_work_nor);
			icon3.setImageResource(R.drawable.icon_setting_nor);
			todo_icon.setImageResource(R.drawable.icon_todo_nor);
			break;
		case 1:
			tv_todo.setTextColor(Color.parseColor("#FFFFFF"));
			company_name.setTextColor(Color.parseColor("#9c9a9c"));
			tv_work.setTextColor(Color.parseColor("#9c9a9c"));
			tv_setting.setTextColor(Color.parseColor("#9c9a9c"));
			tv_member.setTextColor(Color.parseColor("#9c9a9c"));

			fltodo.setBackgroundResource(R.drawable.tabbar_sel_bg);
			fl1.setBackgroundColor(Color.TRANSPARENT);
			fl3.setBackgroundColor(Color.TRANSPARENT);
			fl4.setBackgroundColor(Color.TRANSPARENT);
			fl2.setBackgroundColor(Color.TRANSPARENT);

			todo_icon.setImageResource(R.drawable.icon_todo_pressed);
			icon2.setImageResource(R.drawable.icon_work_nor);
			icon3.setImageResource(R.drawable.icon_setting_nor);
			icon1.setImageResource(R.drawable.icon_member_nor);

			break;
		// Position 2 (TAB_BAR_MINE) highlights fl2, while the pressed icon is icon1, the member
		// icon, matching tv_member turning white.
		case 2:
			tv_member.setTextColor(Color.parseColor("#FFFFFF"));
			company_name.setTextColor(Color.parseColor("#9c9a9c"));
			tv_work.setTextColor(Color.parseColor("#9c9a9c"));
			tv_setting.setTextColor(Color.parseColor("#9c9a9c"));
			tv_todo.setTextColor(Color.parseColor("#9c9a9c"));

			fl2.setBackgroundResource(R.drawable.tabbar_sel_bg);
			fl1.setBackgroundColor(Color.TRANSPARENT);
			fl3.setBackgroundColor(Color.TRANSPARENT);
			fl4.setBackgroundColor(Color.TRANSPARENT);
			fltodo.setBackgroundColor(Color.TRANSPARENT);

			icon1.setImageResource(R.drawable.icon_member_pressed);
			icon2.setImageResource(R.drawable.icon_work_nor);
			icon3.setImageResource(R.drawable.icon_setting_nor);
			todo_icon.setImageResource(R.drawable.icon_todo_nor);

			break;

		// Position 3 (TAB_BAR_SEARCH) highlights fl3 with tv_work and the pressed work icon in
		// icon2.
		case 3:
			tv_work.setTextColor(Color.parseColor("#FFFFFF"));
			tv_member.setTextColor(Color.parseColor("#9c9a9c"));
			company_name.setTextColor(Color.parseColor("#9c9a9c"));
			tv_setting.setTextColor(Color.parseColor("#9c9a9c"));
			tv_todo.setTextColor(Color.parseColor("#9c9a9c"));

			icon1.setImageResource(R.drawable.icon_member_nor);
			icon2.setImageResource(R.drawable.icon_work_pressed);
			icon3.setImageResource(R.drawable.icon_setting_nor);
			todo_icon.setImageResource(R.drawable.icon_todo_nor);

			fl3.setBackgroundResource(R.drawable.tabbar_sel_bg);
			fl2.setBackgroundColor(Color.TRANSPARENT);
			fl1.setBackgroundColor(Color.TRANSPARENT);
			fl4.setBackgroundColor(Color.TRANSPARENT);
			fltodo.setBackgroundColor(Color.TRANSPARENT);

			break;

		// Position 4 has no named constant; it highlights fl4 with tv_setting and the pressed
		// setting icon in icon3.
		case 4:
			tv_setting.setTextColor(Color.parseColor("#FFFFFF"));
			tv_member.setTextColor(Color.parseColor("#9c9a9c"));
			tv_work.setTextColor(Color.parseColor("#9c9a9c"));
			company_name.setTextColor(Color.parseColor("#9c9a9c"));
			tv_todo.setTextColor(Color.parseColor("#9c9a9c"));

			icon1.setImageResource(R.drawable.icon_member_nor);
			icon2.setImageResource(R.drawable.icon_work_nor);
			icon3.setImageResource(R.drawable.icon_setting_pressed);
			todo_icon.setImageResource(R.drawable.icon_todo_nor);

			fl4.setBackgroundResource(R.drawable.tabbar_sel_bg);
			fl1.setBackgroundColor(Color.TRANSPARENT);
			fl2.setBackgroundColor(Color.TRANSPARENT);
			fl3.setBackgroundColor(Color.TRANSPARENT);
			fltodo.setBackgroundColor(Color.TRANSPARENT);

			break;
		}
	}

	public void setOnTabBarButtonClickListener(OnTabBarButtonClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * None of the callbacks carries the clicked view or an index, so which method is called is the
	 * only sign of which frame was tapped.
	 */
	public static abstract interface OnTabBarButtonClickListener {
		public abstract void fl01Click();

		public abstract void fl02Click();

		public abstract void fl03Click();

		public abstract void fl04Click();

		public abstract void sosClick();

		public abstract void todoClick();
	}
}
