/*
 * Unit tests for RSSReader and LoadMoreListView. RSSReader must return the item's description, not
 * the channel's, with XML entities decoded once. A non-RSS answer must give an empty string.
 * LoadMoreListView must call its listener once on reaching the last row, show a footer while
 * loading, and ask again only after completion and a fresh arrival at the end.
 */
package com.bravira.footballtransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ArrayAdapter;

import com.bravira.footballtransfer.utils.LoadMoreListView;
import com.bravira.footballtransfer.utils.RSSReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void rssReaderGivesItemDescriptionAndAlwaysFinishes() {
        RSSReader reader = new RSSReader("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Feed</title>"
                + "<description>channel</description><item><title>A</title>"
                + "<description>&lt;p&gt;Tom &amp;amp; Jerry&lt;/p&gt;</description></item></channel></rss>");
        reader.parseRSS();
        // For good and broken input alike, the test expects parsingComplete to read false once
        // parseRSS has returned.
        assertFalse(reader.parsingComplete);
        // The XML parser decodes "&lt;p&gt;Tom &amp;amp; Jerry&lt;/p&gt;" once, giving "<p>Tom
        // &amp; Jerry</p>".
        assertEquals("<p>Tom &amp; Jerry</p>", reader.getContent());

        // A broken answer must still end parsing, or the detail screen would wait for ever.
        RSSReader broken = new RSSReader("<html><body>Service unavailable");
        broken.parseRSS();
        assertFalse(broken.parsingComplete);
        assertEquals("", broken.getContent());
    }

    @Test
    public void loadMoreListViewAsksOnceAtLastRowUntilComplete() {
        LoadMoreListView list = new LoadMoreListView(RuntimeEnvironment.getApplication(), null);
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), R.layout.item_breaking, Arrays.asList("a", "b", "c")));
        int[] calls = {0};
        list.setOnLoadMoreListener(() -> calls[0]++);
        // Arguments are first visible row, visible count and total. 0+2 is less than 3, so the end
        // has not been reached.
        list.onScroll(list, 0, 2, 3);
        assertEquals(0, calls[0]);
        // 1+2 equals 3 and reaches the last row, giving one call and a footer row while loading.
        list.onScroll(list, 1, 2, 3);
        assertEquals(1, calls[0]);
        assertEquals(1, list.getFooterViewsCount());
        // A scroll during loading, even one with a new total of 4, must not call again.
        list.onScroll(list, 2, 2, 4);
        assertEquals(1, calls[0]);
        list.onLoadMoreComplete();
        assertEquals(0, list.getFooterViewsCount());
        // Still at the last row: only a new arrival there asks again.
        list.onScroll(list, 1, 2, 3);
        assertEquals(1, calls[0]);
        // Leaving the end and coming back counts as a new arrival, so the listener is called a
        // second time.
        list.onScroll(list, 0, 2, 3);
        list.onScroll(list, 1, 2, 3);
        assertEquals(2, calls[0]);
    }
}
