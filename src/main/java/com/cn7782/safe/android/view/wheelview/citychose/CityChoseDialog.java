/*
 * Shows a dialog with two wheels: the first lists provinces and the second lists the cities of the
 * current province. Builder stores title and button settings in DatePickParams, and apply copies
 * them onto a new dialog. onCreate then finds the views, sets the button listeners, fills the
 * province wheel and loads the first province's cities. A change listener on the province wheel
 * swaps in a new city list. getProviceName and getCityName read the current value of each wheel.
 */
package com.cn7782.safe.android.view.wheelview.citychose;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;

import com.cn7782.safe.android.R;

import java.util.Calendar;

public class CityChoseDialog extends Dialog {
	/**
	 * Assigned in findView during onCreate and null before that, so the two getters below need
	 * onCreate to have run first.
	 */
	WheelView wlProvice;
	WheelView wlCity;
	private Button btn_sure;
	private Button btn_cancel;
	private Calendar calendar;

	/**
	 * Set through setPositiveButton and setNegativeButton, then read by findView and setListener
	 * inside onCreate, so they must be set before onCreate; Builder.create does this through
	 * apply.
	 */
	private CharSequence positiveText;
    private View.OnClickListener positiveClickListener;
    private CharSequence negativeText;
    private View.OnClickListener negativeClickListener;
    private final Context mContext;
    /**
     * Used by either button when no listener was supplied for it; a click only closes the dialog.
     */
    private final View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public CityChoseDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before findView, since findViewById searches only this
        // layout.
        setContentView(R.layout.citychose);

