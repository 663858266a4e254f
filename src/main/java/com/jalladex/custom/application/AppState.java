package com.jalladex.custom.application;

import com.jalladex.custom.net.entity.UserData;

/**
 * In-memory state of the running app: the logged-in user and the version name.
 */
public class AppState {
    // null when logged out
    public UserData userData;
    public String versionName;

    private AppSettings prefs;

    public AppState(AppSettings prefs) {
        this.prefs = prefs;
    }

    public String getSessionId() {
        // Read from prefs on each call, so it follows clearLogin and requestUserInfo at once.
        return prefs.getSessionId();
    }
}
