/*
 * Shows short toasts through the application context held by AppContext, so callers need no
 * Activity, from text or a string resource.
 */
package app.ui;

import android.widget.Toast;

import com.jalladex.custom.application.AppContext;

/**
 * Short toasts on the application context.
 */
public class ToastUtil {

    public static void show(String message) {
        Toast.makeText(AppContext.getInstance().getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        Toast.makeText(AppContext.getInstance().getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
