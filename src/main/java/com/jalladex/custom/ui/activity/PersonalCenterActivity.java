/*
 * Drives a personal-center screen that shows the signed-in user's nickname, avatar, points and
 * member level, a coupon hint, the cache size and the app version, and routes taps to other
 * screens. Entries that need an account send users without a session to login, passing a code that
 * differs per entry. Pull-to-refresh fetches user info; its callback stores the decoded UserData
 * in prefs and appState and then calls refreshViews. onResume re-reads that state, recomputes the
 * cache size, redraws the coupon hint and asks the server for coupon status. couponListener writes
 * flags into prefs that updateCouponHint reads later, so prefs carry the coupon state between
 * them.
 */
package com.jalladex.custom.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import action.ActionConstants;

import broadcast.BroadcastManager;

import net.ApiCallbacks;
import net.ApiResponse;
import net.UserApi;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.application.ConfigLoader;
import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.net.entity.ClientUpdateInfo;
import com.jalladex.custom.net.entity.UserData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogUtil;
import com.jalladex.custom.ui.widget.ShareDialog;
import com.jalladex.custom.ui.widget.pulltorefresh.PullToRefreshBase;
import com.jalladex.custom.ui.widget.pulltorefresh.PullToRefreshScorllView;

import app.ui.ActivityStack;
import app.ui.CommonUtil;
import app.ui.ImageLoaderUtil;
import app.ui.JsonUtils;
import app.ui.Navigator;
import app.ui.ToastUtil;


import log.Logger;

import storage.CacheDirectory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.DecimalFormat;

