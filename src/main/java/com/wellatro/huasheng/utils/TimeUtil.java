/*
 * Formats the current system time with the given SimpleDateFormat pattern. For the hour pattern it
 * maps an hour of 24 to 00.
 */
package com.wellatro.huasheng.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil{

    public static final String TIME_FROMATE_DAY = "yyyy-MM-dd";
    public static final String TIME_FROMATE_ALLTIME = "yyyyMMddHHmmss";
    /**
     * The pattern uses "kk", which counts hours from 1 to 24, so midnight prints as 24.
     */
    public static final String TIME_FROMATE_HOUR = "kk-mm-ss";

    public static String getCurrentTime(String formate)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(formate);
        Date curDate = new Date(System.currentTimeMillis());
        String currentTime = formatter.format(curDate);
        if (formate.equals(TIME_FROMATE_HOUR))
        {
            String temp[] = currentTime.split("-");
            if (temp.length == 3)
            {
                String h = temp[0];
                // For example, at 00:15:30 the formatter gives "24-15-30", which becomes
                // "00-15-30".
                if (h.equals("24")) h = "00";
                currentTime = h + "-" + temp[1] + "-" +temp[2];
            }
        }
        return currentTime;
    }
}
