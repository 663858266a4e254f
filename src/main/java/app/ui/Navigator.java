/*
 * Starts the screens the app navigates to, in three ways: explicit intents for screens whose
 * classes are compiled in, implicit intents built by handOff from the app's action prefix plus a
 * screen name, and ACTION_VIEW or ACTION_DIAL intents for web pages, promotions and phone numbers.
 * Implicit and outside-app launches go through start, which logs instead of crashing when nothing
 * answers; explicit launches call startActivity directly. startUpdateDownload is the one
 * long-running path: it streams the update apk on a worker thread, reports progress as
 * UPDATE_PROGRESS events through the shared BroadcastManager, and then hands the file to the
 * package installer.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import action.ActionConstants;

import broadcast.BroadcastManager;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.net.entity.PlayInfo;
import com.jalladex.custom.net.entity.PromotionData;
import com.jalladex.custom.net.entity.ShowInfo;
import com.jalladex.custom.ui.DialogUtil;
import com.jalladex.custom.ui.activity.CinemaListActivity;
import com.jalladex.custom.ui.activity.MainActivity;
import com.jalladex.custom.ui.activity.PersonalCenterActivity;
import com.jalladex.custom.ui.activity.SelectCityActivity;
import com.jalladex.custom.ui.activity.logon.LoginActivityDynamic;
import com.jalladex.custom.ui.activity.logon.LoginActivityNew;
import com.jalladex.custom.ui.activity.mine.MyCouponActivity;

import log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One method per screen. Screens of this app are opened by class; screens outside it by the
 * action "com.jalladex.custom.<NAME>" with the caller's arguments as extras.
 */
public class Navigator {

