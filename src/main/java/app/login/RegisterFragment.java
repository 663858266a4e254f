/*
 * Runs the sign-up screen hosted by LoginActivityNew. It checks the mobile number, SMS code,
 * password and agreement box, then sends either a code request or a registration request through
 * UserApi, and requestCallback answers both. The callback tells replies apart by URL. A successful
 * registration saves the mobile, broadcasts the session id and chains a user-info request back
 * into the same callback. That reply stores the user data, broadcasts login, routes by the host's
 * loginTarget and finishes the host. A Handler-driven countdown keeps the code button disabled for
 * about 60 seconds after a code is sent, and onDestroy cancels it.
 */
package app.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.application.ConfigLoader;
import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.net.entity.UserData;
import com.jalladex.custom.ui.BaseFragment;
import com.jalladex.custom.ui.activity.SeatActivity;
import com.jalladex.custom.ui.activity.logon.LoginActivityNew;

import app.ui.CommonUtil;
import app.ui.JsonUtils;
import app.ui.Navigator;
import app.ui.ToastUtil;
import log.Logger;
import log.PasswordEncoder;
import net.ApiCallbacks;
import net.ApiResponse;
import net.ResponseDecoder;
import net.UserApi;

import java.net.URLDecoder;

/**
 * 注册Fragment
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity used for loading indicators, navigation and finishing. It is set by the
     * one-argument constructor or, on attach, by casting the host activity.
     */
    private LoginActivityNew loginActivity;
    private EditText etMobile;
    private EditText etSmsCode;
    private EditText etNewPassword;
    private ImageView ivMobileClear;
    private ImageView ivPwdClear;
    private TextView tvGetCode;
    private TextView tvConfirm;
    private TextView tvUserAgreement;
    private TextView tvAgree;
    private CheckBox cbAgreement;

    // 手机号
    private String mobile;

    /**
     * Posts the countdown ticks. It binds to the looper of the thread that creates the fragment,
     * and onDestroy clears everything queued on it.
     */
    private final Handler handler = new Handler();

    /**
     * Seconds left before another code may be requested; set to 60 when the send-code reply
     * succeeds and decremented once per tick.
     */
    private int countdown;
    /**
     * Each run shows the remaining seconds and reposts itself one second later until countdown
     * reaches 0, when it re-enables the button. Starting from 60 it shows 60, 59 … 1, and the run
     * after 1 restores the button about 60 seconds after the first post. The trailing decrement
     * then leaves countdown at -1 and nothing is reposted.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdown == 0) { // 已经能够再次获取验证码
                tvGetCode.setText(R.string.common_get_sms_code_again);
                tvGetCode.setEnabled(true);
            } else { // 显示倒计时
                tvGetCode.setText(countdown + "秒后重新获取");
                handler.postDelayed(countdownRunnable, 1000); // 隔1秒后再次执行
            }
            countdown--;
        }
    };
    /**
     * Static, so it is shared by all instances for the life of the process. Once the bind-card
     * screen has been opened automatically it stays false, and that jump is not repeated.
     */
    public static boolean autoLaunchAllowed = true;

    public RegisterFragment() {
    }

    /**
     * Lets the creator supply the host directly; onAttach overwrites it with the attached activity
     * anyway.
     */
    public RegisterFragment(LoginActivityNew loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        loginActivity = (LoginActivityNew) activity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_register_fragment;
    }

    @Override
    protected void initViews() {
        // initColor, initListeners and initData all dereference these fields, so they must run
        // after this method has looked the views up.
        tvConfirm = (TextView) findView(R.id.tv_confirm);
        tvGetCode = (TextView) findView(R.id.tv_getcode);
        tvUserAgreement = (TextView) findView(R.id.tv_user_agreement);

        tvAgree = (TextView) findView(R.id.tv_agree);

        etMobile = (EditText) findView(R.id.et_mobile);
        etSmsCode = (EditText) findView(R.id.et_pwd_code);
        etNewPassword = (EditText) findView(R.id.et_pwd_new);

        ivMobileClear = (ImageView) findView(R.id.iv_mobile_clear);
        ivPwdClear = (ImageView) findView(R.id.iv_pwd_clear);

        cbAgreement = (CheckBox) findView(R.id.cb_agreement);

        // 初始隐藏清除按钮
        ivMobileClear.setVisibility(View.GONE);

        // The watcher keeps the clear icon in step with the text, so the icon shows only while the
        // mobile field is non-empty.
        watchMobileInput();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each field drops its hint while focused and gets it back on losing focus. These are set
        // in onStart, so they are set again on every start, and each setter replaces the previous
        // listener rather than adding one.
        etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    etMobile.setHint("");
                } else {
                    etMobile.setHint(getResources().getString(R.string.mobile_not_empty));
                }
            }
        });

        etSmsCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    etSmsCode.setHint("");
                } else {
                    etSmsCode.setHint(getResources().getString(R.string.common_sms_code_input));
                }
            }
        });

        etNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    etNewPassword.setHint("");
                } else {
                    etNewPassword.setHint(getResources().getString(R.string.reset_pwd_620));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removing all callbacks stops a running countdown, so it no longer reposts itself or
        // touches the button after the fragment is destroyed.
        super.onDestroy();
        // 释放资源
        handler.removeCallbacksAndMessages(null);
    }

    private void watchMobileInput() {
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked after every edit, including the clear icon's setText(""), which
                // therefore hides the icon again.
                if (s.length() == 0){
                    ivMobileClear.setVisibility(View.GONE);
                } else {
                    ivMobileClear.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void initColor() {
        ColorUtils.setRoundBackground(tvConfirm, 12, false ,6);
        ColorUtils.setRoundBackground(tvGetCode, 13,  true, 6, 1);

        ColorUtils.setTextColor(etMobile, 13);
        ColorUtils.setTextColor(etSmsCode, 13);
        ColorUtils.setTextColor(etNewPassword, 13);
        ColorUtils.setTextColor(tvConfirm, 13);
        ColorUtils.setTextColor(tvAgree, 13);

        ColorUtils.setTextColor(tvUserAgreement, 12);

        ColorUtils.setBackgroundColor(findView(R.id.v_divider1), 7);
        ColorUtils.setBackgroundColor(findView(R.id.v_divider2), 7);
        ColorUtils.setBackgroundColor(findView(R.id.v_divider3), 7);
    }

    @Override
    protected void initListeners() {
        ivMobileClear.setOnClickListener(this);
        ivPwdClear.setOnClickListener(this);

        tvConfirm.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);

        tvUserAgreement.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Wraps the agreement text in a <u> tag so that Html.fromHtml renders it underlined.
        tvUserAgreement.setText(Html.fromHtml("<u>" + getString(R.string.register_user_agreement) + "</u>"));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id. The validation branches return early after a toast,
        // so invalid input starts no request and no loading indicator.
        switch (v.getId()) {
            case R.id.iv_mobile_clear:
                etMobile.setText("");
                break;
            case R.id.iv_pwd_clear:
                // Despite its name, ivPwdClear toggles password visibility. Only an input type of
                // exactly text plus password is switched to visible text; any other type goes back
                // to hidden, and the icon is swapped to match.
                if ((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) == etNewPassword.getInputType()) {
                    etNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    ivPwdClear.setImageResource(R.drawable.denglu_mima_yincang);
                } else {
                    etNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ivPwdClear.setImageResource(R.drawable.denglu_mima_xianshi);
                }
                // Puts the cursor back at the end of the entered password after the input type
                // change.
                etNewPassword.setSelection(etNewPassword.getText().length());
                break;
            case R.id.tv_getcode:
                // Stored in the field so the send-code and registration replies use the same
                // number. The only format check is that the trimmed text has exactly 11
                // characters, so a 10-character entry is rejected.
                mobile = etMobile.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.show(R.string.mobile_not_empty);
                    return;
                }
                if (mobile.length() != 11) {
                    ToastUtil.show(R.string.mobile_error);
                    return;
                }
                // The callback hides this indicator again, either on the send-code success branch
                // or on any failure.
                loginActivity.showLoading();
                UserApi.sendSmsCode("1", mobile, "", requestCallback);
                break;
            case R.id.tv_confirm:
                // The agreement box is checked before any field, so while it is unticked no other
                // message is shown.
                if (!cbAgreement.isChecked()) {
                    ToastUtil.show(R.string.user_agreement_not_check);
                    return;
                }
                mobile = etMobile.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.show(R.string.mobile_not_empty);
                    return;
                }
                if (mobile.length() != 11) {
                    ToastUtil.show(R.string.mobile_error);
                    return;
                }
                String smsCode = etSmsCode.getText().toString().trim();
                if (TextUtils.isEmpty(smsCode)) {
                    ToastUtil.show(R.string.code_not_empty);
                    return;
                }
                String newPassword = etNewPassword.getText().toString().trim();
                if (TextUtils.isEmpty(newPassword)) {
                    ToastUtil.show(R.string.pwd_not_empty);
                    return;
                }
                // Length is counted after trimming, so 6 to 20 characters are accepted. Six
                // characters with surrounding spaces still pass, and 21 trimmed characters fail.
                if (newPassword.length() < 6) {
                    ToastUtil.show(R.string.pwd_too_short);
                    return;
                }
                if (newPassword.length() > 20) {
                    ToastUtil.show(R.string.pwd_too_long);
                    return;
                }
                // Only the encoded form of the password is sent; the plain text stays in the
                // field.
                String passwordEncode = PasswordEncoder.encode(newPassword);
                loginActivity.showLoading();
                UserApi.register(mobile, smsCode, passwordEncode, requestCallback);
                break;
            case R.id.tv_user_agreement:
                Navigator.openUserAgreement(loginActivity);
                break;
            default:
                break;
        }
    }

    /**
     * Shared by sendSmsCode, register, requestUserInfo and uploadPushId, so each reply is routed
     * by comparing its URL with fixed endpoints. A successful reply matching none of them is only
     * logged.
     */
    private ApiCallbacks.ApiCallback requestCallback = new ApiCallbacks.ApiCallback() {
        @Override
        public void onResponse(String url, ApiResponse response) {
            if (response.isSuccess()) {
                Logger.e("registerfragment"," data received for " + url);

                if (url.equals("http://api.example/user/reg")) {
                    // The decoded session id goes out in the REGISTER_FINISHED broadcast together
                    // with the mobile kept from the last click, and is then used to request user
                    // info.
                    String sessionId = ResponseDecoder.decode(response.data);

                    Bundle outData = new Bundle();
                    outData.putString("SESSION_ID", sessionId);
                    outData.putString("MOBILE", mobile);
                    AppContext.getInstance().prefs.setMobile(mobile);
                    AppContext.getInstance().getBroadcastManager().sendAction("REGISTER_FINISHED", 0, outData);

                    // 注册成功 拉取用户信息
                    AppContext.getInstance().requestUserInfo(mobile, sessionId, this);

                    // Read right after user info is requested. If a push id has been stored it is
                    // uploaded, and the outcome is recorded as "1" or "0" under
                    // jpushregisteridsuccess.
                    String jpushid = AppContext.getInstance().prefs.getValue("jpushregisterid");

                    if (CommonUtil.isNotEmpty(jpushid)){

                        UserApi.uploadPushId(jpushid,this);
                    }
                    Logger.e("UserLoginFragment","pushid============"+jpushid);
                } else if (url.equals("http://api.example/user/send-message")) {
                    loginActivity.hideLoading();
                    // Sets the countdown to 60 and disables the button before the first tick, so
                    // it cannot be tapped again until the runnable re-enables it.
                    countdown = 60;
                    tvGetCode.setEnabled(false);
                    handler.post(countdownRunnable);
                    ToastUtil.show(R.string.code_send);
                } else if (url.equals("http://api.example/user/user-info")) {
                    loginActivity.hideLoading();
                    // The user_data member is parsed into UserData, and the nickname is
                    // URL-decoded before the data is cached in both prefs and appState.
                    String userData = JsonUtils.getString(response.data, "user_data");
                    UserData data = JsonUtils.fromJson(userData, UserData.class);
                    data.nickname = URLDecoder.decode(data.nickname);
                    AppContext.getInstance().prefs.setUserData(data);
                    AppContext.getInstance().appState.userData = data; // 缓存用户信息

                    AppContext.getInstance().getBroadcastManager().sendAction("USER_LOG_IN", 0, null);

                    // 判断用户是否绑卡
                    if (CommonUtil.isNotEmpty(data.card_num) && CommonUtil.parseInt(data.card_num) > 0) {
                            // Reached only when card_num parses to a value above 0. loginTarget
                            // picks the next screen: "1" member center, "2" and "9" seat selection
                            // with SeatActivity's static cinema, schedule and show info, "3"
                            // member cards, "11" coupons. Null or any other value finishes the
                            // host.
                            if (loginActivity.loginTarget != null && loginActivity.loginTarget.equals("1")){
                                app.ui.Navigator.startMemberCenter(loginActivity);
                            } else if (loginActivity.loginTarget != null && loginActivity.loginTarget.equals("2")){
                                app.ui.Navigator.openSeatSelection(loginActivity, SeatActivity.cinemaId, SeatActivity.scheduleId, SeatActivity.showInfo);
                            } else if (loginActivity.loginTarget != null && loginActivity.loginTarget.equals("3")){
                                app.ui.Navigator.toMemberCards(loginActivity, false, null);
                            } else if (loginActivity.loginTarget != null && loginActivity.loginTarget.equals("9")) {
                                app.ui.Navigator.openSeatSelection(loginActivity, SeatActivity.cinemaId, SeatActivity.scheduleId, SeatActivity.showInfo);
                            }else if (loginActivity.loginTarget != null && loginActivity.loginTarget.equals("11")) {
                                app.ui.Navigator.openCoupons(loginActivity);
                            } else {
                                loginActivity.finish();
                            }
                    } else {

                        // With no card, the bind-card screen opens only while ConfigLoader does
                        // not switch cards off and autoLaunchAllowed is still true. It prefers the
                        // attached activity and falls back to the stored host when getActivity()
                        // is null.
                        Log.e("LauncherActivity2===","LauncherActivity===");
                        if (!ConfigLoader.nonsupportCard && autoLaunchAllowed) {  // 初始化第一次启动
                            Log.e("LauncherActivity3===","LauncherActivity===");
                            autoLaunchAllowed = false; // 只自动跳转一次
                            Logger.e("getActivity","getActivity"+getActivity()+"  == "+ loginActivity);

                            if (getActivity() != null){
                                app.ui.Navigator.openBindCard(getActivity(), true, false);
                            } else {
                                app.ui.Navigator.openBindCard(loginActivity, true, false);
                            }

                        }
                    }
                    // Runs after both branches, so the host is always finished once user info
                    // arrives, even right after navigating elsewhere.
                    loginActivity.finish();
                } else if (url.equals("http://api.example/user/upload-register")){

                    Logger.e("UserLoginFragment","推送id上传成功============");
                    AppContext.getInstance().prefs.saveValue("jpushregisteridsuccess","1");

                }
            } else {
                // Every failure hides loading. A failed user-info request still finishes the host,
                // and a failed push-id upload records "0". Other failures reach handleRequestError
                // only when they carry a non-empty message; otherwise the spinner just disappears.
                loginActivity.hideLoading();
                if (url.equals("http://api.example/user/user-info")){
                    loginActivity.finish();
                } else if (url.equals("http://api.example/user/upload-register")){

                    AppContext.getInstance().prefs.saveValue("jpushregisteridsuccess","0");
                    Logger.e("UserLoginFragment","推送id上失败============"+response.data);

                } else if (response != null && !TextUtils.isEmpty(response.message)) {
                    loginActivity.handleRequestError(3, url, response, null);
                }
            }
        }
    };

    /**
     * Cancels pending countdown ticks first, then swaps the host's loginFragment into ll_child
     * with slide animations for both directions.
     */
    private void openLoginFragment() {
        handler.removeCallbacksAndMessages(null);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
        transaction.replace(R.id.ll_child, loginActivity.loginFragment).commit();
    }
}
