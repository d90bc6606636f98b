/*
 * Robolectric tests of how MainActivity's tab switches, article taps and banner interact with the
 * interstitial ad held by AdmobManager. Each test builds a fresh MainActivity and stores it in
 * main, which the shown helper reads. The stub InterstitialAd reports itself shown at once but
 * dismissed only on a later main-looper pass. So the tests check that navigation is held back
 * right after a switch or tap, then idle the looper and check it went through. The allowShowQCFull
 * flag acts as the cooldown: it goes false while an ad is seen and true again after the timed
 * wait.
 */
package com.bravira.footballtransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.bravira.footballtransfer.activity.AdmobManager;
import com.bravira.footballtransfer.activity.DetailTransferActivity;
import com.bravira.footballtransfer.activity.MainActivity;
import com.bravira.footballtransfer.fragment.ConfirmFragment;
import com.bravira.footballtransfer.fragment.TopSourceFragment;
import com.bravira.footballtransfer.fragment.TransferNewsFragment;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        FeedSite.start();
        // Set before each test so each one starts with interstitials allowed.
        AdmobManager.getInstance().allowShowQCFull = true;
    }

    /**
     * Looks a tab up by its class name used as fragment tag and answers only when it is visible,
     * so a hidden tab and a tab never added both give null.
     */
    private Fragment shown(Class<?> type) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(type.getName());
        return f != null && f.isVisible() ? f : null;
    }

    /**
     * Only the first switch shows an ad. The second switch, inside the cooldown, goes straight
     * through and leaves the next loaded ad unused. The cooldown ends between 89 and 90 seconds of
     * further looper time.
     */
    @Test
    public void tabSwitchShowsInterstitialFirstAndAnotherWithinCooldownGoesStraight() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stub posts its load result to the main looper, so no ad exists right after setup
        // until the looper runs.
        FeedSite.idleUntil(() -> AdmobManager.getInstance().mInterstitialAd != null);
        ((RadioButton) main.findViewById(R.id.rb_confirm)).setChecked(true);
        // The ad is showing: the switch waits for its dismissal.
        assertFalse(AdmobManager.getInstance().allowShowQCFull);
        // Checking the radio button shows the ad synchronously; the stub's dismissal is still
        // queued, so the Confirm tab is not yet visible.
        assertNull(shown(ConfirmFragment.class));
        // Running the looper delivers the dismissal, and only then does the switch complete.
        FeedSite.idleUntil(() -> shown(ConfirmFragment.class) != null);
        assertNull(shown(TransferNewsFragment.class));

        // Waits for the replacement ad loaded after the first was shown.
        FeedSite.idleUntil(() -> AdmobManager.getInstance().mInterstitialAd != null);
        InterstitialAd next = AdmobManager.getInstance().mInterstitialAd;
        ((RadioButton) main.findViewById(R.id.rb_topsource)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shown(TopSourceFragment.class));
        // The same object still being held proves no interstitial was used for this switch.
        assertSame(next, AdmobManager.getInstance().mInterstitialAd);

        // Back to a tab already added: it is shown again, the others hidden.
        ((RadioButton) main.findViewById(R.id.rb_breakingnews)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shown(TransferNewsFragment.class));
        assertNull(shown(TopSourceFragment.class));

        // Idles 89 seconds of looper time, then one more, to pin the cooldown end to the 90th
        // second counted from here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
        assertFalse(AdmobManager.getInstance().allowShowQCFull);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AdmobManager.getInstance().allowShowQCFull);
    }

    /**
     * An article tap waits on the interstitial just like a tab switch does: no activity starts
     * until the dismissal has been run by idle.
     */
    @Test
    public void articleTapShowsInterstitialThenOpensDetail() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = FeedSite.tab(main, TransferNewsFragment.class).findViewById(R.id.lvbreaking);
        FeedSite.idleUntil(() -> AdmobManager.getInstance().mInterstitialAd != null);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // peek leaves the queue untouched, so the getNext call below still sees the intent started
        // after idling.
        assertNull(shadowOf(main).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailTransferActivity.class.getName(), intent.getComponent().getClassName());
    }

    /**
     * A show failure must not block navigation. The failure also sets no cooldown, and a fresh ad
     * is loaded to replace the failed one.
     */
    @Test
    public void interstitialThatFailsToShowStillOpensTheArticleOrTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = FeedSite.tab(main, TransferNewsFragment.class).findViewById(R.id.lvbreaking);
        FeedSite.idleUntil(() -> AdmobManager.getInstance().mInterstitialAd != null);
        // Swaps the loaded ad for one whose show reports failure.
        AdmobManager.getInstance().mInterstitialAd = new UnshowableAd();
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailTransferActivity.class.getName(), intent.getComponent().getClassName());
        // No ad was seen: no cooldown, and the next one is loaded.
        assertTrue(AdmobManager.getInstance().allowShowQCFull);
        // The stub loader yields plain InterstitialAd objects, so anything but UnshowableAd here
        // means a new load took place after the failure.
        assertTrue(AdmobManager.getInstance().mInterstitialAd != null && !(AdmobManager.getInstance().mInterstitialAd instanceof UnshowableAd));

        // The same failure path, now for a tab switch instead of an article tap.
        AdmobManager.getInstance().mInterstitialAd = new UnshowableAd();
        ((RadioButton) main.findViewById(R.id.rb_confirm)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shown(ConfirmFragment.class));
        assertTrue(AdmobManager.getInstance().allowShowQCFull);
    }

    /** An interstitial whose show fails, as the SDK reports it on the main looper. */
    private static class UnshowableAd extends InterstitialAd {
        /**
         * Kept so that show can report failure; show expects setFullScreenContentCallback to have
         * been called first, since the posted call uses this field.
         */
        private FullScreenContentCallback callback;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            // Posted rather than called directly, so the failure arrives after show returns and
            // the test needs an idle to see it.
            new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToShowFullScreenContent(new AdError()));
        }
    }

    /**
     * The stub AdView's posted onAdLoaded must leave exactly one visible AdView in rootadView. A
     * pause and resume must not add a second one.
     */
    @Test
    public void bannerIsAddedOnceToRootadViewAndShownWhenLoaded() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ViewGroup root = main.findViewById(R.id.rootadView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, root.getChildCount());
        assertTrue(root.getChildAt(0) instanceof AdView);
        assertTrue(root.getChildAt(0).isShown());
        controller.pause().resume();
        assertEquals(1, root.getChildCount());
    }
}