    /** Main screen, brought to the front; status goes to its "STATUS" extra (8 = one movie, -1 = normal). */
    public static void toMain(Context context, int status) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing main screen and closes the screens above
        // it, so the new STATUS arrives through onNewIntent rather than in a second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A non-Activity context, such as the application context, has no task to start into, so
        // NEW_TASK is needed there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("STATUS", status);
        context.startActivity(intent);
    }

    public static void toLogin(Activity activity, boolean b, String type) {
        toLogin(activity, b, type, false);
    }

    public static void toLogin(Activity activity, boolean b, String type, boolean hideLoginType) {
        Intent intent = new Intent(activity, LoginActivityNew.class);
        intent.putExtra("TYPE", type);
        intent.putExtra("hideLoginType", hideLoginType);
        activity.startActivity(intent);
    }

    public static void openCodeLogin(Activity activity, boolean b, String type) {
        Intent intent = new Intent(activity, LoginActivityDynamic.class);
        intent.putExtra("TYPE", type);
        activity.startActivity(intent);
    }

    public static void openCoupons(Activity activity) {
        activity.startActivity(new Intent(activity, MyCouponActivity.class));
    }

    public static void startMemberCenter(Activity activity) {
        activity.startActivity(new Intent(activity, PersonalCenterActivity.class));
    }

    /** Without a city the city list opens first; with one, the city's cinema list. Request code 1. */
    public static void openCinemaList(Activity activity, City city, int status, String movieId) {
        // Both targets get the same three extras, so with a null city the city list receives a
        // null CITY along with STATUS and MOVIE_ID.
        Intent intent = new Intent(activity, city == null ? SelectCityActivity.class : CinemaListActivity.class);
        intent.putExtra("CITY", city);
        intent.putExtra("STATUS", status);
        intent.putExtra("MOVIE_ID", movieId);
        // The caller's onActivityResult has to match request code 1 to pick up the result.
        activity.startActivityForResult(intent, 1);
    }

    public static void showNotice(Activity activity, String title, String msg) {
        DialogUtil.showAlertDialog(activity, 0, title, msg, activity.getString(R.string.common_ok), 0, null);
    }

    public static void openWeb(Activity activity, String url, String title) {
        // Opens the URL in whatever activity handles ACTION_VIEW for it; with none, start only
        // logs.
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openPromotion(Activity activity, PromotionData promotion) {
        // Same path as openWeb, using the promotion's own URL.
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(promotion.promotion_url)));
    }

    public static void call(Activity activity, String phone) {
        // ACTION_DIAL fills in the dialer without placing the call, so no call permission is
        // needed.
        start(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void toContact(Activity activity, String phone) {
        call(activity, phone);
    }

    public static void toMemberCards(Activity activity, boolean select, String cardNum) {
        // An implicit intent, so the screen is resolved at run time by its action; a missing one
        // is only logged by start.
        Intent intent = handOff("MEMBER_CARDS");
        intent.putExtra("SELECT", select);
        intent.putExtra("CARD_NUM", cardNum);
        start(activity, intent);
    }

    public static void openBindCard(Activity activity, boolean fromLogin, boolean flag) {
        Intent intent = handOff("BIND_CARD");
        intent.putExtra("FROM_LOGIN", fromLogin);
        intent.putExtra("FLAG", flag);
        start(activity, intent);
    }

    public static void openSeatSelection(Activity activity, String cinemaId, String scheduleId, ShowInfo showInfo) {
        Intent intent = handOff("SEAT");
        intent.putExtra("CINEMA_ID", cinemaId);
        intent.putExtra("SCHEDULE_ID", scheduleId);
        // Objects travel as JSON strings, so the receiving screen has to parse them back into the
        // same type.
        intent.putExtra("SHOW_INFO", JsonUtils.toJson(showInfo));
        start(activity, intent);
    }

    public static void openSeatMap(Activity activity, ShowInfo showInfo, String movieName, PlayInfo playInfo) {
        // Same SEAT action as openSeatSelection but with a different set of extras, so the extras
        // present are what tell the two callers apart.
        Intent intent = handOff("SEAT");
        intent.putExtra("SHOW_INFO", JsonUtils.toJson(showInfo));
        intent.putExtra("MOVIE_NAME", movieName);
        intent.putExtra("PLAY_INFO", JsonUtils.toJson(playInfo));
        start(activity, intent);
    }

    public static void openCardCenter(Activity activity, String type) {
        Intent intent = handOff("CARD_CENTER");
        intent.putExtra("TYPE", type);
        start(activity, intent);
    }

    public static void openMovieDetail(Activity activity, String movieId, String movieName, boolean flag) {
        Intent intent = handOff("MOVIE_DETAIL");
        intent.putExtra("MOVIE_ID", movieId);
        intent.putExtra("MOVIE_NAME", movieName);
        intent.putExtra("FLAG", flag);
        start(activity, intent);
    }

    public static void openCinemaInfo(Activity activity) {
        start(activity, handOff("CINEMA_INFO"));
    }

    public static void toOrders(Activity activity) {
        start(activity, handOff("ORDERS"));
    }

    public static void toVip(Activity activity) {
        start(activity, handOff("VIP"));
    }

    public static void toScore(Activity activity) {
        start(activity, handOff("SCORE"));
    }

    public static void toFeedback(Activity activity) {
        start(activity, handOff("FEEDBACK"));
    }

    public static void toMyAccount(Activity activity) {
        start(activity, handOff("MY_ACCOUNT"));
    }

    public static void toAbout(Activity activity) {
        start(activity, handOff("ABOUT"));
    }

    public static void toQa(Activity activity) {
        start(activity, handOff("QA"));
    }

    public static void openUserAgreement(Activity activity) {
        start(activity, handOff("USER_AGREEMENT"));
    }

    /**
     * Downloads the update's apk to the app's external files dir on a background thread, sending
     * UPDATE_PROGRESS with "progress" (0..100) as it goes, or "update_status" false on failure.
     */
    public static void startUpdateDownload(final Context context) {
        // Read on the calling thread before the worker starts; updateInfo is filled only after a
        // successful update check, so that check must have succeeded first.
        final String url = AppContext.getInstance().updateInfo.url;
        final BroadcastManager broadcastManager = AppContext.getInstance().getBroadcastManager();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // The value is -1 when the server sends no length; progress then stays at 0
                    // until the final 100.
                    int total = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    File apk = new File(context.getExternalFilesDir(null), "update.apk");
                    OutputStream out = new FileOutputStream(apk);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int sent = -1;
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        done += count;
                        // Long arithmetic keeps done * 100 from overflowing on files over about 21
                        // MB. For example, 4096 of 8192 bytes gives 50.
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        // Only changed percentages are sent, so small reads don't flood receivers
                        // with repeats.
                        if (progress != sent) {
                            sent = progress;
                            sendProgress(broadcastManager, progress);
                        }
                    }
                    out.close();
                    in.close();
                    connection.disconnect();
                    // Guarantees a final 100 even when the length was unknown and progress stayed
                    // at 0.
                    if (sent != 100) {
                        sendProgress(broadcastManager, 100);
                    }
                    // hand the apk to the package installer
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    // The context may not be an Activity, and NEW_TASK lets any context launch the
                    // installer.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    start(context, install);
                } catch (IOException e) {
                    Logger.e("Navigator", "update download failed: " + e);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("update_status", false);
                    // Failure goes out on the same action, but with update_status false instead of
                    // a progress key.
                    broadcastManager.sendAction(ActionConstants.ActionNames.UPDATE_PROGRESS, 0, bundle);
                }
            }
        }).start();
    }

    /**
     * Each progress value goes out in a fresh Bundle on UPDATE_PROGRESS with code 0.
     */
    private static void sendProgress(BroadcastManager broadcastManager, int progress) {
        Bundle bundle = new Bundle();
        bundle.putInt("progress", progress);
        broadcastManager.sendAction(ActionConstants.ActionNames.UPDATE_PROGRESS, 0, bundle);
    }

    private static Intent handOff(String name) {
        // The screen name is appended to the app's action prefix, and the target activity must
        // declare that action in its intent filter.
        return new Intent("com.jalladex.custom." + name);
    }

    // The screen may not be installed in this part of the app.
    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("Navigator", "no screen for " + intent);
        }
    }
}
