/*
 * Runs the SMS-code step of the dynamic login. It shows the masked number the code went to,
 * mirrors a four-digit entry into one box per digit, and hands the code to the host activity once
 * the fourth digit arrives. The host LoginActivityDynamic owns the phone number and the resend
 * countdown: it calls refreshCountdown on each tick and onCountdownEnd when the countdown stops,
 * while this fragment only starts it through startCountdown. Tapping the time view resends the
 * code, and requestCallback routes the result to the masked-number display, the host's error
 * handling, or the image-code page.
 */
package app.login;

import android.app.Activity;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.ui.BaseFragment;
import com.jalladex.custom.ui.DialogUtil;
import com.jalladex.custom.ui.activity.logon.LoginActivityDynamic;

import app.ui.CommonUtil;
import net.ApiCallbacks;
import net.ApiResponse;
import net.UserApi;

public class LoginDialogCodeFragment extends BaseFragment {

	private LoginActivityDynamic loginActivity;

	public LoginDialogCodeFragment() {
	}

	/**
	 * This reference is only kept until onAttach, which replaces it with the attached activity.
	 */
	public LoginDialogCodeFragment(LoginActivityDynamic activity) {
		loginActivity = activity;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		loginActivity = (LoginActivityDynamic) activity;
	}

	private TextView errorView;
	private TextView infoView;
	private TextView timeView;
	private EditText codeEdit;
	private LinearLayout codeLayout;

	/**
	 * Holds the last complete four-digit entry, which submitCode hands to the host.
	 */
	private String inputCode = "";

	private ApiCallbacks.ApiCallback requestCallback = new ApiCallbacks.ApiCallback() {

		@Override
		public void onResponse(String url, ApiResponse response) {

			hideLoading();

			// A successful resend shows the number again, which also starts the countdown if none
			// is running.
			if (response.isSuccess()) {
				showMaskedPhone();
			} else {
				// For code 828 the host shows its error dialog, and the dialog's positive button
				// calls backToLogin(0).
				if (response.code == 828) {
					loginActivity.handleRequestError(3, url, response, new DialogUtil.DialogListener() {

						@Override
						public void onNeutral(int which) {

						}

						@Override
						public void onPositive(int which) {
							loginActivity.backToLogin(0);

						}

						@Override
						public void onNegative(int which) {
						}
					});
				} else if (response.code == 868) {
					// Code 868 carries a codeUrl, which is stored on the host before the
					// image-code page opens because that page builds its image address from it.
					loginActivity.codeUrl = response.codeUrl;
					loginActivity.showImageCodePage();
				} else {
					showError(response.message);
					loginActivity.handleRequestError(3, url, response);
				}
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login_dynamic_code;
	}

	@Override
	protected void initViews() {
		errorView = (TextView) findView(R.id.tv_code_error);
		infoView = (TextView) findView(R.id.tv_code_info);
		timeView = (TextView) findView(R.id.tv_code_time);
		codeEdit = (EditText) findView(R.id.et_code);
		codeLayout = (LinearLayout) findView(R.id.ll_code);

		// INVISIBLE rather than GONE keeps the error line's space, so the layout does not shift
		// when showError reveals it.
		errorView.setVisibility(View.INVISIBLE);
		codeEdit.setFocusable(true);
		codeEdit.requestFocus();

		timeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Clearing the entry also empties the digit boxes through the text watcher.
				codeEdit.setText("");
				showLoading();
				UserApi.sendValidateCode("", loginActivity.phone, requestCallback);
			}
		});
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void onLazyLoad() {
		showSentInfo();
	}

	@Override
	protected void initData() {
		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Entries longer than four characters are ignored and leave the boxes unchanged.
				// For example, "12" fills the first two boxes and blanks the other two, and the
				// fourth digit triggers submitCode.
				if (s != null && s.length() <= 4) {
					// one digit per child view of the code layout
					for (int i = 0; i < 4; i++) {
						// Requires the code layout's first four children to be TextViews.
						TextView tv = (TextView) codeLayout.getChildAt(i);
						if (s.length() > i) {
							log.Logger.d("dialog code", " i = " + i + " value = " + s.charAt(i) + "  " + s.toString().charAt(i));
							tv.setText("" + s.charAt(i));
						} else {
							tv.setText("");
						}
					}
					if (s.length() == 4) {
						inputCode = s.toString();
						submitCode();
					}
				}
			}
		});
	}

	// 错误
	public void showError(String text) {
		// Emptying the entry lets the user retype, and the watcher then clears the boxes too.
		codeEdit.setText("");
		errorView.setVisibility(View.VISIBLE);
		if (CommonUtil.isNotEmpty(text)) {
			errorView.setText(text);
		} else {
			errorView.setText("");
		}
	}

	
	public void showSentInfo() {
		showMaskedPhone();
	}

	// 开始倒数
	private void startCountdown() {
		// Only starts when the host's countdown is idle, so repeated calls, such as after each
		// successful resend, do not restart a countdown that is already running.
		if (loginActivity.countDownSeconds == 0) {
			loginActivity.startCountDown();
			// Seeds the local counter that countDownRunnable counts down.
			countDown = 60;
			timeView.setEnabled(false);
			timeView.setBackgroundResource(0);
			timeView.setTextColor(getResources().getColor(R.color.gray_c5));
		}

	}

	// 提交验证码
	private void submitCode() {
		loginActivity.loginWithCode(inputCode);
	}

	private void showMaskedPhone() {
		String phone = loginActivity.phone;
		if (CommonUtil.isNotEmpty(phone)) {
			// Keeps the first three and last three characters, so "13812345678" becomes
			// "138****678". The number needs at least three characters, or substring throws.
			phone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 3);
		}
		infoView.setText("短信验证码已发送至：" + phone);
		startCountdown();
	}

	private final Handler handler = new Handler();

	/**
	 * Puts the time view back in its resend state: the count is zeroed, the label changes, and the
	 * view is enabled and recoloured.
	 */
	private void resetSendButton() {
		countDown = 0;
		timeView.setText(R.string.common_get_sms_code_again);
		timeView.setEnabled(true);
		ColorUtils.setTextColor(timeView, 12);
		ColorUtils.setRoundBackground(timeView, 12, true, 60, 2);
	}

	/**
	 * Ticks once a second: it shows countDown, schedules itself again, then decrements, and at
	 * zero it resets the button. Starting from 3, it shows 3, 2, 1 and resets on the fourth run.
	 * Once the fragment is detached, it stops rescheduling.
	 */
	private Runnable countDownRunnable = new Runnable() {

		@Override
		public void run() {

			if (countDown == 0) {
				resetSendButton();
			} else {
				log.Logger.d(TAG, " mCountDownTime ========" + countDown);
				if (isAdded()) {
					timeView.setText(getString(R.string.common_sms_code_count, String.valueOf(countDown)));
					handler.postDelayed(countDownRunnable, 1000l);

					countDown--;
				}
			}
		}
	};

	private int countDown = 0;
	

	public void refreshCountdown() {
		log.Logger.d(TAG, " code timeReduce=====================");
		// Reads the host's countDownSeconds, not the local countDown field.
		timeView.setText(getString(R.string.common_sms_code_count, String.valueOf(loginActivity.countDownSeconds)));
	}

	public void onCountdownEnd() {
		resetSendButton();
	}
}
