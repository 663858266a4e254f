/*
 * Lets the user pick a city from a list fetched from the server, grouped under sorted index
 * letters, with a located-city entry whose text follows the saved location address. initData
 * builds the adapter around a placeholder located City and starts the list request. cityCallback
 * groups the response, saves the names and raw JSON to prefs, fills the adapter and builds the
 * letter index that letterChangedListener uses to scroll. Location broadcasts handled in
 * onReceiveAction rewrite the placeholder's name and redraw the list. The public handleCityClick
 * turns a section and row into a City and, by the launch mode from the STATUS extra, stores it,
 * returns it as a result or opens the cinema list.
 */
package com.jalladex.custom.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import net.UserApi;
import net.ApiResponse;
import net.ApiCallbacks;

import adapter.CityAdapter;

import com.google.gson.reflect.TypeToken;
import com.jalladex.common.viewsupport.PinnedHeaderListView;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogUtil;
import com.jalladex.custom.ui.widget.QuickLetterView;

import util.CinemaHelper;
import app.ui.CommonUtil;
import app.ui.JsonUtils;
import app.ui.Navigator;
import app.ui.ToastUtil;

import log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class SelectCityActivity extends BaseActivity {
    /**
     * Launch mode from the STATUS extra, 0 when absent. handleCityClick branches on 7, 4, 3 and 2,
     * with any other value taking its last branch, and initTitle tests for 1.
     */
    private int mType;
    /**
     * Cities from the last successful response. It is null until then, which onReceiveAction and
     * handleCityClick check before matching names.
     */
    public List<City> allCities;

    private City locatedCity;// 定位城市
    /**
     * Cities keyed by sort letters. A TreeMap keeps the keys, and so the sections and index
     * letters, in ascending order.
     */
    public SortedMap<String, ArrayList<City>> cityGroups;
    /**
     * Scratch reference reused while grouping; it points at the group of whichever city is being
     * added.
     */
    private ArrayList<City> sectionCities;
    private CityAdapter cityAdapter;
    private PinnedHeaderListView listView;
    private QuickLetterView letterView;
    /**
     * Maps each index letter to the list row where its group starts. It is filled in cityCallback
     * and is empty before the first response.
     */
    private HashMap<String,Integer> letterPositions;
    private String locatingText = "定位中";

    /**
     * Both callbacks are empty, so row clicks do nothing through this listener.
     */
    private PinnedHeaderListView.OnItemClickListener itemClickListener
            = new PinnedHeaderListView.OnItemClickListener() {

        @Override
        public void onSectionItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };
    private QuickLetterView.OnTouchingLetterChangedListener letterChangedListener =
        new QuickLetterView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Looks up the start row that cityCallback stored for the touched letter and jumps
                // the list there.
                int position = letterPositions.get(s);
                listView.setSelection(position);
            }
        };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_city;
    }

    @Override
    protected void initView() {
        letterView = (QuickLetterView) findViewById(R.id.select_city_quick_letter);
        listView = (PinnedHeaderListView) findViewById(R.id.select_city_list_view);

        // On API 23 and later, location starts here when the permission is already granted, else
        // after the permission result arrives. Before that, it starts here at most once every five
        // minutes, tracked by lastLocateTime (5 * 60 * 1000 = 300000 ms).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A request is made when the permission is missing or when the platform says a
            // rationale should be shown. The answer arrives in onRequestPermissionsResult under
            // request code 1.
            if (ContextCompat.checkSelfPermission(SelectCityActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(SelectCityActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(SelectCityActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            } else {
                AppContext.getInstance().locationClient.start();
                AppContext.getInstance().lastLocateTime = System.currentTimeMillis();
            }
        } else {
            if (AppContext.getInstance().lastLocateTime == 0 || System.currentTimeMillis() - AppContext.getInstance().lastLocateTime > 5 * 60 * 1000) {
                AppContext.getInstance().locationClient.start();
                AppContext.getInstance().lastLocateTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1, the location request from initView, is handled; other codes are
        // ignored.
        switch (requestCode) {
            case 1: {//执行定位操作，当触发拒绝定位权限时提示用户手动开启定位权限
                // Only one permission was requested, so index 0 is ACCESS_COARSE_LOCATION. An
                // empty result array, as on a cancelled request, counts as a refusal.
                if (grantResults.length == 0 || grantResults[0 /*第一个权限 ACCESS_COARSE_LOCATION*/] != PackageManager.PERMISSION_GRANTED) {
                    //拒绝了定位权限
                    ToastUtil.show(getString(R.string.city_permission_deni));
                } else {
                    //有定位权限，执行定位操作
                    AppContext.getInstance().locationClient.start();
                    AppContext.getInstance().lastLocateTime = System.currentTimeMillis();
                }
                break;
            }
        }
    }

    @Override
    protected void afterInit() {
        super.afterInit();
    }

    @Override
    protected void initData() {
        letterPositions = new HashMap<String,Integer>();
        Intent intent = getIntent();
        mType = intent.getIntExtra("STATUS",0);
        Logger.e(tag, " mType = " + mType);
        // The city passed in as CITY, or else the app's current city, goes to the adapter next to
        // the located placeholder.
        City city = (City) intent.getSerializableExtra("CITY");
        if(city == null)
            city = AppContext.getInstance().city;
        // This placeholder object is handed to the adapter, and its name is mutated later.
        // handleCityClick resolves it to a list city in a local, so the adapter keeps showing
        // this object.
        locatedCity = new City();
        // Each branch below replaces this text before the adapter is created.
        locatedCity.name = "正在定位中，请稍候";
        String loc = AppContext.getInstance().prefs.getCityAddress();
        if (CommonUtil.isNotEmpty(loc)) {
            // The saved address is shown as it is when CinemaHelper reports cinemas for it, and
            // with the no-cinema suffix otherwise. An empty address shows the location-failed
            // text.
            if (new CinemaHelper().hasCinema(loc)) {
                locatedCity.name = loc;
            } else {
                locatedCity.name = loc + getString(R.string.select_city_no_cinema);
            }
        } else {
            locatedCity.name = getString(R.string.select_city_location_failed);
        }
        cityAdapter = new CityAdapter(this, city, locatedCity);
        listView.setAdapter(cityAdapter);
        listView.setOnItemClickListener(itemClickListener);
        // The index bar starts with no letters; cityCallback supplies them once the list arrives.
        ArrayList<String> letters = new ArrayList<>();
        letterView.setLetters(SelectCityActivity.this, letters);
        letterView.setOnTouchingLetterChangedListener(letterChangedListener);
        letterView.setVisibility(View.VISIBLE);
        // Loading stays up until cityCallback, which calls hideLoading first on both success and
        // failure.
        showLoading();
        // onRetry reissues the same request to retry.
        UserApi.getCityList(cityCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initTitle() {
        titleBar.setTitle(R.string.select_city_title);
        // Mode 1 gets no home-return button. This reads mType, so it matches the intent only once
        // initData has run.
        if (mType != 1) {
            titleBar.setHomeReturn(this);
        }
    }

    /**
     * These lists are never cleared, so every successful reload appends the cities again. The
     * duplicates then get saved by setCityNameList.
     */
    private ArrayList<City> cityList = new ArrayList<>();
    private ArrayList<String> cityNames = new ArrayList<>();


    /**
     * Handles the city list response for the first request and for retries alike.
     */
    private ApiCallbacks.ApiCallback cityCallback = new ApiCallbacks.ApiCallback(){
        @Override
        public void onResponse(String tag, ApiResponse result) {
            hideLoading();
            Log.e("result===============", "" + result);
            if (result.isSuccess()) {
                hideErrorPage(null);
                // The city array sits under all_city in the response data. The same raw JSON is
                // saved unchanged with setCityEntitys.
                String json = JsonUtils.getString(result.data, "all_city");
                Logger.e(SelectCityActivity.this.tag, "json = " + json);

                allCities = JsonUtils.fromJson(json, new TypeToken<List<City>>() {
                }.getType());

                // A fresh map for each response replaces the previous grouping.
                cityGroups = new TreeMap<>();
                for (City city : allCities) {
                    // Cities with the same sort letters share a group in response order; for
                    // cities sorted under A, B and A, the result is A holding the first and third
                    // and B holding the second.
                    String letters = city.getSortLetters();//每按照一个字母建立一个sectionCities,放在cityGroups里
                    sectionCities = cityGroups.get(letters);
                    Logger.e(SelectCityActivity.this.tag, "city : id = " + city.id + " name = " + city.name);
                    if (sectionCities == null) {
                        sectionCities = new ArrayList<City>();
                        cityGroups.put(letters, sectionCities);
                    }
                    sectionCities.add(city);
                    cityList.add(city);
                    cityNames.add(city.name);
                }
                AppContext.getInstance().prefs.setCityNameList(cityNames);//每次进来都会更新的城市列表
                AppContext.getInstance().prefs.setCityEntitys(json);
                // The located entry is recomputed from the saved address, so an address saved
                // while the request ran is picked up.
                String locatedCityName = AppContext.getInstance().prefs.getCityAddress();
                if (CommonUtil.isEmpty(locatedCityName)) {
                    locatedCity.name = "定位失败";
                } else {
                    if (!new CinemaHelper().hasCinema(locatedCityName)
                            && CommonUtil.isNotEmpty(locatedCityName)) {
                        locatedCity.name = locatedCityName + "(该城市下无影院信息)";
                    } else {
                        locatedCity.name = locatedCityName;
                    }
                }
                // The adapter gets the new map, then notifyDataSetChanged redraws the sections.
                cityAdapter.setData(cityGroups);
                cityAdapter.notifyDataSetChanged();

                List<String> letters = new ArrayList<>();
                int position = 4;// 第一个字母分组在列表中的起始位置
                for (Map.Entry<String, ArrayList<City>> entry : cityGroups.entrySet()) {
                    letters.add(entry.getKey());
                    letterPositions.put(entry.getKey(),position);
                    // Each later letter starts two rows further on whatever its group size; with
                    // keys A, B and C the stored positions are 4, 6 and 8.
                    position = position + 1 + 1;
                }
                letterView.setLetters(SelectCityActivity.this, letters);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) letterView.getLayoutParams();
                // The bar grows 100 px per letter plus 50, so 20 letters give 2050 px. The params
                // are set back so the new height takes effect.
                params.height = 100 * letters.size() + 50;
                letterView.setLayoutParams(params);
                letterView.invalidate();
            } else {
                // handleRequestError receives the callback's tag parameter (the request URL), which
                // hides the activity's tag field here.
                handleRequestError(2, tag, result);
            }
        }
    };

    @Override
    protected void registerActions(IntentFilter intentFilter) {
        super.registerActions(intentFilter);
        // Adds the location broadcast action after the base class's own registration, so
        // onReceiveAction receives it.
        intentFilter.addAction("BAIDU_LOCATION");
    }

    @Override
    public void onReceiveAction(String action, int which, Bundle extras) {
        Logger.e(tag, " action = " + action);
        // Location updates rewrite the placeholder's name; any other action goes to the base
        // class.
        if (action.equals("BAIDU_LOCATION")) {
            String loc = AppContext.getInstance().prefs.getCityAddress();
            if (CommonUtil.isNotEmpty(loc)) {
                if (new CinemaHelper().hasCinema(loc)) {
                    // With the list loaded, the name becomes the matching list city's name, and if
                    // none matches it is left as it was. Before the list arrives, the raw address
                    // is shown.
                    if (allCities != null && allCities.size() > 0) { //allCities为网络获取数据
                        for (City city : allCities) {
                            // The located name is matched against each city name by substring; the
                            // adapter's object takes the list city's name. When several names match,
                            // the last one wins.
                            if (loc.contains(city.name)) {
                                locatedCity.name = city.name;
                                Log.e("onReceive", " mLoc" + "city.name = " + locatedCity.name);
                            }
                        }
                    } else {
                        locatedCity.name = loc;
                    }
                } else {
                    locatedCity.name = loc + getString(R.string.select_city_no_cinema);
                }
            } else {
                locatedCity.name = getString(R.string.select_city_location_failed);
            }
            // Redraws the list so the changed located text appears.
            cityAdapter.notifyDataSetChanged();
        } else {
            super.onReceiveAction(action, which, extras);
        }
    }

    /**
     * Resolves the clicked row to a City through the adapter. It rejects with a toast any entry
     * whose text marks a failed location (sections 0 and 1) or no cinema (section 1), then acts on
     * mType.
     */
    public void handleCityClick(int section, int position) {
        Log.e("click", " section = " + section + " p = " + position + "---" + locatedCity.name);
        City city = cityAdapter.getCity(section, position);
        Log.e("click", " section = " + section + " city = " + city);
        if (section == 0) {
            if (city == null) return;
            if (city.name.contains("定位失败")) {
                ToastUtil.show(getString(R.string.select_city_location_failed));
                return;
            }
            Log.e("city66666", "city6666");
        }
        if(section == 1) {
            if (city.name.contains(getString(R.string.select_city_no_cinema))) {//定位城市无影院
                ToastUtil.show(getString(R.string.select_city_no_cinema));
                return;
            }
            if (city.name.contains("定位失败")) {
                ToastUtil.show(getString(R.string.select_city_location_failed));
                return;
            }
            Log.e("city55555", "city55555");
        }
        // Finds the list city whose name is contained in the located text; after a match, later
        // tests use that city's name, not the original text. If the clicked city's name contains
        // the match, the list object replaces the clicked one, so a located entry yields a list
        // city with its id.
        if (allCities != null && allCities.size() != 0) {//city是添加到cityGroups中的城市
            City located = locatedCity;
            for (City city1 : allCities) {
                if (located.name.contains(city1.name)) {
                    located = city1;// located == city1
                    Log.e("click", " city1 = " + city1);
                }
            }
            Log.e("click", " mLoccity = " + located);
            if (city.name.contains(located.name)) {
                city = located;
            }
        }
        Log.e("click", " city = " + city);
        // Mode 7 stores the city app-wide, clears the saved cinema and returns the city as the
        // result.
        if (mType == 7) {
            AppContext.getInstance().prefs.setCity(city);
            AppContext.getInstance().city = city;
            AppContext.getInstance().prefs.setCinema(null);
            Intent intent = new Intent();
            intent.putExtra("CITY",city);
            setResult(Activity.RESULT_OK,intent);
            Log.e("city3333", "city3333");
            finish();
        } else if(mType == 4) {
            Intent intent = new Intent();
            intent.putExtra("CITY",city);
            setResult(Activity.RESULT_OK,intent);
            Log.e("city4","city44444");
            finish();
        } else if(mType == 3){
            Log.e("city2222", "city2222");
            if (city != null && city.name != null && new CinemaHelper().hasCinema(city.name) &&
                    !city.name.equals("定位失败") && !city.name.equals("定位中")) {

                Navigator.openCinemaList(this, city, mType, null);
                AppContext.getInstance().prefs.setCity(city);
                AppContext.getInstance().city = city;
                finish();
            } else {
                if ((city.name.equals("定位失败") || city == null || city.name == null)
                        || new CinemaHelper().hasCinema(city.name)) {
                    ToastUtil.show("请选择城市");
                    return;
                }
                ToastUtil.show("该城市下无影院信息");
            }
        } else if (mType == 2) {
            AppContext.getInstance().prefs.setCity(city);
            Intent intent = new Intent();
            intent.putExtra("CITY",city);
            setResult(Activity.RESULT_OK,intent);
            Navigator.openCinemaList(this, city, 3, null);
            finish();
            Bundle bundle = new Bundle();
            bundle.putString("city", locatedCity.name);
            sendAction("BAIDU_LOCATION", 0, bundle);
        } else {
            AppContext.getInstance().prefs.setCity(city);
            AppContext.getInstance().city = city;
            Navigator.openCinemaList(this, city, 3, null);
            Log.e("city111", "city111");
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (mType == 7 || mType == 1) {
        }
    }

    @Override
    public void onRetry(String action) {
        super.onRetry(action);
        showLoading();
        UserApi.getCityList(cityCallback);
    }

    /**
     * Shows an alert with the given message and a cancel label. All listener callbacks are empty,
     * and setCancelable(false) stops back presses and outside taps from dismissing it.
     */
    public void showConfirmDialog(String message) {
        DialogUtil.showAlertDialog(SelectCityActivity.this, 0,
                getString(R.string.warm_tip), message,
                getString(R.string.common_cancel), 0,
                new DialogUtil.DialogListener() {
                    @Override
                    public void onPositive(int which) {}
                    @Override
                    public void onNegative(int which) {}
                    @Override
                    public void onNeutral(int which) {

                    }
                }).setCancelable(false);
    }
}
