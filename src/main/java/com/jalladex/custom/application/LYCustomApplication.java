/*
 * Sets up AppContext, JPush and an activity lifecycle listener, but only in the process whose name
 * equals the package name. The listener counts started activities. When the count rises from 0, it
 * marks the app foreground and broadcasts APP_FOREGROUND; when the count falls back to 0, it
 * clears the static flag that isAppForeground reports. getProcessName finds the current process by
 * matching its pid among the running processes.
 */
package com.jalladex.custom.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import action.ActionConstants;

import app.ui.CommonUtil;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyLog;

import log.LogSwitch;
import log.Logger;

import java.util.Iterator;
import java.util.List;

public class LYCustomApplication extends Application {
    // number of currently started activities; 0 means the app is in the background
    private int activityCount = 0;

    /**
     * Only the started and stopped callbacks change state, and Android pairs each start with a
     * stop. Example: A starts (count 0 to 1, broadcast sent), B starts (2), A stops (1), B stops
     * (0, foreground false).
     */
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Logger.e("lifecycleCallbacks", "onActivityCreated====================" + activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {

            Logger.e("lifecycleCallbacks", "onActivityStarted====================" + activity+" count ="+activityCount);
            // Checked before the increment, so only the first activity started after a background
            // period triggers the broadcast.
            if (activityCount == 0) {
                foreground = true;
                AppContext.getInstance().getBroadcastManager().sendAction(ActionConstants.ActionNames.APP_FOREGROUND, 0, null);

            }
            activityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Logger.e("lifecycleCallbacks", "onActivityStopped====================" + activity+" count ="+activityCount);

            activityCount--;

            // Going to the background sends no broadcast; it only clears the flag.
            if (activityCount == 0) {
                foreground = false;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Logger.e("lifecycleCallbacks", "onActivityDestroyed====================" + activity);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
            // Logging is switched off before the process check, so this applies in every process.
            VolleyLog.DEBUG = false;
            LogSwitch.enabled = false;
            // A null name fails isNotEmpty and skips initialization, the same as any process other
            // than the main one.
            String processName = getProcessName(this, android.os.Process.myPid());
            // only initialize in the main process
            if (CommonUtil.isNotEmpty(processName) && processName.equals(getPackageName())) {
                Logger.e("LYCustomApplication", "onCreate---- pid = " + android.os.Process.myPid() + " packagename = " + getPackageName());
                // AppContext must be initialized before the callbacks are registered, because
                // onActivityStarted uses its broadcast manager.
                AppContext.init(this);

                JPushInterface.setDebugMode(false);
                JPushInterface.init(this);

                registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
    }

    /**
     * On API 14 and later, reads the JVM proxy properties and treats a missing port as -1; on
     * older versions, asks android.net.Proxy instead. Returns true only when both a host and a
     * port are present.
     */
    private boolean hasProxy() {
        String proxyHost;
        int proxyPort;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            proxyHost = System.getProperty("http.proxyHost");
            String port = System.getProperty("http.proxyPort");
            proxyPort = Integer.parseInt(port != null ? port : "-1");
        } else {
            proxyHost = Proxy.getHost(this);
            proxyPort = Proxy.getPort(this);
        }

        return (!TextUtils.isEmpty(proxyHost) && proxyPort != -1);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void enableStrictMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
        }
    }

    @Override
    public void onTerminate() {
        Logger.e("onTerminate", "----------------------------------onTerminate");
        // Releases what AppContext.init set up before the framework finishes terminating.
        AppContext.getInstance().release();
        super.onTerminate();
    }


    /**
     * Scans the running processes for the given pid. Returns null when the system gives no list or
     * when no process matches.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                Logger.e("LYCustomApplication", "getProcessNam == " + procInfo.processName + " pid = " + procInfo.pid);
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * Static, so the registered listener writes it and callers read it without an instance. In
     * processes where the listener is not registered, it stays false.
     */
    private static boolean foreground = false;
    public static boolean isAppForeground(Context context) {

        if (foreground) {
            Logger.e("JIGUANG-Example", "true  前台");
        } else {
            Logger.e("JIGUANG-Example", "false 后台");
        }
        return foreground;
    }
}
