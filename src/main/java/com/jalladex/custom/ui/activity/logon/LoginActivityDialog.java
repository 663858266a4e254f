/*
 * Runs an SMS-code login inside a dialog-style activity whose three pages (phone entry, image
 * code, SMS code) are held by a ViewPager and switched through setCurrentItem. Each page fragment
 * is built with this activity, which exposes the shared phone, code, imageCode and codeUrl fields
 * and the public send and show methods. Every request is answered by one callback that branches on
 * the request URL. A successful send moves to the SMS page, failure code 868 stores an image-code
 * URL and moves to the image page, and a successful login stores the user, broadcasts USER_LOG_IN
 * and finishes.
 */
package com.jalladex.custom.ui.activity.logon;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.ApiCallbacks;
import net.ApiResponse;
import net.UserApi;

import adapter.LoginPagerAdapter;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.application.ConfigLoader;
import com.jalladex.custom.net.entity.UserData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogUtil;
import com.jalladex.custom.ui.widget.ViewPagerNoScroll;

import app.login.ImageCodeFragment;
import app.login.LoginCodeFragment;
import app.login.LoginDialogPhoneFragment;

import app.ui.CommonUtil;
import app.ui.JsonUtils;
import app.ui.KeyboardUtil;
import app.ui.Navigator;
import app.ui.ToastUtil;

