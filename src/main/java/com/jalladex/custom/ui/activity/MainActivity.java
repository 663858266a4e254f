/*
 * Runs the home screen of a cinema ticketing app: it loads the current cinema's movies and shows,
 * and presents them in two linked cover flows, a horizontal date list and a list of show rows. It
 * also handles adverts, a pop-up advert, coupon notices, the last-order dialog, the update dialog
 * and a city-switch prompt. loadMovieData sends the advert and play-info requests; orderCallback
 * routes each response by its request URL, and handleCinemaData fills the adapters and posts
 * mChangeMovieRunnable, which rebuilds the dates and calls refreshDayShow to build the show rows.
 * The shared state is playInfos, selectedMovieIndex, the static selectedMovieId and
 * dateAdapter.selectedIndex, and the selection and date callbacks only make sense once playInfos
 * holds a response. initData and onResume depend on the views looked up in initView.
 */
package com.jalladex.custom.ui.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import action.ActionConstants;

import net.ApiCallbacks;
import net.ApiResponse;
import net.UserApi;

import adapter.DateAdapter;
import adapter.DateViewHolder;
import adapter.ShowItemView;
import adapter.StageAdapter;
import adapter.TopTagAdapter;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.entity.LastOrder;
import com.jalladex.custom.net.entity.Advert;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.ClientUpdateInfo;
import com.jalladex.custom.net.entity.DaysAndPreferential;
import com.jalladex.custom.net.entity.PlayInfo;
import com.jalladex.custom.net.entity.PromotionData;
import com.jalladex.custom.net.entity.ShowInfo;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogUtil;
import com.jalladex.custom.ui.activity.movies.AdvertPagerAdapter;
import com.jalladex.custom.ui.widget.fancycoverflow.FancyCoverFlow;
import com.jalladex.custom.ui.widget.pulltorefresh.PullToRefreshBase;
import com.jalladex.custom.ui.widget.pulltorefresh.PullToRefreshScorllView;

import app.ui.ActivityStack;
import app.ui.AppUpdateDialog;
import util.BlurUtil;
import app.ui.CommonUtil;
import app.ui.ImageLoader2;
import app.ui.ImageLoaderUtil;
import app.ui.JsonUtils;
import app.ui.Navigator;
import util.OrderDialog;
import app.ui.ToastUtil;

import stat.StatEvents;

