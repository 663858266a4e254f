/*
 * Shows where the SMS code went, mirrors the typed code into four boxes and submits it to the
 * login dialog once four characters are in. A 60-second countdown started by onShow keeps the
 * resend link disabled; when it ends the link turns active and a click asks the dialog to resend.
 * The dialog calls showError on a rejected code and onLoginSuccess to stop the countdown.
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
import com.jalladex.custom.ui.activity.logon.LoginActivityDialog;

import app.ui.CommonUtil;

/**
 * SMS code step of the login dialog. Four typed characters submit through the dialog; the
 * fragment runs its own resend countdown.
 */
public class LoginCodeFragment extends BaseFragment {

	private LoginActivityDialog loginDialog;

	public LoginCodeFragment() {
	}

	public LoginCodeFragment(LoginActivityDialog dialog) {
		loginDialog = dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		loginDialog = (LoginActivityDialog) activity;
	}

	private TextView errorView;
	private TextView infoView;
	private TextView timeView;
	private EditText codeEdit;
	private LinearLayout codeLayout;

	/**
	 * Seconds left; 0 means no countdown runs, which lets onShow start one.
	 */
	private int countDown = 0;
	private final Handler handler = new Handler();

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
		errorView.setVisibility(View.INVISIBLE);

		timeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				codeEdit.setText("");
				// Resend; on success the dialog shows this step again, which restarts the countdown.
				loginDialog.sendCodeWithoutImage();
			}
		});
		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text longer than four characters leaves the boxes unchanged. Clearing the edit,
				// as showError and the resend click do, comes here with length 0 and empties every
				// box.
				if (s != null && s.length() <= 4) {
					// one digit per child view of the code layout
					for (int i = 0; i < 4; i++) {
						((TextView) codeLayout.getChildAt(i)).setText(s.length() > i ? "" + s.charAt(i) : "");
					}
					if (s.length() == 4) {
						// The code is sent each time the text reaches four characters, e.g. again
						// after deleting and retyping the last digit.
						loginDialog.sendValidateCode(s.toString());
					}
				}
			}
		});
	}

	// Called when the dialog turns to this step after the SMS was sent.
	public void onShow() {
		errorView.setVisibility(View.INVISIBLE);
		codeEdit.requestFocus();
		String phone = loginDialog.phone;
		if (CommonUtil.isNotEmpty(phone)) {
			// Keeps the first and last three characters: an 11-digit number shows as 3 digits,
			// ****, then 3. A phone shorter than three characters makes substring throw.
			phone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 3);
		}
		infoView.setText(getString(R.string.login_code_sent_to, phone));
		// Not restarted while a countdown runs, so repeated onShow calls post no second runnable.
		if (countDown == 0) {
			countDown = 60;
			timeView.setEnabled(false);
			timeView.setBackgroundResource(0);
			timeView.setTextColor(getResources().getColor(R.color.gray_c5));
			handler.post(countDownRunnable);
		}
	}

	public void onLoginSuccess() {
		handler.removeCallbacks(countDownRunnable);
	}

	public void showError(String text) {
		codeEdit.setText("");
		errorView.setVisibility(View.VISIBLE);
		errorView.setText(CommonUtil.isNotEmpty(text) ? text : "");
	}

	private Runnable countDownRunnable = new Runnable() {
		@Override
		public void run() {
			if (countDown == 0) {
				timeView.setText(R.string.common_get_sms_code_again);
				timeView.setEnabled(true);
				ColorUtils.setTextColor(timeView, 12);
				ColorUtils.setRoundBackground(timeView, 12, true, 60, 2);
			} else if (isAdded()) {
				// Shows the value before decrementing: from 60 the link reads 60 down to 1, and
				// the run one second after 1 re-enables the link.
				timeView.setText(getString(R.string.common_sms_code_count, String.valueOf(countDown)));
				countDown--;
				handler.postDelayed(countDownRunnable, 1000);
			}
		}
	};
}
