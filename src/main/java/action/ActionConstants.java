/*
 * Holds only string constants, grouped into action names and extra keys; every value is the same
 * text as its field's name.
 */
package action;

/**
 * Action names and extra keys of the app's in-process broadcasts.
 */
public class ActionConstants {

    /**
     * Each value is unique within this group, so a receiver can tell the actions apart by the
     * string alone.
     */
    public static class ActionNames {
        public static final String CHECK_LAST_ORDER = "CHECK_LAST_ORDER";
        public static final String SHOW_NOTICE = "SHOW_NOTICE";
        public static final String UPDATE_PROGRESS = "UPDATE_PROGRESS";
        public static final String COUPON_CHANGED = "COUPON_CHANGED";
        public static final String APP_FOREGROUND = "APP_FOREGROUND";
    }

    public static class Extras {
        public static final String NOTICE_TITLE = "NOTICE_TITLE";
        public static final String UPDATE_TIME = "UPDATE_TIME";
    }
}
