// Stand-in for the analytics service: it only logs each event.
package stat;

import android.content.Context;

import log.Logger;

public class StatEvents {

    public static final String MOVIE_DETAIL = "MOVIE_DETAIL";

    /**
     * Only logs the event name, at error level under the tag StatEvents; the context is never
     * read.
     */
    public static void onEvent(Context context, String event) {
        Logger.e("StatEvents", "onEvent " + event);
    }
}
