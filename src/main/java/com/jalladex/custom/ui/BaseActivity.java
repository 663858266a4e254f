/*
 * Base screen that every subclass builds on: onCreate wraps the layout of getLayoutId() in a
 * vertical root under a TitleBar, registers one receiver for the actions registerActions collects,
 * then runs the hooks initView, applyTheme, initData, initTitle, refreshViews and afterInit in
 * that order. Received actions go to onReceiveAction. Failed requests pass through
 * handleRequestError, which ends an expired session, shows the server's message in a dialog, or
 * puts an error page over the content whose retry button hands the request's tag back to onRetry.
 * onDestroy undoes the receiver registrations and the ActivityStack entry made in onCreate.
 */
package com.jalladex.custom.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import broadcast.BroadcastManager;

import net.ApiResponse;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.application.AppSettings;
import com.jalladex.custom.ui.widget.TitleBar;

import app.ui.ActivityStack;
import app.ui.Navigator;

/**
 * Base of every screen: content view under an optional title bar, the init hooks, the loading
 * dialog, the action receiver, request errors and the error page.
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Simple class name, set in onCreate; subclasses pass it to the logger, as LoginActivityNew
     * does.
     */
    protected String tag;
    /**
     * Created in onCreate, so it posts to the looper of the thread running onCreate.
     */
    protected Handler handler;
    protected TitleBar titleBar;
    protected AppSettings prefs;
    /**
     * Built once in onCreate and reused by every showLoading and hideLoading call.
     */
    protected Dialog waitingDialog;
    /** Free for subclasses that register a receiver of their own; unregistered on destroy. */
    protected BroadcastReceiver broadcastReceiver;
    /**
     * The error page now on screen, or null; showErrorPage and hideErrorPage keep at most one of
     * them alive.
     */
    protected View errorPage;

    // The receiver of registerActions, delivering to onReceiveAction.
    private BroadcastReceiver actionReceiver;
    private FrameLayout contentFrame;
    // Tag of the request whose error page is shown; handed back to onRetry.
    private String errorTag;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getClass().getSimpleName();
        handler = new Handler();
        prefs = AppContext.getInstance().prefs;
        // The stack entry made here lasts until onDestroy removes it.
        ActivityStack.push(this);
        // Window flags are set here, before setContentView below.
        if (isTransparentStatus()) {
            setTranslucentStatus(true);
        }

        // title bar on top, the screen's layout below it
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TitleBar(this);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        contentFrame = new FrameLayout(this);
        getLayoutInflater().inflate(getLayoutId(), contentFrame, true);
        // Height 0 with weight 1 lets the content frame fill all the height the title bar leaves.
        root.addView(contentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // The bar is always created and added first and only hidden afterwards, so subclasses can
        // rely on titleBar being non-null.
        if (!hasTitleBar()) {
            hideTopBar();
        }

        waitingDialog = DialogUtil.createWaitingDialog(this, getString(R.string.base_loading));

        // Filled by registerActions, including any actions a subclass adds, before the single
        // receiver is registered with it.
        IntentFilter filter = new IntentFilter();
        registerActions(filter);
        BroadcastManager broadcastManager = AppContext.getInstance().getBroadcastManager();
        actionReceiver = broadcastManager.createReceiver(new BroadcastManager.BroadcastListener() {
            @Override
            public void onEventReceived(String action, int code, Bundle extras) {
                onReceiveAction(action, code, extras);
            }
        });
        broadcastManager.register(actionReceiver, filter);

        // Views exist before initData runs, and initTitle runs after initData, so title setup can
        // use state that initData loaded.
        initView();
        applyTheme();
        initData();
        initTitle();
        refreshViews();
        afterInit();
    }

    @Override
    protected void onDestroy() {
        // Both receivers are unregistered before super.onDestroy; the subclass receiver only when
        // one was set.
        BroadcastManager broadcastManager = AppContext.getInstance().getBroadcastManager();
        broadcastManager.unregister(actionReceiver);
        if (broadcastReceiver != null) {
            broadcastManager.unregister(broadcastReceiver);
        }
        ActivityStack.remove(this);
        super.onDestroy();
    }

    protected boolean hasTitleBar() {
        return true;
    }

    protected boolean isTransparentStatus() {
        return false;
    }

    protected void initView() {
    }

    protected void applyTheme() {
    }

    protected void initData() {
    }

    protected void initTitle() {
    }

    protected void refreshViews() {
    }

    protected void afterInit() {
    }

    protected void hideTopBar() {
        titleBar.hide();
    }

    /** Actions every screen receives; subclasses add theirs after calling super. */
    protected void registerActions(IntentFilter filter) {
        filter.addAction("APP_COLOR_CHANGED");
        filter.addAction("USER_SESSION_INVALID");
        filter.addAction("FINISH_ACTIVITY");
        filter.addAction("ADVERT_CHANGED");
        filter.addAction("RETURN_MAIN_ACTIVITY");
        filter.addAction("APP_EXIT");
    }

    public void onReceiveAction(String action, int code, Bundle extras) {
    }

    /** Called by the error page's retry button with the tag of the failed request. */
    public void onRetry(String tag) {
    }

    protected View getEmptyView() {
        return null;
    }

    public void toLogin(boolean b, String type) {
        Navigator.toLogin(this, b, type);
    }

    public void showLoading() {
        showLoading(true);
    }

    /**
     * Cancelable is updated on each call, and show is skipped when the dialog is already up, so
     * repeated calls leave a single dialog.
     */
    public void showLoading(boolean cancelable) {
        waitingDialog.setCancelable(cancelable);
        if (!waitingDialog.isShowing()) {
            waitingDialog.show();
        }
    }

    public void hideLoading() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    public void handleRequestError(int type, String tag, ApiResponse response) {
        handleRequestError(type, tag, response, null);
    }

    /**
     * type 1 and 3: the server's message in a dialog (the listener gets its button);
     * type 2: the error page, whose retry calls onRetry(tag).
     * Code 205 with a session: the session has expired.
     */
    public void handleRequestError(int type, String tag, ApiResponse response, DialogUtil.DialogListener listener) {
        // A 205 only counts as an expired session when a session id is stored; then login is
        // cleared, USER_SESSION_INVALID is broadcast, and no dialog or page is shown whatever the
        // type. A 205 without a session falls through to the switch.
        if (response.code == 205 && !TextUtils.isEmpty(AppContext.getInstance().appState.getSessionId())) {
            AppContext.getInstance().clearLogin();
            sendAction("USER_SESSION_INVALID", 0, null);
            return;
        }
        // Example: type 2 with tag "list" stores "list" and shows the error page, whose retry
        // button later calls onRetry("list"); a type other than 1, 2 or 3 shows nothing.
        switch (type) {
            case 1:
            case 3:
                DialogUtil.showAlertDialog(this, 0, getString(R.string.warm_tip), response.message,
                        getString(R.string.common_ok), 0, listener);
                break;
            case 2:
                errorTag = tag;
                showErrorPage(response.message, getEmptyView());
                break;
            default:
                break;
        }
    }

    /** The error page takes the empty view's place when that is a ViewGroup, else covers the content. */
    public void showErrorPage(String message, View emptyView) {
        // Removing the previous page first keeps at most one error page on screen.
        hideErrorPage(emptyView);
        ViewGroup parent = emptyView instanceof ViewGroup ? (ViewGroup) emptyView : contentFrame;
        // Inflated against parent so it gets that parent's layout params, but attached only at the
        // end, after text and button are set; a null message keeps the layout's own text.
        errorPage = getLayoutInflater().inflate(R.layout.layout_error_page, parent, false);
        if (message != null) {
            ((TextView) errorPage.findViewById(R.id.error_page_warning)).setText(message);
        }
        errorPage.findViewById(R.id.error_page_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // errorTag is read at click time, so the button retries the request of the latest
                // type 2 error.
                onRetry(errorTag);
            }
        });
        parent.addView(errorPage);
    }

    public void hideErrorPage(View emptyView) {
        if (errorPage != null) {
            ((ViewGroup) errorPage.getParent()).removeView(errorPage);
            errorPage = null;
        }
    }

    public void setTranslucentStatus(boolean on) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (on) {
            // OR sets only the translucent-status bit and AND with its complement clears only it,
            // leaving the other window flags as they were.
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        window.setAttributes(params);
    }

    public void sendAction(String action, int code, Bundle extras) {
        // Goes through the shared BroadcastManager, so every screen whose filter holds the action
        // gets it in onReceiveAction, this one too if its filter holds it.
        AppContext.getInstance().getBroadcastManager().sendAction(action, code, extras);
    }
}
