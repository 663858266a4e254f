// Stand-in for the JPush push service SDK: records the calls and logs them, no push connection.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static final String TAG = "JPushInterface";

    public static boolean debugMode;
    public static boolean initialized;
    public static String alias;

    public static void setDebugMode(boolean debug) {
        // Only stores the flag, unlike the real SDK, where it also turns on the SDK's own debug
        // logging.
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
        Log.d(TAG, "init");
    }

    public static void setAlias(Context context, String newAlias) {
        alias = newAlias;
        Log.d(TAG, "setAlias " + newAlias);
    }
}
