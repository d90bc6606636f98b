/*
 * Robolectric tests of MainActivity's four feed tabs: slot-header rows, load-more,
 * pull-to-refresh, reload, pages with no feed and the no-connection dialog. Most tests use the
 * default data file that FeedSite serves. Others replace it with pages built by feed and passed to
 * FeedSite.serve(String[]), which answers a request carrying the d= cursor with pages[1] and any
 * other request with pages[0]. Every test that replaces the served data restores the default file
 * in finally. The waits go through FeedSite.idleUntil, which returns quietly after its 750 rounds,
 * so the assertions after each wait are what check the result.
 */
package com.bravira.footballtransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravira.footballtransfer.activity.MainActivity;
import com.bravira.footballtransfer.adapter.BreakingAdapter;
import com.bravira.footballtransfer.adapter.ConfirmAdapter;
import com.bravira.footballtransfer.adapter.TopSourceAdapter;
import com.bravira.footballtransfer.adapter.TransferAdapter;
import com.bravira.footballtransfer.dialog.CheckInternet;
import com.bravira.footballtransfer.fragment.BreakingNewsFragment;
import com.bravira.footballtransfer.fragment.ConfirmFragment;
import com.bravira.footballtransfer.fragment.TopSourceFragment;
import com.bravira.footballtransfer.fragment.TransferNewsFragment;
import com.bravira.footballtransfer.model.BreakingNew;
import com.bravira.footballtransfer.utils.LoadMoreListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedTabsTest {
    /**
     * Set by each test that builds the activity; the tab and open helpers read it, so they must
     * not be called before it is set.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Serves the default data only when no server is running; tests that swap the data put it
        // back themselves.
        FeedSite.start();
    }

    /**
     * Waits until this fragment's tab has a list adapter, then returns the tab's view.
     */
    private View tab(Class<? extends Fragment> type) throws InterruptedException {
        return FeedSite.tab(main, type);
    }

    private static ListView list(View tab) {
        return tab.findViewById(R.id.lvbreaking);
    }

    /** Each feed tab's button and fragment, the one shown at start first. */
    private static final Object[][] TABS = {
            {R.id.rb_breakingnews, TransferNewsFragment.class}, {R.id.rb_confirm, ConfirmFragment.class},
            {R.id.rb_topsource, TopSourceFragment.class}, {R.id.rb_topnews, BreakingNewsFragment.class},
    };

    /**
     * Checks the tab's radio button and waits for that fragment's list to load; the cast is
     * unchecked because TABS holds plain Objects.
     */
    @SuppressWarnings("unchecked")
    private View open(Object[] tab) throws InterruptedException {
        ((RadioButton) main.findViewById((Integer) tab[0])).setChecked(true);
        return tab((Class<? extends Fragment>) tab[1]);
    }

    /** A feed page of 11 article rows, after a slot header when one is given, each with a time span when a cursor is. */
    private static String feed(String header, String cursor, String story) {
        // Example: feed("Today", null, "Story") yields a header div and then links Story 0 to
        // Story 10, so the list shows 12 rows with Story 10 at index 11; without a header the list
        // shows 11 rows.
        StringBuilder page = new StringBuilder("<html><body><div class=\"newsfeed\">");
        if (header != null) {
            page.append("<div class=\"rs-time-slot js-time-slot--server\">").append(header).append("</div>");
        }
        for (int i = 0; i < 11; i++) {
            // Each link points at article i on the local host, and its text is the story word, a
            // space and i.
            page.append("<a class=\"hll\" href=\"http://127.0.0.1/article/").append(i).append("\">").append(story).append(' ').append(i).append("</a>");
            if (cursor != null) {
                // Every span repeats the same data-time value, so each article row carries the
                // same cursor.
                page.append("<span class=\"time\" data-time=\"").append(cursor).append("\">10:00</span>");
            }
        }
        return page.append("</div></body></html>").toString();
    }

    /** Scrolls to the top and back to the last row, as a user asking for more again. */
    private static void scrollToEnd(ListView list) throws InterruptedException {
        // Each move waits on the visible position, so the looper has laid out the list before the
        // next move.
        list.setSelection(0);
        FeedSite.idleUntil(() -> list.getFirstVisiblePosition() == 0);
        int last = list.getCount() - 1;
        list.setSelection(last);
        FeedSite.idleUntil(() -> list.getLastVisiblePosition() >= last);
    }

    private static void pullToRefresh(View tab) throws Exception {
        SwipeRefreshLayout swipe = tab.findViewById(R.id.activity_main_swipe_refresh_layout);
        // Reads the refresh listener that the tab registered from the private mListener field and
        // calls it directly, after switching refreshing on as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The tab must switch refreshing off when its request ends, whether or not it got rows.
        FeedSite.idleUntil(() -> !swipe.isRefreshing());
        assertFalse(swipe.isRefreshing());
    }

    /**
     * Builds a fresh row view at the position and returns the colour of its text view's
     * ColorDrawable background, or 0 when it has no colour fill.
     */
    private static int background(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list).findViewById(R.id.tvcontent);
        return row.getBackground() instanceof ColorDrawable ? ((ColorDrawable) row.getBackground()).getColor() : 0;
    }

    @Test
    public void eachTabListsItsFeedWithHighlightedSlotRows() throws Exception {
        // Visits the three other tabs first and the start tab last, so every tab is checked after
        // a switch.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Object[][] tabs = {
                {R.id.rb_confirm, ConfirmFragment.class, "CONFIRMED TRANSFERS", "Official: Lakeside sign captain Sam Oduya"},
                {R.id.rb_topsource, TopSourceFragment.class, "TOP SOURCES TRANSFERS", "Top source: Ashford Town agree fee for centre-back Jon Hale"},
                {R.id.rb_topnews, BreakingNewsFragment.class, "BREAKING NEWS", "Breaking: Castleford confirm injury to defender Ola Berg"},
                {R.id.rb_breakingnews, TransferNewsFragment.class, "TRANSFER NEWS", "Northbridge close in on winger Leo Marsh"},
        };
        for (Object[] t : tabs) {
            View tab = open(t);
            // The opened tab must be on screen, and its title bar must show that tab's title.
            assertTrue(tab.isShown());
            assertEquals(t[2], ((TextView) tab.findViewById(R.id.tvTitleBar)).getText().toString());
            ListView list = list(tab);
            // Row 0 of each tab is the default data's slot header and row 1 its first headline;
            // only the header row gets the bg_blue fill.
            assertEquals("Thursday 17 December", FeedSite.rows(list).get(0));
            assertEquals(t[3], FeedSite.rows(list).get(1));
            assertEquals(main.getColor(R.color.bg_blue), background(list, 0));
            assertEquals(0, background(list, 1));
        }
    }

    @Test
    public void loadMoreAppendsOlderPageOnceThenSaysAllDownloaded() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = list(tab(TransferNewsFragment.class));
        // The default first page gives 12 rows.
        assertEquals(12, FeedSite.rows(list).size());
        // Selecting the last row triggers load-more, which appends the older page.
        list.setSelection(list.getCount() - 1);
        FeedSite.idleUntil(() -> FeedSite.rows(list).size() > 12);
        List<String> rows = FeedSite.rows(list);
        // The older page begins with the slot the first page ended in; that header is not repeated.
        assertEquals(15, rows.size());
        // 12 + 3 = 15: the older page adds three rows, and row 12 is its first article.
        assertEquals(1, rows.stream().filter("Wednesday 16 December"::equals).count());
        assertEquals("Ashford Town reject bid for centre-back Jon Hale", rows.get(12));
        // No toast yet, because the first load-more still had rows to give.
        assertNull(ShadowToast.getLatestToast());
        // A second selection of the last row finds nothing older, so the tab shows the
        // all-downloaded toast and keeps its 15 rows.
        list.setSelection(list.getCount() - 1);
        FeedSite.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("All information downloaded.", ShadowToast.getTextOfLatestToast());
        assertEquals(15, FeedSite.rows(list).size());
    }

    @Test
    public void pagesWithoutTimeSpansOrSlotHeadersStillListAndLoadMore() throws Exception {
        // Neither page has time spans, and only the first has a slot header, so each tab lists 12
        // rows.
        String[] pages = {feed("Today", null, "Story"), feed(null, null, "Older")};
        FeedSite.serve(pages);
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (Object[] t : TABS) {
                View tab = open(t);
                assertEquals(12, FeedSite.rows(list(tab)).size());
                // A refresh must give the same 12 rows, ending with Story 10.
                pullToRefresh(tab);
                assertEquals("Story 10", FeedSite.rows(list(tab)).get(11));
                // No time span: no cursor, so load-more has nothing more to ask for.
                ShadowToast.reset();
                // Toasts were reset just before, so the toast read after the scroll is the one
                // this tab raised.
                scrollToEnd(list(tab));
                assertEquals("All information downloaded.", ShadowToast.getTextOfLatestToast());
            }
            // A first page with a cursor but no slot header, then an older page without time spans.
            pages[0] = feed(null, "100", "Story");
            // The new pages[0] takes effect on the next request, because the server's handler
            // reads the shared array on every request.
            for (Object[] t : TABS) {
                View tab = open(t);
                // Tapping the app image reloads the first page, which now has 11 rows and no
                // header.
                tab.findViewById(R.id.imgMainApp).performClick();
                FeedSite.idleUntil(() -> FeedSite.rows(list(tab)).size() == 11);
                scrollToEnd(list(tab));
                // The load-more request carries d=100, so it gets pages[1]: 11 + 11 = 22 rows, the
                // last one Older 10.
                FeedSite.idleUntil(() -> FeedSite.rows(list(tab)).size() > 11);
                assertEquals(22, FeedSite.rows(list(tab)).size());
                assertEquals("Older 10", FeedSite.rows(list(tab)).get(21));
            }
        } finally {
            FeedSite.serve(FeedSite.DATA, FeedSite.port());
        }
    }

    @Test
    public void loadMoreOrRefreshThatGetsNothingKeepsTheListAndCanAskAgain() throws Exception {
        // The second page has no feed, so every load-more gets nothing back.
        FeedSite.serve(new String[] {feed("Today", "100", "Story"), "<html><body>Nothing here.</body></html>"});
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (Object[] t : TABS) {
                LoadMoreListView list = (LoadMoreListView) list(open(t));
                scrollToEnd(list);
                // The loading footer must be removed even though nothing came, leaving the list
                // shown with its 12 rows.
                FeedSite.idleUntil(() -> list.getFooterViewsCount() == 0);
                assertEquals(0, list.getFooterViewsCount());
                assertTrue(list.isShown());
                assertEquals(12, FeedSite.rows(list).size());
            }
            ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, asking for more must open CheckInternet and add no footer,
            // and a pull-to-refresh must still end without touching the 12 rows.
            shadowOf(cm).setActiveNetworkInfo(null);
            for (Object[] t : TABS) {
                View tab = open(t);
                LoadMoreListView list = (LoadMoreListView) list(tab);
                scrollToEnd(list);
                assertTrue(ShadowDialog.getLatestDialog() instanceof CheckInternet);
                assertEquals(0, list.getFooterViewsCount());
                pullToRefresh(tab);
                assertEquals(12, FeedSite.rows(list).size());
            }
        } finally {
            FeedSite.serve(FeedSite.DATA, FeedSite.port());
        }
    }

    @Test
    public void adaptersShowTheRowsOfTheListTheyWereLastGiven() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        ListView parent = new ListView(context);
        for (Class<?> type : new Class<?>[] {TransferAdapter.class, ConfirmAdapter.class, TopSourceAdapter.class, BreakingAdapter.class}) {
            // Each adapter class is built reflectively through its (Context, int, ArrayList)
            // constructor with three stories, then given lists of 1 and of 4.
            ArrayAdapter<?> adapter = (ArrayAdapter<?>) type.getConstructor(Context.class, int.class, ArrayList.class)
                    .newInstance(context, R.layout.item_breaking, stories(3));
            for (int size : new int[] {1, 4}) {
                // updateNewsList must replace the rows rather than append to them: with size 4 the
                // count is 4 and row 3 reads Story 3, even though the adapter started with 3
                // stories.
                type.getMethod("updateNewsList", ArrayList.class).invoke(adapter, stories(size));
                assertEquals(size, adapter.getCount());
                View row = adapter.getView(size - 1, null, parent);
                assertEquals("Story " + (size - 1), ((TextView) row.findViewById(R.id.tvcontent)).getText().toString());
            }
        }
    }

    /**
     * Stories with only their content set, numbered from 0.
     */
    private static ArrayList<BreakingNew> stories(int count) {
        ArrayList<BreakingNew> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            BreakingNew story = new BreakingNew();
            story.setContent("Story " + i);
            list.add(story);
        }
        return list;
    }

    @Test
    public void pullToRefreshAndAppImageReloadFirstPage() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = tab(TransferNewsFragment.class);
        ListView list = list(tab);
        // Loads more first, so the refresh must drop the older rows and return to the 12 rows of
        // the first page.
        list.setSelection(list.getCount() - 1);
        FeedSite.idleUntil(() -> FeedSite.rows(list).size() > 12);

        pullToRefresh(tab);
        assertEquals(12, FeedSite.rows(list(tab)).size());

        // Loads more again; the app image must then do what the refresh did.
        list(tab).setSelection(list(tab).getCount() - 1);
        FeedSite.idleUntil(() -> FeedSite.rows(list(tab)).size() > 12);
        tab.findViewById(R.id.imgMainApp).performClick();
        FeedSite.idleUntil(() -> FeedSite.rows(list(tab)).size() == 12);
        assertEquals(12, FeedSite.rows(list(tab)).size());
    }

    @Test
    public void pageWithoutFeedShowsNoDataText() throws Exception {
        File empty = File.createTempFile("feeds", ".tsv");
        // An empty data file leaves the server with no feed, still on the port the app already
        // uses.
        FeedSite.serve(empty.toPath(), FeedSite.port());
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Takes the view directly instead of through tab, which waits for a list adapter.
            View tab = main.getSupportFragmentManager().findFragmentByTag(TransferNewsFragment.class.getName()).getView();
            // The tab must show tvdata in place of the list.
            FeedSite.idleUntil(() -> tab.findViewById(R.id.tvdata).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, tab.findViewById(R.id.tvdata).getVisibility());
            assertEquals(View.GONE, list(tab).getVisibility());
        } finally {
            FeedSite.serve(FeedSite.DATA, FeedSite.port());
        }
    }

    @Test
    public void noConnectionShowsCheckInternetInsteadOfRequestAndOkClosesIt() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cleared before the activity is built, so the first tab's request is never
        // sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FeedSite.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CheckInternet);
        CheckInternet dialog = (CheckInternet) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View tab = main.getSupportFragmentManager().findFragmentByTag(TransferNewsFragment.class.getName()).getView();
        // No adapter means no request was made; tapping tvok must then close the dialog.
        assertNull(list(tab).getAdapter());
        dialog.findViewById(R.id.tvok).performClick();
        assertFalse(dialog.isShowing());
    }
}
