/*
 * Shows a captcha image for the phone held by the login dialog, lets the user reload it, and hands
 * the typed code to the dialog. The dialog also drives the confirm button's countdown label
 * through updateCountDown and resetCountDown.
 */
package app.login;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.ui.BaseFragment;
import com.jalladex.custom.ui.activity.logon.LoginActivityDialog;

import app.ui.CommonUtil;
import app.ui.ImageLoader2;
import app.ui.ToastUtil;

/**
 * Image-captcha step of the login dialog.
 */
public class ImageCodeFragment extends BaseFragment implements View.OnClickListener {

	private LoginActivityDialog loginDialog;

	public ImageCodeFragment() {
	}

	public ImageCodeFragment(LoginActivityDialog dialog) {
		loginDialog = dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be the login dialog; it replaces any dialog given to the
		// constructor.
		loginDialog = (LoginActivityDialog) activity;
	}

	private ImageView imageView;
	private EditText imageCodeEdit;
	private TextView confirmView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login_dynamic_image_code;
	}

	@Override
	protected void initViews() {
		imageView = (ImageView) findView(R.id.iv_image_code);
		imageCodeEdit = (EditText) findView(R.id.et_phone);
		confirmView = (TextView) findView(R.id.tv_ok);
		TextView changeView = (TextView) findView(R.id.tv_image_code_change);
		imageView.setOnClickListener(this);
		changeView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
		ColorUtils.setRoundBackground(confirmView, 12, false, 6, 1);
		ColorUtils.setRoundBackground(findView(R.id.ll_image_code), 4, true, 6, 2);
		ColorUtils.setTextColor(changeView, 12);
	}

	// Loads a new image and clears the typed code.
	public void refreshImageCode() {
		// Guarded because the views exist only once the fragment's views are set up.
		if (isAdded()) {
			imageCodeEdit.setText("");
			// The current time makes every URL distinct, so the url-keyed memory cache in
			// ImageLoader2 never hands back the previous image.
			String codeUrl = loginDialog.codeUrl + "?mobile=" + loginDialog.phone + "&" + System.currentTimeMillis() + "&group="
					+ AppContext.getInstance().config.group;
			ImageLoader2.load(codeUrl, imageView, 0);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.tv_ok) {
			String content = imageCodeEdit.getText().toString();
			if (CommonUtil.isEmpty(content)) {
				ToastUtil.show(R.string.code_not_empty);
			} else {
				loginDialog.sendImageCode(content);
			}
		} else {
			// Every other clicked view, the image and the change link, loads a new image.
			refreshImageCode();
		}
	}

	// The dialog keeps its count in mode, as LoginDialogPhoneFragment reads it.
	public void updateCountDown() {
		// Needs initViews to have run, since confirmView is set there.
		confirmView.setText(getString(R.string.common_sms_code_count, String.valueOf(loginDialog.mode)));
	}

	public void resetCountDown() {
		confirmView.setText(R.string.common_ok);
	}
}
