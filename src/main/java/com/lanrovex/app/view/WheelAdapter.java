package com.lanrovex.app.view;

/**
 * Wheel adapter
 */
public interface WheelAdapter<T> {
    
    
    /**
     * 一共有多少数据
     * @return the items count
     */
    public int getItemsCount();
    
    
    /**
     * 获取一列的信息
     * 
     * @param index 信息索引
     * @return 该组件名称
     */
    public String getItem(int index);
    
    
    /**
     * @return the maximum length of item
     */
    public int getMaximumLength();

    /**
     * Takes entries as an array of T, while getItem always returns display text as a String.
     */
    public void setData(T[] wheelEntities);
}
