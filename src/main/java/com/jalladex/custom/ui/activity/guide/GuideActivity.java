/*
 * Launch screen: when the saved guide preference is non-empty it forwards to the home screen at
 * once, otherwise it pages through the guide images in a ViewPager.
 */
package com.jalladex.custom.ui.activity.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;

import app.ui.Navigator;

/**
 * 描述：启动页。首次启动时分页显示引导图，之后直接进入首页
 */
public class GuideActivity extends FragmentActivity {

    private static final int[] GUIDE_IMAGES = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing and returning before setContentView means a returning user never sees the
        // guide layout.
        if (!TextUtils.isEmpty(AppContext.getInstance().prefs.getGuide())) {
            Navigator.toMain(this, 0);
            finish();
            return;
        }
        setContentView(R.layout.activity_guide);
        ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The second argument is true only for the final image, position 2 of the three.
                return GuideImageFragment.newInstance(GUIDE_IMAGES[position], position == GUIDE_IMAGES.length - 1);
            }

            @Override
            public int getCount() {
                return GUIDE_IMAGES.length;
            }
        });
    }
}
