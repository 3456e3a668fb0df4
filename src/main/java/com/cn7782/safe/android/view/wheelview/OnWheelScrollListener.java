package com.cn7782.safe.android.view.wheelview;

/**
 * Scrolling listener interface
 */
public interface OnWheelScrollListener {
    /**
     * 开始时被调用wheel运动
     * @param wheel 查看
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 结束时被调用 wheel运动
     * @param wheel 查看
     */
    void onScrollingFinished(WheelView wheel);
}
