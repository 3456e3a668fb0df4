package com.cn7782.safe.android.view.wheelview.citychose;

/**
 * Wheel的数据适配器接口
 */
public interface WheelAdapter {
    /**
     * 返回项目数
     * @return the items count
     */
    public int getItemsCount();
    
    /**
     * 返回项目的最大长度
     * @return the maximum length of item (in symbols)
     */
    public int getMaximumLength();
    
    /**
     * 根据指定的索引，返回项目
     * @param index the item index
     * @return 项目的字符串
     */
    public String getItem(int index);
}
