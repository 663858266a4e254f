/*
 * Robolectric tests for the poster preview screen, which takes a JSON array of posters in DATA and
 * an optional start index in STATUS. The title reads "index+1/count" and follows paging, and a
 * single tap on the pager hides or shows the title bar. Saving copies a poster from the image
 * loader's disk cache into a gallery folder, so it succeeds only once the poster has been
 * downloaded and the folder can be created.
 */
package com.jalladex.custom.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.TestSupport;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StagePreviewActivityTest {

    /**
     * Presses and releases at the centre of the view 50 ms apart, then moves the main looper 400
     * ms.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // a single tap is confirmed once the double-tap time has passed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    // STATUS 1 of three posters reads "2/3", paging changes it, a photo tap toggles the title.
    @Test
    public void pagesAndTogglesTitle() throws Exception {
        TestSupport.server();
        // STATUS 1 starts at the second of three posters, so the title reads 2/3.
        Intent intent = new Intent()
                .putExtra("DATA", "[{\"original_poster_url\":\"http://api.example/img/p1.png\"},"
                        + "{\"original_poster_url\":\"http://api.example/img/p2.png\"},"
                        + "{\"original_poster_url\":\"http://api.example/img/p3.png\"}]")
                .putExtra("STATUS", 1);
        StagePreviewActivity activity = Robolectric.buildActivity(StagePreviewActivity.class, intent).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.titletx);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.stage_preview_pager);
        assertEquals("2/3", title.getText().toString());
        assertEquals(1, pager.getCurrentItem());
        View titleLayout = activity.findViewById(R.id.re_title);
        tap(pager);
        assertEquals(View.GONE, titleLayout.getVisibility());
        tap(pager);
        assertEquals(View.VISIBLE, titleLayout.getVisibility());
        // Index 2 of three gives 3/3.
        pager.setCurrentItem(2);
        assertEquals("3/3", title.getText().toString());
    }

    // Once the poster is loaded, save puts it in the gallery and says so.
    @Test
    public void savesPosterToGallery() throws Exception {
        TestSupport.server();
        String url = "http://api.example/img/save.png";
        // Without STATUS the preview starts at the first poster.
        Intent intent = new Intent().putExtra("DATA", "[{\"original_poster_url\":\"" + url + "\"}]");
        StagePreviewActivity activity = Robolectric.buildActivity(StagePreviewActivity.class, intent).setup().get();
        // Waits up to 10 s for the poster file to appear in the image loader's disk cache, because
        // saving reads it from there.
        TestSupport.idleUntil(() -> ImageLoader.getInstance().getDiskCache().get(url).exists(), 10000);
        // a file where the gallery folder should be: the save fails and says so
        File folder = new File(Environment.getExternalStorageDirectory(), "Boohee");
        folder.delete();
        folder.createNewFile();
        activity.findViewById(R.id.saveimage).performClick();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        // Removing the file lets the next save create the folder and succeed.
        folder.delete();
        activity.findViewById(R.id.saveimage).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    // A poster that is not loaded (its address answers 404) can't be saved.
    @Test
    public void refusesToSaveAPosterNotLoaded() throws Exception {
        TestSupport.server();
        // This address answers 404, so nothing is ever cached, and the save is tried straight
        // away.
        Intent intent = new Intent().putExtra("DATA", "[{\"original_poster_url\":\"http://api.example/missing/p.png\"}]");
        StagePreviewActivity activity = Robolectric.buildActivity(StagePreviewActivity.class, intent).setup().get();
        activity.findViewById(R.id.saveimage).performClick();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }
}
