/*
 * Robolectric tests of the settings tab rows. Setup turns interstitials off, opens MainActivity,
 * checks the rb_more tab and idles so SettingFragment is shown. Each row is clicked through a
 * helper that returns the activity the click started, if any. Most rows are expected to start an
 * intent: share and feedback as choosers, rate and more-apps as view links. The privacy row is
 * expected to open a dialog instead, and so is sharing while offline.
 */
package com.bravira.footballtransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.bravira.footballtransfer.activity.AdmobManager;
import com.bravira.footballtransfer.activity.MainActivity;
import com.bravira.footballtransfer.dialog.CheckInternet;
import com.bravira.footballtransfer.dialog.PrivateDialog;
import com.bravira.footballtransfer.fragment.SettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The share text must end with this address, and the rate intent's data must equal it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.bravira.footballtransfer";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        FeedSite.start();
        // With the flag false, the tab switch below need not wait for an interstitial dismissal,
        // unlike NavigationTest where it is true.
        AdmobManager.getInstance().allowShowQCFull = false;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rb_more)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the started intent off Robolectric's queue, so each call sees only what its own click
     * started, and null when the click started nothing.
     */
    private Intent click(int id) {
        main.getSupportFragmentManager().findFragmentByTag(SettingFragment.class.getName()).getView().findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void rowsShareRateMailMoreAppsAndShowPrivacyPolicy() {
        Intent share = click(R.id.rlchiase);
        // The share row starts a chooser; the real ACTION_SEND intent sits in its EXTRA_INTENT.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));

        Intent rate = click(R.id.rldanhgia);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());

        Intent mail = (Intent) click(R.id.rlphanhoi).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // For a mailto: address, the scheme-specific part is the mail address itself.
        assertEquals(main.getString(R.string.email_support), mail.getData().getSchemeSpecificPart());
        assertEquals(main.getString(R.string.feedback_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        assertEquals("market", click(R.id.rlmoreapp).getData().getScheme());

        // The privacy row starts no activity; tapping tvok on its dialog must close it.
        assertNull(click(R.id.rlprivate));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvok).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineShareShowsCheckInternetInstead() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the share row must start nothing and show CheckInternet.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(click(R.id.rlchiase));
        assertTrue(ShadowDialog.getLatestDialog() instanceof CheckInternet);
    }
}
