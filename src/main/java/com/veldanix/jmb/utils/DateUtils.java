/*
 * Formats the current date with a new SimpleDateFormat on each call, so no formatter is shared
 * between threads.
 */
package com.veldanix.jmb.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化工具。
 */
public class DateUtils {

    /**
     * 今天的日期，格式 yyyy-MM-dd。
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
