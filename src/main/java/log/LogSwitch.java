package log;

/**
 * Global switch for Logger output.
 */
public class LogSwitch {
    /**
     * Off by default, so Logger prints nothing until this is set to true.
     */
    public static boolean enabled = false;
}
