/*
 * Exercises the app's shared singleton state under Robolectric: the foreground count driven by
 * activity start and stop, the AppSettings preferences, the static flags ConfigLoader sets from an
 * assets properties file, action delivery through the app's BroadcastManager, and the location
 * client writing the city into preferences. Most tests first call listen, which appends every
 * matching action to the shared received list. They then trigger work and idle the main looper
 * through TestSupport before asserting on that list. The config test builds a throwaway assets
 * package so ConfigLoader reads a file the test controls, and it restores the static flags in
 * finally.
 */
package com.jalladex.custom.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.jalladex.custom.TestSupport;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.ui.activity.guide.GuideActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import action.ActionConstants;
import broadcast.BroadcastManager;

/** The app core (foreground count, settings, config flags, actions, location). */
@RunWith(RobolectricTestRunner.class)
public class AppCoreTest {

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards; withAssets writes
     * its package here, and newFile throws if the same name is asked for twice in one test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Actions received by a listener registered through the app's BroadcastManager. */
    private final List<Object[]> received = new ArrayList<>();

    /**
     * Registers one receiver for all given actions; each delivery is stored as {action, code,
     * extras}, so tests can check the count, the order and the payload.
     */
    private void listen(String... actions) {
        BroadcastManager broadcast = AppContext.getInstance().getBroadcastManager();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // Only actions added to the filter reach received, which is why an action not passed to
        // listen is never counted.
        broadcast.register(broadcast.createReceiver(new BroadcastManager.BroadcastListener() {
            @Override
            public void onEventReceived(String action, int code, Bundle extras) {
                received.add(new Object[]{action, code, extras});
            }
        }), filter);
    }

    @Test
    public void appCountsStartedActivitiesAndSendsForegroundOnce() throws Exception {
        listen(ActionConstants.ActionNames.APP_FOREGROUND);
        // Setting up two activities moves the count from 0 to 1 to 2; the foreground action is
        // expected only on the step from 0 to 1, so received holds exactly one entry.
        ActivityController<GuideActivity> first = Robolectric.buildActivity(GuideActivity.class).setup();
        ActivityController<GuideActivity> second = Robolectric.buildActivity(GuideActivity.class).setup();
        TestSupport.idleFor(20);
        assertEquals(1, received.size());
        assertTrue(LYCustomApplication.isAppForeground(null));

        // Stopping one of two activities leaves the count at 1, so the app is still in the
        // foreground; stopping the second brings it to 0.
        first.pause().stop();
        assertTrue(LYCustomApplication.isAppForeground(null));
        second.pause().stop();
        assertFalse(LYCustomApplication.isAppForeground(null));

        // Restarting moves the count from 0 to 1 again, which sends a second foreground action, so
        // received grows to 2.
        first.start();
        TestSupport.idleFor(20);
        assertEquals(2, received.size());
        assertTrue(LYCustomApplication.isAppForeground(null));
        first.stop().destroy();
        second.destroy();
    }

    @Test
    public void settingsRoundTrip() {
        AppSettings prefs = AppContext.getInstance().prefs;
        // Fresh preferences hold no pay types.
        assertTrue(prefs.getPayTypes().isEmpty());

        City city = new City();
        city.id = "310100";
        city.name = "上海";
        prefs.setCity(city);
        assertEquals("上海", prefs.getCity().name);
        // Storing null clears the city, so getCity returns null rather than the city stored
        // before.
        prefs.setCity(null);
        assertNull(prefs.getCity());

        // The second list replaces the first entirely: entries are keyed by index as strings "0",
        // "1", and the earlier third entry under "2" must be gone, so the size is 2, not 3.
        prefs.setCityNameList(new ArrayList<>(Arrays.asList("北京", "上海", "广州")));
        prefs.setCityNameList(new ArrayList<>(Arrays.asList("北京", "深圳")));
        Map<String, ?> names = prefs.getCityNameList();
        assertEquals(2, names.size());
        assertEquals("北京", names.get("0"));
        assertEquals("深圳", names.get("1"));
    }

