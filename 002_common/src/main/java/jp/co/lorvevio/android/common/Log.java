package jp.co.lorvevio.android.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * android.util.Log wrapper: debug output only while the debug flag is on
 * (a debuggable build, see {@link #setDebugFlag(Context)}).
 */
public class Log {

    private static boolean debug = false;

    /** Turns debug output on when the app is debuggable, off otherwise. */
    public static void setDebugFlag(Context context) {
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (debug) {
            android.util.Log.d(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