import log.Logger;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class LoginActivityDialog extends BaseActivity implements View.OnClickListener {

    // 判断是否挂起了绑卡页面
    private static boolean bindCardPending = true;

    public String phone = ""; // 输入的电话号码
    public String code = ""; // 短信验证码
    public String imageCode = ""; // 图片验证码
    public String codeUrl = ""; // 图片验证码图片地址
    /**
     * Only compared with 0 by the two countdown methods: at 0, resetCountDown acts and
     * updateCountDown does nothing.
     */
    public int mode = 0;
    public boolean isFood = false;

    private RelativeLayout childContainer;
    private LinearLayout bodyLayout;

    private TextView titleText;
    private ImageView backButton;

    private ViewPagerNoScroll viewPager;
    private LoginPagerAdapter pagerAdapter;
    private List<Fragment> fragments;

    private LoginDialogPhoneFragment accountLoginFragment;
    private ImageCodeFragment imageCodeFragment;
    private LoginCodeFragment codeVerifyFragment;

    private ImageView closeButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_dialog;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected void registerActions(IntentFilter intentFilter) {
        super.registerActions(intentFilter);
        // Registers USER_LOG_IN so that any login broadcast closes this dialog, including the one
        // sent by its own login callback.
        intentFilter.addAction("USER_LOG_IN");
    }

    @Override
    public void onReceiveAction(String action, int code, Bundle extra) {
        if (action.equals("USER_LOG_IN")) {
            finish();
        }
    }

    @Override
    protected void initView() {
        bodyLayout = (LinearLayout) findViewById(R.id.rl_body);

        viewPager = (ViewPagerNoScroll) findViewById(R.id.vp_noScroll);
        backButton = (ImageView) findViewById(R.id.iv_login_back);
        titleText = (TextView) findViewById(R.id.tv_login_title);

        closeButton = (ImageView) findViewById(R.id.iv_login_close);
        childContainer = (RelativeLayout) findViewById(R.id.ll_child);

        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        childContainer.setOnClickListener(this);

        // Hidden because the dialog opens on the phone page, which has nothing to go back to; the
        // show methods toggle it afterwards.
        backButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            isFood = getIntent().getBooleanExtra("isFood", false);
        }

        fragments = new ArrayList<Fragment>();
        // Prefers a fragment the system restored after re-creation, so these fields point at the
        // instance actually shown rather than at a fresh one that never gets a view.
        accountLoginFragment = (LoginDialogPhoneFragment) restoredPage(0, new LoginDialogPhoneFragment(this));
        imageCodeFragment = (ImageCodeFragment) restoredPage(1, new ImageCodeFragment(this));
        codeVerifyFragment = (LoginCodeFragment) restoredPage(2, new LoginCodeFragment(this));

        // The list order fixes the page positions 0, 1 and 2 that the show methods and the back
        // button use.
        fragments.add(accountLoginFragment);
        fragments.add(imageCodeFragment);
        fragments.add(codeVerifyFragment);

        // A limit of 3 covers all three pages, so moving between them does not tear down a page's
        // view.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new LoginPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Resets first and then updates; with mode 0 only the reset has an effect.
                resetCountDown();
                updateCountDown();
            }
        });
    }

    /** The page the system restored on a configuration change (FragmentPagerAdapter's tag), else the new one. */
    private Fragment restoredPage(int position, Fragment page) {
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_noScroll + ":" + position);
        return restored != null ? restored : page;
    }

    @Override
    protected void initTitle() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_login_close: {
                finish();
                break;
            }
            case R.id.iv_login_back: {
                int position = viewPager.getCurrentItem();
                // A non-empty codeUrl means the image page is part of the flow. So back from page
                // 2 goes to the image page and back from page 1 goes to phone entry; with no
                // codeUrl, back always returns to phone entry, and on page 0 nothing happens.
                if (CommonUtil.isNotEmpty(codeUrl)) {
                    // 验证码
                    if (position == 1) {
                        showPhoneLogin();
                    } else if (position == 2) {
                        showImageCodePage();
                    }
                } else {
                    showPhoneLogin();
                }
                break;
            }
            default:
                break;
        }
    }

    public void showPhoneLogin() {
        // Jumps without page animation, unlike showVerifyPage.
        viewPager.setCurrentItem(0, false);

        titleText.setText("登录");
        backButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the SMS code, then starts the login request; the result arrives in requestCallback's
     * login branch.
     */
    public void sendValidateCode(String code) {
        this.code = code;
        showLoading();
        UserApi.validateCodeLogin(phone, code, requestCallback);
    }

    /**
     * Sends the SMS-code request again, this time carrying the typed image code.
     */
    public void sendImageCode(String imageCode) {
        this.imageCode = imageCode;
        showLoading();
        UserApi.sendValidateCode(imageCode, phone, requestCallback);
    }

    public void sendCodeWithoutImage() {
        showLoading();
        // First send for a phone number, with an empty image code; the server may answer 868 to
        // ask for one.
        UserApi.sendValidateCode("", phone, requestCallback);
    }

    public void showImageCodePage() {
        viewPager.setCurrentItem(1, false);
        // Reloads the image each time the page is shown, so a stale image is not reused.
        imageCodeFragment.refreshImageCode();

        titleText.setText("请输入验证码");
        backButton.setVisibility(View.VISIBLE);

    }

    public void showVerifyPage() {
        viewPager.setCurrentItem(2);
        codeVerifyFragment.onShow();

        titleText.setText("请输入验证码");
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Single handler for every request this activity makes. hideLoading runs first for each
     * response, then the URL picks the branch. Push-id upload responses also pass through here.
     */
    private ApiCallbacks.ApiCallback requestCallback = new ApiCallbacks.ApiCallback() {
        @Override
        public void onResponse(String url, ApiResponse result) {
            hideLoading();
            if (url.equals("http://api.cinema.example/user/send-login-or-reg-validate-code")) {
                if (result.isSuccess()) {
                    Logger.e(tag, "VALIDATE_CODE  codeurl =" + codeUrl);
                    showVerifyPage();
                } else {
                    Logger.e(tag, " codeurl ========" + codeUrl);
                    // Code 868 carries the image URL to use. It is saved before switching pages so
                    // that the back button and the image page can rely on it.
                    if (result.code == 868) {
                        codeUrl = result.codeUrl;
                        showImageCodePage();
                    } else if (result.code == 866) {
                        // Code 866 only reloads the image so another code can be entered on the
                        // same page.
                        imageCodeFragment.refreshImageCode();
                    } else {
                        // Other failures show the server message, or nothing when it is empty.
                        if (CommonUtil.isNotEmpty(result.message)) {
                            ToastUtil.show(result.message);
                        }
                    }
                }
            } else if (url.equals("http://api.cinema.example/user/validate-code-login-or-reg")) {
                if (result.isSuccess()) {

                    // Lets the SMS page react before the response is parsed and stored.
                    codeVerifyFragment.onLoginSuccess();

                    UserData userData = JsonUtils.fromJson(JsonUtils.getString(result.data, "user_data"),
                            UserData.class);
                    // The one-argument URLDecoder.decode uses the platform default charset.
                    userData.nickname = URLDecoder.decode(userData.nickname);
                    String sessionId = userData.session_id;

                    AppContext.getInstance().prefs.setSessionId(sessionId);

                    // Uploads the stored push registration id when one exists; its response
                    // returns to this same callback.
                    String deviceToken = AppContext.getInstance().prefs.getValue("jpushregisterid");
                    if (CommonUtil.isNotEmpty(deviceToken)) {
                        UserApi.uploadRegisterId(deviceToken, requestCallback);
                    }

                    AppContext.getInstance().prefs.setUserData(userData);
                    AppContext.getInstance().prefs.setMobile(phone);
                    AppContext.getInstance().prefs.setLoginUserName(phone);

                    AppContext.getInstance().appState.userData = userData;
                    // Besides other listeners, this broadcast reaches this activity's own
                    // onReceiveAction, which also calls finish.
                    AppContext.getInstance().getBroadcastManager().sendAction("USER_LOG_IN", 0, null);

                    // card_num "2" parses above 0 and is only logged. An empty value or "0" takes
                    // the branch that may open card binding.
                    if (CommonUtil.isNotEmpty(userData.card_num) && CommonUtil.parseInt(userData.card_num) > 0) {
                        Logger.e(tag, " card_num =" + userData.card_num);
                    } else {
                        Logger.e(tag, "LauncherActivity=== bindcardpage =" + bindCardPending);
                        // bindCardPending is static, so card binding opens at most once per
                        // process from this class, and never when the config disables cards.
                        if (!ConfigLoader.nonsupportCard && bindCardPending) {
                            bindCardPending = false;
                            Navigator.openBindCard(LoginActivityDialog.this, true, false);
                        }
                    }
                    LoginActivityDialog.this.finish();
                } else {
                    // The error goes to the SMS page first. Code 828 additionally reloads the
                    // image and shows a dialog that leads back to phone entry.
                    codeVerifyFragment.showError(result.message);
                    if (result.code == 828) {
                        imageCodeFragment.refreshImageCode();
                        showServerError(url, result);
                    }
                }
            } else if (url.equals("http://api.cinema.example/user/upload-register")) {
                if (result.isSuccess()) {
                    Logger.e("UserLoginFragment", "推送id上传成功============");
                    // Records a successful upload under a separate preference key.
                    AppContext.getInstance().prefs.saveValue("jpushregisteridsuccess",
                            "1");
                } else {
                    Logger.e("UserLoginFragment", "推送id上传失败============"
                            + result.message);
                }
            }
        }
    };

    private void showServerError(String url, ApiResponse result) {
        // Only the positive button acts, returning to phone entry; the negative and neutral
        // buttons do nothing.
        handleRequestError(3, url, result, new DialogUtil.DialogListener() {
            @Override
            public void onPositive(int type) {
                showPhoneLogin();
            }

            @Override
            public void onNegative(int type) {

            }

            @Override
            public void onNeutral(int type) {

            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key, so the dialog closes only through the close button or a
            // login.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the soft keyboard through a view of this window, and passing 0, 0 removes the exit
        // animation.
        KeyboardUtil.hideKeyboard(titleText);

        overridePendingTransition(0, 0);
    }

    public void updateCountDown() {
        if (mode != 0) {
            // Pushes the countdown display to both the image page and the phone page.
            imageCodeFragment.updateCountDown();
            accountLoginFragment.updateSendCodeCount();
        }
    }

    public void resetCountDown() {
        if (mode == 0) {
            // Restores the send buttons on both pages.
            imageCodeFragment.resetCountDown();
            accountLoginFragment.resetSendCodeButton();
        }
    }
}
