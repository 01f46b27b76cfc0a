/*
 * Converts between Date and the yyyy-MM-dd HH:mm:ss pattern in the default time zone.
 */
package cn.com.quameren.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间与yyyy-MM-dd HH:mm:ss格式字符串之间的转换
 *
 */
public class DateFormater {

    public static final String CHINESE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String toChineseString(Date date) {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe and
        // these methods are static.
        return new SimpleDateFormat(CHINESE_FORMAT).format(date);
    }

    public static Date fromChineseString(String value) throws ParseException {
        return new SimpleDateFormat(CHINESE_FORMAT).parse(value);
    }
}
