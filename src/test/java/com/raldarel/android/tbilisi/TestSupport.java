package com.raldarel.android.tbilisi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cityservice.CityCardService;

/** What the tests share: the stand-in server, the app's start, its services and its threads. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the city-guide server stand-in and points the app's server setting at it. */
    public static CityCardService startServer() throws Exception {
        CityCardService server = CityCardService.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs.server.url", 0).edit()
                .putString("prefs.server.url", server.getBaseUrl()).commit();
        return server;
    }

    /**
     * Starts MainActivity as the launcher does. The support library's LocalBroadcastManager is a
     * static singleton that would carry an earlier test's receivers, so it starts afresh.
     */
    public static MainActivity startApp() throws Exception {
        return launch().get();
    }

    /** startApp, returning the controller, to recreate the screen. */
    public static ActivityController<MainActivity> launch() throws Exception {
        java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        idle();
        return controller;
    }

    /** Marks the server stand-in's item at the index of the list ("Places", "Reviews"...) removed. */
    public static void removeOnServer(CityCardService server, String list, int index) throws Exception {
        java.lang.reflect.Field data = CityCardService.class.getDeclaredField("data");
        data.setAccessible(true);
        ((JSONObject) data.get(server)).getJSONArray(list).getJSONObject(index).put("Status", 1);
    }

    /**
     * Starts the app past its first run, syncs it through the refresh item with the server the
     * setting names, and waits for the home list to show the server's categories.
     */
    public static MainActivity startSyncedApp() throws Exception {
        skipFirstRun();
        MainActivity main = startApp();
        shadowOf(main).clickMenuItem(R.id.menu_main_refresh);
        runStartedServices();
        final ListView home = (ListView) main.findViewById(R.id.main_category_lv);
        idleUntil(() -> home.getAdapter().getCount() > 5);
        return main;
    }

    /** Marks the first run as done, so MainActivity starts without the first-run dialog. */
    public static void skipFirstRun() {
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs.is.first.run", 0).edit()
                .putBoolean("prefs.is.first.run", false).commit();
    }

    /**
     * Plays the system's part for started services: runs each started IntentService on its intent,
     * in order, including those that services and receivers start in turn, and delivers what they
     * broadcast. Returns the names of the services it ran.
     */
    @SuppressWarnings("unchecked")
    public static List<String> runStartedServices() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        List<String> ran = new ArrayList<String>();
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(component.getClassName());
            Robolectric.buildIntentService(type, intent).create().handleIntent().destroy();
            ran.add(type.getSimpleName());
            idle();
        }
        return ran;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (loaders and image loads run on threads). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Cursor) {
                titles.add(((Cursor) list.getAdapter().getItem(i)).getString(1));
            }
        }
        return titles;
    }

    /** Waits until the list's rows (pages, categories, places) have these titles. */
    public static ListView waitFor(Activity activity, int list, final String... titles) throws Exception {
        final ListView view = (ListView) activity.findViewById(list);
        idleUntil(() -> titles(view).equals(Arrays.asList(titles)));
        assertEquals(Arrays.asList(titles), titles(view));
        return view;
    }

    /** Taps a row and returns the intent it started. */
    public static Intent click(Activity activity, ListView list, int position) {
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the screen the intent names, after checking it names that screen. */
    public static <T extends Activity> T follow(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
