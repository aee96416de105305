/*
 * Splits date-time text into its parts for callers that read the numbers by position.
 */
package com.lorsalin.framelibs.Global.DataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 数据处理
 */
public class Datautils {

    /**
     * 把时间文本按 '_' '-' '/' ':' 和空格分开，如 "2015-06-01 10:20:30" 得 [2015, 06, 01, 10, 20, 30]
     */
    public static List<String> stringIntercept(String dateTime) {
        List<String> list = new ArrayList<String>();
        // Consecutive separators produce no empty tokens, so "2015--06" gives [2015, 06]. A null
        // input throws.
        StringTokenizer token = new StringTokenizer(dateTime, "_-/: ");
        while (token.hasMoreTokens()) {
            list.add(token.nextToken());
        }
        return list;
    }
}
