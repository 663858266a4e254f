/*
 * Shows a service-maintenance screen with the expected finish time and a message taken from the
 * intent, and lets the user pull to refresh to poll the server's update status. When the server
 * reports status "1", it sets the app's return-to-main flag, broadcasts RETURN_MAIN_ACTIVITY and
 * opens the main screen. Any other status replaces the shown time with the server's. Back presses
 * are ignored, so the back key cannot leave this screen.
 */
package com.jalladex.custom.ui.activity;

import android.widget.ScrollView;
import android.widget.TextView;

import action.ActionConstants;

import net.UserApi;
import net.ApiResponse;
import net.ApiCallbacks;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.widget.pulltorefresh.PullToRefreshBase;
import com.jalladex.custom.ui.widget.pulltorefresh.PullToRefreshScorllView;

import app.ui.CommonUtil;
import app.ui.JsonUtils;
import app.ui.Navigator;

public class ServiceUpdateActivity extends BaseActivity {
    private TextView updateTimeView;
    private TextView messageView;
    private PullToRefreshScorllView refreshLayout;
    private ScrollView refreshChild;

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected boolean isTransparentStatus() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.service_update_activity;
    }

    @Override
    protected void initView() {
        updateTimeView = (TextView) findViewById(R.id.tv_update_time);
        messageView = (TextView) findViewById(R.id.tv_msg);
        refreshLayout = (PullToRefreshScorllView) findViewById(R.id.sv_update);
        refreshChild = (ScrollView) findViewById(R.id.sv_update_child);
        // Registers the inner scroll view as the part the pull-to-refresh layout drags.
        refreshLayout.setRefreshableView(refreshChild);

        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                UserApi.getUpdateStatus(new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onResponse(String tag, ApiResponse result) {
                        // The refresh spinner ends before the result is checked, so it stops on
                        // failures too.
                        refreshLayout.onRefreshComplete();
                        String status = JsonUtils.getString(result.data, "status");
                        if (result.isSuccess()) {
                            // Status "1" sets the flag and sends the broadcast before navigating
                            // to the main screen.
                            if (status.equals("1")) {
                                AppContext.getInstance().returnToMain = true;
                                sendAction("RETURN_MAIN_ACTIVITY", 0, null);

                                Navigator.toMain(ServiceUpdateActivity.this, 0);
                            } else {
                                // Any other status shows the server's date_time as the new
                                // expected time.
                                String dateTime = JsonUtils.getString(result.data, "date_time");
                                updateTimeView.setText(dateTime);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        titleBar.hideMenu();
        String updateTime = getIntent().getStringExtra(ActionConstants.Extras.UPDATE_TIME);
        String message = getIntent().getStringExtra("msg");
        // Without an UPDATE_TIME extra, the view shows a fixed upgrading text.
        if (CommonUtil.isNotEmpty(updateTime)) {
            updateTimeView.setText(updateTime);
        } else {
            updateTimeView.setText("正在升级中");
        }
        if (CommonUtil.isNotEmpty(message)) {
            messageView.setText(message);
        }
    }

    @Override
    protected void initTitle() {
    }

    /**
     * Empty, so the back key does nothing here.
     */
    @Override
    public void onBackPressed() {

    }

}
