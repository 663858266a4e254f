package com.jalladex.custom.application;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * Binds the logged-in user to the push service.
 */
public class PushHelper {
    private Context context;

    public PushHelper(Context context) {
        this.context = context;
    }

    /**
     * The user id becomes the device's push alias.
     */
    public void bindUser(String userId) {
        // The alias is set for this device. A later call with another user id replaces it.
        JPushInterface.setAlias(context, userId);
    }
}
