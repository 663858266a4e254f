package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.TestSupport;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.ClientUpdateInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;

/** The library calls with no caller in the app, and the update dialog's labels. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void commonUtilMoneyPhoneWidthAndDates() {
        assertEquals("12.34", CommonUtil.formatMoney(12.345));   // cut, not rounded
        assertEquals("12", CommonUtil.formatMoney(12.0));
        assertEquals("5.1", CommonUtil.formatMoney(5.1));
        assertEquals("0.29", CommonUtil.formatMoney(0.29));
        assertEquals("-1.5", CommonUtil.formatMoney(-1.5));
        // A null text with zero sizes still yields a non-null, empty CharSequence.
        assertEquals("", CommonUtil.createSizedText(null, 0, 0).toString());

        // Accepted only at eleven digits with a leading 1; the cases below reject a leading 2, ten
        // digits, twelve digits and null.
        assertTrue(CommonUtil.isPhoneNumber("13800000000"));
        assertFalse(CommonUtil.isPhoneNumber("23800000000"));
        assertFalse(CommonUtil.isPhoneNumber("1380000000"));
        assertFalse(CommonUtil.isPhoneNumber("138000000001"));
        assertFalse(CommonUtil.isPhoneNumber(null));

        // hdpi means density 1.5, so 320 dp of width is 480 px, 10 dp is 15 px, and 1 dp is 1.5
        // px, which comes out as 2.
        RuntimeEnvironment.setQualifiers("w320dp-h470dp-hdpi");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(480, CommonUtil.getScreenWidth(activity));
        assertEquals(15, CommonUtil.dipToPx(activity, 10));
        assertEquals(2, CommonUtil.dipToPx(activity, 1));

        // A full timestamp loses its seconds in the year-month-day form.
        assertEquals("2015年11月19日 08:05", CommonUtil.formatDateTime("2015-11-19 08:05:00"));
        assertEquals("2015-11-19", CommonUtil.formatDateTime("2015-11-19"));   // unparsable: as given
        assertEquals("2015年11月19日 08:05", CommonUtil.formatDateMinute("2015-11-19 08:05"));
        assertEquals("08:05", CommonUtil.formatTimeOnly("2015-11-19 08:05"));
        // The day's leading zero goes (09 becomes 9); month-day and year-month inputs get only the
        // parts they have.
        assertEquals("2015年11月9日", CommonUtil.formatDateChinese(activity, "2015-11-09"));
        assertEquals("11月19日", CommonUtil.formatDateChinese(activity, "11-19"));
        assertEquals("2015年11月", CommonUtil.formatDateChinese(activity, "2015-11"));
    }

    @Test
    public void signatureDigests() {
        Context context = RuntimeEnvironment.getApplication();
        // Gives the package a single five-byte signature, so every digest below is computed from
        // those bytes, not from the test build's key.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3, 4, 10})};
        String pkg = context.getPackageName();
        // Lowercase hex: 32 characters for MD5, 40 for SHA1, 64 for SHA256.
        assertEquals("c184c758cc684287b4b90b146c407758", SignatureUtil.getAppSignature(context, pkg, "MD5"));
        assertEquals("63b149c168b0a4b5c3d1c0a6c66ff3aa4a19d272", SignatureUtil.getAppSignature(context, pkg, "SHA1"));
        assertEquals("909461ab4f7c034de9652adbf111f67dba9ad93968f2c942466b1a571af2fed8",
                SignatureUtil.getAppSignature(context, pkg, "SHA256"));
        // An algorithm name outside these three, and a package that isn't installed, both give
        // null rather than an exception.
        assertNull(SignatureUtil.getAppSignature(context, pkg, "SHA512"));
        assertNull(SignatureUtil.getAppSignature(context, "no.such.app", "MD5"));
        assertEquals("c184c758cc684287b4b90b146c407758", SignatureUtil.getDefaultSignatureMd5(context));
    }

    /**
     * Three 50 by 50 px items, measured with at most 400 px each way and laid out, so the list
     * wraps its items plus the decoration's offsets.
     */
    private static RecyclerView list(Context context, int orientation, RecyclerView.ItemDecoration decoration) {
        RecyclerView recycler = new RecyclerView(context);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(orientation);
        recycler.setLayoutManager(manager);
        recycler.addItemDecoration(decoration);
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(50, 50));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        recycler.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        recycler.layout(0, 0, recycler.getMeasuredWidth(), recycler.getMeasuredHeight());
        return recycler;
    }

    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // Every item keeps dividerHeight after it (below, or right in a row) and the bar is drawn there; other orientations are refused.
    @Test
    public void dividerOffsets() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView vertical = list(context, LinearLayoutManager.VERTICAL,
                new ListDividerDecoration(context, LinearLayoutManager.VERTICAL, 4, 0xffff0000));
        // Each 50 px item is followed by 4 px, so tops fall at 54 and 108 and the list is 3 × 54 =
        // 162 high; y 51 lies in the first gap, 50 to 53.
        assertEquals(54, vertical.getChildAt(1).getTop());
        assertEquals(108, vertical.getChildAt(2).getTop());
        assertEquals(162, vertical.getMeasuredHeight());
        assertEquals(0xffff0000, drawn(vertical).getPixel(10, 51));
        RecyclerView horizontal = list(context, LinearLayoutManager.HORIZONTAL,
                new ListDividerDecoration(context, LinearLayoutManager.HORIZONTAL, 6, 0xff00ff00));
        // The 6 px gap moves the second item to 56 and leaves the height at 50; x 52 lies in the
        // first gap, 50 to 55.
        assertEquals(56, horizontal.getChildAt(1).getLeft());
        assertEquals(50, horizontal.getMeasuredHeight());
        assertEquals(0xff00ff00, drawn(horizontal).getPixel(52, 10));
        try {
            // Only the two LinearLayoutManager orientations are accepted, so 5 must throw before
            // the AssertionError line.
            new ListDividerDecoration(context, 5);
            throw new AssertionError("orientation 5 accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void exitFinishesEveryScreenAndCachesClear() throws Exception {
        // The file is taken for the URL's entry and the entry is then written, so its absence
        // after clearCache shows the disk cache was emptied too.
        File disk = ImageLoader.getInstance().getDiskCache().get("http://api.example/img/x.png");
        ImageLoader.getInstance().getDiskCache().save("http://api.example/img/x.png", new ByteArrayInputStream(new byte[16]), null);
        ImageLoaderUtil.getMemoryCache().put("k", Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565));
        ImageLoaderUtil.clearCache();
        assertNull(ImageLoaderUtil.getMemoryCache().get("k"));
        assertFalse(disk.exists());

        Activity first = Robolectric.buildActivity(com.jalladex.custom.ui.activity.mine.MyCouponActivity.class).setup().get();
        Activity second = Robolectric.buildActivity(com.jalladex.custom.ui.activity.ServiceUpdateActivity.class).setup().get();
        // Exactly these two are expected on the stack; exitApp finishes each and leaves none.
        assertEquals(2, ActivityStack.size());
        ActivityStack.exitApp();
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
        assertEquals(0, ActivityStack.size());
    }

    // Update dialog labels: optional and forced buttons, version and size, progress text.
    @Test
    public void updateDialogLabelsAndProgress() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClientUpdateInfo info = new ClientUpdateInfo();
        info.version = "2.0";
        info.size = "12.50";
        info.desc = "修复若干问题";
        info.is_force = "0";
        // The dialog reads the update info from the application object, so it is set before
        // create; is_force "0" makes it optional.
        AppContext.getInstance().updateInfo = info;
        AppUpdateDialog optional = AppUpdateDialog.create(activity).display();
        assertEquals("下次再说", text(optional, R.id.tv_update_cancel));
        assertEquals("升级版本：V2.0", text(optional, R.id.tv_update_version_name));
        assertEquals("更新大小：12.5M", text(optional, R.id.tv_update_size));
        assertEquals("修复若干问题", text(optional, R.id.tv_update_content));
        optional.dismiss();

        info.is_force = "1";
        AppUpdateDialog forced = AppUpdateDialog.create(activity).display();
        assertEquals("退出", text(forced, R.id.tv_update_cancel));
        // 40 percent of 12.5 is 5, hence 5M of 12.5M.
        forced.updateProgress(40);
        assertEquals("5M/12.5M", text(forced, R.id.tv_update_progress));

        // the downloaded package goes to the installer
        TestSupport.server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        info.url = "http://api.example/download/custom.apk";
        forced.findViewById(R.id.tv_update_ok).performClick();
        // The download runs off the main thread, so the main looper is idled until an activity
        // start is recorded, for up to ten seconds.
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/update.apk"));
    }

    private static String text(AppUpdateDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
