/*
 * Formats how long ago a timestamp was as a short localized phrase: a prefix word, then the count
 * and name of the largest whole unit among days, hours, minutes and seconds. Times under one
 * second, in the future, or given as zero or less produce a separate "just now" string.
 */
package com.nordavex.chat.utils;

import android.app.Activity;

import com.nordavex.R;

import java.util.Date;

public class TimeUtils {

    private TimeUtils() {}

    public static final long SECONDS    = 60;
    public static final long MINUTES    = 60;
    public static final long HOURS      = 24;

    /**
     * Unit sizes in milliseconds; ONE_DAY is 86,400,000.
     */
    public static final long ONE_SECOND           = 1000;
    public static final long ONE_MINUTE           = ONE_SECOND * 60;
    public static final long ONE_HOUR             = ONE_MINUTE * 60;
    public static final long ONE_DAY               = ONE_HOUR *24;

    /**
     * duration is an epoch time in milliseconds; a positive value becomes the time elapsed until
     * now, and the activity supplies the localized words.
     */
    public static String millisToLongDHMS(long duration, Activity activity) {
        StringBuffer res = new StringBuffer();

        if (duration > 0)
            duration = (new Date()).getTime() -duration;

        // A timestamp in the future gives a negative difference, which is clamped to 0 and falls
        // into the "moment" branch.
        if (duration<0)
            duration = 0;
        if (duration>=TimeUtils.ONE_SECOND) {
            res.append(activity.getResources().getString(R.string.hace)+" ");
            boolean bFound = false;
            long temp = 0;

            /* Days */
            temp = duration / TimeUtils.ONE_DAY;
            // Example: 90,061,000 ms elapsed gives 1 day with 3,661,000 ms left, and bFound blocks
            // the later units, so the text is the prefix, "1" and the day word; a count above 1
            // appends "s".
            if (temp > 0) {
                duration -= temp * TimeUtils.ONE_DAY;
                res.append(temp)
                        .append(" "+activity.getResources().getString(R.string.day))
                        .append(temp > 1 ? "s" : "")
                        .append(duration < TimeUtils.ONE_MINUTE ? "" : "");
                bFound = true;
            }

            /* Hours */
            temp = duration / ONE_HOUR;
            // bFound makes only the first nonzero unit print, so 2 hours 30 minutes shows just "2"
            // with the hour word and "s".
            if (temp > 0 && !bFound) {
                duration -= temp * ONE_HOUR;
                res.append(temp)
                        .append(" "+activity.getResources().getString(R.string.hour))
                        .append(temp > 1 ? "s" : "")
                        .append(duration < TimeUtils.ONE_MINUTE ? "" : "");
                bFound = true;
            }

            /* Minutes */
            temp = duration / ONE_MINUTE;
            if (temp > 0 && !bFound) {
                duration -= temp * ONE_MINUTE;
                res.append(temp)
                        .append(" "+activity.getResources().getString(R.string.minutes))
                        .append(temp > 1 ? "s" : "");
                bFound = true;
            }

            /* Seconds */
            temp = duration / ONE_SECOND;
            // Example: 45,000 ms reaches this branch with temp 45 and prints "45", the seconds
            // word and "s".
            if (temp > 0 && !bFound) {
                res.append(temp)
                        .append(" "+activity.getResources().getString(R.string.seconds))
                        .append(temp > 1 ? "s" : "");
                bFound = true;
            }

        } else {
            res.append(activity.getResources().getString(R.string.HaceUnMomento));
        }
        return res.toString();
    }
}
