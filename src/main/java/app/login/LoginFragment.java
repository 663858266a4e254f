/*
 * Drives a phone-number login screen hosted by LoginActivityNew, in either password mode or
 * SMS-code mode. initViews, setupTextWatchers, initColor and initListeners wire the views; text
 * watchers keep the login button's alpha in step with input, and that alpha doubles as the enabled
 * flag checked in onClick. onClick validates input and calls UserApi, whose replies all arrive at
 * the single loginCallback, which branches on the request URL. A successful login triggers a
 * user-info request through the same callback, which stores the user, broadcasts USER_LOG_IN and
 * routes on activity.loginTarget before finishing the host.
 */
package app.login;

import android.app.Activity;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

import log.Logger;
import log.PasswordEncoder;
import net.ApiCallbacks;
import net.ApiResponse;
import net.ResponseDecoder;
import net.UserApi;

import app.ui.CommonUtil;
import app.ui.ImageLoaderUtil;
import app.ui.JsonUtils;
import app.ui.Navigator;
import app.ui.ToastUtil;

import java.net.URLDecoder;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Host activity, set either by the one-argument constructor or by onAttach; nearly every click
	 * and callback path dereferences it.
	 */
	LoginActivityNew activity;
	
	public LoginFragment() {
	}

	public LoginFragment(LoginActivityNew loginActivityNew) {
		activity = loginActivityNew;
	}

	@Override
	public void onAttach(Activity host) {
		super.onAttach(host);
		// A host that is not a LoginActivityNew fails here with a ClassCastException.
		activity = (LoginActivityNew) host;
	}
	
	/**
	 * Static, so the flag is shared by every instance in the process; once a login opens the
	 * bind-card screen it is cleared, and later logins skip that screen until something sets it
	 * back to true.
	 */
	public static boolean bindCardPending = true;

	private View layoutCaptcha;
	private ImageView imgCodeLogin;
	private View rlQuickLoginCaptcha;
	private EditText etQuickCodeLogin;
	private ImageView ivQuickCode;
	private EditText etCodeLogin;
	private EditText etMobile;
	private EditText etPwd;
	private ImageView ivMobileClear;
	private ImageView ivPwdClear;
	private Button btnLogin;
	private TextView tvRegister;
	private TextView tvForgetPwd;
	private TextView tvLoginType;
	private TextView tvGetCode;
	private EditText etPwdCode;

	private View pwdContainer;
	private View llCodeLogin;
	private String mobile;
	private int loginType = 1;   //1:密码登录，0：验证码登录


	@Override
	protected int  getLayoutId(){
		return R.layout.activity_login_loginfragment;
	}
	
	private boolean captchaRequired = false;

	private final Handler handler = new Handler();

	@Override
	protected void initViews() {
		layoutCaptcha = findView(R.id.layout_captcha);
		pwdContainer = findView(R.id.pwd_container);
		llCodeLogin = findView(R.id.ll_code_login);
		rlQuickLoginCaptcha = findView(R.id.rl_quick_login_captcha);
		etCodeLogin = (EditText) findView(R.id.et_code_login);
		imgCodeLogin = (ImageView) findView(R.id.img_code_login);

		ivQuickCode = (ImageView) findView(R.id.iv_quick_code);
		etQuickCodeLogin = (EditText) findView(R.id.et_quick_code_login);

		etMobile = (EditText) findView(R.id.et_mobile);
		etPwd = (EditText) findView(R.id.et_pwd);
		ivMobileClear = (ImageView) findView(R.id.iv_mobile_clear);
		ivPwdClear = (ImageView) findView(R.id.iv_pwd_clear);
		btnLogin = (Button) findView(R.id.btn_login);
		tvRegister = (TextView) findView(R.id.tv_register);
		tvForgetPwd = (TextView) findView(R.id.tv_forget_pwd);
		tvLoginType = (TextView) findView(R.id.tv_login_type);
		tvGetCode = (TextView) findView(R.id.tv_getcode);
		etPwdCode = (EditText) findView(R.id.et_pwd_code);

		ivMobileClear.setVisibility(View.GONE);

		//默认是密码登录
		loginType = 1;
		tvLoginType.setText("验证码登录");
		rlQuickLoginCaptcha.setVisibility(View.GONE);

		// hideLoginType is read from the host, so the host must be attached before initViews runs.
		if (activity.hideLoginType) {
			tvLoginType.setVisibility(View.GONE);
		} else {
			tvLoginType.setVisibility(View.VISIBLE);
		}

		setupTextWatchers();
	}

	private void setupTextWatchers() {
		// Any edit to the mobile field first dims the button to 0.3, then restores full alpha only
		// for an 11-character number with a 1–20 character password. For example, "13800000000"
		// with password "abc" gives alpha 1.0 and also reloads the captcha image into ivQuickCode
		// for that number.
		etMobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				int mobileLength = s.length();
				btnLogin.setAlpha(0.3f);
				if (mobileLength == 0) {
					ivMobileClear.setVisibility(View.GONE);
				} else {
					ivMobileClear.setVisibility(View.VISIBLE);
					String pwd = etPwd.getText().toString();
					if (mobileLength == 11 && pwd.length() >= 1 && pwd.length() <= 20) {
						btnLogin.setAlpha(1.0f);
						//根据手机号加载验证码
						loadCaptcha(ivQuickCode, etMobile.getText().toString().trim());
					}
				}
			}
		});

		// Mirrors the mobile watcher's alpha rule without touching the clear icon or captcha, so
		// editing either field re-evaluates whether login is allowed.
		etPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				int pwdLength = s.length();
				String mobile = etMobile.getText().toString();
				btnLogin.setAlpha(0.3f);
				if (mobile.length() == 11 && pwdLength >= 1 && pwdLength <= 20) {
					btnLogin.setAlpha(1.0f);
				}
			}
		});

		etPwdCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean isFocus) {
				if (isFocus) {
					etPwdCode.setHint("");
				} else {
					etPwdCode.setHint(getResources().getString(R.string.common_sms_code_input));
				}

			}
		});

		// Any edit to the SMS code field dims the login button to 0.3. It shows ivPwdClear once
		// the field holds text; the button stays dim until the mobile or password field is edited
		// again.
		etPwdCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				int pwdLength = s.length();
				btnLogin.setAlpha(0.3f);
				if (pwdLength == 0) {
					ivPwdClear.setVisibility(View.GONE);
				} else {
					ivPwdClear.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * The mobile number is passed as the ukey query value, and the current time in milliseconds is
	 * appended so each request URL differs and an image cache will not return an earlier captcha.
	 */
	private void loadCaptcha(ImageView imageView, String mobile) {
		String url = "http://api.example/user/rand-code/?ukey=" + mobile + "&" + System.currentTimeMillis();
		Logger.e(TAG, " code url = " + url);
		ImageLoaderUtil.displayImage(imageView, url, ImageLoaderUtil.buildOptions(0));
	}

	@Override
	protected void initColor() {
		ColorUtils.setRoundBackground(btnLogin, 12, false, 6);
		ColorUtils.setTextColor(btnLogin, 13);
		ColorUtils.setTextColor(tvForgetPwd, 13);
		ColorUtils.setTextColor(tvRegister, 12);
		ColorUtils.setTextColor(tvLoginType, 12);
		ColorUtils.setTextColor(etPwdCode, 13);
		ColorUtils.setTextColor(tvGetCode, 12);
		ColorUtils.setRoundBackground(tvGetCode, 12, true, 6, 1);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The focus listeners clear each hint while the field has focus and restore the string
		// resource when focus leaves.
		etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean isFocus) {
				if (isFocus) {
					etMobile.setHint("");
				} else {
					etMobile.setHint(getResources().getString(R.string.mobile_not_empty));
				}

			}
		});
		etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean isFocus) {
				if (isFocus) {
					etPwd.setHint("");
				} else {
					etPwd.setHint(getResources().getString(R.string.common_password_input));
				}

			}
		});

		if (AppContext.getInstance().prefs != null) {
			String mobile = AppContext.getInstance().prefs.getMobile();
			if (CommonUtil.isNotEmpty(mobile)) {
				// setText fires the mobile watcher, so a stored 11-digit number can set the button
				// alpha and trigger a captcha load as soon as the screen starts.
				etMobile.setText(mobile);
			} else {
				etMobile.setText("");
			}
			Logger.e("loginFragment", " mobile = " + etMobile.getText().toString());
		}
	}

	@Override
	protected void initData() {
	}

	/**
	 * Shows the login-type switch only when the stored IS_GENERAL_MEMBER value is exactly "1"; an
	 * empty or any other value hides it.
	 */
	public void updateVipVisibility() {
		boolean visible = false;
		String stgVisible = AppContext.getInstance().prefs.getValue("IS_GENERAL_MEMBER");
		if (CommonUtil.isNotEmpty(stgVisible) && stgVisible.equals("1")) {
			visible = true;
		} else {
			visible = false;
		}
		Logger.e(TAG, " isShowVip = " + visible);
		if (visible) {
			tvLoginType.setVisibility(View.VISIBLE);
		} else {
			tvLoginType.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending callback on this handler, which stops
		// countdownRunnable from touching views after the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void initListeners() {
		ivMobileClear.setOnClickListener(this);
		ivPwdClear.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		tvForgetPwd.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		imgCodeLogin.setOnClickListener(this);
		tvLoginType.setOnClickListener(this);
		tvGetCode.setOnClickListener(this);
		ivQuickCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_forget_pwd) {
			activity.openForgetPassword();
		} else if (v.getId() == R.id.tv_register) {
			activity.openRegister();
		} else if (v.getId() == R.id.tv_getcode) {
			mobile = etMobile.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) {
				ToastUtil.show(R.string.mobile_not_empty);
				return;
			}

			// Only the first character is checked here, not the length, so a short number starting
			// with 1 still reaches sendSmsCode.
			if (!mobile.substring(0, 1).equals("1")) {
				ToastUtil.show(R.string.mobile_error);
				return;
			}
			//验证码登录
			if (loginType == 0) {
				//校验安全码是否已经输入
				String safeCode = etQuickCodeLogin.getText().toString().trim();
				if (TextUtils.isEmpty(safeCode)) {
					ToastUtil.show(R.string.input_safe_code);
					return;
				}
				activity.showLoading();
				// In code mode the safe code typed under the quick captcha is forwarded; password
				// mode below sends an empty string in its place.
				UserApi.sendSmsCode("3", mobile, safeCode, loginCallback);
			} else {
				//密码登录
				activity.showLoading();
				UserApi.sendSmsCode("3", mobile, "", loginCallback);
			}
		} else if (v.getId() == R.id.tv_login_type) {
			// Switching login type does not toggle this fragment; it opens the code-login screen
			// with the same loginTarget and closes the current host.
			Navigator.openCodeLogin(activity, false, activity.loginTarget);
			activity.finish();
		} else if (v.getId() == R.id.btn_login) {
			// Alpha below 1.0 marks the button as disabled, so taps are ignored until the text
			// watchers raise it back to full.
			if (btnLogin.getAlpha()<1.0f) {
				return;
			}

			mobile = etMobile.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) {
				ToastUtil.show(R.string.mobile_not_empty);
				return;
			}

			// Length is checked only from below, so a number longer than 11 characters passes as
			// long as it starts with 1.
			if (mobile.length() < 11) {
				ToastUtil.show(R.string.mobile_error);
				return;
			}
			if (!mobile.substring(0, 1).equals("1")) {
				ToastUtil.show(R.string.mobile_error);
				return;
			}

			//验证码登录
			if (loginType == 0) {
				//校验安全码是否已经输入
				String safeCode = etQuickCodeLogin.getText().toString().trim();
				if (TextUtils.isEmpty(safeCode)) {
					ToastUtil.show(R.string.input_safe_code);
					return;
				}
				String smsCode = etPwdCode.getText().toString().trim();
				if (TextUtils.isEmpty(smsCode)) {
					ToastUtil.show(R.string.code_not_empty);
					return;
				}
				activity.showLoading();
				// Code-mode login sends an empty password and passes the safe code and SMS code in
				// the last two slots.
				UserApi.login(mobile, "", safeCode, smsCode, loginCallback);
			} else {
				String pwd = etPwd.getText().toString().trim();
				if (TextUtils.isEmpty(pwd)) {
					ToastUtil.show(R.string.pwd_not_empty);
					return;
				}
				// The trimmed password is encoded before sending; the raw value is not passed to
				// UserApi.
				pwd = PasswordEncoder.encode(pwd);

				String code = null;
				// A captcha is demanded only after a failed login has made layoutCaptcha visible;
				// otherwise code stays null and is sent as such.
				if (layoutCaptcha.getVisibility() == View.VISIBLE) {
					code = etCodeLogin.getText().toString().trim();
					if (TextUtils.isEmpty(code)) {
						ToastUtil.show(R.string.code_not_empty);
						return;
					}
				}
				activity.showLoading();
				UserApi.login(mobile, pwd, code, "", loginCallback);
			}
		} else if (v.getId() == R.id.iv_mobile_clear) {
			etMobile.setText("");
		} else if (v.getId() == R.id.iv_pwd_clear) {
			// Despite its id, this icon toggles password visibility: hidden text switches to the
			// visible-password variation and back, with the icon swapped to match.
			if ((InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD) == etPwd.getInputType()) {
				etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				ivPwdClear.setImageResource(R.drawable.denglu_mima_xianshi);
			} else {
				etPwd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				ivPwdClear.setImageResource(R.drawable.denglu_mima_yincang);
			}
			// Puts the cursor back at the end of the text after the input type changes.
			etPwd.setSelection(etPwd.getText().length());
		} else if (v.getId() == R.id.img_code_login) {
			//更新登录验证码
			if (!validateMobile()) {
				// validateMobile returns true on failure, so the captcha is refreshed only for a
				// valid number.
				loadCaptcha(imgCodeLogin, etMobile.getText().toString().trim());
			}
		} else if (v.getId() == R.id.iv_quick_code) {
			if (!validateMobile()) {
				loadCaptcha(ivQuickCode, etMobile.getText().toString().trim());
			}
		}
	}

	// Returns true when the entered mobile number is invalid
	private boolean validateMobile() {
		String mobile = etMobile.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			ToastUtil.show(R.string.mobile_not_empty);
			return true;
		}

		if (!mobile.substring(0, 1).equals("1")) {
			ToastUtil.show(R.string.mobile_error);
			return true;
		}
		if (mobile.length() < 11) {
			ToastUtil.show(R.string.mobile_error);
			return true;
		}

		return false;
	}

	/**
	 * Seconds left before another SMS code may be requested; set to 60 when a send succeeds.
	 */
	private int countdown;
	/**
	 * Each run shows the remaining seconds and reschedules itself one second later, then
	 * decrements. Starting at 60 it shows 60 down to 1, and on the run that finds 0 it restores
	 * the resend text, re-enables tvGetCode and stops rescheduling, leaving countdown at -1.
	 */
	private Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			if (countdown == 0) {
				tvGetCode.setText(R.string.common_get_sms_code_again);
				tvGetCode.setEnabled(true);
			} else {
				tvGetCode.setText(countdown + "秒后重新获取");
				handler.postDelayed(countdownRunnable, 1000);
			}
			countdown--;
		}
	};

	/**
	 * Shared by sendSmsCode, login, requestUserInfo and uploadPushId, so each branch is selected
	 * by comparing the request URL; a URL that matches no branch is ignored.
	 */
	ApiCallbacks.ApiCallback loginCallback = new ApiCallbacks.ApiCallback() {

		@Override
		public void onResponse(String url, ApiResponse response) {
			if (response.isSuccess()) {
				if (url.equals("http://api.example/user/login")) {
					Logger.e("UserLoginFragment", "data============");
					activity.hideLoading();
					// The decoded token is passed to requestUserInfo together with the mobile
					// saved in onClick, and the reply comes back to this same callback under the
					// user-info URL.
					String token = ResponseDecoder.decode(response.data);
					AppContext.getInstance().requestUserInfo(mobile, token, loginCallback);
					//上传推送id
					String pushId = AppContext.getInstance().prefs.getValue("jpushregisterid");
					if (CommonUtil.isNotEmpty(pushId)) {
						UserApi.uploadPushId(pushId, loginCallback);
					}
					Logger.e("UserLoginFragment", "pushid============" + pushId);
				}else if (url.equals("http://api.example/user/user-info")) {
					Logger.e("UserLoginFragment", "user_data============" + response.data);
					String data = JsonUtils.getString(response.data, "user_data");
					UserData userData= JsonUtils.fromJson(data, UserData.class); 
					//URLDecode 解码
					String nickName = URLDecoder.decode(userData.nickname);
					userData.nickname=nickName;
					//写入用户基本信息
					AppContext.getInstance().prefs.setUserData(userData);
					AppContext.getInstance().appState.userData = userData;
					AppContext.getInstance().getBroadcastManager().sendAction("USER_LOG_IN", 0, null);
					// A positive card_num routes by loginTarget: "1" opens the member center, "2"
					// and "9" reopen seat selection using SeatActivity's static cinema, schedule
					// and show data, "3" opens member cards, "11" opens coupons, and any other
					// value, including null, just finishes.
					if (CommonUtil.isNotEmpty(userData.card_num) &&  CommonUtil.parseInt(userData.card_num)>0) {
						// 跳转到对应的页面
						if (activity.loginTarget!=null&&activity.loginTarget.equals("1")) {
							Navigator.startMemberCenter(activity);
						} else if (activity.loginTarget!=null&&activity.loginTarget.equals("2")) {
							Navigator.openSeatSelection(activity, SeatActivity.cinemaId, SeatActivity.scheduleId, SeatActivity.showInfo);
						}else if (activity.loginTarget!=null&&activity.loginTarget.equals("3")) {
							Navigator.toMemberCards(activity, false, null);
						}else if (activity.loginTarget!=null&&activity.loginTarget.equals("9")) {
							Navigator.openSeatSelection(activity, SeatActivity.cinemaId, SeatActivity.scheduleId, SeatActivity.showInfo);
						}else if (activity.loginTarget!=null&&activity.loginTarget.equals("11")) {
							Navigator.openCoupons(activity);
						}else {
							activity.finish();
						}
					} else {
						Log.e("LauncherActivity2===", "LauncherActivity===");
						// Without a card, the bind-card screen opens only if cards are supported
						// and bindCardPending is still set; getActivity is preferred and the
						// stored host is used when the fragment is detached.
						if (!ConfigLoader.nonsupportCard&&bindCardPending) {
							Log.e("LauncherActivity3===", "LauncherActivity===");
							bindCardPending = false;
							Logger.e("getActivity", "getActivity" + getActivity()+"  == " + activity);
							if (getActivity() != null) {
								Navigator.openBindCard(getActivity(), true, false);
							}else {
								Navigator.openBindCard(activity, true, false);
							}
						}
					}
					// Runs for every user-info success, so the host closes after any navigation
					// started above.
					activity.finish();
				} else if (url.equals("http://api.example/user/upload-register")) {
					Logger.e("UserLoginFragment", "推送id上传成功============");
					AppContext.getInstance().prefs.saveValue("jpushregisteridsuccess", "1");
				}else if (url.equals("http://api.example/user/send-message")) {
					activity.hideLoading();
					// Starts the resend countdown and disables tvGetCode until countdownRunnable
					// re-enables it.
					countdown = 60;
					tvGetCode.setEnabled(false);
					handler.post(countdownRunnable);
					ToastUtil.show(R.string.code_send);
				}
			} else {
				Logger.e("mCodeLayout", "mCodeLayout");
				activity.hideLoading();
				if (url.equals("http://api.example/user/login")) {
					Logger.e("codeurl", response.codeUrl + " type = " + loginType);
					// In password mode a failed login with a codeUrl shows the captcha row, loads
					// that image and clears the previous entry; without a codeUrl the row is
					// hidden again.
					if(loginType == 1){
						if (!TextUtils.isEmpty(response.codeUrl)) {
							layoutCaptcha.setVisibility(View.VISIBLE);
							ImageLoaderUtil.displayImage(imgCodeLogin, response.codeUrl, ImageLoaderUtil.buildOptions(0));
							etCodeLogin.setText("");
						} else {
							layoutCaptcha.setVisibility(View.GONE);
						}
					}

					if (response!=null&&!TextUtils.isEmpty(response.message)) {
						ToastUtil.show(response.message);
					}
					if(loginType == 1){
						captchaRequired = true;
					}
				}else if (url.equals("http://api.example/user/user-info")) {
					// A failed user-info request still closes the host, even though the login step
					// succeeded.
					activity.finish();
				}else if (url.equals("http://api.example/user/upload-register")) {
					AppContext.getInstance().prefs.saveValue("jpushregisteridsuccess", "0");
					Logger.e("UserLoginFragment", "推送id上失败============"+response.data);
				}else if (url.equals("http://api.example/user/send-message")) {
					if (response!=null&&!TextUtils.isEmpty(response.message)) {
						ToastUtil.show(response.message);
					}
				}
			}
		}
	};
}
