/*
 * Checks RealResultActivity, opened by an intent carrying realResult, whose three buttons list
 * user 283's reports in states 0, 1 and 2, and also the TrueMapActivity title. Test reports are
 * copies of the first report in the server's table, given new ids, and are removed in finally
 * blocks. The first test walks the three buttons and checks the pressed background, each row's
 * state and one expected title. The second checks a ten-row page, pull-down reloads after
 * switching state, and a failed reply. waitForReply waits for the latest progress dialog to close
 * before checking the state of every row.
 */
package com.fenbenix.cgt.activity;

import static com.fenbenix.cgt.TestSupport.texts;
import static com.fenbenix.cgt.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenix.cgt.AppTestRunner;
import com.fenbenix.cgt.TestSupport;
import com.fenbenix.cgt.model.Cgnew;
import com.fenbenix.peoplecg.R;
import com.huhuo.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The real results of user 283 by state, and the street-view page; nothing opens either, so by intent. */
@RunWith(AppTestRunner.class)
public class RealResultActivityTest {

    @Test
    public void theThreeButtonsLoadStatesZeroOneTwoAndMarkThePressedOne() {
        List<Map<String, String>> reports = TestSupport.server().getStore().table("reports");
        Map<String, String> inHand = new HashMap<String, String>(reports.get(0)); // user 283's
        inHand.put("id", "9200");
        inHand.put("title", "处理中的举报");
        // Gives the 处理中 list the title listed in samples[1].
        inHand.put("state", "1");
        reports.add(inHand);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealResultActivity.class).putExtra("realResult", "未处理");
            RealResultActivity page = Robolectric.buildActivity(RealResultActivity.class, intent).setup().get();
            int[] buttons = {R.id.bt_start_result, R.id.bt_middle_result, R.id.bt_end_result};
            String[] samples = {"中山路垃圾堆放", "处理中的举报", "建设路路面塌陷"};
            final ListView list = (ListView) page.findViewById(R.id.listview);
            for (int state = 0; state < 3; state++) {
                // For state 0 the wait ends once any adapter is set; after a click it ends only
                // when the activity has installed a different adapter object.
                final ListAdapter before = state == 0 ? null : list.getAdapter();
                if (state > 0) {
                    page.findViewById(buttons[state]).performClick();
                }
                waitUntil(new Callable<Boolean>() {
                    public Boolean call() {
                        return list.getAdapter() != before;
                    }
                });
                for (int b = 0; b < 3; b++) {
                    // Only the pressed button shows ranking_down; the other two show ranking.
                    assertEquals(b == state ? R.drawable.ranking_down : R.drawable.ranking,
                            shadowOf(page.findViewById(buttons[b]).getBackground()).getCreatedFromResId());
                }
                List<String> titles = new ArrayList<String>();
                // Position 0 and the last position are the header and footer, so data rows run
                // from 1 to the count minus 2.
                for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
                    Cgnew row = (Cgnew) list.getAdapter().getItem(i);
                    assertEquals(String.valueOf(state), row.getRealState());
                    titles.add(row.getRealTitle());
                }
                assertTrue(titles.contains(samples[state]));
                // Adding one turns an index into titles into an adapter position past the header.
                int at = titles.indexOf(samples[state]) + 1;
                // Draws that row with no recycled view and checks that its texts include the
                // title.
                assertTrue(texts(list.getAdapter().getView(at, null, list)).contains(samples[state]));
            }
        } finally {
            reports.remove(inHand);
        }
    }

    @Test
    public void aStateOfExactlyOnePageShowsItsRowsAndPullingDownAddsTheRowsPastIt() {
        List<Map<String, String>> reports = TestSupport.server().getStore().table("reports");
        // Counts the reports already in state 0 for user 283.
        int had = 0;
        for (Map<String, String> report : reports) {
            had += "283".equals(report.get("userId")) && "0".equals(report.get("state")) ? 1 : 0;
        }
        List<Map<String, String>> added = new ArrayList<Map<String, String>>();
        // Makes 13 minus had copies with ids 9300 + i, each keeping the first report's user and
        // state; with had 2, for example, that is 11 copies, of which 8 go in now and 3 later.
        for (int i = had; i < 13; i++) { // user 283's reports in state 0: 10 and then 13
            Map<String, String> report = new HashMap<String, String>(reports.get(0));
            report.put("id", String.valueOf(9300 + i));
            report.put("title", "举报" + i);
            added.add(report);
        }
        // Brings user 283's state-0 reports to exactly 10, one full page.
        reports.addAll(added.subList(0, 10 - had));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealResultActivity.class).putExtra("realResult", "未处理");
            RealResultActivity page = Robolectric.buildActivity(RealResultActivity.class, intent).setup().get();
            XListView list = (XListView) page.findViewById(R.id.listview);
            NewsActivityTest.waitForRows(list, 10);
            // The page is expected to show this toast after a reply of exactly ten rows.
            assertEquals("没有太多更新了！", ShadowToast.getTextOfLatestToast());
            // The other three copies bring the count to 13, past the first page.
            reports.addAll(added.subList(10 - had, 13 - had));
            NewsActivityTest.pullDown(list);
            NewsActivityTest.waitForRows(list, 13);
            assertEquals(((Cgnew) list.getAdapter().getItem(1)).getRealTitle(), texts(list.getChildAt(1)).get(0)); // drawn anew

            page.findViewById(R.id.bt_end_result).performClick(); // replaces the list, pulled down or not
            // After switching to 已处理, every row must be in state 2.
            waitForReply(list, "2");
            NewsActivityTest.pullDown(list); // asks 已处理's next page
            waitForReply(list, "2");

            reports.add(null); // the server fails
            page.findViewById(R.id.bt_middle_result).performClick();
            waitForReply(list, "2");
            // The failed request shows the network error toast.
            assertEquals("网络异常，请检测网络重试~", ShadowToast.getTextOfLatestToast());
            // The table works again, and the first added copy moves to state 1, so 处理中 has a row
            // to reload.
            reports.remove(null);
            added.get(0).put("state", "1");
            NewsActivityTest.pullDown(list); // asks 处理中's first page again
            waitForReply(list, "1");
        } finally {
            // Repeated here in case a check failed before the null was taken out; removing a null
            // that is not there changes nothing.
            reports.remove(null);
            // Copies not yet added are not in the table, so removeAll takes out only those that
            // are.
            reports.removeAll(added);
        }
    }

    /** Waits for the progress dialog to close, then every row shown must be in the state. */
    private static void waitForReply(XListView list, String state) {
        // ShadowDialog.getLatestDialog() must give a dialog here; the wait ends once that dialog
        // is closed.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // An empty reply would pass the state loop below with nothing checked, so at least one row
        // is required.
        assertTrue(NewsActivityTest.rows(list) > 0);
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            assertEquals(state, ((Cgnew) list.getAdapter().getItem(i)).getRealState());
        }
    }

    @Test
    public void streetViewPageOpensWithItsTitle() {
        TrueMapActivity page = Robolectric.buildActivity(TrueMapActivity.class).setup().get();
        // The title bar must show the truemap_menu string resource.
        assertEquals(page.getString(R.string.truemap_menu),
                ((TextView) page.findViewById(R.id.titlebar_txtTitle)).getText().toString());
    }
}
