/*
 * Shows an image code for the dynamic login and submits what the user types to the host
 * LoginActivityDynamic. The image address is built from the host's codeUrl and phone, so both must
 * be set before the page loads. onLazyLoad, a tap on the image, and a tap on the change link all
 * reload the image and clear the entry. Confirming is ignored while the host's countdown runs, and
 * the host updates or resets the confirm label through updateCountdownText and resetConfirmText.
 */
package app.login;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.ui.BaseFragment;
import com.jalladex.custom.ui.activity.logon.LoginActivityDynamic;

import app.ui.CommonUtil;
import app.ui.ImageLoader2;
import app.ui.ToastUtil;

public class LoginImageCodeFragment extends BaseFragment implements View.OnClickListener {

	private LoginActivityDynamic loginActivity;

	public LoginImageCodeFragment() {
	}

	public LoginImageCodeFragment(LoginActivityDynamic activity) {
		loginActivity = activity;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		loginActivity = (LoginActivityDynamic) activity;
	}

	private TextView errorView;
	private TextView changeView;
	private ImageView imageView;
	private EditText imageCodeEdit;
	private TextView confirmView;
	private LinearLayout imageLayout;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login_dynamic_image_code;
	}

	@Override
	protected void initViews() {
		errorView = (TextView) rootView.findViewById(R.id.tv_code_error);
		imageView = (ImageView) rootView.findViewById(R.id.iv_image_code);
		imageView.setOnClickListener(this);
		changeView = (TextView) rootView.findViewById(R.id.tv_image_code_change);
		changeView.setOnClickListener(this);
		imageCodeEdit = (EditText) rootView.findViewById(R.id.et_phone);
		imageCodeEdit.setOnClickListener(this);
		confirmView = (TextView) rootView.findViewById(R.id.tv_ok);
		imageLayout = (LinearLayout) rootView.findViewById(R.id.ll_image_code);

		confirmView.setOnClickListener(this);
		ColorUtils.setRoundBackground(confirmView, 12, false, 6, 1);
		ColorUtils.setRoundBackground(imageLayout, 4, true, 6, 2);
		ColorUtils.setTextColor(changeView, 12);
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onLazyLoad() {
		refreshImageCode();
	}

	public void refreshImageCode() {
		// The host may call this at any time; the isAdded check skips the load when the fragment
		// is not attached.
		if (isAdded()) {
			loadImage();
		}
	}

	public void showImageError() {
		if (isAdded()) {
			errorView.setVisibility(View.VISIBLE);
		}
	}

	private void loadImage() {

		if (isAdded()) {
			imageCodeEdit.setText("");

			// The current time in the query makes each address different, so every reload requests
			// a new address. The group value comes from the app config.
			String codeUrl = loginActivity.codeUrl + "?mobile=" + loginActivity.phone + "&" + System.currentTimeMillis() + "&group="
					+ AppContext.getInstance().config.group;
			log.Logger.d(TAG, "----------loadImage----------- codeUrl =" + codeUrl);
			ImageLoader2.load(codeUrl, imageView, 0);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_image_code:
			case R.id.tv_image_code_change:
				loadImage();
				// loadImage clears the entry only while the fragment is added; this line clears it
				// in every case.
				imageCodeEdit.setText("");
				break;
			case R.id.tv_ok:
				// Confirm is ignored while the host's countdown is above zero, and an empty entry
				// gets a toast instead of a submit.
				if (loginActivity.countDownSeconds == 0) {
					String content = imageCodeEdit.getText().toString();
					if (CommonUtil.isEmpty(content)) {
						ToastUtil.show(R.string.code_not_empty);
					} else {
						loginActivity.submitImageCode(content);
					}
				}

		}

	}

	public void updateCountdownText() {
		log.Logger.d(TAG, " imagecode timeReduce=====================");
		confirmView.setText(getString(R.string.common_sms_code_count, String.valueOf(loginActivity.countDownSeconds)));
	}

	public void resetConfirmText() {
		confirmView.setText("确定");
	}

}
