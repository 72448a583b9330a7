package com.alvivan.tools.tools;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Short messages to the user and to the log.
 */
public class ToastUtils {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
