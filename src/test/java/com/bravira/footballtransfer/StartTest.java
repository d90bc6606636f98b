package com.bravira.footballtransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravira.footballtransfer.activity.MainActivity;
import com.bravira.footballtransfer.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        FeedSite.start();
    }

    @Test
    public void splashOpensMainWithTransferNewsAfterMinimumTime() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        FeedSite.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = main.findViewById(R.id.lvbreaking);
        FeedSite.idleUntil(() -> list.getAdapter() != null);
        assertEquals("TRANSFER NEWS", ((TextView) main.findViewById(R.id.tvTitleBar)).getText().toString());
        assertEquals("Thursday 17 December", FeedSite.rows(list).get(0));
        assertEquals("Northbridge close in on winger Leo Marsh", FeedSite.rows(list).get(1));
    }
}
