/*
 * Robolectric tests of startup and exit. Covered are the splash screen handing over to
 * MainActivity with the transfer-news list filled, the privacy dialog showing only on the first of
 * two launches, and the consent form run through the UMP stub. The double back press that exits is
 * caught by a temporary SecurityManager.
 */
package com.bravira.footballtransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bravira.footballtransfer.activity.MainActivity;
import com.bravira.footballtransfer.dialog.PrivateDialog;
import com.bravira.footballtransfer.activity.SplashActivity;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        FeedSite.start();
    }

    @Test
    public void splashOpensMainWithTransferNews() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = FeedSite.followSplash(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = main.findViewById(R.id.lvbreaking);
        // The list adapter is set only after the feed is read, so the test idles until it exists.
        FeedSite.idleUntil(() -> list.getAdapter() != null);
        assertEquals("TRANSFER NEWS", ((TextView) main.findViewById(R.id.tvTitleBar)).getText().toString());
        // The list is expected to start with a day heading, followed by the first headline.
        assertEquals("Thursday 17 December", FeedSite.rows(list).get(0));
        assertEquals("Northbridge close in on winger Leo Marsh", FeedSite.rows(list).get(1));
    }

    @Test
    public void privacyDialogShowsOnFirstRunOnly() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // ShadowDialog keeps every dialog shown during the test, so the count staying at 1 after
        // the second launch means that launch showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PrivateDialog).count());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PrivateDialog).count());
    }

    @Test
    public void consentFormIsShownWhileConsentIsRequired() {
        ConsentInformation consent = UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication());
        // The UMP stub keeps the status in SharedPreferences with REQUIRED as default, and only
        // its form's show writes OBTAINED. Seeing OBTAINED therefore means MainActivity requested
        // an update, loaded the form and showed it.
        assertEquals(ConsentInformation.ConsentStatus.REQUIRED, consent.getConsentStatus());
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consent.getConsentStatus());
    }

    @Test
    public void firstBackShowsToastAndSecondWithinThreeSecondsExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        SecurityManager previous = System.getSecurityManager();
        // An array, so the anonymous class can write it; -1 remains if exit is never called.
        int[] status = {-1};
        // Turns System.exit into a SecurityException that records the code. The no-op
        // checkPermission allows everything else, including putting the previous manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            main.onBackPressed();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
        // The second press, made without advancing the clock, must call System.exit(1).
        assertEquals(1, status[0]);
    }
}
