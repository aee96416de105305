/*
 * Formats dates as text: the current time in a caller-given pattern, or a given Date as yyyy-MM-dd
 * HH:mm:ss, both in the default locale and time zone.
 */
package com.lorsalin.framelibs.Global.Other;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class MySimpleDateFormat {

    /**
     * 按pattern格式化当前时间，如 "yyyy-MM-dd"
     */
    public static String getNowDateShort(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * 日期转成 yyyy-MM-dd HH:mm:ss
     */
    public static String DateToString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
