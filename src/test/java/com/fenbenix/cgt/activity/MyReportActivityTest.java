/*
 * Drives the my-reports page, which lists the logged-in user's reports filtered by state tab and
 * loaded in pages of ten from the stub server. open logs in and follows the Me page's row, select
 * clicks a tab and polls until rows arrive, and contents reads the content field of each row
 * between the header and the footer. The second test adds twenty rows to the server's table to
 * force several pages. It switches tabs while a page request is outstanding and reloads with a
 * pull-down, and finally removes the added rows to restore the shared table.
 */
package com.fenbenix.cgt.activity;

import static com.fenbenix.cgt.TestSupport.texts;
import static com.fenbenix.cgt.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenbenix.cgt.AppTestRunner;
import com.fenbenix.cgt.TestSupport;
import com.fenbenix.peoplecg.R;
import com.huhuo.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Me → my reports, five state tabs for the logged-in user, paged, with the report's detail. */
@RunWith(AppTestRunner.class)
public class MyReportActivityTest {

    @Test
    public void stateTabsListTheUsersReportsAndARowOpensItsDetail() {
        MyReportActivity page = open();
        ListView list = (ListView) page.findViewById(R.id.listview);
        // The first tab mixes states, but the third report is absent as it is not among this
        // user's.
        List<String> all = contents(list);
        assertTrue(all.contains("中山路与解放路口有大量生活垃圾堆放"));
        assertTrue(all.contains("建设路中段出现一处路面塌陷"));
        assertFalse(all.contains("人民广场东侧电线杆上贴满小广告"));

        select(page, 1); // 待受理 = state 0
        List<String> waiting = contents(list);
        assertTrue(waiting.contains("中山路与解放路口有大量生活垃圾堆放"));
        assertFalse(waiting.contains("建设路中段出现一处路面塌陷"));

        // The +1 skips the list's header, which takes position 0.
        list.performItemClick(null, waiting.indexOf("中山路与解放路口有大量生活垃圾堆放") + 1, 0);
        Intent detail = shadowOf(page).getNextStartedActivity();
        ReportDetailActivity report = Robolectric.buildActivity(ReportDetailActivity.class, detail).setup().get();
        ListView rows = (ListView) report.findViewById(R.id.data_list);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            shown.addAll(texts(rows.getAdapter().getView(i, null, rows)));
        }
        // Each detail row contributes a label and its value, read in order.
        assertEquals(java.util.Arrays.asList("标题:", "中山路垃圾堆放", "描述:", "中山路与解放路口有大量生活垃圾堆放",
                "时间:", "2026-11-01 09:10:00", "地点:", "中山路12号", "状态:", "待受理"), shown);
    }

    @Test
    public void loadingMorePagesEndsWithNoMoreRecords() {
        List<Map<String, String>> reports = TestSupport.server().getStore().table("reports");
        List<Map<String, String>> added = new ArrayList<Map<String, String>>();
        for (int i = 0; i < 20; i++) {
            // Copies report 3 so the new rows share its user and state, giving that tab at least
            // 21 rows, more than two pages of ten.
            Map<String, String> row = new HashMap<String, String>(reports.get(3)); // zhangsan's, 已处理
            // Ids from 9100 upward keep the copies distinct from each other.
            row.put("id", String.valueOf(9100 + i));
            row.put("content", "已处理 " + i);
            added.add(row);
        }
        reports.addAll(added);
        try {
            MyReportActivity page = open();
            select(page, 4);
            final ListView list = (ListView) page.findViewById(R.id.listview);
            // The first page of the 已处理 tab, state "2", holds ten rows.
            assertEquals(10, contents(list).size());
            final TextView more = (TextView) footer(list);
            more.performClick();
            select(page, 1); // before page 2 of 已处理 has answered
            // The footer text returning to its idle label shows the interrupted request has
            // settled.
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return "查看更多".equals(more.getText().toString());
                }
            });
            // The list shows the whole state-0 tab, with no late rows from the tab that was left.
            assertEquals(count(reports, "0"), contents(list).size());
            ((RadioButton) page.findViewById(4)).performClick(); // 已处理 from its cache, page 2 in it
            // Keeps loading until the footer hides; each click must add rows before the next, and
            // the last one brings the no-more toast.
            while (more.getVisibility() == View.VISIBLE) {
                final int shown = contents(list).size();
                more.performClick();
                waitUntil(new Callable<Boolean>() {
                    public Boolean call() {
                        return contents(list).size() > shown;
                    }
                });
            }
            assertEquals("没有更多记录了！", ShadowToast.getTextOfLatestToast());
            // Every state-2 row of this user, seed and added, ends up shown.
            assertEquals(count(reports, "2"), contents(list).size());
            NewsActivityTest.pullDown((XListView) list);
            // Pull-down clears the list at once and then reloads only the first ten.
            assertTrue(contents(list).isEmpty());
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return contents(list).size() == 10;
                }
            });
        } finally {
            // Removing the copies restores the table that later tests share.
            reports.removeAll(added);
        }
    }

    private static int count(List<Map<String, String>> reports, String state) {
        int count = 0;
        for (Map<String, String> row : reports) {
            // Counts rows with userId 283 and the given state, the totals the list is expected to
            // reach.
            count += "283".equals(row.get("userId")) && state.equals(row.get("state")) ? 1 : 0;
        }
        return count;
    }

    /** Logs in, opens Me → 我的举报 and waits for the first tab. */
    private static MyReportActivity open() {
        TestSupport.login("zhangsan", "123456");
        CenterPersonActivity me = Robolectric.buildActivity(CenterPersonActivity.class).setup().get();
        me.findViewById(R.id.rela_item1).performClick();
        MyReportActivity page = Robolectric.buildActivity(MyReportActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.listview);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !contents(list).isEmpty();
            }
        });
        return page;
    }

    private static void select(MyReportActivity page, int tab) {
        ((RadioButton) page.findViewById(tab)).performClick();
        final ListView list = (ListView) page.findViewById(R.id.listview);
        // The immediate read checks that the list's count matches its adapter right after the tab
        // change.
        contents(list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !contents(list).isEmpty();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static List<String> contents(ListView list) {
        assertEquals(list.getAdapter().getCount(), list.getCount()); // told of each change, as its layout checks
        List<String> contents = new ArrayList<String>();
        // Index 0 is the header and the last index is the footer, so both are skipped; an adapter
        // holding only those two gives an empty result.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            contents.add(((Map<String, String>) list.getAdapter().getItem(i)).get("content"));
        }
        return contents;
    }

    /** The list's "查看更多" footer, as a user taps it. */
    private static View footer(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // The footer view wraps the clickable text as its first child.
        return ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
    }
}
