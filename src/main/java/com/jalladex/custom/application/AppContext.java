package com.jalladex.custom.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jalladex.custom.entity.City;
import com.jalladex.custom.net.entity.ClientUpdateInfo;

import app.ui.ImageLoaderUtil;
import app.ui.JsonUtils;
import broadcast.BroadcastManager;
import log.Logger;
import net.ApiCallbacks;
import net.ApiResponse;
import net.UserApi;

/**
 * The app singleton: preferences, user state, events, location and push, set up once in the main
 * process by LYCustomApplication.
 */
public class AppContext {
    /**
     * Null until init runs, and getInstance returns it as is.
     */
    private static AppContext instance;

    private Context context;
    private BroadcastManager broadcastManager;

    public AppSettings prefs;
    public AppState appState;
    public ConfigLoader config;
    public LocationClient locationClient;
    public long lastLocateTime;
    public City city;
    public ClientUpdateInfo updateInfo;
    public boolean returnToMain;
    public boolean mainActivityStarted;
    public int screenWidth;
    public PushInfo pushInfo;
    public PushHelper pushHelper;

    private AppContext(Context context) {
        this.context = context;
    }

    public static void init(Application application) {
        // Calling init again replaces the singleton and runs setup again.
        instance = new AppContext(application);
        instance.setup();
    }

    public static AppContext getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public BroadcastManager getBroadcastManager() {
        return broadcastManager;
    }

    private void setup() {
        prefs = new AppSettings(context);
        config = new ConfigLoader(context);
        ImageLoaderUtil.init(context);
        // Must exist before the checkUpdate callback below, which sends through it. AppState also
        // needs prefs, made first.
        broadcastManager = new BroadcastManager(context);
        appState = new AppState(prefs);
        // Saved user data is loaded only while a session id is stored.
        if (!needsLogin()) {
            appState.userData = prefs.getUserData();
        }
        try {
            appState.versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("AppContext", "no package info: " + e);
        }
        locationClient = new LocationClient(context);
        pushHelper = new PushHelper(context);

        // INIT_FINISHED goes out whether or not the update info came.
        UserApi.checkUpdate(new ApiCallbacks.ApiCallback() {
            @Override
            public void onResponse(String url, ApiResponse response) {
                if (response.isSuccess()) {
                    updateInfo = JsonUtils.fromJson(response.data, ClientUpdateInfo.class);
                }
                broadcastManager.sendAction("INIT_FINISHED", 0, null);
            }
        });
    }

    /**
     * Frees what setup made: the image loader and the location and push clients.
     */
    public void release() {
        // ActivityStack.exitApp and onTerminate both release; the loader is destroyed once.
        if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        }
        // Only the references are dropped. Later reads of these fields through AppContext see
        // null.
        locationClient = null;
        pushHelper = null;
        updateInfo = null;
    }

    public void clearLogin() {
        // An empty session id is what needsLogin treats as logged out.
        prefs.setSessionId("");
        prefs.setUserDataJson("");
        appState.userData = null;
    }

    public boolean needsLogin() {
        // A null or empty session id both count as logged out.
        return TextUtils.isEmpty(prefs.getSessionId());
    }

    /**
     * Stores the login's mobile and session id, then asks for the user info.
     */
    public void requestUserInfo(String mobile, String sessionId, ApiCallbacks.ApiCallback cb) {
        // Both values stay stored even if the user-info request fails.
        prefs.setMobile(mobile);
        prefs.setSessionId(sessionId);
        // the server answers by the session just stored
        UserApi.requestUserInfo(null, cb);
    }
}