    @Test
    public void configFlagIsOnOnlyForOne() throws Exception {
        try {
            // The flags are static and outlive any loader, so they are cleared before the test and
            // again in finally to keep other tests unaffected.
            ConfigLoader.nonsupportCard = false;
            ConfigLoader.orderConfirmInfo = false;
            // the app's own file says 0
            new ConfigLoader(RuntimeEnvironment.getApplication());
            // Loading the app's own assets leaves both flags false.
            assertFalse(ConfigLoader.nonsupportCard);
            assertFalse(ConfigLoader.orderConfirmInfo);

            // Only the value 1 turns a flag on: NonsupportCard=1 sets it, orderConfirmInfo=true
            // leaves it false, and group is read as a plain string.
            ConfigLoader loader = new ConfigLoader(withAssets("config.properties",
                    "NonsupportCard=1\norderConfirmInfo=true\ngroup=g7\n"));
            assertTrue(ConfigLoader.nonsupportCard);
            assertFalse(ConfigLoader.orderConfirmInfo);
            assertEquals("g7", loader.group);
        } finally {
            ConfigLoader.nonsupportCard = false;
            ConfigLoader.orderConfirmInfo = false;
        }
    }

    /** A context whose assets hold one file (an assets-only package made here). */
    private Context withAssets(String name, String text) throws Exception {
        // The zip holds a single entry under assets/, so an AssetManager pointed at it sees one
        // asset with the given name.
        File apk = folder.newFile("assets.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/" + name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // The no-argument constructor and addAssetPath are not public API, hence the reflection;
        // addAssetPath makes the zip the manager's asset source.
        final AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        // Only getAssets is overridden, so everything else still comes from the test application.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    @Test
    public void sentActionReachesListenerWithCodeAndExtras() throws Exception {
        listen("COUPON_CHANGED");
        Bundle extras = new Bundle();
        extras.putString("id", "c1");
        // Code 7 and the extras must arrive unchanged; the second action is outside the filter, so
        // received must hold only the first.
        AppContext.getInstance().getBroadcastManager().sendAction("COUPON_CHANGED", 7, extras);
        AppContext.getInstance().getBroadcastManager().sendAction("OTHER", 1, null);
        TestSupport.idleFor(20);
        assertEquals(1, received.size());
        assertEquals("COUPON_CHANGED", received.get(0)[0]);
        assertEquals(7, received.get(0)[1]);
        assertEquals("c1", ((Bundle) received.get(0)[2]).getString("id"));
    }

    @Test
    public void locationStoresTheCityAndSendsIt() throws Exception {
        // On the first start no last-known location exists: the client is expected to broadcast
        // the failure text as the city and leave the stored address empty.
        listen("BAIDU_LOCATION");
        AppContext app = AppContext.getInstance();
        app.locationClient.start();
        // The result arrives after start returns, so the test polls for up to 5000 ms instead of
        // asserting at once.
        TestSupport.idleUntil(() -> received.size() == 1, 5000);
        assertEquals("定位失败", ((Bundle) received.get(0)[2]).getString("city"));
        assertEquals("", app.prefs.getCityAddress());

        // For the second start a last-known network location at 31.23, 121.47 and a geocoder
        // answer with a locality are supplied; the client should broadcast that locality, store it
        // as the city address and store the latitude as the string "31.23".
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(31.23);
        location.setLongitude(121.47);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        Address address = new Address(Locale.CHINA);
        address.setLocality("上海");
        // The result field is static and shared by every Geocoder instance, so the reset in
        // finally keeps this address away from later tests.
        ShadowCityGeocoder.result = Collections.singletonList(address);
        try {
            app.locationClient.start();
            TestSupport.idleUntil(() -> received.size() == 2, 5000);
        } finally {
            ShadowCityGeocoder.reset();
        }
        assertEquals("上海", ((Bundle) received.get(1)[2]).getString("city"));
        assertEquals("上海", app.prefs.getCityAddress());
        assertEquals("31.23", app.prefs.getMyLat());
    }
}
