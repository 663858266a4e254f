/*
 * Collects the phone number for the dialog-style login and asks the host LoginActivityDialog to
 * send an SMS code without an image check. The send button only changes opacity with the input
 * length, so every tap still reaches onClick. There the number is checked for being non-empty,
 * starting with 1, and having eleven characters. The field is prefilled from saved preferences,
 * and the host refreshes the button label through resetSendCodeButton and updateSendCodeCount.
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
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.ui.BaseFragment;
import com.jalladex.custom.ui.activity.logon.LoginActivityDialog;

import app.ui.CommonUtil;
import app.ui.Navigator;
import app.ui.ToastUtil;

public class LoginDialogPhoneFragment extends BaseFragment implements
		View.OnClickListener {

	private TextView sendCodeView;
	private TextView changeAccountView;
	private LinearLayout bodyLayout;
	private EditText phoneEdit;
	private TextView remindView;
	private LoginActivityDialog loginDialog;

	public LoginDialogPhoneFragment() {
	}

	/**
	 * This reference is replaced in onAttach by the attached activity.
	 */
	public LoginDialogPhoneFragment(LoginActivityDialog loginActivityDialog) {
		super();
		loginDialog = loginActivityDialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		loginDialog = (LoginActivityDialog) activity;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login_dialog_phone;
	}

	@Override
	protected void initViews() {
		sendCodeView = (TextView) rootView.findViewById(R.id.tv_phone_send_code);
		changeAccountView = (TextView) rootView.findViewById(R.id.tv_account_change);
		remindView = (TextView) rootView.findViewById(R.id.tv_remind);
		phoneEdit = (EditText) rootView.findViewById(R.id.et_phone);
		bodyLayout = (LinearLayout) rootView.findViewById(R.id.rl_body);
		changeAccountView.setOnClickListener(this);
		sendCodeView.setOnClickListener(this);
		ColorUtils.setRoundBackground(sendCodeView, 12, false, 6, 1);
		// Starts faded because the field is empty; the watcher restores full opacity at eleven
		// characters.
		sendCodeView.setAlpha(0.3f);
		ColorUtils.setTextColor(changeAccountView, 12);
		// isFood only selects which reminder text is shown.
		if(loginDialog.isFood){
			remindView.setText("为保障您的取餐权益，请验证手机号");
		}else{
			remindView.setText("为保留您的座位信息，请验证手机号");
		}
	}

	@Override
	protected void initListeners() {

	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// isViewPrepared comes from the base fragment; here the check only leads to a log line.
		if (this.getUserVisibleHint() && isViewPrepared) {
			log.Logger.d(TAG, " ======================");
		}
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
				// Only the look changes here; clickability is left as it is, so short entries
				// still reach onClick.
				if (s.length() == 11) {
					sendCodeView.setAlpha(1f);
				} else {
					sendCodeView.setAlpha(0.3f);
				}
			}
		});

		// The saved number is read only when the app state exists; otherwise the field keeps its
		// layout default.
		if (AppContext.getInstance().appState != null) {
			String phone = AppContext.getInstance().prefs.getMobile();
			if (CommonUtil.isNotEmpty(phone)) {
				phoneEdit.setText(phone);
			} else {
				phoneEdit.setText("");
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.tv_phone_send_code:
				// Sending only happens while the host's mode is 0; any other value ignores the
				// tap.
				if (loginDialog.mode == 0) {
					String phone = phoneEdit.getText().toString();
					if (TextUtils.isEmpty(phone)) {
						ToastUtil.show(R.string.mobile_not_empty);
						return;
					}
					// Runs after the empty check, so substring(0, 1) always has a character to
					// take.
					if (!phone.substring(0, 1).equals("1")) {
						ToastUtil.show(R.string.mobile_error);
						return;
					} else {
						// For example, "1381234567" passes the prefix check but has ten
						// characters, so it gets the error toast.
						if (CommonUtil.isNotEmpty(phone) && phone.length() == 11) {
							loginDialog.phone = phone;
							loginDialog.sendCodeWithoutImage();
						} else {
							ToastUtil.show(R.string.mobile_error);
						}

					}
				}
				break;

			case R.id.tv_account_change:
				// Opens the full login page; the dialog host is not finished here.
				Navigator.toLogin(loginDialog, false, "0", true);
				break;
		}
	}


	
	public void resetSendCodeButton() {
		sendCodeView.setText(getString(R.string.login_send_code));
	}
	
	public void updateSendCodeCount() {
		// The count shown is the host's mode value.
		sendCodeView.setText(getString(R.string.common_sms_code_count, String.valueOf(loginDialog.mode)));
	}

}
