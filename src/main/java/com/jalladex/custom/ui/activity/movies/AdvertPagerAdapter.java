/*
 * ViewPager adapter with one cropped ImageView per advert, created when the pager asks for a page
 * and removed when it discards it. A tap either opens the card centre, sending logged-out users to
 * login first, or opens the advert's URL as a type 4 promotion carrying its share text.
 */
package com.jalladex.custom.ui.activity.movies;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.Advert;
import com.jalladex.custom.net.entity.PromotionData;

import java.util.List;

import app.ui.CommonUtil;
import app.ui.ImageLoaderUtil;
import app.ui.Navigator;

/**
 * The advert pages of the home screen. A tap does what MainActivity's single advert does.
 */
public class AdvertPagerAdapter extends PagerAdapter {

    private List<Advert> adverts;
    private Activity activity;

    // pageType: the caller's page code (8 for home); the pages look the same for every caller
    public AdvertPagerAdapter(List<Advert> adverts, Activity activity, int pageType) {
        this.adverts = adverts;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list yields an empty pager rather than an error.
        return adverts == null ? 0 : adverts.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Advert advert = adverts.get(position);
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoaderUtil.displayImage(imageView, advert.advert_img_url, ImageLoaderUtil.adOptions);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only jump_type "1" leads to the card centre; any other value, null included,
                // falls to the URL branch.
                if(CommonUtil.isNotEmpty(advert.jump_type) && advert.jump_type.equals("1")) {
                    if(AppContext.getInstance().needsLogin()) {
                        Navigator.toLogin(activity, false, "15");
                    } else {
                        Navigator.openCardCenter(activity, "1");
                    }
                } else if(!TextUtils.isEmpty(advert.advert_url)) {
                    // With no URL the tap does nothing; type 4 marks the promotion as coming from
                    // a home advert.
                    PromotionData promotion = new PromotionData();
                    promotion.promotion_url = advert.advert_url;
                    promotion.share = advert.share;
                    promotion.type = 4;
                    Navigator.openPromotion(activity, promotion);
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the ImageView itself, so it can be removed directly.
        container.removeView((View) object);
    }
}
