/*
 * Tests the news tab: the first page of the list, the auto-advancing banner with its dot
 * indicators, opening details from both, and loading more up to the end and back with a pull-down.
 * Several helpers are shared with other tests. pullDown fakes a drag, rows counts items in the
 * wrapped adapter, and waitForRows polls that count. current finds the banner page by its
 * position, because ViewPager exposes only the current index. Changes to server data go through
 * the stub store and are put back in finally.
 */
package com.fenbenix.cgt.activity;

import static com.fenbenix.cgt.TestSupport.texts;
import static com.fenbenix.cgt.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenix.cgt.AppTestRunner;
import com.fenbenix.cgt.TestSupport;
import com.fenbenix.peoplecg.R;
import com.huhuo.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The News tab's paged list, its banner, and opening an item's detail. */
@RunWith(AppTestRunner.class)
public class NewsActivityTest {

    @Test
    public void newsTabShowsFirstPageAndAdvancingBannerAndOpensTheDetail() {
        TestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity hosts the news tab, so the page comes from its LocalActivityManager.
        NewsActivity news = (NewsActivity) main.getLocalActivityManager().getCurrentActivity();
        final XListView list = (XListView) news.findViewById(R.id.listview);
        final ViewPager pager = (ViewPager) news.findViewById(R.id.viewpager);
        final LinearLayout dots = (LinearLayout) news.findViewById(R.id.ll_point_group);
        TextView caption = (TextView) news.findViewById(R.id.tv_title);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // the banner picture from the server (120 x 80), not the 80 x 60 loading image
                return rows(list) == 10 && dots.getChildCount() == 4 && current(pager).getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) current(pager).getDrawable()).getBitmap().getWidth() == 120;
            }
        });
        assertEquals(Arrays.asList("市容环境七乱整治动员大会召开", "2015-12-28 09:01:00"), texts(list.getAdapter().getView(1, null, list)));
        // Banner index 2 is item 3, which the banner click below opens.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("背街小巷环境卫生专项检查", caption.getText().toString());
        assertTrue(dots.getChildAt(2).isEnabled());

        current(pager).performClick();
        assertDetail("3", "背街小巷环境卫生专项检查", "2015-12-26 09:03:00");
        // Position 2, past the header, is the second news row, item 2.
        list.performItemClick(null, 2, 2);
        assertDetail("2", "主干道夜间巡查行动启动", "2015-12-27 09:02:00");

        // Five idle seconds advance the banner one page, moving the caption and the enabled dot
        // with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(3, pager.getCurrentItem());
        assertEquals("占道经营集中整治见成效", caption.getText().toString());
        assertTrue(dots.getChildAt(3).isEnabled() && !dots.getChildAt(2).isEnabled());
        // Three more seconds wrap from the last page, index 3, back to index 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void loadMoreStopsAfterTheLastPageAndPullDownReloadsPageOne() {
        TestSupport.server();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        final XListView list = (XListView) news.findViewById(R.id.listview);
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // The footer's first child is the load-more text that is clicked and watched.
        final TextView more = (TextView) footer.getChildAt(0);
        waitForRows(list, 10);
        List<Map<String, String>> table = TestSupport.server().getStore().table("news");
        // Nulling the eleventh row makes the page-2 request fail on the server; set returns the
        // old row so finally can put it back.
        Map<String, String> eleventh = table.set(10, null); // page 2 fails on the server
        try {
            more.performClick();
            // The footer returning to its idle text shows the failed request has finished.
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return "查看更多".equals(more.getText().toString());
                }
            });
        } finally {
            table.set(10, eleventh);
        }
        // With the row restored, the same page-2 request is retried and succeeds.
        more.performClick(); // page 2 again
        waitForRows(list, 20);
        more.performClick();
        // The third page holds the last three of twenty-three rows; then the footer hides with the
        // no-more toast.
        waitForRows(list, 23);
        assertEquals("没有更多记录了！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, more.getVisibility());

        // Pull-down empties the list at once, reloads page one and shows the footer again.
        pullDown(list);
        assertEquals(0, rows(list));
        waitForRows(list, 10);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals("市容环境七乱整治动员大会召开", texts(list.getAdapter().getView(1, null, list)).get(0));
    }

    /** Drags the list down by 300 px and lets go, as a user pulls to refresh. */
    static void pullDown(XListView list) {
        // All three events share one timestamp, and the 300 px move between down and up is what
        // makes the gesture a pull.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 310, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 310, 0));
    }

    /** The rows the adapter holds; the list must have been told of each change, as its layout checks. */
    static int rows(XListView list) {
        assertEquals(list.getAdapter().getCount(), list.getCount());
        // The wrapped adapter excludes header and footer, so this counts data rows only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    static void waitForRows(final XListView list, final int count) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == count;
            }
        });
    }

    /** The current banner page: pages are laid out side by side, one pager width apart. */
    private static ImageView current(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only the shown page has its left edge at index times width; for example width 480
            // and index 2 give 960.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return (ImageView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no current banner page");
    }

    private static void assertDetail(String id, String title, String time) {
        // Reads the next intent the application recorded, so each call consumes one start.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FrmNewsDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Arrays.asList(id, title, time), Arrays.asList(started.getStringExtra("id"),
                started.getStringExtra("title"), started.getStringExtra("time")));
    }
}
