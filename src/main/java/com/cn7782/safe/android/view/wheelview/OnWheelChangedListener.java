package com.cn7782.safe.android.view.wheelview;

/**
 * A separate type from the citychose listener of the same name; the two are not interchangeable.
 */
public interface OnWheelChangedListener {
    /**
     * 调用wheel改变值
     * @param wheel wheel 视图
     * @param oldValue 旧值
     * @param newValue 新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
