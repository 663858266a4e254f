/*
 * Shows an app-update prompt filled from the update details AppContext holds, letting the user
 * postpone or exit, or start the download. onCreate binds the views and fills in version, size and
 * description. onClick dismisses, exits or swaps in the progress panel, and startDownload picks an
 * in-app download or the browser. updateProgress and hideProgress drive the progress panel and
 * need onCreate to have run first.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.ClientUpdateInfo;

import log.MathUtil;

import java.math.BigDecimal;

public class AppUpdateDialog extends Dialog implements View.OnClickListener {

	private Context context;

	/**
	 * Title文字
	 */
	private TextView titleText;
	/**
	 * 版本名称
	 */
	private TextView versionText;

	private TextView sizeText;
	/**
	 * 说明文字详情
	 */
	private TextView contentText;
	/**
	 * 取消按钮
	 */
	private TextView cancelButton;
	/**
	 * 确定按钮
	 */
	private TextView okButton;

	/**
	 * update 信息布局
	 */
	private LinearLayout updateLayout;

	/**
	 * progress 进度条描述
	 */
	private TextView progressTitleText;
	/**
	 * progress 进度条
	 */
	private ProgressBar progressBar;
	/**
	 * progress 进度文字描述
	 *
	 */
	private TextView progressText;

	/**
	 * progress 布局
	 */
	private LinearLayout progressLayout;

	/**
	 * App更新信息
	 */
	private ClientUpdateInfo updateInfo;

	public static AppUpdateDialog create(Context context) {
		return new AppUpdateDialog(context);
	}

	/**
	 * Made non-cancelable, so the back key and outside touches do not close it; only the two
	 * buttons do.
	 */
	private AppUpdateDialog(@NonNull Context context) {
		super(context, R.style.DialogStyle);
		init(context,false);
	}

	private void init(Context context, boolean cancelable) {
		this.context = context;
		setCancelable(cancelable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update_app);

		titleText = (TextView) findViewById(R.id.tv_update_title);
		versionText = (TextView) findViewById(R.id.tv_update_version_name);
		sizeText = (TextView) findViewById(R.id.tv_update_size);
		contentText = (TextView) findViewById(R.id.tv_update_content);
		cancelButton = (TextView) findViewById(R.id.tv_update_cancel);
		okButton = (TextView) findViewById(R.id.tv_update_ok);

		updateLayout = (LinearLayout) findViewById(R.id.ll_update);

		progressTitleText = (TextView) findViewById(R.id.tv_update_progress_title);
		progressBar = (ProgressBar) findViewById(R.id.pb_update_progress);
		progressText = (TextView) findViewById(R.id.tv_update_progress);
		progressLayout = (LinearLayout) findViewById(R.id.ll_update_progress);

		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		// AppContext must hold update info before the dialog is shown; the same object sets the
		// labels here and the button actions in onClick.
		updateInfo = AppContext.getInstance().updateInfo;
		//判断是否为强制升级
		if(updateInfo.isAvailable()){
			// When isAvailable is true, cancel merely postpones; otherwise its label announces an
			// exit, which onClick then performs.
			cancelButton.setText("下次再说");
		}else{
			cancelButton.setText("退出");
		}
		versionText.setText("升级版本：V" + updateInfo.version);
		// Trailing zeros are dropped, e.g. "12.50" shows as "12.5M".
		sizeText.setText("更新大小：" + CommonUtil.trimTrailingZeros(updateInfo.size) + "M");
		contentText.setText(updateInfo.desc);
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * Returns this so create(context).display() keeps a reference for updateProgress and
	 * hideProgress.
	 */
	public AppUpdateDialog display() {
		show();
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_update_cancel:

				if (updateInfo.isAvailable()) {
					dismiss();
				} else {
					dismiss();
					ActivityStack.exitApp();
				}

				break;

			case R.id.tv_update_ok:
				// Both branches start the download: with isAvailable true the dialog closes,
				// otherwise it stays open and shows the progress panel.
				if (updateInfo.isAvailable()) {
					dismiss();
				} else {
					progressLayout.setVisibility(View.VISIBLE);
					updateLayout.setVisibility(View.GONE);
				}
				startDownload();
				break;
		}
	}

	/**
	 * 开始下载
	 */
	private void startDownload() {
		// 外部存储可用时在应用内下载
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Mounted external storage selects the in-app download; otherwise the update URL goes
			// to ACTION_VIEW so another app fetches it.
			Navigator.startUpdateDownload(context);

			ToastUtil.show("已开始下载");

		} else {
			// 否则用浏览器打开下载地址
			Uri uri = Uri.parse(updateInfo.url);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(browserIntent);
		}
	}

	/**
	 * Expects 0 to 100. The text shows MathUtil's product of percentage and total size over 100,
	 * with the scale of 2 and ceiling rounding passed in, next to the total.
	 */
	public void updateProgress(int percentage) {
		progressBar.setProgress(percentage);
		String per = "" + MathUtil.divide(MathUtil.multiply("" + percentage, updateInfo.size), "100", 2, BigDecimal.ROUND_CEILING);
		progressText.setText(CommonUtil.trimTrailingZeros(per) + "M/" + CommonUtil.trimTrailingZeros(updateInfo.size) + "M");
	}
	
	/**
	 * Reverses the panel swap from onClick, showing the update details and buttons again.
	 */
	public void hideProgress() {
		progressLayout.setVisibility(View.GONE);
		updateLayout.setVisibility(View.VISIBLE);
	}

}
