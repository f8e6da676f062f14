/*
 * Drives RankActivity under Robolectric against the server from TestSupport, whose reports table
 * is what every count is checked against. open() waits for the tab the page loads first, select()
 * clicks a tab's radio button (its view id is the tab index, 0 to 4) and waits for rows, and
 * rows() copies the adapter's data rows as maps. The first test checks the four ranking tabs, then
 * the newest-reports tab and the detail page it opens. The second checks that a tab seen before is
 * served from cache, that pulling down reloads it, and that a slow reply for one tab does not mix
 * into the next. Reports added to the table are removed in finally blocks, so the shared table
 * ends as it began.
 */
package com.fenbenix.cgt.activity;

import static com.fenbenix.cgt.TestSupport.texts;
import static com.fenbenix.cgt.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenbenix.cgt.TestSupport;
import com.fenbenix.cgt.AppTestRunner;
import com.fenbenix.peoplecg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The rank tab's five rankings, the newest report's detail, the tab cache and pull-down refresh. */
@RunWith(AppTestRunner.class)
public class RankActivityTest {

    /**
     * Labels the detail page shows for report states 0 to 3, looked up by parsing the report's
     * state as an index.
     */
    private static final String[] STATE_NAMES = {"待受理", "处理中", "已处理", "未受理"};

    @Test
    public void fiveTabsShowTheirRankingsAndANewestReportOpensItsDetail() {
        RankActivity rank = open();
        ListView ranking = (ListView) rank.findViewById(R.id.listview);
        // Each ranking counts every report once, so the counts of any of tabs 0 to 3 must add up
        // to this size.
        int reports = TestSupport.server().getStore().table("reports").size();
        // Indexed by tab: the column heading expected in tv_content5, and one name that must
        // appear among that tab's rows.
        String[] headers = {"问题类型", "区域名称", "热心市民", "问题标题"};
        String[] samples = {"市容环境", "中山路12号", "lisi", "中山路垃圾堆放"};
        for (int tab = 0; tab < 4; tab++) {
            select(rank, tab);
            assertEquals(headers[tab], ((TextView) rank.findViewById(R.id.tv_content5)).getText().toString());
            List<Map<String, String>> rows = rows(ranking);
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < rows.size(); i++) {
                assertEquals(String.valueOf(i + 1), rows.get(i).get("sn"));
                // Counts must not rise down the list; the first row has nothing to compare with.
                assertTrue(i == 0 || Integer.parseInt(rows.get(i - 1).get("count")) >= Integer.parseInt(rows.get(i).get("count")));
                names.add(rows.get(i).get("tempName"));
            }
            assertEquals(reports, sum(rows));
            assertTrue(names.contains(samples[tab]));
        }

