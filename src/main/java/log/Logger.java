package log;

import android.util.Log;

/**
 * Logging that stays silent unless LogSwitch.enabled is set.
 */
public class Logger {

    public static void e(String tag, String msg) {
        if (LogSwitch.enabled) {
            // A null msg is logged as the text null.
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (LogSwitch.enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