public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener,
        BroadcastManager.BroadcastListener {
    private ImageView sideMenuAvatar;
    private TextView vipLevelText;
    private View myAccountLayout;
    private View orderLayout;
    private View couponLayout;
    private View qaLayout;
    private View vipLayout;
    private View vipDivider;
    private View scoreLayout;
    private View scoreDivider;
    private View shareButton;
    private TextView scoreText;
    private TextView vipText;
    private View clearCacheLayout;
    private View checkVersionLayout;
    private View feedbackLayout;
    private View cardLayout;
    private View contactLayout;
    private TextView loginText;
    private TextView currentVersionText;
    private TextView clearSizeText;
    private PullToRefreshScorllView pullToRefreshScrollView;
    private ScrollView mainScrollView;
    private TextView newText;
    private ImageView newBadge;
    private boolean hasNewCoupon = false;
    /**
     * Expiring-coupon count from the latest coupon-status response. It stays empty until a
     * response sets it, and updateCouponHint shows it only when the stored "expire_coupon_num" is
     * "0".
     */
    private String expireCoupon = "";

    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press is always more than 2000 ms after it and only shows the toast.
     */
    private long lastBackPressTime;

    /**
     * Handles the coupon-status reply by writing the expiring and new-coupon flags into prefs,
     * then redrawing the hint. A failed response changes nothing.
     */
    private ApiCallbacks.ApiCallback couponListener = new ApiCallbacks.ApiCallback() {
        @Override
        public void onResponse(String url, ApiResponse response) {
            if (response.isSuccess()) {
                Logger.e(tag, "couponListener result " + response.data);
                String haveCoupon = JsonUtils.getString(response.data, "have_new_coupon");
                String expireCouponNum = JsonUtils.getString(response.data, "will_be_expire_coupon");
                String currentDate = JsonUtils.getString(response.data, "date");
                // The expiring branch needs both a server date and a count other than "0".
                // Otherwise the expiring flag is cleared, so a count of "0" hides that hint.
                if (CommonUtil.isNotEmpty(currentDate) && CommonUtil.isNotEmpty(expireCouponNum)
                        && !expireCouponNum.equals("0")) {
                    String date = AppContext.getInstance().prefs.getValue("expire_coupon_date");
                    // The flag is raised only when a stored date exists and differs from the
                    // server date. With no stored date, the flag keeps its previous value and
                    // expireCoupon is not updated.
                    if (date != null && !date.equals(currentDate)) {
                        AppContext.getInstance().prefs.saveValue("have_expire_coupon", "1");
                        expireCoupon = expireCouponNum;
                    }
                    updateCouponHint();
                } else {
                    AppContext.getInstance().prefs.saveValue("have_expire_coupon", "0");
                }
                // A value of "0" resets both new-coupon keys and broadcasts the change. Any other
                // value raises the flag only if it differs from the stored HAVE_NEW_COUPON. For
                // example, with "0" stored and "1" returned, "1" differs, so HAVE_COUPON becomes
                // "1" and COUPON_CHANGED is sent.
                if (CommonUtil.isNotEmpty(haveCoupon)) {
                    if (haveCoupon.equals("0")) {
                        AppContext.getInstance().prefs.saveValue("HAVE_NEW_COUPON", haveCoupon);
                        AppContext.getInstance().prefs.saveValue("HAVE_COUPON", "0");
                        sendAction(ActionConstants.ActionNames.COUPON_CHANGED, 0, null);
                        updateCouponHint();
                    } else if (!haveCoupon.equals(AppContext.getInstance().prefs.getValue("HAVE_NEW_COUPON"))) {
                        AppContext.getInstance().prefs.saveValue("HAVE_COUPON", "1");
                        hasNewCoupon = true;
                        updateCouponHint();
                        // 发送广播
                        sendAction(ActionConstants.ActionNames.COUPON_CHANGED, 0, null);
                    }
                }
            }
        }
    };

    /**
     * Shared by the update check and the user-info request, and dispatched on the request URL. The
     * waiting dialog is dismissed first because only checkVersion shows one; for a refresh the
     * call does nothing.
     */
    private ApiCallbacks.ApiCallback requestListener = new ApiCallbacks.ApiCallback() {
        @Override
        public void onResponse(String url, ApiResponse response) {
            dismissWaitingDialog();
            if (url.equals("http://api.example/app/update")) {
                if (response.isSuccess()) {
                    final ClientUpdateInfo updateInfo = JsonUtils.fromJson(response.data, ClientUpdateInfo.class);
                    if (updateInfo.isUpdate()) {
                        String desc = updateInfo.desc;
                        // Uses the server's description as the dialog text and falls back to a
                        // formatted warning that names the new version when the description is
                        // empty.
                        String message = CommonUtil.isEmpty(desc)
                                ? getString(R.string.check_version_download_warning, updateInfo.version) : desc;
                        DialogUtil.showConfirmDialog(PersonalCenterActivity.this,
                                getString(R.string.check_version_has_new), message,
                                getString(R.string.common_update),
                                getString(R.string.common_cancel),
                                new DialogUtil.DialogListener() {
                                    @Override
                                    public void onPositive(int requestCode) {
                                        // Hands the download URL to whichever app handles
                                        // ACTION_VIEW for it.
                                        Uri uri = Uri.parse(updateInfo.url);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onNegative(int requestCode) {
                                    }

                                    @Override
                                    public void onNeutral(int requestCode) {
                                    }
                                }, true);
                    } else {
                        ToastUtil.show(getString(R.string.check_version_latest));
                    }
                } else if (!TextUtils.isEmpty(response.message)) {
                    ToastUtil.show(response.message);
                }
            } else if (url.equals("http://api.example/user/user-info")) {
                // Ends the refresh spinner whether or not the request succeeded, so the pull
                // gesture never stays stuck.
                pullToRefreshScrollView.onRefreshComplete();
                Logger.e(tag, "user_data============" + response.data);
                if (response.isSuccess()) {
                    // The user record sits under the nested "user_data" key and is parsed from
                    // that inner JSON string.
                    UserData data = JsonUtils.fromJson(JsonUtils.getString(response.data, "user_data"),
                            UserData.class);
                    // The nickname arrives URL-encoded and is decoded before it is stored or
                    // displayed.
                    data.nickname = URLDecoder.decode(data.nickname);
                    // Writes to both prefs and appState because refreshUserInfo reads appState,
                    // while the refresh request reads its id from prefs.
                    AppContext.getInstance().prefs.setUserData(data);
                    AppContext.getInstance().appState.userData = data;
                    refreshViews();
                } else {
                    handleRequestError(1, url, response);
                }
            }
        }
    };

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personalcenter;
    }

    @Override
    protected void initView() {
        BroadcastManager broadcastManager = AppContext.getInstance().getBroadcastManager();
        if (broadcastReceiver != null) {
            broadcastManager.unregister(broadcastReceiver);
        }
        broadcastReceiver = broadcastManager.createReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("USER_DATA_CHANGE");
        filter.addAction("USER_SESSION_INVALID_IN_ACCOUNT");
        filter.addAction("USER_LOG_OUT");
        filter.addAction("USER_LOG_IN");
        filter.addAction("INIT_FINISHED");
        broadcastManager.register(broadcastReceiver, filter);
        newBadge = (ImageView) findViewById(R.id.iv_new);
        newText = (TextView) findViewById(R.id.tv_new);
        myAccountLayout = findViewById(R.id.side_menu_my_account);
        myAccountLayout.setOnClickListener(this);
        sideMenuAvatar = (ImageView) findViewById(R.id.side_menu_avatar);

        orderLayout = findViewById(R.id.side_menu_order_layout);
        orderLayout.setOnClickListener(this);

        cardLayout = findViewById(R.id.side_menu_card_layout);
        cardLayout.setOnClickListener(this);

        pullToRefreshScrollView = (PullToRefreshScorllView) findViewById(R.id.ptr_scrollview);
        mainScrollView = (ScrollView) findViewById(R.id.sv_main);
        pullToRefreshScrollView.setRefreshableView(mainScrollView);
        pullToRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // Requests user info for the id stored in prefs. refreshUserInfo disables
                        // the pull whenever appState holds no user data.
                        UserApi.requestUserInfo(AppContext.getInstance().prefs.getUserData().id,
                                requestListener);

                    }
                });
        vipLevelText = (TextView) findViewById(R.id.tv_vip_level);
        vipLayout = findViewById(R.id.rl_vip);
        vipDivider = findViewById(R.id.iv_line_vip);
        vipText = (TextView) findViewById(R.id.tv_vip);
        vipLayout.setOnClickListener(this);

        vipLevelText.setOnClickListener(this);
        scoreDivider = findViewById(R.id.iv_line_score);
        scoreText = (TextView) findViewById(R.id.tv_score);
        scoreLayout = findViewById(R.id.rl_score);
        scoreLayout.setOnClickListener(this);
        couponLayout = findViewById(R.id.rl_my_coupon);
        couponLayout.setOnClickListener(this);
        qaLayout = findViewById(R.id.rl_qa);
        qaLayout.setOnClickListener(this);
        shareButton = findViewById(R.id.iv_share_right_top_personal);
        shareButton.setOnClickListener(this);
        // Keeps its click listener, but starts hidden.
        shareButton.setVisibility(View.GONE);
        clearCacheLayout = findViewById(R.id.side_menu_clear_layout);
        clearCacheLayout.setOnClickListener(this);
        checkVersionLayout = findViewById(R.id.side_menu_check_version_layout);
        checkVersionLayout.setOnClickListener(this);
        currentVersionText = (TextView) findViewById(R.id.side_menu_current_version_text);
        clearSizeText = (TextView) findViewById(R.id.side_menu_clear_size_text);

        feedbackLayout = findViewById(R.id.side_menu_feedback_layout);
        feedbackLayout.setOnClickListener(this);
        contactLayout = findViewById(R.id.side_menu_contact);
        contactLayout.setOnClickListener(this);
        loginText = (TextView) findViewById(R.id.logintx);
        // On KITKAT and later, moves the share button down by the status bar height, keeping its
        // other margins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shareButton
                    .getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin + getStatusBarHeight(),
                    params.rightMargin, params.bottomMargin);
            shareButton.setLayoutParams(params);
        }

        // Styles the secondary texts with ColorUtils and gives the level badge a rounded
        // background.
        ColorUtils.setTextColor(clearSizeText, 14);
        ColorUtils.setTextColor(scoreText, 14);
        ColorUtils.setTextColor(vipText, 14);
        ColorUtils.setTextColor(newText, 14);
        ColorUtils.setTextColor(currentVersionText, 14);
        ColorUtils.setRoundBackground(vipLevelText, 13, true, 30, 1);
    }

    /**
     * Looks up the platform "status_bar_height" dimension by name. getIdentifier returns 0 when it
     * is missing, so the result is then 0 and the share-button margin stays unchanged.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Shows or hides the VIP row, the score row and both dividers together. Only the exact string
     * "1" under IS_GENERAL_MEMBER shows them; null, empty or any other value hides all four.
     */
    public void updateVipVisibility() {
        boolean isShowVip = false;
        String isGeneral = AppContext.getInstance().prefs.getValue("IS_GENERAL_MEMBER");
        if (CommonUtil.isNotEmpty(isGeneral) && isGeneral.equals("1")) {
            isShowVip = true;
        }
        Logger.e(tag, " isShowVip = " + isShowVip);
        if (isShowVip) {
            vipLayout.setVisibility(View.VISIBLE);
            vipDivider.setVisibility(View.VISIBLE);
            scoreLayout.setVisibility(View.VISIBLE);
            scoreDivider.setVisibility(View.VISIBLE);
        } else {
            vipLayout.setVisibility(View.GONE);
            vipDivider.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.GONE);
            scoreDivider.setVisibility(View.GONE);
        }
    }

    @Override
    protected void refreshViews() {
        sideMenuAvatar.setImageResource(R.drawable.gerenzhongxin_icon_touxiang);

        loginText.setText("立即登录");
        loginText.setTextSize(18);

        loginText.setBackgroundDrawable(ColorUtils.getInstance().createDrawable(ColorUtils.getColor(13),
                true));
        loginText.setTextColor(ColorUtils.getInstance().getTextColors(ColorUtils.getColor(13),
                0));

        refreshUserInfo();
        currentVersionText.setText("V" + AppContext.getInstance().appState.versionName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUserInfo();
        updateCacheSize();
        updateCouponHint();
        updateVipVisibility();
        UserApi.getCouponStatus(couponListener);
    }

    /**
     * Reads appState.userData rather than prefs. Non-null data counts as signed in and enables
     * pull-to-refresh; null resets the texts and disables it.
     */
    private void refreshUserInfo() {
        UserData data = AppContext.getInstance().appState.userData;

        if (data != null) {
            Logger.e("SideMenuView->initData", "data.nickname:" + data.nickname);
            loginText.setBackgroundResource(R.color.color_touming);
            loginText.setTextSize(13);
            loginText.setText(data.nickname);

            // Loads the avatar only when a URL exists, using the default avatar as placeholder;
            // otherwise the current image stays.
            if (!TextUtils.isEmpty(data.head_img)) {
                ImageLoaderUtil.displayImage(sideMenuAvatar, data.head_img,
                        ImageLoaderUtil.buildOptions(R.drawable.gerenzhongxin_icon_touxiang));
            }
            scoreText.setText(formatPoints(data.points) + " 积分");
            vipText.setText(data.member_level_name);
            vipLevelText.setText(data.member_level_name);
            String isGeneral = AppContext.getInstance().prefs
                    .getValue("IS_GENERAL_MEMBER");
            // The level badge follows the same "1" rule as updateVipVisibility, so it never shows
            // for other member types.
            if (CommonUtil.isNotEmpty(isGeneral) && isGeneral.equals("1")) {
                vipLevelText.setVisibility(View.VISIBLE);
            } else {
                vipLevelText.setVisibility(View.GONE);
            }
            pullToRefreshScrollView.setPullToRefreshEnabled(true);
        } else {
            pullToRefreshScrollView.setPullToRefreshEnabled(false);
            loginText.setText("立即登录");
            loginText.setTextSize(18);
            loginText.setBackgroundDrawable(ColorUtils.getInstance().createDrawable(
                    ColorUtils.getColor(13), true));
            loginText.setTextColor(ColorUtils.getInstance().getTextColors(ColorUtils.getColor(13),
                    0));
            scoreText.setText("");
            vipText.setText("");
            vipLevelText.setVisibility(View.GONE);
        }
    }

    // 每三位插入一个逗号
    public String formatPoints(String points) {
        // Inserts a comma every three characters from the right. For "1234567": len 7 gives temp
        // ",567" and points "1234"; len 4 gives temp ",234,567" and points "1"; len 1 ends the
        // loop, giving "1,234,567". Three or fewer characters come back unchanged, and null or
        // empty input is returned as is.
        if (CommonUtil.isNotEmpty(points)) {
            String temp = "";
            int len = points.length();
            while (len > 3) {
                temp = "," + points.substring(len - 3, len) + temp;
                len -= 3;
                points = points.substring(0, len);
            }
            points = points + temp;
        }
        return points;
    }

    /**
     * Without a session the badge and text are hidden. With one, the new-coupon flag takes
     * priority over the expiring flag, and the hint is hidden when neither flag is "1". Both flags
     * are prefs values written by couponListener and cleared by opening the coupon screen.
     */
    public void updateCouponHint() {
        if (CommonUtil.isEmpty(AppContext.getInstance().appState.getSessionId())) {
            newBadge.setVisibility(View.GONE);
            newText.setVisibility(View.GONE);
        } else {
            newBadge.setVisibility(View.VISIBLE);
            newText.setVisibility(View.VISIBLE);
            String hasCoupon = AppContext.getInstance().prefs.getValue("HAVE_COUPON");
            String hasExpireCoupon = AppContext.getInstance().prefs.getValue("have_expire_coupon");
            Logger.e(tag, "-----hasCoupon-----have_expire_coupon =" + hasExpireCoupon
                    + " have_new_coupon=" + hasCoupon);
            if (CommonUtil.isNotEmpty(hasCoupon) && hasCoupon.equals("1")) {
                newText.setText("您有新的优惠券");
                if (!CommonUtil.isNotEmpty(hasCoupon) || !hasCoupon.equals("1")) {
                    newBadge.setVisibility(View.GONE);
                    newText.setVisibility(View.GONE);
                }
            } else if (CommonUtil.isNotEmpty(hasExpireCoupon) && hasExpireCoupon.equals("1")) {
                // Prefers the stored expiring count. Only when that count is "0" does it use
                // expireCoupon from the latest response.
                String preNum = AppContext.getInstance().prefs.getValue("expire_coupon_num");
                Logger.e(tag, " preExpireCoupon =" + preNum + " expire_coupon =" + expireCoupon);
                if (CommonUtil.isNotEmpty(preNum) && preNum.equals("0")) {
                    newText.setText(expireCoupon + "张券即将过期");
                } else {
                    newText.setText(preNum + "张券即将过期");
                }
            } else {
                newBadge.setVisibility(View.GONE);
                newText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void hideTopBar() {
        // titleBar is inherited from BaseActivity.
        titleBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit the whole app through ActivityStack. For example, a
        // press at 10000 ms shows the toast; one at 11500 ms differs by 1500, so the app exits. A
        // press at 13000 ms would differ by 3000, showing the toast again and restarting the
        // window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtil.show(getString(R.string.main_press_twice_finish));
        } else {
            ActivityStack.exitApp();
        }
    }

    @Override
    public void onClick(View v) {
        // Entries that need an account test the session id and otherwise open login with an
        // entry-specific code. Feedback, contact, QA and share open without a session.
        if (v.getId() == R.id.side_menu_order_layout) {// 我的订单
            if (CommonUtil.isEmpty(AppContext.getInstance().appState.getSessionId())) {
                Navigator.toLogin(this, false, "1");
            } else {
                Navigator.toOrders(this);
            }
        } else if (v.getId() == R.id.side_menu_card_layout) {// 我的会员卡
            // The card feature switch is checked before the session, so an unsupported card entry
            // only toasts and never asks for login.
            if (ConfigLoader.nonsupportCard) {
                ToastUtil.show(getString(R.string.nonsupport_card));
                return;
            } else if (CommonUtil.isEmpty(AppContext.getInstance().appState.getSessionId())) {
                Navigator.toLogin(this, false, "3");
            } else {
                Navigator.toMemberCards(this, false, null);
            }
        } else if (v.getId() == R.id.rl_my_coupon) {// 我的优惠券
            if (CommonUtil.isEmpty(AppContext.getInstance().appState.getSessionId())) {
                Navigator.toLogin(this, false, "11");
            } else {
                // Clears both hint flags before opening coupons, so onResume hides the hint when
                // the user comes back.
                AppContext.getInstance().prefs.saveValue("HAVE_COUPON", "0");
                AppContext.getInstance().prefs.saveValue("have_expire_coupon", "0");
                Navigator.openCoupons(this);
            }
        } else if (v.getId() == R.id.rl_vip || v.getId() == R.id.tv_vip_level) {
            if (CommonUtil.isEmpty(AppContext.getInstance().appState.getSessionId())) {
                Navigator.toLogin(this, false, "16");
            } else {
                Navigator.toVip(this);
            }
        } else if (v.getId() == R.id.rl_score) {
            if (CommonUtil.isEmpty(AppContext.getInstance().appState.getSessionId())) {
                Navigator.toLogin(this, false, "17");
            } else {
                Navigator.toScore(this);
            }
        } else if (v.getId() == R.id.side_menu_clear_layout) {
            showClearCacheDialog();
        } else if (v.getId() == R.id.side_menu_check_version_layout) {
            checkVersion();
        }

        else if (v.getId() == R.id.side_menu_feedback_layout) {
            Navigator.toFeedback(this);
        }

        else if (v.getId() == R.id.side_menu_contact) {
            Navigator.toContact(this, AppContext.getInstance().prefs.getServicePhone());
        } else if (v.getId() == R.id.side_menu_my_account) {
            if (CommonUtil.isEmpty(AppContext.getInstance().appState.getSessionId())) {
                Navigator.toLogin(this, false, "0");
            } else {
                Navigator.toMyAccount(this);
            }
        } else if (v.getId() == R.id.iv_share_right_top_personal) {
            new ShareDialog(PersonalCenterActivity.this, 5).show();
        } else if (v.getId() == R.id.rl_about) {
            Navigator.toAbout(this);
        } else if (v.getId() == R.id.rl_qa) {
            Navigator.toQa(this);
        }
    }

    private void checkVersion() {
        // Dismisses any earlier waiting dialog before the field is reassigned, so no dialog loses
        // its reference. requestListener dismisses this one when the reply arrives.
        dismissWaitingDialog();
        waitingDialog = DialogUtil.createWaitingDialog(this, getString(R.string.check_version_waiting));
        waitingDialog.show();
        UserApi.checkUpdate(requestListener);
    }

    @Override
    protected void registerActions(IntentFilter filter) {
        // Adds COUPON_CHANGED to the actions the base class registers, on top of the receiver set
        // up in initView.
        super.registerActions(filter);
        filter.addAction(ActionConstants.ActionNames.COUPON_CHANGED);
    }

    @Override
    public void onEventReceived(String action, int requestCode, Bundle attachData) {
        // Login, logout and user-data events redraw the whole screen through refreshViews.
        if (action.equals("USER_DATA_CHANGE")
                || action.equals("USER_LOG_OUT")
                || action.equals("USER_LOG_IN")) {
            refreshViews();

        } else if (action.equals("USER_SESSION_INVALID_IN_ACCOUNT")) {
            // On an invalid session it opens login, clears stored login state and then redraws.
            // refreshViews runs after clearLogin so the screen can show the signed-out state.
            Navigator.toLogin(this, false, "0");
            AppContext.getInstance().clearLogin();
            refreshViews();
        } else if (action.equals("INIT_FINISHED")) {
            // Re-reads IS_GENERAL_MEMBER, since initialisation may have changed it after onResume
            // drew the rows.
            updateVipVisibility();
        } else if (action.equals(ActionConstants.ActionNames.COUPON_CHANGED)) {
        }
    }

    /**
     * Confirming shows a waiting dialog and posts clearCacheRunnable on the inherited handler with
     * a 1000 ms delay; cancelling does nothing.
     */
    private void showClearCacheDialog() {
        DialogUtil.showAlertDialog(this, 0, getString(R.string.warm_tip),
                getString(R.string.clear_cache_warning), getString(R.string.common_ok), 0,
                new DialogUtil.DialogListener() {
                    @Override
                    public void onPositive(int requestCode) {
                        dismissWaitingDialog();
                        waitingDialog = DialogUtil.createWaitingDialog(PersonalCenterActivity.this,
                                getString(R.string.clear_cache_waiting));
                        waitingDialog.show();
                        handler.postDelayed(clearCacheRunnable, 1000);
                    }

                    @Override
                    public void onNegative(int requestCode) {
                    }

                    @Override
                    public void onNeutral(int requestCode) {
                    }
                });
    }

    private void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    /**
     * Clears the image loader cache and deletes the app cache directory and the CacheDirectory
     * directory. It then closes the waiting dialog, recomputes the displayed size and toasts.
     */
    private Runnable clearCacheRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.e("mClearRunnable", "clearCache -->>");
            ImageLoaderUtil.clearCache();
            clearDirectory(getCacheDir().getAbsolutePath());
            clearDirectory(CacheDirectory.getCacheDirectory(PersonalCenterActivity.this).getAbsolutePath());
            Logger.e("mClearRunnable",
                    "clearCache -->>" + CacheDirectory.getCacheDirectory(PersonalCenterActivity.this).toString());
            dismissWaitingDialog();
            updateCacheSize();
            ToastUtil.show(getString(R.string.clear_cache_success));
        }

    };

    /**
     * 刪除缓存目录
     */
    public void clearDirectory(String path) {
        // Deletes the directory at the path, including the directory itself, through
        // deleteRecursive.
        File fileRoot = new File(path);
        deleteRecursive(fileRoot);
    }

    /**
     * 遞歸刪除目錄下的所有文件及子目錄下所有文件
     */
    public void deleteRecursive(File fileOrDirectory) {
        // Works depth first: a file is deleted, and a directory is emptied through recursion and
        // then deleted. A missing path is ignored. A directory whose listFiles returns null is
        // handled like an empty one, with a single delete attempt.
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isFile()) {
                fileOrDirectory.delete();
            } else if (fileOrDirectory.isDirectory()) {
                File files[] = fileOrDirectory.listFiles();
                if (files == null || files.length == 0) {
                    fileOrDirectory.delete();
                    return;
                }
                for (File child : files) {
                    deleteRecursive(child);
                }
                fileOrDirectory.delete();
            }
        }
    }

    // 获取缓存大小并显示
    public void updateCacheSize() {
        // Adds the byte counts of both cache directories, which getFileSize returns as decimal
        // strings. For example, 2048 + 1048576 = 1050624 bytes, which formatSize shows as
        // "1.00MB". Any exception, such as a failed parse, leaves the text empty.
        try {
            String fileSize = getFileSize(this.getCacheDir().getAbsolutePath());
            String fileSizeUniversal = getFileSize(CacheDirectory.getCacheDirectory(this).getAbsolutePath());
            Logger.e("获取文件大小", "getCacheDirectory" + CacheDirectory.getCacheDirectory(this).getAbsolutePath());
            String size = formatSize(Long.parseLong(fileSize)
                    + Long.parseLong(fileSizeUniversal));
            Logger.e("获取文件大小", "fileSizeUniversal" + fileSizeUniversal + " fileSize = "
                    + fileSize);
            clearSizeText.setText(size);
        } catch (Exception e) {
            e.printStackTrace();
            clearSizeText.setText("");
        }
    }

    // 获取文件或目录大小
    public static String getFileSize(String filePath) {
        // Sums a directory recursively or measures a single file. An exception is logged and the
        // count reached so far is returned, or 0 if it failed at once, always as a decimal string.
        File file = new File(filePath);
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = getDirectorySize(file);
                Logger.e("获取文件大小", "file.isDirectory()" + blockSize);
            } else {
                blockSize = getSingleFileSize(file);
                Logger.e("获取文件大小", "file.isNotDirectory()" + blockSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("获取文件大小", "获取失败!");
        }
        return blockSize + "";
    }

    // 计算目录文件大小
    private static long getDirectorySize(File dir) throws Exception {
        // Recurses into subdirectories and adds each file's size. Exceptions are not caught here
        // and reach the catch in getFileSize.
        long dirSize = 0;
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                dirSize += getDirectorySize(files[i]);
            } else {
                dirSize += getSingleFileSize(files[i]);
            }
        }
        return dirSize;
    }

    private static long getSingleFileSize(File f) throws Exception {
        long size = 0;
        // Measures a file by opening a stream and reading available(), which for a file stream
        // gives the bytes left to read. An IOException is logged and 0 is returned.
        try {
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                size = fis.available();
                fis.close();
            } else {
                f.createNewFile();
                Logger.e("获取文件大小", "文件不存在!");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }

    private static String formatSize(long size) {
        // Picks the largest unit whose value stays below 1024 and prints it with two decimals. For
        // example, 512 gives "512.00B", 1536 gives K = 1.5 and "1.50KB", and 1050624 gives K =
        // 1026, which is too large, so M ≈ 1.0019 and "1.00MB". Zero bypasses the pattern and
        // returns "0B".
        DecimalFormat formate = new DecimalFormat("#.00");
        if (size != 0) {
            double K = size / 1024.0;
            double M = size / 1024.0 / 1024.0;
            double G = size / 1024.0 / 1024.0 / 1024.0;

            if (size < 1024)
                return formate.format(size) + "B";
            else if (K < 1024)
                return formate.format(K) + "KB";
            else if (M < 1024)
                return formate.format(M) + "MB";
            else
                return formate.format(G) + "GB";
        } else
            return "0B";
    }
}
