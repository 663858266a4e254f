/*
 * Runs an SMS-code login by swapping fragments in one container. mode (0 phone, 1 SMS code, 2
 * image code) records the current page and steers the back button, error handling and a shared
 * 60-second resend countdown. Each transition builds a new fragment and replaces the matching
 * field, so countdown calls reach the page on screen. All requests share one callback that
 * branches on the URL. After a successful login the user is stored and USER_LOG_IN is broadcast.
 * Then the static loginType taken from the TYPE extra picks a follow-up screen for card holders,
 * while users without a card may be sent to card binding once per process.
 */
package com.jalladex.custom.ui.activity.logon;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.ApiCallbacks;
import net.ApiResponse;
import net.UserApi;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.application.ConfigLoader;
import com.jalladex.custom.application.SystemBarManager;
import com.jalladex.custom.net.entity.UserData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogUtil;
import com.jalladex.custom.ui.activity.SeatActivity;

import app.login.LoginDialogCodeFragment;
import app.login.LoginDynamicPhoneFragment;
import app.login.LoginImageCodeFragment;

import app.ui.CommonUtil;
import app.ui.JsonUtils;
import app.ui.KeyboardUtil;
import app.ui.Navigator;
import app.ui.ToastUtil;

import log.Logger;

import java.net.URLDecoder;

public class LoginActivityDynamic extends BaseActivity implements View.OnClickListener {

    // 判断是否挂起了绑卡页面
    private static boolean bindCardPending = true;

    private LinearLayout loginBodyLayout;
    private RelativeLayout childContainer;

    private TextView titleText;
    private LinearLayout backLayout;

    public LoginDynamicPhoneFragment phoneFragment;
    public LoginDialogCodeFragment codeFragment;
    public LoginImageCodeFragment imageCodeFragment;

    private RelativeLayout bodyContainer;

    private ImageView closeButton;
    private ImageView logoView;

    public int mode = 0; // 0 : 电话登录， 1 ： 验证码， 2:图片验证码
    private float slideThreshold = 120;
    private int defaultHeight = 400;
    SystemBarManager systemBarManager;
    /**
     * Static and cleared in onDestroy; read by the login callback to choose where to go next.
     */
    public static String loginType;


