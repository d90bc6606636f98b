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

    public static synchronized void start() throws Exception {
        if (server == null) {
            serve(DATA, 0);
        }
    }

    /** Serves the given data file on the port the app already points at (or a new one). */
    public static synchronized void serve(Path data, int port) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new FeedServer(data, port);
        String site = "http://127.0.0.1:" + server.getPort();
        System.setProperty("newsSite", site);
        System.setProperty("fullTextService", site);
    }

    public static int port() {
        return server.getPort();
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
