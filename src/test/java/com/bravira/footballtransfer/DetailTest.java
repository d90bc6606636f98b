/*
 * Robolectric tests of the four article detail screens, run against the local feed server that
 * FeedSite starts. A test reaches a detail screen in one of two ways: it taps a list row and
 * builds the detail activity from the captured intent, or it sets a fragment's static datasend URL
 * and builds the activity with no intent. The page helper waits for the HTML handed to the
 * WebView, so the checks read what the screen would render. Tests that swap the served data
 * restore the default file in finally, because FeedSite.start serves it only when no server is
 * running.
 */
package com.bravira.footballtransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.bravira.footballtransfer.activity.AdmobManager;
import com.bravira.footballtransfer.activity.DetailBreakingActivity;
import com.bravira.footballtransfer.activity.DetailConfirmActivity;
import com.bravira.footballtransfer.activity.DetailTopSourceActivity;
import com.bravira.footballtransfer.activity.DetailTransferActivity;
import com.bravira.footballtransfer.activity.MainActivity;
import com.bravira.footballtransfer.fragment.BreakingNewsFragment;
import com.bravira.footballtransfer.fragment.ConfirmFragment;
import com.bravira.footballtransfer.fragment.TopSourceFragment;
import com.bravira.footballtransfer.fragment.TransferNewsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Before
    public void setUp() throws Exception {
        // Starts the server on the default data file once and points the app's settings at it;
        // later calls leave a running server alone.
        FeedSite.start();
        // As within the interstitial's cooldown: taps open their screen straight away.
        AdmobManager.getInstance().allowShowQCFull = false;
    }

    /**
     * Runs looper rounds of about 20 ms, up to 750 of them, until the detail's WebView has
     * received HTML through loadDataWithBaseURL, then returns that HTML.
     */
    private static String page(Activity detail) throws InterruptedException {
        WebView web = detail.findViewById(R.id.wvDetailTamly);
        FeedSite.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void eachTabsArticleRowOpensItsDetailWithTheFullText() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each entry pairs a tab's radio button with the fragment it shows and the detail activity
        // its article rows start.
        Object[][] tabs = {
                {R.id.rb_breakingnews, TransferNewsFragment.class, DetailTransferActivity.class},
                {R.id.rb_confirm, ConfirmFragment.class, DetailConfirmActivity.class},
                {R.id.rb_topsource, TopSourceFragment.class, DetailTopSourceActivity.class},
                {R.id.rb_topnews, BreakingNewsFragment.class, DetailBreakingActivity.class},
        };
        for (Object[] t : tabs) {
            ((RadioButton) main.findViewById((Integer) t[0])).setChecked(true);
            @SuppressWarnings("unchecked")
            ListView list = FeedSite.tab(main, (Class<? extends Fragment>) t[1]).findViewById(R.id.lvbreaking);
            // A time-slot header row has no link and opens nothing.
            list.performItemClick(list.getChildAt(0), 0, 0);
            assertNull(shadowOf(main).getNextStartedActivity());
            // Row 1 is the first article, so clicking it must start the tab's own detail activity,
            // named in the intent's component.
            list.performItemClick(list.getChildAt(1), 1, 1);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) t[2]).getName(), intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity detail = Robolectric.buildActivity((Class<? extends Activity>) t[2], intent).setup().get();
            String headline = FeedSite.rows(list).get(1);
            // The row's headline must come back as the page's h1, which shows that the full text
            // of that article was fetched; the page itself is the failure message.
            assertTrue(page(detail), page(detail).contains("<h1>" + headline + "</h1>"));
        }
    }

    @Test
    public void detailSharesTextWithStoreLinkReloadsAndCloses() throws Exception {
        // With no intent, the detail takes its article from this static URL, here article 0 on the
        // local server's current port.
        TransferNewsFragment.datasend = "http://127.0.0.1:" + FeedSite.port() + "/article/0";
        Activity detail = Robolectric.buildActivity(DetailTransferActivity.class).setup().get();
        assertTrue(page(detail).contains("Northbridge are in talks over winger Leo Marsh"));

        // The share button has the id imgsearch; it must start a chooser that wraps a send intent.
        detail.findViewById(R.id.imgsearch).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is read from the send intent inside the chooser's EXTRA_INTENT: the
        // headline is on its first line and the store download link on its last.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Northbridge close in on winger Leo Marsh\n"));
        assertTrue(text, text.endsWith("\nLink to download the app: https://play.google.com/store/apps/details?id=com.bravira.footballtransfer"));

        WebView web = detail.findViewById(R.id.wvDetailTamly);
        // Blanks the WebView first, so the wait below can only succeed once the reload delivers
        // fresh HTML.
        web.loadDataWithBaseURL(null, "", "text/html", null, null);
        detail.findViewById(R.id.imgreload).performClick();
        FeedSite.idleUntil(() -> !shadowOf(web).getLastLoadDataWithBaseURL().data.isEmpty());
        assertTrue(page(detail).contains("Northbridge are in talks"));

        // Both the title bar and the back image must finish the detail; a second instance tests
        // the back image because the first one is already finishing.
        detail.findViewById(R.id.tvTitleBar).performClick();
        assertTrue(detail.isFinishing());
        Activity other = Robolectric.buildActivity(DetailTransferActivity.class).setup().get();
        other.findViewById(R.id.imgDetailBack).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void articleTheServiceCannotFetchShowsNoDataTextUntilAReloadGetsIt() throws Exception {
        // All four fragments' static URLs point at article 0, so each detail type below asks for
        // the same article.
        TransferNewsFragment.datasend = ConfirmFragment.datasend = TopSourceFragment.datasend = BreakingNewsFragment.datasend =
                "http://127.0.0.1:" + FeedSite.port() + "/article/0";
        try {
            for (Class<? extends Activity> type : Arrays.asList(DetailTransferActivity.class, DetailConfirmActivity.class,
                    DetailTopSourceActivity.class, DetailBreakingActivity.class)) {
                // Without its article the site answers 404, and the service cannot fetch it.
                FeedSite.serve(File.createTempFile("feeds", ".tsv").toPath(), FeedSite.port());
                // Built while the empty data file is served, the detail's fetch gets no article,
                // so the detail must show tvdata and hide the WebView.
                Activity detail = Robolectric.buildActivity(type).setup().get();
                View tvdata = detail.findViewById(R.id.tvdata);
                View web = detail.findViewById(R.id.wvDetailTamly);
                FeedSite.idleUntil(() -> tvdata.getVisibility() == View.VISIBLE);
                assertEquals(View.VISIBLE, tvdata.getVisibility());
                assertEquals(View.GONE, web.getVisibility());
                // Serving the default file again on the same port makes the same URL answer, so
                // one reload must bring the article back and swap the two views.
                FeedSite.serve(FeedSite.DATA, FeedSite.port());
                detail.findViewById(R.id.imgreload).performClick();
                assertTrue(page(detail).contains("Northbridge are in talks"));
                assertEquals(View.VISIBLE, web.getVisibility());
                assertEquals(View.GONE, tvdata.getVisibility());
            }
        } finally {
            // Restores the default data even when an assertion fails, so later tests never start
            // with the empty file.
            FeedSite.serve(FeedSite.DATA, FeedSite.port());
        }
    }
}
