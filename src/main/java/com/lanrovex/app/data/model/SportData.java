/*
 * Plain record of counts, a data type whose defined values are SPORT_TYPE and SLEEP_TYPE, a
 * creation time and a last-item flag.
 */
package com.lanrovex.app.data.model;

public class SportData {

    public final static int SPORT_TYPE = 0;//运动数据
    public final static int SLEEP_TYPE = 1;//睡眠数据
    public int stepCount = 0;//步数
    public int sameCount = 0;//次数
    public int dataType = 0;//数据类型
    public long createTime = 0l;
    public boolean isLast = false;

}
