package com.jalladex.custom.ui.activity.movies;

import com.jalladex.custom.entity.MyActivityCoupon;

import java.util.ArrayList;
import java.util.List;

public class MovieActivityUtil {

    /**
     * A list of count blank coupons (the coupon list's starting data).
     */
    public static List<MyActivityCoupon> createCoupons(int count) {
        List<MyActivityCoupon> coupons = new ArrayList<MyActivityCoupon>();
        // A count of zero or less gives an empty list. Each entry is its own new object.
        for (int i = 0; i < count; i++) {
            coupons.add(new MyActivityCoupon());
        }
        return coupons;
    }
}
