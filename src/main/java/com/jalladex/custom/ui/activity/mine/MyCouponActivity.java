/*
 * Screen with a back-enabled title that places one CouponListFragment in fl_coupon_container.
 */
package com.jalladex.custom.ui.activity.mine;

import com.jalladex.custom.R;
import com.jalladex.custom.ui.BaseActivity;

import app.login.CouponListFragment;

/**
 * My coupons: hosts one CouponListFragment (status "1").
 */
public class MyCouponActivity extends BaseActivity {
    private CouponListFragment couponFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_coupon;
    }

    @Override
    protected void initView() {
        // Added during initView, so the fragment is in place before initTitle sets the title.
        couponFragment = new CouponListFragment("1");
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_coupon_container, couponFragment).commit();
    }

    @Override
    protected void initTitle() {
        titleBar.setTitle(R.string.my_coupon_title);
        titleBar.setHomeReturn(this);
    }
}
