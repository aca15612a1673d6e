/*
 * Two small string helpers: checking mainland mobile numbers and formatting timestamps given in
 * seconds.
 */
package rtsf.root.com.rtmaster.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否是大陆手机号：1开头的11位数字，第二位3-9
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * 把秒级时间戳格式化成pattern，如 "1583370000" -> "2020-03-05 09:00:00"；不是时间戳时原样返回
     */
    public static String paserTime(String time, String pattern) {
        try {
            // Seconds are multiplied by 1000 for Date's milliseconds and formatted in the default
            // time zone; a null or non-numeric time returns unchanged through the catch.
            return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(time) * 1000));
        } catch (NumberFormatException e) {
            return time;
        }
    }
}