    public String phone = ""; // 输入的电话号码
    public String code = ""; // 短信验证码
    public String imageCode = ""; // 图片验证码
    public String codeUrl = ""; // 图片验证码图片地址

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat and later the status bar becomes translucent, and applyStatusBarPadding later
        // pushes the title down by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.setTranslucentStatus(true);
            // 底部不系统占满
            findViewById(R.id.ll_body).setFitsSystemWindows(false);
        }
        // Missing extras leave loginType null, which the callback checks before comparing.
        loginType = getIntent().getStringExtra("TYPE");
        Log.e("frompage====", loginType + "");

        systemBarManager = new SystemBarManager(this);
        systemBarManager.setStatusBarTintEnabled(true);
        systemBarManager.setStatusBarTintResource(R.color.color_touming);
        // Prefills the phone number with the last mobile stored in prefs.
        if (AppContext.getInstance().prefs != null) {
            String phoneNum = AppContext.getInstance().prefs.getMobile();
            if (CommonUtil.isNotEmpty(phoneNum)) {
                phone = phoneNum;
            }
        }
        // All three pages exist from the start, so the countdown methods never see a null field.
        // Their isAdded checks decide which page actually gets updated.
        phoneFragment = new LoginDynamicPhoneFragment(this);
        codeFragment = new LoginDialogCodeFragment(this);
        imageCodeFragment = new LoginImageCodeFragment(this);
        // Added to the back stack, yet onBackPressed finishes the activity instead of popping it.
        getSupportFragmentManager().beginTransaction().add(R.id.ll_child, phoneFragment, "phone").addToBackStack(null).commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_dynamic;
    }

    @Override
    protected void initView() {

        childContainer = (RelativeLayout) findViewById(R.id.ll_child);

        loginBodyLayout = (LinearLayout) findViewById(R.id.ll_body_login);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        bodyContainer = (RelativeLayout) findViewById(R.id.rl_body);
        titleText = (TextView) findViewById(R.id.tv_login_title);

        closeButton.setOnClickListener(this);
        bodyContainer.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        backLayout.setVisibility(View.GONE);

        applyStatusBarPadding();

        // 注册一个监听软键盘的监听
        bodyContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // 获取屏幕的可见区域 不包含 虚拟按键区域
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // Overwrites the rectangle filled by the previous call with the frame seen from
                // bodyContainer.
                bodyContainer.getWindowVisibleDisplayFrame(r);
                // 获取屏幕的高度；
                int screenHeight = getScreenHeight();
                // 屏幕高度与可见区域底部之差，即软键盘高度
                int heightDifference = screenHeight - r.bottom;
                Logger.e("Keyboard Size", "Size: " + heightDifference + " screenHeight = " + screenHeight + " bottom = " + r.bottom);
            }
        });
    }

    int screenHeightCache = 0;

    /**
     * Caches the first positive height for all later layout passes; the deprecated
     * Display.getHeight is used.
     */
    private int getScreenHeight() {
        if (screenHeightCache > 0)
            return screenHeightCache;
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        screenHeightCache = screenHeight;
        return screenHeightCache;
    }

    /**
     * 标题栏上边距加上状态栏高度
     */
    private void applyStatusBarPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int result = 0;
            // When the system has no such dimension, the id is 0, result stays 0 and the margin is
            // unchanged. Otherwise, for example, a 20-pixel margin with a 72-pixel status bar
            // becomes 92.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.rl_top_title).getLayoutParams();
            Logger.e("defaultTopMargin", "" + params.topMargin + " result = " + result);
            params.setMargins(0, result + params.topMargin, 0, 0);

            Logger.e("TopMargin", params.topMargin + "");

            findViewById(R.id.rl_top_title).setLayoutParams(params);
        }
    }

    @Override
    protected void afterInit() {
        super.afterInit();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initTitle() {
        titleBar.hide();
    }

    @Override
    protected void registerActions(IntentFilter intentFilter) {
        super.registerActions(intentFilter);
        intentFilter.addAction("REGISTER_FINISHED");
        intentFilter.addAction("T3D_LOGIN_WEIXIN");
    }

    @Override
    public void onReceiveAction(String action, int code, Bundle extra) {
        // A finished-registration action without extras shows an error toast; the WeChat login
        // action is accepted and ignored.
        if (action.equals("REGISTER_FINISHED")) {
            if (extra == null) {
                ToastUtil.show("未知错误!");
            }
        } else if (action.equals("T3D_LOGIN_WEIXIN")) {
        } else {
            // Any other registered action goes to the base handling.
            super.onReceiveAction(action, code, extra);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close: {
                // Goes through onBackPressed, which finishes the whole activity.
                onBackPressed();
                break;
            }
            case R.id.rl_body: {
                // Tapping the empty body closes the soft keyboard.
                KeyboardUtil.hideKeyboard(bodyContainer);
                break;
            }
            case R.id.ll_back: {
                // From the image page (2) back goes to phone entry. From the SMS page (1) it
                // returns to the image page when an image URL was issued, otherwise to phone
                // entry; in mode 0 nothing happens.
                if (mode == 2) {
                    backToLogin(1);
                } else if (mode == 1) {
                    if (CommonUtil.isEmpty(codeUrl)) {
                        backToLogin(1);
                    } else {
                        mode = 2;
                        imageCodeFragment = new LoginImageCodeFragment(this);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        // Uses the right-in animations, which mirror the left-in set used when
                        // moving forward in showImageCodePage.
                        transaction.setCustomAnimations(R.anim.right_in, R.anim.right_out, R.anim.left_in, R.anim.left_out);
                        transaction.replace(R.id.ll_child, imageCodeFragment, "imageCode").addToBackStack(null).commit();
                        titleText.setText("");
                        backLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing rather than popping the back stack means back leaves the whole login instead
        // of stepping between pages.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginType = "";
        // Drops pending countdown ticks, so the runnable does not fire after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    public void backToLogin(int mode) {
        // Always resets to mode 0, whatever the argument.
        this.mode = 0;
        Logger.e("onHttpResult", " activity =  back2Login = ");
        titleText.setText("账号登录");
        backLayout.setVisibility(View.GONE);
        // Clearing imageCode matters when codeUrl is already set: the next successful send from
        // the phone page then goes to the image page again instead of the SMS page.
        imageCode = "";
        phoneFragment = new LoginDynamicPhoneFragment(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.right_in, R.anim.right_out, R.anim.left_in, R.anim.left_out);
        transaction.replace(R.id.ll_child, phoneFragment, "phone").addToBackStack(null).commit();
    }

    /**
     * Also reached from both callback branches when the server answers 868.
     */
    public void showImageCodePage() {
        mode = 2;
        imageCodeFragment = new LoginImageCodeFragment(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
        transaction.replace(R.id.ll_child, imageCodeFragment, "imageCode").addToBackStack(null).commit();
        titleText.setText("");
        backLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reached after a successful send, or when the image check is satisfied.
     */
    public void showCodePage() {
        mode = 1;
        codeFragment = new LoginDialogCodeFragment(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
        transaction.replace(R.id.ll_child, codeFragment, "code").addToBackStack(null).commit();
        titleText.setText("");
        backLayout.setVisibility(View.VISIBLE);
    }

    public void sendImageCodeRequest() {
        showLoading();
        // Carries the current imageCode, which is empty on a first send from the phone page.
        UserApi.sendValidateCode(imageCode, phone, requestCallback);
    }

    public void loginWithCode(String code) {
        this.code = code;
        showLoading();
        // Uses the phone stored on this activity, which was prefilled from prefs or set by the
        // phone page.
        UserApi.validateCodeLogin(this.phone, this.code, requestCallback);
    }

    public void submitImageCode(String code) {
        this.imageCode = code;
        // Stores the typed image code first, so a successful send sees it non-empty and moves on
        // to the SMS page.
        sendImageCodeRequest();
    }

    /**
     * Shared by the send-code, login and push-id upload requests; hideLoading runs for every
     * response before the URL selects a branch.
     */
    private ApiCallbacks.ApiCallback requestCallback = new ApiCallbacks.ApiCallback() {
        @Override
        public void onResponse(String url, ApiResponse result) {
            hideLoading();
            if (url.equals("http://api.cinema.example/user/send-login-or-reg-validate-code")) {
                if (result.isSuccess()) {
                    // Example: codeUrl set and imageCode empty shows the image page. After
                    // submitImageCode fills imageCode, the same success shows the SMS page, and
                    // with no codeUrl it goes straight to the SMS page.
                    if (CommonUtil.isNotEmpty(codeUrl) && CommonUtil.isEmpty(imageCode)) {
                        showImageCodePage();
                    } else {
                        showCodePage();
                    }
                } else {
                    if (result.code == 868) {
                        codeUrl = result.codeUrl;
                        showImageCodePage();
                    } else {
                        // Reloads the image only while the image page is current, then reports the
                        // error.
                        if (mode == 2) {
                            imageCodeFragment.refreshImageCode();
                        }
                        handleRequestError(3, url, result);
                    }
                }
            } else if (url.equals("http://api.cinema.example/user/validate-code-login-or-reg")) {
                if (result.isSuccess()) {
                    // Uploads the stored push registration id when one exists; its response comes
                    // back to this callback.
                    String deviceToken = AppContext.getInstance().prefs.getValue("jpushregisterid");
                    if (CommonUtil.isNotEmpty(deviceToken)) {
                        UserApi.uploadRegisterId(deviceToken, requestCallback);
                    }
                    UserData userData = JsonUtils.fromJson(JsonUtils.getString(result.data, "user_data"), UserData.class);
                    // The one-argument URLDecoder.decode uses the platform default charset.
                    userData.nickname = URLDecoder.decode(userData.nickname);
                    String sessionId = userData.session_id;
                    AppContext.getInstance().prefs.setSessionId(sessionId);
                    AppContext.getInstance().prefs.setMobile(phone);
                    AppContext.getInstance().prefs.setLoginUserName(phone);

                    AppContext.getInstance().prefs.setUserData(userData);
                    AppContext.getInstance().appState.userData = userData;
                    // Announces the login to every registered receiver.
                    AppContext.getInstance().getBroadcastManager().sendAction("USER_LOG_IN", 0, null);
                    if (CommonUtil.isNotEmpty(userData.card_num) && CommonUtil.parseInt(userData.card_num) > 0) {
                        // For card holders, TYPE "2" and "9" open seat selection with
                        // SeatActivity's static cinema, schedule and show fields. "1" opens the
                        // member center, "3" the member cards and "11" the coupons; null or any
                        // other value opens nothing.
                        if (loginType != null && loginType.equals("2")) {
                            Navigator.openSeatSelection(LoginActivityDynamic.this, SeatActivity.cinemaId, SeatActivity.scheduleId, SeatActivity.showInfo); // 如果有卡：跳转到选座页面
                        } else if (loginType != null && loginType.equals("1")) {
                            Navigator.startMemberCenter(LoginActivityDynamic.this);
                        } else if (loginType != null && loginType.equals("3")) {
                            Navigator.toMemberCards(LoginActivityDynamic.this, false, null);
                        } else if (loginType != null && loginType.equals("9")) {
                            Navigator.openSeatSelection(LoginActivityDynamic.this, SeatActivity.cinemaId, SeatActivity.scheduleId, SeatActivity.showInfo); // 如果有卡：跳转到选座页面
                        } else if (loginType != null && loginType.equals("11")) {
                            Navigator.openCoupons(LoginActivityDynamic.this);
                        }

                    } else {
                        Log.e("LauncherActivity2===", "LauncherActivity===");
                        // bindCardPending is static, so card binding opens at most once per
                        // process, and never when the config disables cards.
                        if (!ConfigLoader.nonsupportCard && bindCardPending) {
                            Log.e("LauncherActivity3===", "LauncherActivity===");
                            bindCardPending = false;
                            Navigator.openBindCard(LoginActivityDynamic.this, true, false);
                        }

                    }
                    LoginActivityDynamic.this.finish();
                } else {
                    // Code 828 shows a dialog leading back to phone entry, and code 868 switches
                    // to the image page with the new URL. Other failures show the message on the
                    // SMS page and go through the common error handling.
                    if (result.code == 828) {
                        showServerError(url, result);
                    } else if (result.code == 868) {
                        codeUrl = result.codeUrl;
                        showImageCodePage();
                    } else {
                        codeFragment.showError(result.message);
                        handleRequestError(3, url, result);
                    }
                }
            } else if (url.equals("http://api.cinema.example/user/upload-register") && result.isSuccess()) {
                Logger.e("UserLoginFragment", "推送id上传成功============");
                AppContext.getInstance().prefs.saveValue("jpushregisteridsuccess", "1");
            }
        }
    };

    public void updateCountDown() {
        // Nothing to show while no countdown runs; the final tick, which sets 0, is handled by
        // enableResend instead.
        if (this.countDownSeconds == 0) {
            return;
        }
        // Dispatches to the page for the current mode, and only if that fragment is attached.
        if (mode == 0 && phoneFragment.isAdded()) {
            phoneFragment.updateCountdown();
        } else if (mode == 1 && codeFragment.isAdded()) {
            codeFragment.refreshCountdown();
        } else if (mode == 2 && imageCodeFragment.isAdded()) {
            imageCodeFragment.updateCountdownText();
        }
    }

    private void enableResend() {
        // Acts only once the count reaches 0, restoring the send or confirm text on the current
        // attached page.
        if (this.countDownSeconds == 0) {
            if (mode == 0 && phoneFragment.isAdded()) {
                phoneFragment.resetSendText();
            } else if (mode == 1 && codeFragment.isAdded()) {
                codeFragment.onCountdownEnd();
            } else if (mode == 2 && imageCodeFragment.isAdded()) {
                imageCodeFragment.resetConfirmText();
            }
        }
    }

    public void startCountDown() {
        // Starts only when idle, so calls during a running countdown do not restart it.
        if (countDownSeconds == 0) {
            countDownSeconds = 60;
            handler.post(countDownRunnable);
        }
    }

    public int countDownSeconds = 0;
    /**
     * Example: starting at 60, each run schedules the next tick a second later, decrements and
     * updates the page, down to 0. The following run sees 0, calls enableResend and posts nothing
     * more, which ends the chain.
     */
    private Runnable countDownRunnable = new Runnable() {

        @Override
        public void run() {
            if (countDownSeconds == 0) {
                enableResend();
            } else {
                Logger.e(tag, "  ===============================================mCountDownTime ========" + countDownSeconds);
                handler.postDelayed(countDownRunnable, 1000);
                countDownSeconds--;
                updateCountDown();
            }
        }
    };

    private void showServerError(String url, ApiResponse result) {
        // Only the positive button acts, sending the user back to a fresh phone page.
        handleRequestError(3, url, result, new DialogUtil.DialogListener() {
            @Override
            public void onPositive(int type) {
                backToLogin(1);
            }

            @Override
            public void onNegative(int type) {
            }

            @Override
            public void onNeutral(int type) {
            }
        });
    }

}
