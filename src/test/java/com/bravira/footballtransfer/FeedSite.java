package com.bravira.footballtransfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.FeedServer;

/**
 * Starts the replacement server of stubs/ on the data file of stubs/ and points the app's settings
 * at it, before any test touches Defi.
 */
public class FeedSite {
    public static final Path DATA = Paths.get("stubs/feeds.tsv");
    private static FeedServer server;
    private static HttpServer fixed;
    private static int port;

    public static synchronized void start() throws Exception {
        if (server == null) {
            serve(DATA, port);
        }
    }

    /** Serves the given data file on the port the app already points at (or a new one). */
    public static synchronized void serve(Path data, int port) throws Exception {
        stop();
        server = new FeedServer(data, port);
        FeedSite.port = server.getPort();
        String site = "http://127.0.0.1:" + FeedSite.port;
        System.setProperty("newsSite", site);
        System.setProperty("fullTextService", site);
    }

    /**
     * Answers every request on the app's port with pages[0], or with pages[1] when it sends a
     * cursor d=; the array's pages may change between requests.
     */
    public static synchronized void serve(String[] pages) throws Exception {
        stop();
        fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        fixed.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            byte[] body = pages[query != null && query.contains("d=") ? 1 : 0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        fixed.start();
    }

    private static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        if (fixed != null) {
            fixed.stop(0);
            fixed = null;
        }
    }

    public static int port() {
        return port;
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the splash's hand-over: its own background task, then the looper's clock. */
    public static Intent followSplash(Activity splash) throws InterruptedException {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The view of the activity's feed tab of this class, once its list has loaded. */
    public static View tab(FragmentActivity activity, Class<? extends Fragment> type) throws InterruptedException {
        idleUntil(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(type.getName());
            return f != null && f.getView() != null && ((ListView) f.getView().findViewById(R.id.lvbreaking)).getAdapter() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(type.getName()).getView();
    }

    /** The texts of the list's rows, as its adapter shows them. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null) {
                View row = list.getAdapter().getView(i, null, list);
                rows.add(((TextView) row.findViewById(R.id.tvcontent)).getText().toString());
            }
        }
        return rows;
    }
}
