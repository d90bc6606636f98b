package com.bravira.footballtransfer;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravira.footballtransfer.activity.MainActivity;
import com.bravira.footballtransfer.activity.SplashActivity;
import com.bravira.footballtransfer.utils.Defi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app from its launcher under Robolectric, its host here, follows the splash
 * into MainActivity, lets the first tab's request run, and prints what the screen shows. Run it
 * with the README's command, not with the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = FeedSite.followSplash(splash);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = main.findViewById(R.id.lvbreaking);
        TextView tvdata = main.findViewById(R.id.tvdata);
        FeedSite.idleUntil(() -> list.getAdapter() != null || tvdata.getVisibility() == View.VISIBLE);
        System.out.println("== " + ((TextView) main.findViewById(R.id.tvTitleBar)).getText() + " (from " + Defi.newsSite + ")");
        if (tvdata.getVisibility() == View.VISIBLE) {
            System.out.println(tvdata.getText() + "\n(no feed came from " + Defi.newsSite + ": start the feed server and point newsSite at it)");
        } else {
            for (String row : FeedSite.rows(list)) {
                System.out.println("  " + row);
            }
        }
    }
}
