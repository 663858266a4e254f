package com.jalladex.custom.application;

import android.app.Activity;
import android.os.Build;

/**
 * Tints the status bar area of an activity.
 */
public class SystemBarManager {
    private Activity activity;
    private boolean tintEnabled;

    public SystemBarManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        tintEnabled = enabled;
    }

    /** Colours the status bar with the colour resource when tinting is enabled. */
    public void setStatusBarTintResource(int colorRes) {
        // setStatusBarColor exists only from Lollipop, so older devices keep their bar. Tinting is
        // off until setStatusBarTintEnabled(true).
        if (tintEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }
}
