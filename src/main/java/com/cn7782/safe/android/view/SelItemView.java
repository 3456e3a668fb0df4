/*
 * Custom LinearLayout with two selectable text items that act as toggles and also carry titles and
 * UserBean objects for the caller. onFinishInflate finds both TextViews and makes each click flip
 * that item's own flag, restyle the item and then call the listener, so both items can be selected
 * at once. switchTvBackGroud(int) instead selects exactly one item and clears the other. Titles
 * and beans are plain stored values that callers read back through the getters; the view itself
 * does not use the beans.
 */
package com.cn7782.safe.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.model.UserBean;

public class SelItemView extends LinearLayout {
	private Context context;
	TextView tvItem1;
	TextView tvItem2;
	private UserBean userBean1;
	private UserBean userBean2;

	private String title1;

	private String title2;
	
	private boolean isSelectItem1 = false;

	private boolean isSelectItem2 = false;
	
	private OnTvItemClickListener clickListener;
	
	

	public UserBean getUserBean1() {
		return userBean1;
	}

	public TextView getTvItem1() {
		return tvItem1;
	}

	public TextView getTvItem2() {
		return tvItem2;
	}

	public UserBean getUserBean2() {
		return userBean2;
	}

	public String getTitle1() {
		return title1;
	}

	public String getTitle2() {
		return title2;
	}

	public boolean isSelectItem1() {
		return isSelectItem1;
	}

	public boolean isSelectItem2() {
		return isSelectItem2;
	}

	/**
	 * Changes only the flag, not the colors. The item looks unchanged until a style switch, and
	 * the next click flips from the new value.
	 */
	public void setSelectItem1(boolean isSelectItem1) {
		this.isSelectItem1 = isSelectItem1;
	}

	public void setSelectItem2(boolean isSelectItem2) {
		this.isSelectItem2 = isSelectItem2;
	}



	public SelItemView(Context context) {
		super(context);
		this.context = context;
	}

	public SelItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/** 为控件设置监听 **/
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		tvItem1 = (TextView) findViewById(R.id.tvItem1);
		tvItem2 = (TextView) findViewById(R.id.tvItem2);
		tvItem1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The flag flips before the listener call, so isSelectItem1() inside oneClick
				// returns the new state.
				if (isSelectItem1) {
					isSelectItem1 = false;
				} else {
					isSelectItem1 = true;
				}
				switchTvBackGroud(isSelectItem1, tvItem1);
				if (clickListener != null) {
					clickListener.oneClick();
				}
			}
		});
		tvItem2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isSelectItem2) {
					isSelectItem2 = false;
				} else {
					isSelectItem2 = true;
				}
				switchTvBackGroud(isSelectItem2, tvItem2);
				if (clickListener != null) {
					clickListener.twoClick();
				}
				
			}
		});
	}

	/**
	 * Needs onFinishInflate to have run, since tvItem1 and tvItem2 are used without a null check;
	 * the resolved strings are also kept as title1 and title2.
	 */
	public void setTopTitle(int resid1, int resid2) {
		this.title1 = getResources().getString(resid1);
		this.title2 = getResources().getString(resid2);
		tvItem1.setText(getResources().getString(resid1));
		tvItem2.setText(getResources().getString(resid2));
	}

	
	
	public void setUserBean1(UserBean userBean1) {
		this.userBean1 = userBean1;
	
	}

	public void setUserBean(UserBean userBean1,UserBean userBean2) {
		this.userBean1 = userBean1;
		this.userBean2 = userBean2;
	}



	/**
	 * Sets only the first item; title2 and tvItem2 keep their values.
	 */
	public void setTopTitle(String title1) {
		this.title1 = title1;
		tvItem1.setText(title1);
	}

	public void setTopTitle(String title1, String title2) {
		this.title1 = title1;
		this.title2 = title2;
		tvItem1.setText(title1);
		tvItem2.setText(title2);
	}
	
	public void hideTvItem2() {
		if (tvItem2 != null) {
			tvItem2.setVisibility(View.GONE);
		}
	}

	/*
	 * 根据选中状态切换tv的文字颜色和背景
	 * @para isSelected boolean
	 */
	public void switchTvBackGroud(boolean isSelected,TextView tv){
		// Selected items get white text on the pressed color; unselected ones get the tab font
		// color on the normal color.
		if (isSelected) {
			tv.setTextColor(getResources().getColor(R.color.white));
			tv.setBackgroundResource(R.color.btn_color_pressed);
		}else{
			tv.setTextColor(getResources().getColor(R.color.tab_font_color));
			tv.setBackgroundResource(R.color.btn_color_normal);
		}
	}
	
	/**
	 * Example: 2 sets isSelectItem2 true and isSelectItem1 false and styles both items to match.
	 * Any value other than 1 or 2 changes nothing, and the listener is not called.
	 */
	public void switchTvBackGroud(int selectPosition) {
		switch (selectPosition) {
		case 1:
			isSelectItem1 = true;
			isSelectItem2 = false;
			tvItem1.setTextColor(getResources().getColor(R.color.white));
			tvItem1.setBackgroundResource(R.color.btn_color_pressed);
			tvItem2.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvItem2.setBackgroundResource(R.color.btn_color_normal);
			break;
		case 2:
			isSelectItem1 = false;
			isSelectItem2 = true;
			tvItem2.setTextColor(getResources().getColor(R.color.white));
			tvItem2.setBackgroundResource(R.color.btn_color_pressed);
			tvItem1.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvItem1.setBackgroundResource(R.color.btn_color_normal);
			break;

		default:
			break;
		}
	}
	
	public void setOnTvItemClickListener(OnTvItemClickListener onTvItemClickListener) {
		this.clickListener = onTvItemClickListener;
	}
	
	public interface OnTvItemClickListener {
		void oneClick();
		void twoClick();
	}
}
