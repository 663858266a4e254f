/*
 * Collects the phone number for the dynamic login, the first step before the image-code and
 * SMS-code pages. The send button stays faded and unclickable until the field holds eleven
 * characters. A tap is also ignored while the host's countdown runs; otherwise the number is
 * checked and stored on the host, which then requests the image code. The host updates the button
 * label through updateCountdown and resetSendText.
 */
package app.login;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.ui.BaseFragment;
import com.jalladex.custom.ui.activity.logon.LoginActivityDynamic;

import app.ui.CommonUtil;
import app.ui.Navigator;
import app.ui.ToastUtil;

public class LoginDynamicPhoneFragment extends BaseFragment implements
		View.OnClickListener {

	
	private LoginActivityDynamic loginActivity;
	
	public LoginDynamicPhoneFragment() {
	}

	public LoginDynamicPhoneFragment(LoginActivityDynamic activity) {
		loginActivity = activity;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		loginActivity = (LoginActivityDynamic) activity;
	}

	private TextView sendCodeView;
	private TextView changeAccountView;
	private LinearLayout bodyLayout;
	private EditText phoneEdit;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login_dynamic_phone;
	}

	@Override
	protected void initViews() {
		sendCodeView = (TextView) rootView.findViewById(R.id.tv_phone_send_code);
		changeAccountView = (TextView) rootView.findViewById(R.id.tv_account_change);
		phoneEdit = (EditText) rootView.findViewById(R.id.et_phone);
		bodyLayout = (LinearLayout) rootView.findViewById(R.id.rl_body);
		changeAccountView.setOnClickListener(this);
		sendCodeView.setOnClickListener(this);
		ColorUtils.setRoundBackground(sendCodeView, 12, false, 6, 1);
		sendCodeView.setAlpha(0.3f);
		ColorUtils.setTextColor(changeAccountView, 12);
	}

	@Override
	protected void initListeners() {

	}
	
	@Override
	protected void initData() {
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Opacity and clickability both follow the length, and eleven characters enable
				// the button.
				if (s.length() == 11) {
					sendCodeView.setAlpha(1f);
					sendCodeView.setClickable(true);
				} else {
					sendCodeView.setAlpha(0.3f);
					sendCodeView.setClickable(false);
				}
			}
		});
		
		// Setting the text fires the watcher, so the button state matches the prefilled number.
		if (CommonUtil.isNotEmpty(loginActivity.phone)) {
			phoneEdit.setText(loginActivity.phone);
		} else {
			phoneEdit.setText("");
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_phone_send_code:
			// Taps do nothing while the host's countdown is above zero.
			if(loginActivity.countDownSeconds == 0) {
				String phone = phoneEdit.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					ToastUtil.show(R.string.mobile_not_empty);
					return;
				}
				// Runs after the empty check, so the first character always exists.
				if (!phone.substring(0, 1).equals("1")) {
					ToastUtil.show(R.string.mobile_error);
					return;
				} else {
					if (CommonUtil.isNotEmpty(phone) && phone.length() == 11) {
						
						if(loginActivity != null){
							log.Logger.d(TAG, " loginActivityDynamic =" + loginActivity + " phone = " + phone);
							loginActivity.phone = phone;
							// The host reads phone when it builds the image-code request, so phone
							// has to be set before this call.
							loginActivity.sendImageCodeRequest();
						}
					} else {
						ToastUtil.show(R.string.mobile_error);
					}

				}
			}
			break;

		case R.id.tv_account_change:
			Navigator.toLogin(loginActivity, false, "0", false);
			// Finishing the host closes this login once the full login page is opened.
			loginActivity.finish();
			break;
		}
	}

	public void updateCountdown() {
		log.Logger.d(TAG, " phone timeReduce=====================");
		sendCodeView.setText(getString(R.string.common_sms_code_count, String.valueOf(loginActivity.countDownSeconds)));
	}

	public void resetSendText() {
		sendCodeView.setText("发送验证码");
	}

}
