package com.dalvoza.dictionary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoza.dictionary.activity.CursorList;
import com.dalvoza.dictionary.activity.Search;
import com.dalvoza.dictionary.db.AppManag;
import com.dalvoza.dictionary.fragement.WordListFragment;
import com.dalvoza.dictionary.prop.Statics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import dalvik.system.CloseGuard;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import webservice.WebService;

/**
 * Runs the app for the tests as Android would, against the web service's stand-in on loopback.
 */
public final class Device {

    private static WebService service;
    private static HttpServer page;
    private static Thread sync;
    /** The controller of the activity that start built last. */
    public static ActivityController<? extends Activity> controller;

    /**
     * Call first in each test. Starts the stand-in once and points the setting dalvoza.domain at
     * it before Statics reads it, and clears the static state that the app keeps from the last
     * test's run. The background sync loop never ends, so a placeholder stands in for it unless a
     * test lets Main start it.
     */
    public static WebService setUp() throws Exception {
        if (service == null) {
            service = new WebService(0);
            System.setProperty("dalvoza.domain", service.url());
            sync = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(Long.MAX_VALUE);
                    } catch (InterruptedException e) {
                    }
                }
            };
            // As a daemon, the sleeping thread does not keep the JVM alive when the run ends.
            sync.setDaemon(true);
            sync.start();
        }
        // The app leaves some cursors open, such as a list's replaced ones; the warnings would
        // drown what the start prints.
        CloseGuard.setReporter(new CloseGuard.Reporter() {
            @Override
            public void report(String message, Throwable allocationSite) {
            }
        });
        // Set directly as well, because Statics may have read the property in an earlier test and
        // pointAtAPage replaces it.
        Statics.DOMAIN = service.url();
        // The databases and the cached search are static and would outlive the test. Clearing them
        // makes the next use open afresh; the private ones are reached by reflection.
        CursorList.db = null;
        Search.db = null;
        set(Search.class, "search", null);
        set(AppManag.class, "dbw", null);
        set(AppManag.class, "dbr", null);
        // Words and flags left from the last test could make a new list look loaded too early.
        Search.WORD_IN_MEMORY_LIST.clear();
        WordListFragment.SPELL_CHECK_VIEW = false;
        Statics.APP_STATUS = "D";
        Statics.USAGE_WORDS = new JSONArray();
        Statics.CURRENT_ACTIVITY = null;
        Statics.SERVER_SERVICE = sync;
        return service;
    }

    /**
     * Points the app at a server on loopback that answers every request with a web page, not
     * JSON, as a network's own sign-in page does.
     */
    public static void pointAtAPage() throws Exception {
        if (page == null) {
            // Made once per run, on loopback and a free port.
            page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            page.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    // A 200 with HTML, so only the body, not the status, shows that the reply is
                    // not JSON.
                    byte[] body = "<html><body>Sign in to use this network</body></html>".getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                    exchange.close();
                }
            });
            page.start();
        }
        // The handler on "/" answers every path under it, /ttk/ included.
        Statics.DOMAIN = "http://127.0.0.1:" + page.getAddress().getPort() + "/ttk/";
    }

    /**
     * Sets a static field, private ones included, so the instance passed is null.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the launcher activity that the manifest names, as Android does, and follows it to
     * the screen that it opens.
     */
    public static Activity launch() throws Exception {
        // The launcher is taken from the manifest, so these tests follow it if it changes.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity loading = start(launcher);
        return next(loading);
    }

    /**
     * Builds the activity that the Intent names and takes it to the screen.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible. controller keeps it
        // for later configuration changes.
        ActivityController<T> built = Robolectric.buildActivity(type, intent).setup();
        controller = built;
        // Runs what the activity posted to the main thread while starting.
        idle();
        return built.get();
    }

    /**
     * Waits for the activity to start another one, then starts that.
     */
    public static <T extends Activity> T next(final Activity from) throws Exception {
        final Intent[] intent = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity takes the intent off the queue, so each started activity
                // is seen once.
                intent[0] = shadowOf(from).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        return start(intent[0]);
    }

    /**
     * Runs what is posted to the main thread until the condition holds, for at most ten seconds
     * while background threads and the stand-in work.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10000 ms, idling the main looper each time so work that
        // background threads post gets run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            // The condition is checked before the deadline, so one that holds on the last pass
            // still succeeds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static void idle() {
        // Robolectric's main looper runs only when idled, and until then posts from other threads
        // wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Whether the list and the words that Search keeps in memory agree, once a tab is loaded.
     */
    public static Callable<Boolean> loaded(final ListView list) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int count = list.getCount();
                // Loaded means a non-empty list whose size matches WORD_IN_MEMORY_LIST, and whose
                // last word, kept to letters and apostrophes in lower case, is that list's last
                // entry. For example, "Ice Cream" becomes "icecream".
                return count > 0 && Search.WORD_IN_MEMORY_LIST.size() == count
                        && Search.WORD_IN_MEMORY_LIST.get(count - 1).equals(
                        ((Cursor) list.getItemAtPosition(count - 1)).getString(1).replaceAll("[^A-Za-z']", "").toLowerCase());
            }
        };
    }

    /**
     * What the view shows, a line a text: each shown TextView's text (its hint when empty), and
     * each WebView's HTML without tags.
     */
    public static String shown(View view) {
        String shown = "";
        // Hidden views and their children add nothing.
        if (!view.isShown()) {
            return shown;
        }
        // A WebView that never loaded data falls through to the ViewGroup branch, since WebView is
        // a ViewGroup.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadData() != null) {
            shown += shadowOf((WebView) view).getLastLoadData().data.replaceAll("<[^>]*>", "").trim() + "\n";
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text shows its hint in brackets, as "[hint]".
            shown += (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]") + "\n";
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown += shown(((ViewGroup) view).getChildAt(i));
            }
        }
        return shown;
    }
}
