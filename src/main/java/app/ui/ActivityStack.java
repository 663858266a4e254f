/*
 * Tracks open activities in one static list so the whole app can be shut down from anywhere.
 * Callers push and remove activities; exitApp finishes each remaining one, releases the
 * application context, cancels all notifications and kills the process.
 */
package app.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;

import com.jalladex.custom.application.AppContext;

import log.Logger;

import java.util.LinkedList;

/**
 * Activity页面栈
 *
 */
public class ActivityStack {

    /**
     * Allows duplicates; remove drops only the first matching entry and does nothing for an
     * activity that is not in the list.
     */
    private static LinkedList<Activity> activityStack = new LinkedList<Activity>();

    public static void push(Activity activity) { // 入栈
        activityStack.add(activity);
        Logger.e(ActivityStack.class.getSimpleName(), "add size = " + activityStack.size() + "  acy = " + activity);
    }

    public static void remove(Activity activity) { // 出栈
        activityStack.remove(activity);
        Logger.e(ActivityStack.class.getSimpleName(), "remove size = " + activityStack.size() + "  acy = " + activity);
    }

    private static void finishAllAndExit() {
        // 完全退出
        while (activityStack.size() != 0) {
            // Polls from the head, so activities finish oldest first; ones already finishing are
            // only dropped from the list.
            Activity activity = activityStack.poll();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }

        Logger.e("CloseMe", "111----------------------------------onTerminate");

        // 释放资源
        AppContext.getInstance().release();
        // 删除所有的通知
        NotificationManager nMgr = (NotificationManager) AppContext.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are cleared before the process is killed, because nothing after
        // killProcess runs.
        nMgr.cancelAll();
        // 在最后调用
        Process.killProcess(Process.myPid());
    }

    public static void exitApp() { // 退出
        finishAllAndExit();
    }

    public static int size() {
        return activityStack.size();
    }
}
