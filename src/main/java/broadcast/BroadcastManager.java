/*
 * Wraps the platform's local broadcast manager so that in-process events travel as an action name
 * plus an int code and an optional Bundle. sendAction packs the code and bundle under fixed extra
 * keys. A receiver made by createReceiver unpacks them under the same keys and hands them to a
 * BroadcastListener, so sender and receiver both have to go through this class. Receivers are
 * added and removed with register and unregister.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * In-process actions over LocalBroadcastManager. An action carries an int code and an optional Bundle.
 */
public class BroadcastManager {

    public interface BroadcastListener {
        void onEventReceived(String action, int code, Bundle extras);
    }

    /**
     * These keys are shared by sendAction and createReceiver, and changing either key breaks the
     * pairing.
     */
    private static final String EXTRA_CODE = "broadcast_code";
    private static final String EXTRA_DATA = "broadcast_data";

    private LocalBroadcastManager manager;

    public BroadcastManager(Context context) {
        manager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Callable from any thread: LocalBroadcastManager delivers on the main thread.
     */
    public void sendAction(String action, int code, Bundle extras) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_CODE, code);
        if (extras != null) {
            intent.putExtra(EXTRA_DATA, extras);
        }
        manager.sendBroadcast(intent);
    }

    public BroadcastReceiver createReceiver(final BroadcastListener listener) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing code reads as 0 and a missing bundle as null, which matches what
                // sendAction sends when extras is null.
                listener.onEventReceived(intent.getAction(), intent.getIntExtra(EXTRA_CODE, 0),
                        intent.getBundleExtra(EXTRA_DATA));
            }
        };
    }

    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregister(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }
}
