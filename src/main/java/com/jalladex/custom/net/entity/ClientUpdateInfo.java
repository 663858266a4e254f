package com.jalladex.custom.net.entity;

/**
 * Client update info of /app/update.
 */
public class ClientUpdateInfo {
    public String version;
    public String desc;
    public String url;
    // megabytes, e.g. "12.5"
    public String size;
    // "1" when a newer version exists
    public String is_update;
    // "1" when the update is forced
    public String is_force;
    public String current_version_status;
    // the home screen prompts while this is set
    public boolean isNeedWarning = true;

    public boolean isUpdate() {
        // Anything but exactly "1" means no update, null included.
        return "1".equals(is_update);
    }

    /** True when the update is optional, false when it is forced. */
    public boolean isAvailable() {
        // A null or absent is_force counts as optional.
        return !"1".equals(is_force);
    }
}
