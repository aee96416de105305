/*
 * Formats today's date with the pattern yyyy-MM-dd through MySimpleDateFormat.
 */
package com.ralteto.HjzLsd.DateUtils;

import com.lorsalin.framelibs.Global.Other.MySimpleDateFormat;

/**
 * 日期工具类
 */
public class DateUtil {

    /**
     * 当前日期，格式 yyyy-MM-dd（没有时间部分）
     */
    public static String getCurrentDate() {
        return MySimpleDateFormat.getNowDateShort("yyyy-MM-dd");
    }
}