        findView();
        // setListener has to follow findView, because it registers on the buttons that findView
        // assigns.
        setListener();
        initProviceData();
        // The province wheel starts at item 0, so the first province's city list is loaded
        // directly here rather than through the change listener.
        String [] arr = mContext.getResources().getStringArray(R.array.beijin_province_item);
        initCityData(arr);
    }

    private void findView() {
        wlProvice= (WheelView) findViewById(R.id.wlProvice);
        wlCity = (WheelView) findViewById(R.id.wlCity);
        btn_sure = (Button) findViewById(R.id.btn_datetime_sure);
        // When no text was given, the button keeps the visibility and text set in the layout.
        if (positiveText != null) {
            btn_sure.setVisibility(View.VISIBLE);
            btn_sure.setText(positiveText);
        }
        btn_cancel = (Button) findViewById(R.id.btn_datetime_cancel);
        if (negativeText != null) {
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setText(negativeText);
        }
    }
    
    /**
     * 初始化省份
     */
    private void initProviceData(){
    	// The array is final so the anonymous listener below can compare against it.
    	final String [] proviceStrs = mContext.getResources().getStringArray(R.array.province_item);
    	wlProvice.setAdapter(new StrericWheelAdapter(proviceStrs));
    	wlProvice.setCurrentItem(0);
    	// Branch i loads the city array meant for proviceStrs[i], so the order of province_item
    	// must match the order of these branches. For example, when the current value equals
    	// proviceStrs[2], heibei_province_item is loaded. If no entry matches, arr keeps its
    	// starting beijin_province_item list.
    	wlProvice.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String [] arr = mContext.getResources().getStringArray(R.array.beijin_province_item);
				// Matching uses the wheel's string value, not the newValue index; in the else-if
				// chain, the first equal entry wins.
				if(wheel.getCurrentItemValue().equals(proviceStrs[0])){
					//标识为北京
					arr = mContext.getResources().getStringArray(R.array.beijin_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[1])){
					//标识为天津
					arr = mContext.getResources().getStringArray(R.array.tianjin_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[2])){
					//标识为河北
					arr = mContext.getResources().getStringArray(R.array.heibei_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[3])){
					//标识为山西（一）
					arr = mContext.getResources().getStringArray(R.array.shanxi1_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[4])){
					//标识为内蒙古
					arr = mContext.getResources().getStringArray(R.array.neimenggu_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[5])){
					//标识为辽宁
					arr = mContext.getResources().getStringArray(R.array.liaoning_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[6])){
					//标识为吉林
					arr = mContext.getResources().getStringArray(R.array.jilin_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[7])){
					//标识为黑龙江
					arr = mContext.getResources().getStringArray(R.array.heilongjiang_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[8])){
					//标识为上海
					arr = mContext.getResources().getStringArray(R.array.shanghai_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[9])){
					//标识为江苏
					arr = mContext.getResources().getStringArray(R.array.jiangsu_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[10])){
					//标识为浙江
					arr = mContext.getResources().getStringArray(R.array.zhejiang_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[11])){
					//标识为安徽
					arr = mContext.getResources().getStringArray(R.array.anhui_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[12])){
					//标识为福建
					arr = mContext.getResources().getStringArray(R.array.fujian_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[13])){
					//标识为江西
					arr = mContext.getResources().getStringArray(R.array.jiangxi_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[14])){
					//标识为山东
					arr = mContext.getResources().getStringArray(R.array.shandong_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[15])){
					//标识为河南
					arr = mContext.getResources().getStringArray(R.array.henan_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[16])){
					//标识为湖北
					arr = mContext.getResources().getStringArray(R.array.hubei_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[17])){
					//标识为湖南
					arr = mContext.getResources().getStringArray(R.array.hunan_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[18])){
					//标识为广东
					arr = mContext.getResources().getStringArray(R.array.guangdong_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[19])){
					//标识为广西
					arr = mContext.getResources().getStringArray(R.array.guangxi_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[20])){
					//标识为海南
					arr = mContext.getResources().getStringArray(R.array.hainan_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[21])){
					//标识为重庆
					arr = mContext.getResources().getStringArray(R.array.chongqing_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[22])){
					//标识为四川
					arr = mContext.getResources().getStringArray(R.array.sichuan_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[23])){
					//标识为贵州
					arr = mContext.getResources().getStringArray(R.array.guizhou_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[24])){
					//标识为云南
					arr = mContext.getResources().getStringArray(R.array.yunnan_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[25])){
					//标识为西藏
					arr = mContext.getResources().getStringArray(R.array.xizang_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[26])){
					//标识为陕西（二）
					arr = mContext.getResources().getStringArray(R.array.shanxi2_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[27])){
					//标识为甘肃
					arr = mContext.getResources().getStringArray(R.array.gansu_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[28])){
					//标识为青海
					arr = mContext.getResources().getStringArray(R.array.qinghai_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[29])){
					//标识为临夏
					arr = mContext.getResources().getStringArray(R.array.linxia_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[30])){
					//标识为新疆
					arr = mContext.getResources().getStringArray(R.array.xinjiang_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[31])){
					//标识为香港
					arr = mContext.getResources().getStringArray(R.array.hongkong_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[32])){
					//标识为澳门
					arr = mContext.getResources().getStringArray(R.array.aomen_province_item);
					
				}else if(wheel.getCurrentItemValue().equals(proviceStrs[33])){
					//标识为台湾
					arr = mContext.getResources().getStringArray(R.array.taiwan_province_item);
					
				}
				
				// Rebuilds the city wheel from the chosen array and returns it to item 0, so the
				// city chosen under the previous province does not carry over.
				initCityData(arr);
			}
		});
    	
    	// Scrolling stops at the first and last province instead of wrapping around.
    	wlProvice.setCyclic(false);
    	wlProvice.setInterpolator(new AnticipateOvershootInterpolator());
    }
    
    
    
    /**
     * Called once from onCreate and again on each province change; each call installs a new
     * StrericWheelAdapter in place of the old one.
     */
    private void initCityData(String [] cityStrs){
    	wlCity.setAdapter(new StrericWheelAdapter(cityStrs));
    	wlCity.setCurrentItem(0);
    	wlCity.setCyclic(false);
    	wlCity.setInterpolator(new AnticipateOvershootInterpolator());
    }

    /**
     * Called only from DatePickParams.apply. A null listener here makes setListener fall back to
     * dismissListener.
     */
    private void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        positiveText = text;
        positiveClickListener = listener;
    }

    private void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        negativeText = text;
        negativeClickListener = listener;
    }

    private void setListener() {
        // A supplied listener replaces dismissal completely, so that listener must call dismiss
        // itself if the dialog should close on click.
        if (negativeClickListener != null) {
            btn_cancel.setOnClickListener(negativeClickListener);
        } else {
            btn_cancel.setOnClickListener(dismissListener);
        }
        if (positiveClickListener != null) {
            btn_sure.setOnClickListener(positiveClickListener);
        } else {
            btn_sure.setOnClickListener(dismissListener);
        }
    }
    
    /**
     * 获取省份
     * @return
     */
    public String getProviceName(){
    	// Returns the province wheel's current value; wlProvice is only assigned once onCreate has
    	// run.
    	return wlProvice.getCurrentItemValue();
    }
    
    /**
     * 获取城市
     * @return
     */
    public String getCityName(){
    	// Returns the city wheel's current value, which belongs to the city list of the current
    	// province.
    	return wlCity.getCurrentItemValue();
    }
    

    /**
     * Collects settings in a DatePickParams and moves them onto a new dialog in create(); each
     * setter returns the builder so calls can be chained.
     */
    public static class Builder {
        private final CityChoseDialog.DatePickParams P;

        public Builder(Context context) {
            P = new CityChoseDialog.DatePickParams(context);
        }

        public Builder setTitle(CharSequence title) {
            P.mTitle = title;
            return this;
        }

        public Builder setIcon(int iconId) {
            P.mIconId = iconId;
            return this;
        }

        public Builder setPositiveButton(CharSequence text,
                                         View.OnClickListener listener) {
            P.mPositiveButtonText = text;
            P.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text,
                                         View.OnClickListener listener) {
            P.mNegativeButtonText = text;
            P.mNegativeButtonListener = listener;
            return this;
        }

        /**
         * The params are applied before the dialog is returned, so the button texts and listeners
         * are in place when showing the dialog runs onCreate.
         */
        public CityChoseDialog create() {
            final CityChoseDialog dialog = new CityChoseDialog(P.mContext);
            P.apply(dialog);
            return dialog;
        }
    }

    public static class DatePickParams {
        public final Context mContext;
        public CharSequence mTitle;
        public CharSequence mPositiveButtonText;
        private CharSequence mNegativeButtonText;
        public View.OnClickListener mPositiveButtonListener;
        private View.OnClickListener mNegativeButtonListener;

        public int mIconId;

        public DatePickParams(Context context) {
            mContext = context;
        }
        public DatePickParams(Context context, Calendar calendar) {
            mContext = context;
        }

        /**
         * Copies only a non-null title and non-null button texts. A button whose text was never
         * set keeps its layout text and dismisses the dialog when clicked.
         */
        public void apply(CityChoseDialog dialog) {
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mPositiveButtonText != null) {
                dialog.setPositiveButton(mPositiveButtonText,
                        mPositiveButtonListener);
            }
            if (mNegativeButtonText != null) {
                dialog.setNegativeButton(mNegativeButtonText,
                        mNegativeButtonListener);
            }

        }

    }
}
