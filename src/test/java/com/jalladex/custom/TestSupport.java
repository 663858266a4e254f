package com.jalladex.custom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.CinemaData;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** Shared test steps: the API server stand-in, waiting for its answers, a saved cinema and a login. */
public class TestSupport {

    /** Starts the stand-in (once per run) with its state back to the data file's. */
    public static ApiServer server() {
        ApiServer server = ApiServer.start();
        // reset clears what earlier tests changed, even when the server was already running.
        server.reset();
        return server;
    }

    /** Runs the main looper until the condition holds (answers come back on other threads). */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        // The condition is checked first, so one that already holds returns without idling.
        while (!condition.getAsBoolean()) {
            // The deadline is checked only between idles, so a slow idle can overrun timeoutMs.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            // The sleep lets answers from other threads arrive before the main looper runs what
            // they posted.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper for a while, for steps that have no visible end. */
    public static void idleFor(long ms) throws InterruptedException {
        long deadline = System.currentTimeMillis() + ms;
        // An ms of 0 or less returns without idling.
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text's colour and the plain colour behind it (its own or the nearest parent's background) differ clearly in luminance. */
    public static void assertReadable(TextView text) {
        View view = text;
        // The text must have a plain-colour background on itself or on some ancestor.
        while (!(view.getBackground() instanceof ColorDrawable)) {
            view = (View) view.getParent();
        }
        int back = ((ColorDrawable) view.getBackground()).getColor();
        assertTrue(text.getText() + " " + Integer.toHexString(text.getCurrentTextColor()) + " on " + Integer.toHexString(back),
                Math.abs(Color.luminance(text.getCurrentTextColor()) - Color.luminance(back)) > 0.5f);
    }

    /**
     * Saves only id and name; every other cinema field stays unset.
     */
    public static void saveCinema(String id, String name) {
        CinemaData cinema = new CinemaData();
        cinema.id = id;
        cinema.name = name;
        AppContext.getInstance().prefs.setCinema(cinema);
    }

    /** The stand-in's seed user, logged in by its known session. */
    public static void loginSeedUser() {
        // Only sets the saved mobile and session; no login request is made.
        AppContext.getInstance().prefs.setMobile("13800000000");
        AppContext.getInstance().prefs.setSessionId("sid-demo");
    }
}
