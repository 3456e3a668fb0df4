package com.cn7782.safe.android.view.wheelview.citychose;

/**
 * CityChoseDialog uses this one, resolved from its own package without an import.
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