import log.Logger;
import log.MathUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {

    /**
     * Static, so it outlives this instance. It is set from the MOVIE_ID extra when STATUS is 8,
     * from a push, from the gotomain broadcast and on every stage selection, and cleared on
     * CHANGE_CINEMA. handleCinemaData and onResume match it against movie_id to choose which
     * poster to select.
     */
    public static String selectedMovieId = "";
    /**
     * Set to true when the second back press within two seconds exits the app.
     */
    public static boolean isAppExiting = true;
    public static boolean isLoginPending = false;

    // time of the last back press, used for "press twice to exit"
    private long lastBackPressTime;
    /**
     * Navigation title that shows the cinema name; clicking it opens the cinema list, or finishes
     * the screen in STATUS 8 mode.
     */
    private TextView titleText;

    // data older than this is reloaded in onResume
    private final long REFRESH_INTERVAL = 1000 * 60 * 10;

    // used for switching city
    public City city;
    /**
     * Lets a later location result dismiss the switch dialog that is still open before showing a
     * new one.
     */
    public boolean cityDialogShowing = false;
    public Dialog cityDialog = null;

    // index of the selected movie
    private int selectedMovieIndex = 0;

    /**
     * The "today" value from the play-info response. It becomes the first day of every movie and
     * is copied into the ShowInfo passed to the seat map.
     */
    private String todayDate;

    /**
     * Movies of the current cinema, each with its days and a shows map keyed by show_date. Every
     * successful play-info response replaces the list, and it is indexed by selectedMovieIndex.
     */
    private List<PlayInfo> playInfos;
    private DaysAndPreferential daysAndPreferential = new DaysAndPreferential();
    /**
     * The cinema stored in prefs. handleCinemaData copies the selling window, phone, discount
     * notice and encryption flag into it and saves it back, and callCinema and updateCanSellNotice
     * read it.
     */
    private CinemaData cinema;

    private ViewPager mainAdView;

    private TextView cinemaNameText;
    private TextView titleMobileText;
    private TextView titleCinemaInfoText;
    private TextView titleCardText;
    private TextView cinemaNameTitleText;
    private TextView floatMovieNameText;
    private TextView floatMovieTimeText;
    private TextView floatMovieDesText;
    private TextView floatFormatText;

    private View floatDescLine;
    private View titleTopLayout;
    private View emptyPageView;
    private ImageView cityIcon;
    private View navLayout;
    private View navRightLayout;
    private View navLeftLayout;

    private TextView tagTitleText;
    private TextView noticeTitle;
    /**
     * Feeds movie names to topTagFlow; handleCinemaData fills it in the same order as
     * stageAdapter, so the same position refers to the same movie in both flows.
     */
    private TopTagAdapter topTagAdapter;
    public FancyCoverFlow stageFlow;
    private StageAdapter stageAdapter;
    private FancyCoverFlow topTagFlow;
    private RecyclerView dateRecyclerView;
    private DateAdapter dateAdapter;
    private FrameLayout dateLayout;
    private FrameLayout dateLayoutInTag;
    private LinearLayout scheduleLayout;
    private LinearLayout topTagLayout;
    private TextView movieNameText;
    private TextView movieDescText;
    private TextView movieTimeText;
    private TextView movieScoreText;
    /**
     * Measured height of the top tag bar. It is subtracted from the screen height for the
     * schedule's minimum height.
     */
    private int topTagHeight;
    public TextView noticeText;
    public TextView onlineTimeText;
    public TextView onlineTimeTipText;
    public LinearLayout allowSaleLayout;
    public View noticeLayout;
    /**
     * Wraps scrollView; a pull calls onRefresh.
     */
    private PullToRefreshScorllView pullToRefreshView;
    private ScrollView scrollView;
    private TextView emptyText;

    // full screen pop-up advert
    private RelativeLayout popFullScreenLayout;
    private ImageView popImageView;
    private RelativeLayout popLayout;
    private ImageButton popCloseButton;
    /**
     * Stays true until the pop-up advert has been shown once, so showPopAd shows it at most once
     * per activity instance.
     */
    private boolean popNotShown = true;

    // coupons
    private boolean isNewCouponShowing = false;
    // flags for new coupons and coupons about to expire
    private boolean haveNewCoupon = false;
    /**
     * Set when the coupon response carries an expiry date different from the stored one, and
     * cleared when the banner is shown or when the new-coupon dialog opens the coupon page. The
     * close button of the new-coupon dialog checks it to show the banner afterwards.
     */
    private boolean haveExpireCoupon = false;
    /**
     * Expiry banner. It slides in from the right edge and is later slid out by translation, but it
     * stays VISIBLE.
     */
    private RelativeLayout expireCouponLayout;
    private ImageView expireCloseButton;
    private TextView expireCouponText;

    /**
     * Length of every banner slide, in milliseconds.
     */
    private int animDuration = 200;
    /**
     * The banner slides back out 7000 ms after it appears, driven by message 200 on uiHandler.
     */
    private int expireHideDelay = 7000;

    /**
     * Used only for the delayed push-user binding in initData.
     */
    private final Handler mHandler = new Handler();

    /**
     * Taken from the TAG extra and defaults to "1"; the value "2" keeps the pop-up advert hidden.
     */
    private String tagValue = "1";
    /**
     * True until the first last-order response arrives or a login or check broadcast is handled.
     * onResume queries the last order only while it is true.
     */
    private boolean needLastOrderCheck = true;

    private TextView discountTipText;
    private RelativeLayout discountNoticeLayout;
    private LinearLayout movieDetailLayout;
    private ImageView adImage;
    private ImageView backIcon;
    /**
     * Read from the STATUS extra and defaults to -1. A value of 8 preselects MOVIE_ID, shows the
     * back icon instead of the title and city icon, and makes back or a title tap finish this
     * screen.
     */
    private int titleStatus;
    private ArrayList<Advert> adList;
    private AdvertPagerAdapter adAdapter;
    /**
     * Movie behind the movie_detail card; updated on each stage selection and by handleCinemaData.
     */
    private String currentMovieId;
    private String currentMovieName;

    private LastOrder lastOrder;
    /**
     * Read from the last-order response. "0" sends the card button to the card centre, and any
     * other value opens the member cards list.
     */
    private String bindCardCount = "0";
    /**
     * Copied onto lastOrder before the dialog shows it.
     */
    private String isShowQrCode = "0";
    /**
     * Reused while it is still showing, so a repeated last-order response only swaps its order.
     */
    OrderDialog lastOrderDialog;
    /**
     * Receives UPDATE_PROGRESS broadcasts and is dismissed in onDestroy.
     */
    private AppUpdateDialog updateDialog;

    /**
     * Cached once in initView and used as the top offset when deciding whether the movie card has
     * scrolled under the floating title.
     */
    private int statusBarHeight = 0;
    /**
     * Scroll distance over which the floating title fades in. Together with statusBarHeight it is
     * also the threshold for docking the date list into the tag bar.
     */
    private int floatTitleHeight;
    private int titleFloatHeight;
    /**
     * Set when loadMovieData sends its requests; onResume reloads once 10 minutes have passed
     * since then.
     */
    private long lastRequestTime;
    /**
     * Set by broadcasts such as CHANGE_CINEMA, USER_LOG_IN and PROMO_CHANGED to force a reload on
     * the next onResume; loadMovieData clears it.
     */
    private boolean needRefresh;
    /**
     * Location results are handled only once per activity instance; the first LOCATION broadcast
     * sets this to false.
     */
    private boolean needBaiduLocation = true;
    /**
     * True from loadMovieData until handleCinemaData runs. While it is true, onResume leaves a
     * push unhandled and keeps pushInfo, so a later onResume handles it.
     */
    private boolean isHttpStart = false;

    // show date of a pushed movie, used to preselect the date
    public String pushStartTime = "";

    private int[] tagLocation;
    /**
     * Reused buffers for getLocationOnScreen, refilled on every scroll check.
     */
    private int[] movieDetailLocation = new int[2];
    private int[] dateInTagLocation = new int[2];
    private int[] dateLocation = new int[2];

    /**
     * Looks up the platform dimension resource "status_bar_height". getIdentifier returns 0 when
     * no such resource exists, and in that case the result stays 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        // The height is computed only once per instance; later initView calls keep the cached
        // value.
        if(statusBarHeight == 0) {
            statusBarHeight = getStatusBarHeight();
        }
        // Dimensions are rounded to whole pixels because they are later compared with integer
        // scroll offsets and screen positions.
        floatTitleHeight = Math.round(getResources().getDimension(R.dimen.main_title_float_h));
        titleFloatHeight = Math.round(getResources().getDimension(R.dimen.main_title_float));

        // Tapping the empty-state text calls onRetry, which reloads the movie data.
        emptyText = (TextView) findViewById(R.id.tv_empty);
        emptyText.setOnClickListener(this);

        titleMobileText = (TextView) findViewById(R.id.tv_title_mobile);
        titleCinemaInfoText = (TextView) findViewById(R.id.tv_title_cinema_info);
        titleCardText = (TextView) findViewById(R.id.tv_title_card);

        cinemaNameTitleText = (TextView) findViewById(R.id.tv_cinema_name_title_top);
        floatMovieNameText = (TextView) findViewById(R.id.tv_float_movie_name);
        floatMovieTimeText = (TextView) findViewById(R.id.tv_float_movie_time);
        floatMovieDesText = (TextView) findViewById(R.id.tv_float_movie_des);
        floatFormatText = (TextView) findViewById(R.id.tv_float_format);
        floatDescLine = findViewById(R.id.v_float_desc_line);

        titleTopLayout = findViewById(R.id.rl_title_top);

        // The floating title's buttons and the fixed title's buttons have separate ids, but
        // onClick handles each pair in one branch, so both copies act the same.
        findViewById(R.id.tv_title_float_mobile).setOnClickListener(this);
        findViewById(R.id.tv_title_float_cinema_info).setOnClickListener(this);
        findViewById(R.id.tv_title_float_card).setOnClickListener(this);
        titleTopLayout.setOnClickListener(this);
        cinemaNameTitleText.setOnClickListener(this);
        titleMobileText.setOnClickListener(this);
        titleCinemaInfoText.setOnClickListener(this);
        titleCardText.setOnClickListener(this);

        expireCouponLayout = (RelativeLayout) findViewById(R.id.rl_expire_coupon);
        expireCloseButton = (ImageView) findViewById(R.id.iv_expire_close);
        expireCouponText = (TextView) findViewById(R.id.tv_expir_coupon_title);

        expireCouponLayout.setOnClickListener(this);
        expireCloseButton.setOnClickListener(this);

        adImage = (ImageView) findViewById(R.id.main_ad_image);
        mainAdView = (ViewPager) findViewById(R.id.main_ad_view);

        backIcon = (ImageView) findViewById(R.id.iv_back);
        discountNoticeLayout = (RelativeLayout) findViewById(R.id.discount_notice);
        discountTipText = (TextView) findViewById(R.id.youhuitx);

        movieNameText = (TextView) findViewById(R.id.nametv);
        movieTimeText = (TextView) findViewById(R.id.timetv);
        movieScoreText = (TextView) findViewById(R.id.pingfentv);
        movieDescText = (TextView) findViewById(R.id.moviedetail);
        movieDetailLayout = (LinearLayout) findViewById(R.id.movie_detail);
        movieDetailLayout.setOnClickListener(this);

        // schedule notice
        allowSaleLayout = (LinearLayout) findViewById(R.id.time_allowsale);
        onlineTimeText = (TextView) findViewById(R.id.main_time_online);
        onlineTimeTipText = (TextView) findViewById(R.id.main_time_online_tip);

        pullToRefreshView = (PullToRefreshScorllView) findViewById(R.id.main_PullToRefresh_view);
        scrollView = (ScrollView) findViewById(R.id.main_scroll_view);
        // The scroll view becomes the pull-to-refresh child, and the same scroll view gets the
        // scroll-tracking touch listener in adjustScheduleHeight.
        pullToRefreshView.setRefreshableView(scrollView);
        pullToRefreshView.setOnRefreshListener(this);

        emptyPageView = findViewById(R.id.ll_empty);
        cityIcon = (ImageView) findViewById(R.id.main_nav_city_icon);
        navLayout = findViewById(R.id.main_nav_layout);
        navRightLayout = findViewById(R.id.main_nav_right_layout);
        navLeftLayout = findViewById(R.id.main_nav_left_layout);

        navRightLayout.setOnClickListener(this);
        navLeftLayout.setOnClickListener(this);

        cinemaNameText = (TextView) findViewById(R.id.main_nav_city);
        titleText = (TextView) findViewById(R.id.main_nav_title);
        titleText.setOnClickListener(this);
        topTagLayout = (LinearLayout) findViewById(R.id.main_top_tag_layout);

        topTagFlow = (FancyCoverFlow) findViewById(R.id.main_top_tag_name_flow);
        stageFlow = (FancyCoverFlow) findViewById(R.id.main_stage_flow);
        // The stage flow shows posters fully opaque and slightly rotated. The tag flow below uses
        // negative spacing so the names overlap, and it dims unselected names to 30% alpha.
        stageFlow.setSpacing(15);
        stageFlow.setMaxRotation(10);
        stageFlow.setScaleDownGravity(0.8f);
        stageFlow.setUnselectedAlpha(1f);
        stageFlow.setUnselectedSaturation(1.0f);
        topTagFlow.setBackgroundColor(0xcc000000);
        topTagFlow.setSpacing(-30);
        topTagFlow.setUnselectedAlpha(0.3f);
        topTagFlow.setScaleDownGravity(0f);
        topTagFlow.setUnselectedSaturation(1.0f);

        // Both flows share one click listener, which only acts when the clicked position is
        // already selected.
        stageFlow.setOnItemClickListener(itemClickListener);
        topTagFlow.setOnItemClickListener(itemClickListener);

        dateLayout = (FrameLayout) findViewById(R.id.main_date_layout);
        dateLayoutInTag = (FrameLayout) findViewById(R.id.main_date_layout_in_tag);
        dateRecyclerView = (RecyclerView) findViewById(R.id.main_date_list);
        // A horizontal layout manager turns the date list into a single row of day cells.
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
        linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        dateRecyclerView.setLayoutManager(linearLayoutManager2);

        scheduleLayout = (LinearLayout) findViewById(R.id.main_cinema_schedule_layout);

        popFullScreenLayout = (RelativeLayout) findViewById(R.id.main_pop_full_srceen_layout);
        popLayout = (RelativeLayout) findViewById(R.id.main_pop_layout);
        popImageView = (ImageView) findViewById(R.id.main_pop_image);
        popCloseButton = (ImageButton) findViewById(R.id.main_pop_image_closed);
        popFullScreenLayout.setOnClickListener(this);
        // The coupon dialog is held back while the pop-up is visible (see couponCallback and
        // onResume), so closing the pop-up is where it gets its turn.
        popCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFullScreenLayout.setVisibility(View.GONE);
                // show the new coupon dialog if there is a new coupon
                showNewCouponDialog();
            }
        });

        noticeLayout = findViewById(R.id.notice_layout);

        discountNoticeLayout.setOnClickListener(this);
    }

    /**
     * Colours the navigation, floating title, notices, date row and schedule from numbered
     * ColorUtils palette slots; the same slots are used by views built later in this class.
     */
    @Override
    protected void applyTheme() {
        super.applyTheme();
        cityIcon.setImageResource(R.drawable.home_icon_city);
        cinemaNameText.setTextColor(ColorUtils.getColor(15));
        titleText.setTextColor(ColorUtils.getColor(15));
        navLayout.setBackgroundColor(ColorUtils.getColor(0));
        titleTopLayout.setBackgroundColor(ColorUtils.getColor(0));
        onlineTimeText.setTextColor(ColorUtils.getColor(14));
        onlineTimeTipText.setTextColor(ColorUtils.getColor(14));
        discountNoticeLayout.setBackgroundColor(ColorUtils.getColor(22));
        dateRecyclerView.setBackgroundColor(ColorUtils.getColor(13));
        scheduleLayout.setBackgroundColor(ColorUtils.getColor(1));
        scrollView.setBackgroundColor(ColorUtils.getColor(1));
    }

    @Override
    protected void initData() {
        // Marks in the shared AppContext that the main screen has started.
        AppContext.getInstance().mainActivityStarted = true;

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The width is stored globally, and showExpireCoupon uses it as the off-screen start
        // offset of the banner slide.
        AppContext.getInstance().screenWidth = display.getWidth();
        String regId = AppContext.getInstance().prefs.getValue("jpushregisterid");
        if(CommonUtil.isNotEmpty(regId)) {
            Logger.e(tag, "JIGUANG regid = " + regId);
        }
        // A TAG extra overrides the default "1"; showPopAd compares it against "2".
        if(getIntent().getStringExtra("TAG") != null) {
            tagValue = getIntent().getStringExtra("TAG");
        }
        titleStatus = getIntent().getIntExtra("STATUS", -1);

        // When STATUS is 8, the movie id from the intent is preselected once the play info
        // arrives.
        if(titleStatus == 8) {
            selectedMovieId = getIntent().getStringExtra("MOVIE_ID");
        }
        cinemaNameText.setText("影院");

        dateAdapter = new DateAdapter(this);
        // Date taps are deferred through the inherited handler instead of running inside the
        // adapter callback, and the tapped index becomes the day that refreshDayShow renders.
        dateAdapter.setOnDateChangedListener(new DateAdapter.DateChangedListener() {
            @Override
            public void onDateChanged(final int i, final String date) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Logger.e("MainActivity", " onDateChanged  i = " + i);
                        refreshDayShow(i);
                    }
                });
            }
        });

        dateRecyclerView.setAdapter(dateAdapter);

        // Both flows share itemSelectedListener, which mirrors a selection in one flow to the
        // other and tracks selectedMovieIndex.
        stageAdapter = new StageAdapter(this, stageFlow);
        stageFlow.setAdapter(stageAdapter);
        stageFlow.setOnItemSelectedListener(itemSelectedListener);
        topTagAdapter = new TopTagAdapter(this, new ArrayList<String>(), ColorUtils.getColor(13));
        topTagFlow.setAdapter(topTagAdapter);
        topTagFlow.setOnItemSelectedListener(itemSelectedListener);

        // No cinema is stored on first use. Then neither title is set and no data is loaded here;
        // onResume opens the cinema list instead.
        cinema = AppContext.getInstance().prefs.getCinema();
        if(cinema != null) {
            titleText.setText(cinema.name);
            cinemaNameTitleText.setText(cinema.name);
        }

        // Tries the pop-up advert first. It appears only if its image is already cached, otherwise
        // POP_IMAGE_DOWNLOAD_FINISH retries.
        showPopAd();
        // 检查更新
        checkAppUpdate();

        // loadMovieData reads cinema.id, so it is called only when a cinema is known.
        if(cinema != null) {
            loadMovieData();
        }

        adjustScheduleHeight();

        // After 500 ms the push helper is bound to the logged-in user id, but only if both the
        // helper and the user data exist.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(AppContext.getInstance().pushHelper != null && AppContext.getInstance().appState.userData != null) {
                    AppContext.getInstance().pushHelper.bindUser(AppContext.getInstance().appState.userData.id);
                }
            }
        }, 500);
    }

    /**
     * Shows the new-coupon dialog at most once at a time, guarded by isNewCouponShowing. It cannot
     * be cancelled by back or outside taps, so it closes only through its two buttons. Tapping the
     * coupon without a session opens login and leaves the dialog and flags in place. With a
     * session it clears both coupon flags and their prefs markers and opens the coupon page.
     * Closing it shows the expiry banner next if one is pending.
     */
    private void showNewCouponDialog() {
        if(hasNewCoupon() && !isNewCouponShowing) {
            Context context = MainActivity.this;
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
            // The transparent background and the custom layout are applied after show(), so the
            // findViewById calls below find views from dialog_new_coupon.
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setContentView(R.layout.dialog_new_coupon);
            dialog.findViewById(R.id.ll_new_coupon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(CommonUtil.isEmpty(AppContext.getInstance().appState.getSessionId())) {
                        Navigator.toLogin(MainActivity.this, false, "18");
                    } else {
                        isNewCouponShowing = false;
                        haveNewCoupon = false;
                        haveExpireCoupon = false;
                        AppContext.getInstance().prefs.saveValue("HAVE_COUPON", "0");
                        AppContext.getInstance().prefs.saveValue("have_expire_coupon", "0");
                        dialog.dismiss();
                        Navigator.openCoupons(MainActivity.this);
                    }
                }
            });
            dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    isNewCouponShowing = false;
                    haveNewCoupon = false;
                    // The expiry banner waits for this dialog. The coupon callback skips it while
                    // a new coupon is pending, so it is shown here with the count saved in prefs.
                    if(haveExpireCoupon){
                        showExpireCoupon(AppContext.getInstance().prefs.getValue("expire_coupon_num"));
                    }
                }
            });
            // Set after the dialog is built, so later calls from onResume or couponCallback do
            // nothing while it is open.
            isNewCouponShowing = true;
        }

    }

    private boolean hasNewCoupon() {
        return haveNewCoupon;
    }

    /**
     * Ignores an empty count or "0". For "3" the banner text carries 3, the layout slides from x =
     * screenWidth to 0 in 200 ms, and message 200 slides it back out after 7000 ms.
     */
    private void showExpireCoupon(String expireCouponNums) {
        if(CommonUtil.isNotEmpty(expireCouponNums) && !expireCouponNums.equals("0")) {
            // 置有过期券的标志位为false
            haveExpireCoupon = false;
            expireCouponText.setText("您有" + expireCouponNums + "张优惠券即将过期！");
            expireCouponLayout.setVisibility(View.VISIBLE);
            Logger.e(tag, "------showExpireCoupon------  width = " + expireCouponLayout.getWidth());
            slideView(expireCouponLayout, AppContext.getInstance().screenWidth, 0);
            uiHandler.sendEmptyMessageDelayed(200, expireHideDelay);
        }
    }

    /**
     * Animates translationX from start to end. A positive end, such as the view's own width, moves
     * the view off the right edge without hiding it.
     */
    private void slideView(RelativeLayout view, int start, int end) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", start, end);
        animator.setDuration(animDuration);
        animator.start();
    }

    /**
     * Shows the pop-up advert once per instance, and only when a pop image URL is stored. The box
     * width is the screen width minus 30 dp on each side, and the height keeps a 582:460 ratio. On
     * a 1080 px screen at density 3: 1080 - 90 * 2 = 900 wide, 900 * 460 / 582 = 711 tall after
     * integer division. The image load starts either way.
     */
    private void showPopAd() {
        if(popNotShown) {
            String url = AppContext.getInstance().prefs.getPopImage();
            if(CommonUtil.isNotEmpty(url)) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) popLayout.getLayoutParams();
                layoutParams.width = CommonUtil.getScreenWidth(this) - CommonUtil.dipToPx(this, 30.0f) * 2;
                layoutParams.height = layoutParams.width * 460 / 582;
                ImageLoaderUtil.displayImage(popImageView, url, ImageLoaderUtil.posterOptions);
                // only show the pop-up once its image is cached
                if(ImageLoader2.isCached(url) && !tagValue.equals("2")) {
                    Logger.e("popDialog", "isImageCached:" + ImageLoader2.isCached(url));
                    popFullScreenLayout.setVisibility(View.VISIBLE);
                    Log.e("isPopUnopened===",""+popNotShown);
                    popNotShown = false;
                } else {
                    popFullScreenLayout.setVisibility(View.GONE);
                }
            } else {
                popFullScreenLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Installs the scroll-tracking listener. measure(0, 0) passes UNSPECIFIED specs, so the tag
     * bar reports its natural height even while hidden. The schedule's minimum height is the
     * screen height minus that bar and the navbar dimension, for example 1920 - 200 - 144 = 1576
     * px, so the schedule area fills the space below them even with few rows.
     */
    private void adjustScheduleHeight() {
        scrollView.setOnTouchListener(mOnScrollTouchListener);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        topTagLayout.measure(0, 0);
        topTagHeight = topTagLayout.getMeasuredHeight();
        float navbarSize = getResources().getDimension(R.dimen.navbar_size);
        scheduleLayout.setMinimumHeight(dm.heightPixels - topTagHeight - (int)navbarSize);
        Logger.e(tag, " mScheduleLayout getMinimumHeight = " + scheduleLayout.getMinimumHeight());
    }

    /**
     * Rebuilds the show rows for one day of the selected movie. playInfos must be loaded and
     * dayIndex must be valid for that movie's days. The show list is looked up by the day's
     * show_date in the shows map. With no shows it adds a no-schedule view, optionally with a jump
     * to the next day; otherwise it adds one ShowItemView per show. At the end it marks the
     * matching date cell as selected.
     */
    private void refreshDayShow(int dayIndex) {
        if(dateAdapter.selectedHolder != null) {
            Logger.e("mChangeMovieRunnable", "refreshDayShow(0) :::" + dateAdapter.selectedIndex + " index = " + dateAdapter.selectedHolder.dayIndex);
        }
        Logger.e("refreshDayShow", "index:" + dayIndex);
        // dayIndex must be within the selected movie's days. Dates with no shows give a null list,
        // handled below.
        String showDate = playInfos.get(selectedMovieIndex).days.get(dayIndex).show_date;
        List<ShowInfo> showInfos = playInfos.get(selectedMovieIndex).shows.get(showDate);
        scheduleLayout.removeAllViews();
        if(showInfos == null || showInfos.isEmpty()) {
            // The online-sale notice is hidden for an empty day and shown again by
            // updateCanSellNotice when a day has shows.
            allowSaleLayout.setVisibility(View.GONE);

            View warningView = LayoutInflater.from(this).inflate(R.layout.layout_no_schedule, null, false);
            final TextView noScheduleWarning = (TextView) warningView.findViewById(R.id.error_page_warning);
            noScheduleWarning.setText(getString(R.string.main_no_schedule));
            ColorUtils.setTextColor(noScheduleWarning, 14);
            ImageView image = (ImageView) warningView.findViewById(R.id.no_schedule_image);
            image.setImageResource(R.drawable.paiqi);
            List<String> days = new ArrayList<>();
            String text = "今日暂无排片(0) mSelectedMovieIndex "+selectedMovieIndex;
            Logger.e("mChangeMovieRunnable",  text);
            if(playInfos != null && playInfos.size() != 0) {
                for (int i = 0; i < playInfos.get(selectedMovieIndex).days.size(); i++) {
                    days.add(playInfos.get(selectedMovieIndex).days.get(i).show_date);
                }
            }

            Logger.e("mChangeMovieRunnable", "今日暂无排片(0) days size =  " + days.size() );
            // The next-day button appears only when a later date exists. With 3 days and dayIndex=1
            // it offers index 2; with dayIndex=2 it does not.
            final int nextDayIndex = dayIndex + 1;
            // offer a button that jumps to the next day
            if(days.size() > nextDayIndex) {
                final TextView nextScheduleButton = (TextView) warningView.findViewById(R.id.error_page_button);
                nextScheduleButton.setVisibility(View.VISIBLE);
                ColorUtils.setTextColor(nextScheduleButton, 12);
                ColorUtils.setRoundBackground(nextScheduleButton,12,true,120,2);
                String dateValue = DateAdapter.formatDate(this, days.get(dayIndex + 1));
                nextScheduleButton.setText(getString(R.string.main_schedule_next_day, dateValue));

                nextScheduleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The jump selects the next date cell in the adapter and then re-enters
                        // refreshDayShow with that index, so the schedule and the date row move
                        // together.
                        dateAdapter.select(dateRecyclerView.findViewHolderForPosition(nextDayIndex));
                        dateAdapter.notifyDataSetChanged();
                        refreshDayShow(nextDayIndex);
                    }
                });
            }
            scheduleLayout.addView(warningView);
        } else {
            // The notice is refreshed before the rows are built; it reads can_sell_minutes from
            // the in-memory cinema.
            updateCanSellNotice();

            long canSellMillis = 0;
            // The selling window is read from the cinema saved in prefs and converted from minutes
            // to milliseconds, for example "15" gives 15 * 60 * 1000 = 900000. An empty value
            // leaves 0.
            String canSellMinutes = AppContext.getInstance().prefs.getCinema().can_sell_minutes;
            if(!TextUtils.isEmpty(canSellMinutes)) {
                canSellMillis = Long.valueOf(canSellMinutes) * 60 * 1000;
            }

            // True when the first show's hour is below 6, for example "01:30" gives 1 and true,
            // "10:00" gives false. The same flag goes to every row.
            boolean needCompare = Integer.parseInt(showInfos.get(0).start_time.split(":")[0]) < 6;
            // Each bind returns a value that is passed into the next row's bind, starting from -2,
            // so each row is built with the previous row's result.
            int ret = -2;
            for (ShowInfo showInfo : showInfos) {
                ShowItemView itemView = ShowItemView.create(this);
                ret = itemView.bind(showInfo, ret, showDate, canSellMillis, needCompare);
                // Every row shares mSeatmapCallback, which opens the seat map for the tapped show.
                itemView.setClickListener(mSeatmapCallback);
                scheduleLayout.addView(itemView.itemView);
            }
        }

        Logger.e("refreshDayShow", "days  count = " + dateAdapter.getItemCount() + " count " + dateRecyclerView.getChildCount());
        // findViewHolderForPosition returns null for cells that are not laid out, for example
        // before the date list's first layout pass. In that case the selection is not updated
        // here.
        DateViewHolder child = (DateViewHolder) dateRecyclerView.findViewHolderForPosition(dayIndex);
        if(child != null) {
            dateAdapter.select(child);
        }

        Logger.e("refreshDayShow", " child = " + child + " count " + dateRecyclerView.getChildCount());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The last order is queried only with a session and only until the first answer or a login
        // or check broadcast clears needLastOrderCheck.
        if(!CommonUtil.isEmpty(AppContext.getInstance().appState.getSessionId()) && needLastOrderCheck) {
            UserApi.getLastOrder(orderCallback);
        }

        CinemaData lastCinema = AppContext.getInstance().prefs.getCinema();
        City city = AppContext.getInstance().prefs.getCity();
        // Without a stored cinema the cinema list opens in mode 3, and the return skips reloading,
        // location, title and push handling.
        if(lastCinema == null) {
            Navigator.openCinemaList(this, city, 3, null);
            return;
        } else {
            Logger.e("MainActivity", "onResume******************" + needRefresh + AppContext.getInstance().pushInfo);
            // Right after initData has loaded, the elapsed time is small and needRefresh is false,
            // so this goes to the reselect branch while playInfos is still null. A resume after
            // more than 600000 ms reloads.
            if((System.currentTimeMillis() - lastRequestTime > REFRESH_INTERVAL) || needRefresh) {
                loadMovieData();
            } else {
                // Without reloading, the poster whose movie_id equals selectedMovieId is
                // reselected. The last match wins, and with no match position 0 is used.
                if(playInfos != null && playInfos.size() > 0) {
                    int size = playInfos.size();
                    Logger.e("onHttpResult", " mPlayInfos size = " + size);
                    int selectedIndex = 0;
                    for (int i = 0; i < size; i++) {
                        PlayInfo info = playInfos.get(i);
                        Logger.e("onHttpResult", "movie_id = " + selectedMovieId + " info id = " + info.movie_id + " i = " + i);
                        if(info.movie_id.equals(selectedMovieId)) {
                            selectedIndex = i;
                        }
                    }
                    stageFlow.setSelection(selectedIndex, false);
                }

            }

            // The shared location client is started at most once per 5 minutes, or on first use
            // when lastLocateTime is 0.
            if(AppContext.getInstance().lastLocateTime == 0 || System.currentTimeMillis() - AppContext.getInstance().lastLocateTime > 5 * 60 * 1000) {
                AppContext.getInstance().locationClient.start();
                AppContext.getInstance().lastLocateTime = System.currentTimeMillis();
            }
            Logger.e(tag, " title  == " + titleStatus);
            // Same title switch as initTitle, repeated because onNewIntent can change titleStatus.
            if(titleStatus == 8) {
                backIcon.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.GONE);
                cityIcon.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(View.VISIBLE);
                cityIcon.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.GONE);
                Logger.e(tag, " title  onResume ========================== "+titleStatus);
            }
            // A pending push selects the last movie id in its list and stores its start time for
            // date preselection, then reloads and clears pushInfo. While a request is in flight
            // the push waits for a later resume.
            if(AppContext.getInstance().pushInfo != null) {
                Logger.e(tag, " push  isHttpStart = "+isHttpStart);
                if(!isHttpStart) {
                    if(AppContext.getInstance().pushInfo.movie_id != null && AppContext.getInstance().pushInfo.movie_id.size() > 0) {
                        selectedMovieId = AppContext.getInstance().pushInfo.movie_id.get(AppContext.getInstance().pushInfo.movie_id.size() - 1);
                    }
                    if(CommonUtil.isNotEmpty(selectedMovieId)) {
                        pushStartTime = AppContext.getInstance().pushInfo.start_time;
                    }

                    Logger.e(tag, " push  movie_id = "+selectedMovieId + " pushMovieStartTime = "+pushStartTime);
                    loadMovieData();
                    AppContext.getInstance().pushInfo = null;
                }
            }
            // Coupon dialog only when the pop-up advert is not covering the screen.
            if(popFullScreenLayout.getVisibility() == View.GONE) {
                // show the new coupon dialog if there is a new coupon
                showNewCouponDialog();
            }
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    /**
     * Switches the navigation between back-icon mode (STATUS 8) and title-plus-city mode.
     */
    @Override
    protected void initTitle() {
        prefs.getCinema();
        Logger.e(tag, "initTitle     title = " + titleStatus);
        if(titleStatus == 8) {
            backIcon.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            cityIcon.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            cityIcon.setVisibility(View.VISIBLE);
            backIcon.setVisibility(View.GONE);
            Logger.e(tag, " title ========================== "+titleStatus);
        }
    }

    @Override
    protected void registerActions(IntentFilter intentFilter) {
        super.registerActions(intentFilter);
        intentFilter.addAction("CHANGE_CINEMA");
        intentFilter.addAction("INIT_FINISHED");
        intentFilter.addAction("POP_IMAGE_DOWNLOAD_FINISH");
        intentFilter.addAction("PROMO_CHANGED");
        intentFilter.addAction("MEMBER_CARD_DEFAULT");
        intentFilter.addAction("MEMBER_CARD_DELETE");
        intentFilter.addAction("USER_LOG_IN");
        intentFilter.addAction("USER_LOG_OUT");
        intentFilter.addAction("BAIDU_LOCATION");
        intentFilter.addAction(ActionConstants.ActionNames.CHECK_LAST_ORDER);
        intentFilter.addAction("gotomain");
        intentFilter.addAction(ActionConstants.ActionNames.SHOW_NOTICE);
        intentFilter.addAction(ActionConstants.ActionNames.UPDATE_PROGRESS);
    }

    @Override
    public void onReceiveAction(final String action, final int resultCode, final Bundle bundle) {
        // Update progress is handled apart from every other action: an int "progress" updates the
        // dialog's bar, and "update_status" false hides the bar.
        if(action.equals(ActionConstants.ActionNames.UPDATE_PROGRESS)) {
            if(updateDialog != null && bundle != null && bundle.containsKey("progress")) {
                int progress = bundle.getInt("progress");
                updateDialog.updateProgress(progress);
            } else if(updateDialog != null && bundle != null && bundle.containsKey("update_status")
                    && !bundle.getBoolean("update_status", false)) {
                updateDialog.hideProgress();
            }
        } else {
            Logger.e(tag, "onReceive->action:" + action + " bundle = " + bundle);
            // A colour change restarts the screen so that applyTheme runs again with the new
            // palette.
            if(action.equals("APP_COLOR_CHANGED")) {
                // 将Activity重建
                Navigator.toMain(this, 0);
                this.finish();
            }

            // Only the first location broadcast is checked, so the city prompt appears at most
            // once per instance.
            if(action.equals("BAIDU_LOCATION") && needBaiduLocation) {
                checkCityChange(bundle);
                needBaiduLocation = false;
            }

            // The remaining actions form one else-if chain, so each broadcast runs at most one
            // branch here.
            if(action.equals("POP_IMAGE_DOWNLOAD_FINISH")) {
                showPopAd();
            } else if(action.equals("USER_SESSION_INVALID")) {
                AppContext.getInstance().clearLogin();
                Navigator.toLogin(this, true, "0");
            } else if(action.equals("CHANGE_CINEMA")) {
                // A cinema change clears the preselected movie and retitles at once, but the data
                // is reloaded only on the next onResume through needRefresh.
                selectedMovieId = "";
                cinema = AppContext.getInstance().prefs.getCinema();
                titleText.setText(cinema.name);
                cinemaNameTitleText.setText(cinema.name);
                needRefresh = true;
            } else if(action.equals("FINISH_ACTIVITY")) {
                if(resultCode == 1) {
                    this.finish();
                }
            } else if(action.equals("ADVERT_CHANGED")) {
                // nothing to do
            } else if(action.equals("INIT_FINISHED")) {
                checkAppUpdate();
            } else if(action.equals("RETURN_MAIN_ACTIVITY") ||
                    action.equals("USER_LOG_IN") ||
                    action.equals(ActionConstants.ActionNames.CHECK_LAST_ORDER)) {
                // Login and return force a reload, while a plain last-order check does not. All
                // three stop onResume from querying the last order again and query it right away
                // if a session exists.
                if(!action.equals(ActionConstants.ActionNames.CHECK_LAST_ORDER)) {
                    needRefresh = true;
                }
                needLastOrderCheck = false;
                if(!CommonUtil.isEmpty(AppContext.getInstance().appState.getSessionId())) {
                    UserApi.getLastOrder(orderCallback);
                }
            } else if(action.equals("PROMO_CHANGED") ||
                    action.equals("MEMBER_CARD_DELETE") ||
                    action.equals("MEMBER_CARD_DEFAULT") ||
                    action.equals("USER_LOG_OUT")) {
                needRefresh = true;
            } else if(action.equals("APP_EXIT")) {
                finish();
            } else if(action.equals("gotomain")) {
                // gotomain preselects the MOVIE_ID from the broadcast and reloads on the next
                // resume.
                selectedMovieId = bundle.getString("MOVIE_ID");
                cinema = AppContext.getInstance().prefs.getCinema();
                titleText.setText(cinema.name);
                cinemaNameTitleText.setText(cinema.name);
                needRefresh = true;
            } else if(action.equals(ActionConstants.ActionNames.SHOW_NOTICE)) {
                Navigator.showNotice(this, bundle.getString(ActionConstants.Extras.NOTICE_TITLE), bundle.getString("msg"));
            }
        }
    }

    /**
     * Compares the located city name with the stored city's name. If they differ and the name is
     * not the failure text, the city with that name is searched in the cached city list. On a
     * match any earlier prompt is dismissed and a confirm dialog is shown, and Yes stores the city
     * and opens the cinema list in mode 2. It returns true only when the list has no match and
     * false otherwise; the caller ignores the value.
     */
    private boolean checkCityChange(Bundle bundle) {
        String baiduCity = bundle.getString("city");
        City oldCity = AppContext.getInstance().prefs.getCity();
        if(CommonUtil.isNotEmpty(baiduCity) && CommonUtil.isNotEmpty(oldCity.name) && !baiduCity.equals(oldCity.name) && !baiduCity.equals("定位失败")) {
            List<City> cities = JsonUtils.fromJson(AppContext.getInstance().prefs.getCityEntitys(), new TypeToken<List<City>>() {
            }.getType());
            if(cities != null && cities.size() != 0) {
                // If several cached cities share the name, the last one wins.
                for (City city1 : cities) {
                    if(city1.name.equals(baiduCity)) {
                        city = city1;
                    }
                }
                if(city == null) {
                    return true;
                }
                if(cityDialogShowing) {
                    cityDialog.dismiss();
                }
                String content = "您当前的城市是" + baiduCity + "，是否切换城市？";
                cityDialog = DialogUtil.showConfirmDialog(this, getString(R.string.is_change_city),
                        content, getString(R.string.common_yes), getString(R.string.common_no),
                        new DialogUtil.DialogListener() {

                            @Override
                            public void onPositive(int which) {
                                AppContext.getInstance().prefs.setCity(city);
                                Navigator.openCinemaList(MainActivity.this, AppContext.getInstance().prefs.getCity(), 2, null);
                            }

                            @Override
                            public void onNegative(int which) {
                            }

                            @Override
                            public void onNeutral(int which) {
                            }
                        }, true);
                // The dialog's actual state is recorded so the next call knows whether to dismiss
                // it.
                cityDialogShowing = cityDialog.isShowing();
            }
        }
        return false;
    }

    // 再按一次退出
    @Override
    public void onBackPressed() {
        // STATUS 8 simply finishes, and a visible pop-up is closed first. Otherwise exit needs two
        // presses within 2000 ms: a press at t=0 shows the toast, a press at t=1500 exits, and a
        // press at t=2500 only shows the toast again.
        if(titleStatus == 8) {
            this.finish();
        } else {
            if(popFullScreenLayout.getVisibility() == View.VISIBLE) {
                popFullScreenLayout.setVisibility(View.GONE);
            } else {
                if(System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {
                    lastBackPressTime = System.currentTimeMillis();
                    ToastUtil.show(getString(R.string.main_press_twice_finish));
                } else {
                    ActivityStack.exitApp();
                    isAppExiting = true;
                }
            }
        }
    }

    @Override
    public void toLogin(final boolean media, final String param) {
        Navigator.toLogin(this, media, param);
    }

    /**
     * Ids are tested in two separate if-chains, so the first chain runs for every click and the
     * second then handles the pop-up, navigation, movie card, phone, cinema info and card buttons.
     * The discount notice opens only if handleCinemaData stored a discount notice with a title.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.rl_expire_coupon) {
            // 点击过期券进入优惠券页
            Navigator.openCoupons(MainActivity.this);
        } else if(id == R.id.iv_expire_close) {
            slideView(expireCouponLayout, 0, expireCouponLayout.getWidth());
        } else if (id == R.id.tv_empty){
            onRetry("");
        } else if (id == R.id.discount_notice && cinema.discounts_notice != null) {
            Navigator.openWeb(MainActivity.this, cinema.discounts_notice.discounts_notice_url, cinema.discounts_notice.discounts_notice_title);
        }

        if(v.getId() == R.id.main_pop_full_srceen_layout) {
            String ad_type = AppContext.getInstance().prefs.getPopType();
            // Pop type "1" leads to the card centre, or to login with source "15" when login is
            // needed; the pop-up then stays visible.
            if(CommonUtil.isNotEmpty(ad_type) && ad_type.equals("1")) {
                if(AppContext.getInstance().needsLogin()) {
                    toLogin(false, "15");
                } else {
                    Navigator.openCardCenter(this, "1");
                }
                return;
            }
            // Otherwise a stored pop link opens as a type-3 promotion and hides the pop-up; with
            // no link the tap does nothing.
            String path = AppContext.getInstance().prefs.getPopWapUrl();
            if(CommonUtil.isNotEmpty(path)) {
                PromotionData promotion = new PromotionData();
                promotion.promotion_url = path;
                promotion.type = 3;
                Navigator.openPromotion(this, promotion);
                popFullScreenLayout.setVisibility(View.GONE);
            }
            return;
        } else if(id == R.id.main_nav_left_layout || id == R.id.main_nav_title) {
            if(titleStatus == 8) {
                finish();
            } else {
                Navigator.openCinemaList(this, AppContext.getInstance().prefs.getCity(), 3, null);
            }
        } else if(id == R.id.main_nav_right_layout) {
            // nothing to do
        } else if(id == R.id.movie_detail) {
            Navigator.openMovieDetail(this, currentMovieId, currentMovieName, false);
            StatEvents.onEvent(this, StatEvents.MOVIE_DETAIL);
        } else if(id == R.id.tv_title_mobile || id == R.id.tv_title_float_mobile) {
            callCinema();
        } else if(id == R.id.tv_title_cinema_info || id == R.id.tv_title_float_cinema_info) {
            Navigator.openCinemaInfo(this);
        } else if(id == R.id.tv_title_card || id == R.id.tv_title_float_card) {
            // Card button: login with source "19" without a session, the card centre when
            // bindCardCount is "0", otherwise the member cards list.
            if (CommonUtil.isEmpty(AppContext.getInstance().appState.getSessionId())) {
                Navigator.toLogin(this, false, "19");
            } else if(bindCardCount.equals("0")) {
                Navigator.openCardCenter(this, "0");
            } else {
                Navigator.toMemberCards(this, false, null);
            }
        }
    }

    /**
     * The phone field may hold several numbers separated by commas. "111,222" opens a chooser with
     * two entries, and "111" dials directly.
     */
    private void callCinema() {
        String callPhone = cinema.tel;
        final String[] array = callPhone.split(",");
        if(array.length > 1) {
            DialogUtil.showItemsDialog(this, false, 0, "影院联系电话", array,0, new DialogUtil.ItemsDialogListener() {
                @Override
                public void onItemChosen(int which, CharSequence[] items, int itemsSelected) {
                    Navigator.call(MainActivity.this, items[itemsSelected].toString());
                }

                @Override
                public void onCancel(int which, CharSequence[] items) {

                }
            });
        } else {
            Navigator.call(this, array[0]);
        }

    }

    /**
     * Updates the order of a dialog that is still showing; otherwise a new dialog gets uiHandler,
     * through which it can send message 100 to ignore the order.
     */
    private void showLastOrder() {
        if( lastOrderDialog!=null && lastOrderDialog.isShowing() ) {
            lastOrderDialog.setOrder(lastOrder);
        } else {
            lastOrderDialog = new OrderDialog(this, uiHandler);
            lastOrderDialog.show();
            lastOrderDialog.setOrder(lastOrder);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 100){
                UserApi.ignoreLastOrder(lastOrder.order_num, orderCallback);
            }else if(msg.what==200){
                Logger.e(tag, "------showExpireCoupon------  77777777777777777 = ");
                slideView(expireCouponLayout, 0, expireCouponLayout.getWidth());
            }
        }
    };

    /**
     * One callback serves the play-info, last-order and ignore-order requests and tells them apart
     * by URL. A successful play-info response is parsed and then, with a session, followed by the
     * coupon status request. A failed one shows the error page and puts the server message into
     * the empty-state text.
     */
    private ApiCallbacks.ApiCallback orderCallback = new ApiCallbacks.ApiCallback() {
        @Override
        public void onResponse(String url, ApiResponse response) {
            if(url.equals("http://api.example/cinema/play-info")) {
                hideErrorPage(emptyPageView);
                if(response.isSuccess()) {
                    handleCinemaData(response);
                    hideLoading();
                    // 获取优惠券
                    if(!CommonUtil.isEmpty(AppContext.getInstance().appState.getSessionId())) {
                        UserApi.getCouponStatus(couponCallback);
                    }
                } else {
                    handleRequestError(response);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(response.message);
                    hideLoading();
                }
            } else if(url.equals("http://api.example/advert/list")) {
                // adverts are handled by advertCallback
            } else if(url.equals("http://api.example/order/get-last-order")) {
                // Any last-order answer, success or not, ends the automatic check on resume.
                needLastOrderCheck = false;
                if(response.isSuccess()) {
                    Logger.e(tag, " result = " + response.data);
                    String orderJson = JsonUtils.getString(response.data, "ticket_order");
                    lastOrder = JsonUtils.fromJson(orderJson, LastOrder.class);
                    bindCardCount = JsonUtils.getString(response.data, "bind_card_count");
                    isShowQrCode = JsonUtils.getString(response.data, "is_show_qrcode");
                    // The dialog appears only for an order with a non-empty movie name.
                    if(lastOrder != null && lastOrder.movie_name.length() > 0) {
                        lastOrder.is_show_qrcode = isShowQrCode;
                        showLastOrder();
                    }
                }
            } else if(url.equals("http://api.example/order/ignore-last-order")) {
                if(response.isSuccess()) {
                    Logger.e(tag," CANCEL_LAST_ORDER ======= result = " + response.data);
                }
            }
        }
    };

    /**
     * Clicking the poster that is already selected opens its details and logs the detail event. A
     * click on another poster only moves the flow, and the selection listener handles that.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // a click on the already selected poster opens the movie details
            if(selectedMovieIndex == position) {
                PlayInfo info = playInfos.get(position);
                String movie_id = info.movie_id;
                String movie_name = info.movie_name;
                Navigator.openMovieDetail(MainActivity.this, movie_id, movie_name, false);
                StatEvents.onEvent(MainActivity.this, StatEvents.MOVIE_DETAIL);
            }
        }
    };

    /**
     * Shared by both flows. It records the selected index, mirrors it to the other flow, redraws
     * the stage and shows the movie's details. A stage selection also resets the date index to 0.
     * It then reloads the dates, debounced, and sets a blurred poster crop as the stage
     * background.
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
            Logger.e("mOnStageSelectedListener", "onItemSelected    i = " + i + "  " + (parent.getId() == R.id.main_top_tag_name_flow));
            Logger.e("mOnStageSelectedListener", "view  = " + view);
            selectedMovieIndex = i;
            if(parent.getId() == R.id.main_top_tag_name_flow) {
                stageFlow.setSelection(i);
            } else {
                Logger.e("mOnStageSelectedListener", "onItemSelected    mTopTagFlow  " + i);
                topTagFlow.setSelection(i);
                dateAdapter.selectedIndex = 0;
            }
            stageAdapter.selectedIndex = i;
            stageAdapter.notifyDataSetChanged();
            showMovieInfo(i);
            currentMovieId = playInfos.get(i).movie_id;
            selectedMovieId = currentMovieId;
            currentMovieName = playInfos.get(i).movie_name;

            final View backgroundView = View.inflate(MainActivity.this, R.layout.view_stage_background, null);
            final ImageView backgroundImage = (ImageView) backgroundView.findViewById(R.id.stage_background_image);
            // Removing and reposting the runnable makes fast swipes rebuild the date list once,
            // 500 ms after the last selection. It is posted again when the poster image arrives.
            handler.removeCallbacks(mChangeMovieRunnable);
            handler.postDelayed(mChangeMovieRunnable, 500);

            // The crop is the centre 100 x 50 px of the poster. For a 300 x 420 bitmap it starts
            // at x = (300 - 100) / 2 = 100 and y = (420 - 50) / 2 = 185, so the bitmap must be at
            // least 100 wide and 50 tall.
            final int horizontalCropPixel = 100;
            final int verticalCropPixel = 50;
            final int DELAY = 400;
            final int blurRatio = 30;
            // blurred centre of the poster becomes the stage background
            ImageLoader2.load(playInfos.get(selectedMovieIndex).movie_img_url, backgroundImage, R.drawable.home_poster_image, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                    Bitmap bitmap = imageContainer.getBitmap();
                    if(bitmap == null) {
                        // A failed or empty load falls back to the bundled placeholder poster, so
                        // a background is still produced.
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_poster_image);
                    }
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    Bitmap temp = Bitmap.createBitmap(bitmap, (w - horizontalCropPixel) / 2, (h - verticalCropPixel) / 2, horizontalCropPixel, verticalCropPixel);
                    BlurUtil blurUtil = new BlurUtil();
                    final Bitmap result = blurUtil.blur(MainActivity.this, temp, blurRatio);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(result);
                    // Multiplying by grey 0xdc (220 of 255) darkens each channel to about 86%.
                    bitmapDrawable.setColorFilter(Color.argb(0xff, 0xdc, 0xdc, 0xdc), PorterDuff.Mode.MULTIPLY);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stageFlow.setBackgroundDrawable(bitmapDrawable);
                        }
                    }, DELAY);

                    MainActivity.this.handler.removeCallbacks(mChangeMovieRunnable);
                    MainActivity.this.handler.postDelayed(mChangeMovieRunnable, 500);
                }
            });
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Rebuilds the date row for the selected movie. The show dates and their preferential flags
     * are gathered in the same order, and a pushed start time that contains a date's text
     * preselects that date. It then renders the selected day if it lies within the days, otherwise
     * day 0.
     */
    private Runnable mChangeMovieRunnable = new Runnable() {

        @Override
        public void run() {
            // An index past the end of the list falls back to the first movie, for example after a
            // reload that returned fewer movies.
            if(playInfos==null || playInfos.size()<=selectedMovieIndex){selectedMovieIndex=0;}
            Logger.e("mChangeMovieRunnable", "mSelectedMovieIndex:" + selectedMovieIndex);
            PlayInfo info = playInfos.get(selectedMovieIndex);

            dateAdapter.clear();
            List<String> showDates = new ArrayList<>();
            List<String> preferentials = new ArrayList<>();
            Logger.e("mChangeMovieRunnable", "mPlayInfos:" + playInfos.size());
            if (playInfos != null && playInfos.size() != 0) {
                for (int idx = 0; idx < playInfos.get(selectedMovieIndex).days.size(); idx++) {
                    showDates.add(info.days.get(idx).show_date);
                    // preselect the date of a pushed movie
                    if(CommonUtil.isNotEmpty(pushStartTime) && pushStartTime.contains(showDates.get(idx))) {
                        dateAdapter.selectedIndex = idx;
                        Logger.e("mChangeMovieRunnable", "推送的时间 i = " + idx + " time = " + showDates.get(idx) );
                    }
                    Logger.e("mChangeMovieRunnable", "mPlayInfos i = " + idx);
                    preferentials.add(info.days.get(idx).preferetial);
                }
            }
            Logger.e("mChangeMovieRunnable", "days  size  = " + showDates.size() + " days = " + showDates);
            dateAdapter.setDays(showDates, preferentials);
            dateAdapter.notifyDataSetChanged();

            if(info.days!=null && info.days.size()>0){
                Log.e("xiaoming", "xiaoming");
                // A non-zero preselected index is used only if the movie has that many days, for
                // example index 3 with 3 days falls back to 0.
                if (dateAdapter.selectedIndex!=0) {
                    if (info.days.size() > dateAdapter.selectedIndex) {
                        refreshDayShow(dateAdapter.selectedIndex);
                    } else {
                        refreshDayShow(0);
                    }
                }else {
                    refreshDayShow(0);
                }
            }
        }
    };

    // polls the scroll position while the scroll view moves and updates the floating title and date bar
    private View.OnTouchListener mOnScrollTouchListener = new View.OnTouchListener() {

        private int lastY = 0;
        // Message code used only by this listener's handler to recognise its own checks.
        private int touchEventId = -9983761;

        @SuppressLint("HandlerLeak")
        Handler seekHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == touchEventId) {
                    Logger.e("handler", " lastY = " + lastY + " getScrollY:" + scrollView.getScrollY() + " touchEventId = " + touchEventId);
                    if(lastY != scrollView.getScrollY()) {
                        // still scrolling, check again shortly
                        seekHandler.sendMessageDelayed(
                                seekHandler.obtainMessage(touchEventId, mOnScrollTouchListener), 5);
                        lastY = scrollView.getScrollY();

                        // 修改标题
                        movieDetailLayout.getLocationOnScreen(movieDetailLocation);
                        // Title alpha is the scroll offset divided by floatTitleHeight, rounded
                        // half up to 2 places and capped at 1. With lastY 60 and floatTitleHeight
                        // 120 it is 0.50. The title shows only past 10 px.
                        float alpha = MathUtil.divide(lastY + "", floatTitleHeight + "", 2, BigDecimal.ROUND_HALF_UP);

                        if(alpha>1){
                            alpha = 1;
                        }
                        if(lastY>10) {
                            titleTopLayout.setVisibility(View.VISIBLE);
                            titleTopLayout.setAlpha(alpha);
                        } else {
                            titleTopLayout.setVisibility(View.GONE);
                        }

                        dateLayout.getLocationOnScreen(dateLocation);
                        dateLayoutInTag.getLocationOnScreen(dateInTagLocation);

                        int differ = topTagHeight - dateRecyclerView.getHeight() - topTagFlow.getHeight();
                        Logger.e("handler", " movieDetailLocation = " + movieDetailLocation[0] + ":" + movieDetailLocation[1] + " lastY = "+ lastY + " statusBarHeight =" + statusBarHeight + " float_title_h="+floatTitleHeight);
                        Logger.e("handler", " dateLocation = " + dateLocation[0] + ":" + dateLocation[1] + " differ = " + differ);
                        Logger.e("handler", " dateInTagLocation = " + dateInTagLocation[0] + ":" + dateInTagLocation[1] + " differ = " + differ);
                        // 添加判断来控制顶部电影切换标签的显示和隐藏
                        if(movieDetailLocation[1] <= statusBarHeight+floatTitleHeight) {
                            Logger.e("mOnScrollTouchListener", "InTag -->>" + (dateRecyclerView.getParent() != dateLayoutInTag) + " visibility = " + (topTagLayout.getVisibility() != View.VISIBLE));
                            if(dateRecyclerView.getParent() != dateLayoutInTag) {
                                dateLayout.removeAllViews();
                                dateLayoutInTag.addView(dateRecyclerView);
                            }
                            if(topTagLayout.getVisibility() != View.VISIBLE) {
                                topTagLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Logger.e("mOnScrollTouchListener", "normal -->>" + (dateRecyclerView.getParent() != dateLayout) + " visibility = " + (topTagLayout.getVisibility() == View.VISIBLE));
                            if(topTagLayout.getVisibility() == View.VISIBLE) {
                                topTagLayout.setVisibility(View.GONE);
                            }
                            if(dateRecyclerView.getParent() != dateLayout) {
                                dateLayoutInTag.removeAllViews();
                                dateLayout.addView(dateRecyclerView);
                            }
                        }
                    }
                }
            }
        };

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    seekHandler.sendMessageDelayed(
                            seekHandler.obtainMessage(touchEventId, v), 5);
                    break;
                case MotionEvent.ACTION_UP:
                    seekHandler.sendMessageDelayed(
                            seekHandler.obtainMessage(touchEventId, v), 5);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
            // Returning false lets the scroll view handle the touch itself; this listener only
            // observes it.
            return false;
        }

    };

    /**
     * Completes the tapped ShowInfo with the selected date, today, a formatted start date and the
     * selected movie's name, id and image, then opens the seat map with the movie's PlayInfo.
     */
    private ShowItemView.ClickListener mSeatmapCallback = new ShowItemView.ClickListener() {
        @Override
        public void onShowClick(Object o) {
            ShowInfo showInfo = (ShowInfo) o;
            String showTitle = dateAdapter.getSelectedDateLabel() + " " + showInfo.start_time + " " + showInfo.language + " " + showInfo.media;
            showInfo.show_date = dateAdapter.getSelectedDate();
            showInfo.taday = todayDate;
            showInfo.start_date = DateAdapter.formatStartDate(MainActivity.this, DateAdapter.combineDateTime(showInfo.show_date, showInfo.start_time));
            showInfo.movie_name = playInfos.get(selectedMovieIndex).movie_name;
            showInfo.movie_id = playInfos.get(selectedMovieIndex).movie_id;
            showInfo.movie_img_url = playInfos.get(selectedMovieIndex).movie_img_url;
            Logger.e("onGotoSeatmap", " " + showInfo.nonmember_price);
            PlayInfo playInfo = playInfos.get(selectedMovieIndex);
            Navigator.openSeatMap(MainActivity.this, showInfo, showInfo.movie_name, playInfo);
        }
    };

    /**
     * Handles the coupon status. "0" stores that there is no new coupon and broadcasts a change.
     * Any other value that differs from the stored one flags a new coupon, broadcasts and shows
     * the dialog if the pop-up is hidden; an equal value means it was already announced. An expiry
     * date different from the stored one flags the banner, shown now unless a new-coupon dialog is
     * pending. The count and date are then saved so the same date does not show again.
     */
    private ApiCallbacks.ApiCallback couponCallback = new ApiCallbacks.ApiCallback() {
        @Override
        public void onResponse(String url, ApiResponse response) {
            hideLoading();
            if(response.isSuccess()) {
                Logger.e(tag, "couponListener result " + response.data);
                String hasNewCoupon = JsonUtils.getString(response.data, "have_new_coupon");
                String expireCouponNum = JsonUtils.getString(response.data, "will_be_expire_coupon");
                String expireDate = JsonUtils.getString(response.data, "date");
                if(CommonUtil.isNotEmpty(hasNewCoupon)) {

                    if(hasNewCoupon.equals("0")) {// 没有新券直接存入
                        AppContext.getInstance().prefs.saveValue("HAVE_NEW_COUPON", hasNewCoupon);
                        AppContext.getInstance().prefs.saveValue("HAVE_COUPON", "0");
                        sendAction(ActionConstants.ActionNames.COUPON_CHANGED, 0, null);
                    } else {
                        String oldValue = AppContext.getInstance().prefs.getValue("HAVE_NEW_COUPON");
                        // 先比较存储的本地数据与获取的数据是否一致
                        if(!hasNewCoupon.equals(oldValue)) {
                            Logger.e(tag, "有新券======= have_new_coupon = " + hasNewCoupon + " local = " + oldValue);
                            AppContext.getInstance().prefs.saveValue("HAVE_NEW_COUPON", hasNewCoupon);
                            AppContext.getInstance().prefs.saveValue("HAVE_COUPON", "1");
                            // 有新券弹出窗 置标志位
                            haveNewCoupon = true;
                            sendAction(ActionConstants.ActionNames.COUPON_CHANGED, 0, null);

                            // the dialog waits while the pop-up advert is visible
                            if(popFullScreenLayout.getVisibility() == View.GONE) {
                               showNewCouponDialog();
                            }
                        }
                    }

                }
                if(CommonUtil.isNotEmpty(expireDate)) {
                    String lastDate = AppContext.getInstance().prefs.getValue("expire_coupon_date");
                    if(!lastDate.equals(expireDate)) {
                        haveExpireCoupon = true;
                        if(!haveNewCoupon) {
                            showExpireCoupon(expireCouponNum);
                        }
                    }
                    AppContext.getInstance().prefs.saveValue("expire_coupon_num", expireCouponNum);
                    AppContext.getInstance().prefs.saveValue("expire_coupon_date", expireDate);
                }
            }
        }
    };

    /**
     * Clears the in-flight flag, then copies the cinema fields from the response into the stored
     * cinema and saves it. It updates the notice and discount bar and parses the movie list. It
     * normalises every movie's days, fills both adapters in the same order, selects the requested
     * movie and posts the date rebuild. An empty list shows the empty hint through the error path.
     */
    private void handleCinemaData(ApiResponse response) {
        isHttpStart = false;
        todayDate = JsonUtils.getString(response.data, "today");
        String cinemaDataJson = JsonUtils.getString(response.data, "cinema_data");
        CinemaData data = JsonUtils.fromJson(cinemaDataJson, CinemaData.class);
        cinema.can_sell_minutes = data.can_sell_minutes;
        cinema.tel = data.tel;

        if(!CommonUtil.isEmpty(data.notice)) {
            noticeText = (TextView) noticeLayout.findViewById(R.id.tv_main_notice_content);

            noticeText.setText(data.notice);
            noticeText.setTextColor(ColorUtils.getColor(12));

            noticeLayout.setVisibility(View.VISIBLE);
            noticeLayout.setBackgroundColor(Color.parseColor("#FFF7E0"));
        } else {
            noticeLayout.setVisibility(View.GONE);
        }

        // 折扣公告
        if(data.discounts_notice != null) {
            if(CommonUtil.isNotEmpty(data.discounts_notice.discounts_notice_title)) {
                discountNoticeLayout.setVisibility(View.VISIBLE);
                discountTipText.setText(data.discounts_notice.discounts_notice_title);
                cinema.discounts_notice = data.discounts_notice;
            } else {
                discountNoticeLayout.setVisibility(View.GONE);
            }
        } else {
            discountNoticeLayout.setVisibility(View.GONE);
        }

        cinema.is_app_aes_encrypt = data.is_app_aes_encrypt;
        AppContext.getInstance().prefs.setCinema(cinema);
        String movieDataJson = JsonUtils.getString(response.data, "movie_data");
        playInfos = JsonUtils.fromJson(movieDataJson, new TypeToken<List<PlayInfo>>() {
        }.getType());

        Logger.e("mPlayInfos", "" + playInfos.size());

        // This local index shadows the field. The field changes only when stageFlow's selection
        // listener fires after setSelection below. When several movies match, the last one wins.
        int selectedMovieIndex = 0;
        List<String> tagNames = new ArrayList<String>();
        int size = playInfos.size();
        for(int i = 0; i < size; i++) {
            PlayInfo info = playInfos.get(i);
            tagNames.add(info.movie_name);
            Logger.e("onHttpResult", "movie_id = " + selectedMovieId + " info id = " + info.movie_id + " i = " + i);
            if(info.movie_id.equals(selectedMovieId)) {
                selectedMovieIndex = i;
            }
            // A movie with no days gets a single placeholder day set to today, so index 0 always
            // exists. The shows map has no list for it, so refreshDayShow shows the no-schedule
            // view.
            if(info.days.size() == 0) {
                onlineTimeText.setVisibility(View.GONE);
                info.days.add(new DaysAndPreferential());
                info.days.get(0).show_date = todayDate;
            } else {
                showMovieInfo(selectedMovieIndex);
                currentMovieId = playInfos.get(selectedMovieIndex).movie_id;
                currentMovieName = playInfos.get(selectedMovieIndex).movie_name;
                // make sure today is always the first day
                if(!info.days.get(0).show_date.equals(todayDate)) {
                    DaysAndPreferential dp = new DaysAndPreferential();
                    dp.show_date = todayDate;
                    dp.preferetial = "2";
                    info.days.add(0, dp);
                }
            }
        }
        // the requested movie is not shown in this cinema
        if(selectedMovieIndex == 0 && playInfos != null && playInfos.size() > 0) {
            PlayInfo playInfo = playInfos.get(0);
            if(CommonUtil.isNotEmpty(selectedMovieId) && !(playInfo.movie_id).equals(selectedMovieId)) {
                ToastUtil.show("很抱歉，影片在您的影城还未上映，请切换至其他影城");
            }
        }
        topTagAdapter.setNames(tagNames);
        stageAdapter.setPlayInfos(playInfos);
        topTagAdapter.notifyDataSetChanged();
        stageAdapter.notifyDataSetChanged();
        if(playInfos.size() > 0) {
            adjustScheduleHeight();
            updateCanSellNotice();
            // The tag flow is set to 0 but the stage flow to the found index; the selection
            // listener then brings the tag flow to the same position.
            topTagFlow.setSelection(0);
            stageFlow.setSelection(selectedMovieIndex);
            handler.post(mChangeMovieRunnable);
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            // The empty hint is placed into the response so that handleRequestError and the empty
            // text show the same message.
            response.message = getString(R.string.main_empty_hint);
            emptyText.setText(response.message);
            handleRequestError(response);
        }
    }

    /**
     * Fills the movie card and the floating title with the same name, description, duration in
     * minutes and genre; the genre goes into the score text view.
     */
    private  void showMovieInfo(int index){
        String name = playInfos.get(index).movie_name;
        String desc = playInfos.get(index).movie_desc;
        String timeText = playInfos.get(index).duration+"分钟";
        String format = playInfos.get(index).genre;
        movieNameText.setText(name);
        movieDescText.setText(desc);
        movieTimeText.setText(timeText);
        movieScoreText.setText(format);

        // floating title
        floatMovieNameText.setText(name);
        floatMovieDesText.setText(desc);
        floatMovieTimeText.setText(timeText);
        floatFormatText.setText(format);
    }

    /**
     * Shows the base error page with the server message, or the default when there is none. It
     * then sets its image and hides it, so the empty text above carries the message. Code 205 with
     * an active session opens an alert that cannot be cancelled, and OK opens login, broadcasts
     * USER_LOG_OUT and clears the stored login.
     */
    public void handleRequestError(ApiResponse response) {
        if(response != null && !TextUtils.isEmpty(response.message)) {
            showErrorPage(response.message, getEmptyView());
        } else {
            showErrorPage(null, getEmptyView());
        }
        if(errorPage!=null) {
            ImageView imageView = (ImageView) errorPage.findViewById(R.id.error_page_image);
            if(imageView != null) {
                imageView.setImageResource(R.drawable.paiqi);
            }
            errorPage.setVisibility(View.GONE);
        }

        // 205: the login session has expired
        if(response.code == 205 && !TextUtils.isEmpty(AppContext.getInstance().appState.getSessionId())) {
            DialogUtil.showAlertDialog(this, 0, getString(R.string.warm_tip),
                    getString(R.string.login_expire_tip),
                    getString(R.string.common_ok), 0, new DialogUtil.DialogListener() {

                        @Override
                        public void onPositive(int which) {
                            Navigator.toLogin(MainActivity.this, false, "10");
                            AppContext.getInstance().getBroadcastManager().sendAction("USER_LOG_OUT", 0, null);
                            AppContext.getInstance().clearLogin();
                        }

                        @Override
                        public void onNegative(int which) {
                        }

                        @Override
                        public void onNeutral(int which) {
                        }
                    }).setCancelable(false);
        }
    }

    @Override
    public void onRetry(String string) {
        loadMovieData();
    }

    /**
     * TextView reports 0 lines before its first layout, so the shorter wording can only replace
     * the long one after the notice has been laid out and wrapped to exactly two lines.
     */
    public void updateCanSellNotice(){
        onlineTimeText.setText("电影开场前" + cinema.can_sell_minutes + "分钟关闭在线售票;票价以最终支付价格为准");
        if(onlineTimeText.getLineCount() == 2) {
            onlineTimeTipText.setVisibility(View.GONE);
            onlineTimeText.setText("电影开场前" + cinema.can_sell_minutes + "分钟关闭在线售票;票价以支付价格为准");
        }
        allowSaleLayout.setVisibility(View.VISIBLE);

    }

    @Override
    protected View getEmptyView() {
        return emptyPageView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending banner and ignore-order messages so they cannot run after the screen is
        // gone.
        uiHandler.removeCallbacksAndMessages(null);
        if(updateDialog!=null && updateDialog.isShowing())
        {
            updateDialog.dismiss();
        }

        Logger.e(tag, "-------------onDestroy=============");
    }

    @Override
    protected void afterInit() {

    }

    /**
     * A reused instance picks up the new STATUS and MOVIE_ID; onResume then applies the title mode
     * and reselects the movie. The TAG extra is not read again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if(getIntent()!=null){
            titleStatus = getIntent().getIntExtra("STATUS", -1);
            if (titleStatus==8){
                selectedMovieId = getIntent().getStringExtra("MOVIE_ID");
            }
        }
    }

    /**
     * Shows the loading view, clears needRefresh, and requests adverts for the cinema stored in
     * prefs and play info for the in-memory cinema. It then marks a request as in flight and
     * records the time for the 10-minute check. Any exception is only printed, which leaves the
     * flags unchanged.
     */
    private void loadMovieData(){
        try {
            showLoading(false);
            needRefresh = false;
            UserApi.getAdverts(AppContext.getInstance().prefs.getCinema().id, 1, advertCallback);
            if (titleStatus==8) {
                UserApi.getPlayInfo(cinema.id, "3.0", orderCallback);
            } else{
                UserApi.getPlayInfo(cinema.id, "3.0", orderCallback);
            }
            isHttpStart = true;
            lastRequestTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog only when the shared update info exists, still needs a warning and reports
     * an update.
     */
    private void checkAppUpdate() {
        final ClientUpdateInfo updateInfo = AppContext.getInstance().updateInfo;
        if(updateInfo != null && updateInfo.isNeedWarning && updateInfo.isUpdate()) {
            showUpdateDialog(updateInfo);
        }
    }

    /**
     * An optional update clears isNeedWarning, so it is offered once. A mandatory one keeps the
     * flag and is offered again on INIT_FINISHED. An empty description is replaced by a default
     * text that names the version.
     */
    private void showUpdateDialog(final ClientUpdateInfo updateInfo) {
        String desc = updateInfo.desc;
        if(updateInfo.isAvailable()) {
            // 普通更新
            updateInfo.isNeedWarning = false;
            if(CommonUtil.isEmpty(desc)) {
                desc = getString(R.string.check_version_download_warning, updateInfo.version);
            }
        } else {
            // mandatory update: declining exits the app
            if(CommonUtil.isEmpty(desc)) {
                desc = getString(R.string.check_version_mandatory_download_warning, updateInfo.version);
            }
        }
        // The dialog shows updateInfo.desc; its update button downloads (progress arrives through
        // UPDATE_PROGRESS), and its cancel button exits the app on a mandatory update.
        updateInfo.desc = desc;
        updateDialog = AppUpdateDialog.create(this);
        updateDialog.display();

    }

    /**
     * Zero adverts hide both views. One advert shows a single image whose tap opens the card
     * centre (jump type "1") or its link as a type-4 promotion with share data. More than one
     * advert feeds a new pager adapter.
     */
    private ApiCallbacks.ApiCallback advertCallback = new ApiCallbacks.ApiCallback() {

        @Override
        public void onResponse(String url, ApiResponse response) {
            if(response.isSuccess()) {
                if(adList != null && adList.size() != 0) {
                    adList.clear();
                }
                adList = JsonUtils.fromJson(response.data, new TypeToken<List<Advert>>() {
                }.getType());
                if(adList != null && adList.size() == 0) {
                    mainAdView.setVisibility(View.GONE);
                    adImage.setVisibility(View.GONE);
                } else {
                    if(adList != null && adList.size() == 1) {
                        mainAdView.setVisibility(View.GONE);
                        adImage.setVisibility(View.VISIBLE);
                        ImageLoaderUtil.displayImage(adImage, adList.get(0).advert_img_url, ImageLoaderUtil.adOptions);

                        adImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(adList.get(0) != null && CommonUtil.isNotEmpty(adList.get(0).jump_type) && adList.get(0).jump_type.equals("1")) {
                                    if(AppContext.getInstance().needsLogin()) {
                                        toLogin(false, "15");
                                    } else {
                                        Navigator.openCardCenter(MainActivity.this, "1");
                                    }
                                } else if(!TextUtils.isEmpty(adList.get(0).advert_url)) {
                                    PromotionData promotion = new PromotionData();
                                    promotion.promotion_url = adList.get(0).advert_url;
                                    promotion.share = adList.get(0).share;
                                    promotion.type = 4;
                                    Navigator.openPromotion(MainActivity.this, promotion);
                                }
                            }
                        });
                    } else {
                        mainAdView.setVisibility(View.VISIBLE);
                        adImage.setVisibility(View.GONE);
                        adAdapter = new AdvertPagerAdapter(adList, MainActivity.this, 8);
                        mainAdView.setAdapter(adAdapter);
                    }
                }
            }
        }

    };

    /**
     * Clears the pushed start time so a manual refresh does not reselect the pushed date. The
     * refresh spinner is completed at once, before the response arrives.
     */
    @Override
    public void onRefresh() {
        pushStartTime = "";
        loadMovieData();
        pullToRefreshView.onRefreshComplete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The returned cinema only has to be non-null; the local variable shadows the field, and
        // loadMovieData reads the ids from prefs and from the field.
        if(requestCode == 1 && resultCode == RESULT_OK) {
            CinemaData cinema = (CinemaData) data.getSerializableExtra("CINEMA_ID");
            if(cinema != null) {
                // 切换影院重新获取资源
                loadMovieData();
            }
        }
    }
}
