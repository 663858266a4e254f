/*
 * Builds a plain-text ACTION_SEND intent whose text is the share_text string formatted with the
 * app name, adds the caller's type as the "share_type" extra, and starts it through a chooser
 * titled by share_chooser_title.
 */
package com.jalladex.custom.ui.widget;

import android.app.Activity;
import android.content.Intent;

import com.jalladex.custom.R;

/** Shares a line about the app through the platform's ACTION_SEND chooser. */
public class ShareDialog {

    private final Activity activity;
    private final int type;

    public ShareDialog(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void show() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text, activity.getString(R.string.app_name)));
        send.putExtra("share_type", type);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_chooser_title)));
    }
}
