/*
 * Converts between 'yyyy-MM-dd HH:mm:ss' text and epoch milliseconds, using the JVM's default time
 * zone.
 */
package io.v.nutz.base.utils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public class DateUtil {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * 'yyyy-MM-dd HH:mm:ss' 转为毫秒时间戳
     */
    public static long formatDate(String dateTime) {
        // Text in any other shape throws DateTimeParseException; e.g. "2030-01-10 00:00:00" on a
        // UTC+8 host gives the instant 2030-01-09T16:00Z.
        return LocalDateTime.parse(dateTime, DATE_TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * 当前时间 'yyyy-MM-dd HH:mm:ss'
     */
    public static String getDateTime() {
        return LocalDateTime.now().format(DATE_TIME);
    }
}
