/*
 * Turns a second count into a clock string, cuts a path down to the part after its last separator,
 * and formats the current time with a pattern.
 */
package com.alvivan.tools.tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times and names for display and for file names.
 */
public class NameUtil {

    /**
     * 75 gives "01:15"; an hour or more gives "1:01:15".
     */
    public static String formatTime(int seconds) {
        // For 3725 s, hours is 1, minutes 2 and seconds 5, giving "1:02:05".
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds % 60);
    }

    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // lastIndexOf gives -1 when there is no separator, so the +1 returns the whole path.
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
