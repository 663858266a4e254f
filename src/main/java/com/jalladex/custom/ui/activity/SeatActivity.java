package com.jalladex.custom.ui.activity;

import com.jalladex.custom.net.entity.ShowInfo;

/**
 * The seat-selection arguments that the login screens pass on after logging in (targets "2" and "9").
 */
public class SeatActivity {

    /**
     * These are static, so they keep their values after the screen that set them closes, until
     * they are overwritten or the process ends.
     */
    public static String cinemaId;
    public static String scheduleId;
    public static ShowInfo showInfo;
}
