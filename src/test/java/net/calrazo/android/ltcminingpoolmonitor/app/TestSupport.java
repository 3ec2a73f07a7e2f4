/*
 * Gives the tests one application context, a way to drop the app's static singletons, main-looper
 * control, a flattened dump of a view tree's visible texts, and a direct call into the download
 * service. Server is a JUnit rule that resets the singletons and starts a local HTTP server on a
 * free port. It then loads canned responses and rewrites the shipped pool and ticker URLs in the
 * database to point at it, so it must run before a test touches DataStore. Tests change responses
 * by putting entries into bodies before the request that needs them.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Shared test set-up: fresh singletons, a local HTTP server standing in for pools and exchanges,
 * and reading what a screen shows.
 */
class TestSupport {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Drops the singletons, which outlive Robolectric's per-test application. */
    static void reset() throws Exception {
        for (Class<?> type : new Class<?>[] {DataStore.class, AccountDownloader.class}) {
            // Each class holds its singleton in a private static field named instance. Setting it
            // to null makes the next getInstance build a new object on the current test's
            // application.
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    static DataStore store() {
        return DataStore.getInstance(context());
    }

    static void idle() {
        // Runs whatever is queued on the main looper now, such as posted view updates and
        // delivered broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep each give the ten-second cap. The loop stops early once
        // the condition holds, and the final idle runs work posted during the last sleep. On
        // timeout it returns quietly, leaving the caller's assertions to fail.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /** All texts shown under a view, one per line. */
    static String texts(View view) {
        // Hidden or gone views add nothing, and neither does anything under them, so the dump
        // reflects only what is visible.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // A TextView, which includes buttons, ends the descent with its own text.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        // Views that are neither text nor group, such as images, contribute an empty string.
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(texts(group.getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Runs the download service on one intent, as the system would. */
    static void runService(Intent intent) {
        // Robolectric creates the service with its lifecycle, then onHandleIntent is called on
        // this thread. The work therefore finishes before idle runs whatever it posted to the main
        // looper.
        ServiceDownload service = org.robolectric.Robolectric.buildService(ServiceDownload.class).create().get();
        service.onHandleIntent(intent);
        idle();
    }

    static Intent action(String name) {
        return new Intent(context(), ServiceDownload.class)
                .setAction("net.calrazo.android.ltcminingpoolmonitor.app.action." + name);
    }

    /**
     * A pool and an exchange on this machine, as a test rule: fresh singletons, then a server that
     * answers each path and query it knows (404 otherwise), with the shipped URLs pointed at it.
     */
    static class Server extends ExternalResource {
        /**
         * Keyed by the request URI with path and query, e.g. "/general?key=k1".
         */
        final Map<String, String> bodies = new HashMap<>();
        /**
         * Incremented once per request served, whether it is answered with 200 or 404.
         */
        final AtomicInteger requests = new AtomicInteger();
        private HttpServer http;
        private String url;

        @Override
        protected void before() throws Exception {
            reset();
            // Port 0 lets the system choose a free port, which is read back into url after start.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", exchange -> {
                requests.incrementAndGet();
                String body = bodies.get(exchange.getRequestURI().toString());
                byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
                // Unknown URIs get 404 with length -1, meaning no body, so the following write of
                // an empty array sends nothing.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            http.start();
            url = "http://127.0.0.1:" + http.getAddress().getPort();
            // Must come after url is set, because pointStoreHere writes url into the database.
            serveAccounts();
        }

        @Override
        protected void after() {
            http.stop(0);
        }

        /** Points the shipped general pool (1), MPOS pool (2) and tickers at this server. */
        private void pointStoreHere() {
            store().getWritableDatabase().execSQL("UPDATE pools SET api_url = ? WHERE _id = 1",
                    new Object[] {url + "/general?key=_API_KEY_"});
            store().getWritableDatabase().execSQL("UPDATE pools SET api_url = ? WHERE _id = 2",
                    new Object[] {url + "/mpos?action=_API_ACTION_&key=_API_KEY_"});
            // SQL concatenation gives each ticker its own path, e.g. row 3 becomes url +
            // "/ticker3" to match its body key. Tickers without a body receive a 404.
            store().getWritableDatabase().execSQL("UPDATE tickers SET url = ? || '/ticker' || _id",
                    new Object[] {url});
        }

        /** Account k1 at the general pool (alice, two workers), k2 at the MPOS pool (bob), ticker 3. */
        private void serveAccounts() {
            // ServiceDownloadTest reads this back as hashrate 1200.5, confirmed balance 0.25 and
            // two workers, rig2 disconnected.
            bodies.put("/general?key=k1", "{\"user\":{\"hash_rate\":1200.5,\"unpaid_rewards\":0.25,\"paid_rewards\":3.5},"
                    + "\"workers\":{\"alice.rig1\":{\"hash_rate\":1200.5,\"connected\":true},"
                    + "\"alice.rig2\":{\"hash_rate\":0,\"connected\":false}}}");
            // The MPOS pool is asked once per action, status, balance and workers, each with its
            // own URL and body.
            bodies.put("/mpos?action=getuserstatus&key=k2", "{\"getuserstatus\":{\"data\":{\"username\":\"bob\","
                    + "\"hashrate\":800,\"shares\":{\"valid\":120,\"invalid\":3}}}}");
            bodies.put("/mpos?action=getuserbalance&key=k2", "{\"getuserbalance\":{\"data\":{\"confirmed\":0.75,\"unconfirmed\":0.05}}}");
            bodies.put("/mpos?action=getuserworkers&key=k2", "{\"getuserworkers\":{\"data\":[{\"username\":\"bob.w1\",\"hashrate\":800}]}}");
            bodies.put("/ticker3", "{\"lastPrice\":\"0.00125\",\"volume\":\"1000\",\"priceChangePercent\":\"2.5\"}");
            pointStoreHere();
        }
    }
}