        select(rank, 4);
        ListView newest = (ListView) rank.findViewById(R.id.listview1);
        // Tab 4 uses its own list, listview1, and hides the column header bar.
        assertEquals(View.GONE, rank.findViewById(R.id.title_top).getVisibility());
        List<Map<String, String>> rows = rows(newest);
        // Only the first two rows are compared, so this needs at least two reports; siteTime
        // strings are compared as text, newest first.
        assertTrue(rows.get(0).get("siteTime").compareTo(rows.get(1).get("siteTime")) >= 0);
        // Position 1 is the first data row, because position 0 is the header, so the detail must
        // carry rows.get(0).
        newest.performItemClick(null, 1, 1);
        Intent detail = shadowOf(rank).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        HashMap<String, String> ob = (HashMap<String, String>) detail.getSerializableExtra("ob");
        assertEquals(rows.get(0), ob);
        ReportDetailNewActivity page = Robolectric.buildActivity(ReportDetailNewActivity.class, detail).setup().get();
        List<String> shown = texts(page.getWindow().getDecorView());
        assertTrue(shown.contains(ob.get("title")));
        assertTrue(shown.contains("地址：" + ob.get("address")));
        assertTrue(shown.contains("联系方式：" + ob.get("phone")));
        // For example, a state of 2 must show the third label, 已处理.
        assertTrue(shown.contains(STATE_NAMES[Integer.parseInt(ob.get("state"))]));
        assertTrue(shown.contains(ob.get("content")));
    }

    @Test
    public void aLoadedTabComesBackFromTheCacheAndPullingDownReloadsIt() {
        RankActivity rank = open();
        final ListView ranking = (ListView) rank.findViewById(R.id.listview);
        // Tab 0's rows as first loaded, kept to compare with the cached list and with the
        // refreshed one.
        List<Map<String, String>> first = rows(ranking);
        // Leaves tab 0 so that the next click comes back to it, and the rows are then compared
        // without any wait.
        select(rank, 1);
        ((RadioButton) rank.findViewById(0)).performClick();
        // no request: the rows are there at once
        assertEquals(first, rows(ranking));

        // A copy of an existing report under a new id, so each ranking counts one more report once
        // the list reloads.
        Map<String, String> added = new HashMap<String, String>(TestSupport.server().getStore().table("reports").get(0));
        added.put("id", "9001");
        TestSupport.server().getStore().table("reports").add(added);
        try {
            ((RadioButton) rank.findViewById(1)).performClick();
            ((RadioButton) rank.findViewById(0)).performClick();
            // The new report is not counted yet: switching tabs again serves the cached rows
            // without asking the server.
            assertEquals(first, rows(ranking));
            pullDown(ranking);
            // The refresh clears the list before its reply comes in.
            assertTrue(rows(ranking).isEmpty());
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return !rows(ranking).isEmpty();
                }
            });
            // The reloaded counts include the copied report, one more than before.
            assertEquals(sum(first) + 1, sum(rows(ranking)));
        } finally {
            // Removed again so later checks and tests see the original table; removal matches by
            // content, and the copy differs by its id.
            TestSupport.server().getStore().table("reports").remove(added);
        }

        ((RadioButton) rank.findViewById(2)).performClick();
        // Tab 3 is requested while tab 2's request may still be running.
        select(rank, 3); // before tab 2 has answered
        final long until = System.currentTimeMillis() + 1000;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > until; // tab 2's reply is in too
            }
        });
        // Tab 3's counts alone add up to the report count; if tab 2's late rows were also added to
        // the list, the sum would be twice as high.
        assertEquals(TestSupport.server().getStore().table("reports").size(), sum(rows(ranking)));
    }

    /**
     * Adds up the count column of each row, which holds a decimal string.
     */
    private static int sum(List<Map<String, String>> rows) {
        int sum = 0;
        for (Map<String, String> row : rows) {
            sum += Integer.parseInt(row.get("count"));
        }
        return sum;
    }

    private static RankActivity open() {
        // The result is unused; the call sets up the server from TestSupport before the activity
        // makes its first request.
        TestSupport.server();
        final RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        final ListView ranking = (ListView) rank.findViewById(R.id.listview);
        // The page loads tab 0 by itself; this waits until its first rows are in.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !rows(ranking).isEmpty();
            }
        });
        return rank;
    }

    /** Checks the tab and waits for its rows. */
    private static void select(RankActivity rank, int tab) {
        ((RadioButton) rank.findViewById(tab)).performClick();
        // Tab 4 shows its rows in a separate list from the four rankings.
        final ListView list = (ListView) rank.findViewById(tab == 4 ? R.id.listview1 : R.id.listview);
        // The result is dropped; the call runs the count check in rows() right after the click.
        rows(list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !rows(list).isEmpty();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> rows(ListView list) {
        assertEquals(list.getAdapter().getCount(), list.getCount()); // told of each change, as its layout checks
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        // Skips position 0, the pull-down header, and the last position, the load-more footer, so
        // a list with only those two gives no rows.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            // Copies each row so later changes to the adapter's data do not alter the snapshot,
            // and so that equals compares content.
            rows.add(new HashMap<String, String>((Map<String, String>) list.getAdapter().getItem(i)));
        }
        return rows;
    }

    private static void pullDown(ListView list) {
        // All three events share one timestamp; only the actions and the y coordinate matter to
        // the pull-down handling.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A 590 px drag downward from y 10; with XListView's handling the header grows by half of
        // it, 295 px, and letting go past its 60 dp pull distance starts a refresh.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
    }
}
