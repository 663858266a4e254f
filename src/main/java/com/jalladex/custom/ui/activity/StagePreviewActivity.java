/*
 * Shows posters full screen in a swipeable pager, built from a JSON list in the DATA extra and
 * opened at the STATUS index. A 1-based counter follows the page. In type 2 the counter sits in
 * its own view below the movie name and saving is hidden; otherwise the counter is the title.
 * Tapping a photo toggles the title bar. The save button writes the current poster, taken from the
 * image loader's caches, to external storage as a JPEG and adds it to the system gallery.
 */
package com.jalladex.custom.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.net.entity.PosterData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.widget.photoview.PhotoGestures;
import com.jalladex.custom.ui.widget.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.ui.ImageLoaderUtil;
import app.ui.JsonUtils;
import app.ui.ToastUtil;


import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 放大图片的 Activity
 */
public class StagePreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {

    private ViewPager viewPager;
    private List<PosterData> posters;
    private PosterPagerAdapter adapter;
    /**
     * Index of the shown poster. It is set from STATUS, then updated by onPageSelected, and the
     * save button reads it.
     */
    private int currentIndex = 0;
    private final Handler handler = new Handler();
    private boolean isLandscape = false;
    private boolean isTitleShown = true;
    private RelativeLayout titleLayout;
    private ImageView backButton;
    private ImageView saveButton;
    private TextView positionText;
    private TextView titleText;
    private String movieName;
    /**
     * From the TYPE extra; 2 selects the movie-name layout, and any other value uses the counter
     * as title with a close icon.
     */
    private int type;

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
        return R.layout.activity_stage_preview;
    }

    @Override
    protected void initView() {
        titleLayout = (RelativeLayout)findViewById(R.id.re_title);
        titleText = (TextView)findViewById(R.id.titletx);
        positionText = (TextView) findViewById(R.id.tv_position);
        titleText.setTextColor(ColorUtils.getColor(13));
        backButton = (ImageView)findViewById(R.id.mbackimage);
        backButton.setOnClickListener(this);
        saveButton = (ImageView)findViewById(R.id.saveimage);
        saveButton.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.stage_preview_pager);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The close animation runs after every finish, including back presses, which are routed
        // here.
        overridePendingTransition(R.anim.activity_close_from_top, 0);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        movieName = intent.getStringExtra("MOVIE_NAME");
        currentIndex = intent.getIntExtra("STATUS",
                0);
        type = intent.getIntExtra("TYPE", 0);
        // getCount and page creation both index into this list, which comes only from the DATA
        // extra.
        posters = JsonUtils.fromJson(
                intent.getStringExtra("DATA"),
                new TypeToken<List<PosterData>>() {
                }.getType());


        adapter = new PosterPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(this);
        // The int sum is worked out before the string concatenation, so STATUS 0 with 5 posters
        // gives 1/5, not 01/5.
        titleText.setText(currentIndex+1+"/"+adapter.getCount());
        positionText.setText(currentIndex+1+"/"+adapter.getCount());
        // Type 2 shows the movie name as title, the counter separately, no save button and a back
        // arrow.
        if (type == 2) {
            positionText.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
            titleText.setText(movieName);
            backButton.setImageResource(R.drawable.icon_navbar_back);
        }else {
            backButton.setImageResource(R.drawable.yingyuan_icon_guanbi_big);
        }

    }

    @Override
    protected void initTitle() {
        titleBar.hideMenu();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.mbackimage) {
            finish();
        }else if(v.getId() == R.id.saveimage) {
            // The bitmap is taken from the image loader caches. A null result (the poster not loaded
            // yet) is refused by saveBitmap.
            saveBitmap(this, loadBitmap(posters.get(currentIndex).original_poster_url));
        }
    }

    public static Bitmap loadBitmap(String url) {
        // Tries the memory cache first, then decodes the disk cache file for the same URL. It
        // returns whatever decodeFile gives, which is null for a file it cannot decode.
        Bitmap bitmap = ImageLoaderUtil.getMemoryCache().get(url);
        if(bitmap == null) {
            bitmap = BitmapFactory.decodeFile(ImageLoader.getInstance().getDiskCache().get(url).getPath());
        }
        return bitmap;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentIndex in step with the visible page for the save button. The counter goes
        // to whichever view the current type uses.
        currentIndex = position;
        if (type == 2) {
            positionText.setText(currentIndex+1+"/"+adapter.getCount());
        }else {
            titleText.setText(currentIndex+1+"/"+adapter.getCount());
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * Creates PhotoView pages on demand, and as each page's tap listener it toggles the title bar.
     */
    private class PosterPagerAdapter extends PagerAdapter implements PhotoGestures.OnPhotoTapListener {
        @Override
        public int getCount() {
            return posters.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The View-based overloads do nothing; pages are created and removed in the ViewGroup
         * overloads below.
         */
        @Override
        public void startUpdate(View container) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            return null;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new PhotoView whose image loads asynchronously. The view is added
            // to the container and returned as the page key, which isViewFromObject compares by
            // identity.
            PhotoView view = new PhotoView(StagePreviewActivity.this);
            ImageLoaderUtil
                    .displayImageWithListener(posters.get(position).original_poster_url,
                            view,
                            ImageLoaderUtil.posterOptions,
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
            container.addView(view);
            view.setOnPhotoTapListener(this);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned for this page.
            container.removeView((PhotoView) object);
        }

        @Override
        public void onPhotoTap(View view, float x, float y) {
            // Each tap flips the title bar between visible and gone.
            if (titleLayout.getVisibility() == View.VISIBLE) {
                titleLayout.setVisibility(View.GONE);
            } else {
                titleLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is judged from the display size, and wider than tall counts as landscape.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (metrics.widthPixels > metrics.heightPixels) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }
    }

    //把bitmap 保存到 SD 卡
    public void saveBitmap(Context ctx, Bitmap b){
        if (b == null) {
            ToastUtil.show("保存失败");
            return;
        }
        // Images go to a folder at the root of external storage; mkdir creates only that one
        // level.
        File boohee = new File(Environment.getExternalStorageDirectory(), "Boohee");

        if (!boohee.exists()){
            boohee.mkdir();
        }
        // The file name is the current time in milliseconds plus .jpg, so saves overwrite each
        // other only when made within the same millisecond.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(boohee, fileName);
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // Writes JPEG at quality 100, and try-with-resources closes the stream. An IOException
            // shows the failure toast and returns before the gallery step.
            b.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.show("保存失败");
            return;
        }
        //保存图片到系统相册
        try {
            // insertImage adds a gallery entry from the file. A FileNotFoundException is only
            // printed, and success is still reported.
            MediaStore.Images.Media.insertImage(ctx.getContentResolver(),file.getAbsolutePath(),fileName,null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The media scanner broadcast asks the system to index the new file.
        ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
        ToastUtil.show("保存成功");
    }
}
