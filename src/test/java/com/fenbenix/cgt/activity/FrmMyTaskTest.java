/*
 * Robolectric tests for FrmMyTask, whose two lists are filled from the test server when the page
 * opens. The check list holds the reports in state "0", and the second list holds the recheck
 * cases. The tests cover the first rows of both lists, how a tapped row is selected and how its
 * detail button leads to the map panning to the case, and paging by scrolling to the end until the
 * last page. They also cover cancelling the loading dialog, which closes the page while both
 * requests are pending; the failures of those requests still show as toasts.
 */
package com.fenbenix.cgt.activity;

import static com.fenbenix.cgt.TestSupport.login;
import static com.fenbenix.cgt.TestSupport.server;
import static com.fenbenix.cgt.TestSupport.texts;
import static com.fenbenix.cgt.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fenbenix.cgt.AppTestRunner;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.peoplecg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

/** My tasks: both lists, row selection and its detail button (the map pans to the case), and paging up to the last page. */
@RunWith(AppTestRunner.class)
public class FrmMyTaskTest {

    @Test
    public void listsShowTheirFirstRowsAndATappedRowIsSelectedWithADetailButtonThatOpensTheMap() {
        login("inspector", "123456");
        FrmMyTask page = Robolectric.buildActivity(FrmMyTask.class).setup().get();
        final ListView check = (ListView) page.findViewById(R.id.listCheckProblem);
        final ListView reCheck = (ListView) page.findViewById(R.id.listReCheckProblem);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The check list must show at least two rows, because row 1 is tapped below.
                return check.getChildCount() > 1 && reCheck.getChildCount() > 0;
            }
        });
        assertEquals(Arrays.asList("1", "中山路与解放路口有大量生活垃圾堆放", "11月1日", "09:10"), texts(check.getChildAt(0)));
        assertEquals(Arrays.asList("4", "建设路中段出现一处路面塌陷", "11月4日", "09:13"), texts(reCheck.getChildAt(0)));

        // Tapping row 0 and then row 1 moves the selection to row 1. The second list is hidden,
        // and row 0 loses its detail button.
        check.performItemClick(check.getChildAt(0), 0, 0);
        check.performItemClick(check.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, reCheck.getVisibility());
        assertEquals(View.GONE, check.getChildAt(0).findViewById(R.id.btnViewDetail).getVisibility());
        // the row selected before animates its button out
        assertNotNull(check.getAdapter().getView(0, null, check).findViewById(R.id.btnViewDetail).getAnimation());

        // The selected row's detail button starts the map with the case passed as the
        // checkedProblemItem extra.
        check.getChildAt(1).findViewById(R.id.btnViewDetail).performClick();
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(FrmMapSupMap.class.getName(), map.getComponent().getClassName());
        assertEquals("5", ((CaseModel) map.getSerializableExtra("checkedProblemItem")).getCaseId());
        // the map pans to the case's point, report 5's in the stand-in
        FrmMapSupMap opened = Robolectric.buildActivity(FrmMapSupMap.class, map).setup().get();
        assertEquals("file:///android_asset/wmts.html", FrmMapSupMapTest.lastUrl(opened)); // pans once the page is loaded
        // mapLoadComplete is what makes the map pan to the case's point.
        FrmMapSupMapTest.bridge(opened).mapLoadComplete();
        assertEquals("javascript:mapNavigation.panTo(new SuperMap.LonLat(103.92,33.042));", FrmMapSupMapTest.lastUrl(opened));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheLastOne() {
        login("inspector", "123456");
        // A page size of 2 forces several pages for the check list.
        ApplicationMain.getInstance().getCgtConfig().setPageSize(2);
        // Worked example: with five reports in state "0", the loop below expects 2, 4 and then 5
        // rows, scrolling twice.
        int toCheck = 0;
        for (Map<String, String> report : server().getStore().table("reports")) {
            toCheck += "0".equals(report.get("state")) ? 1 : 0;
        }
        FrmMyTask page = Robolectric.buildActivity(FrmMyTask.class).setup().get();
        final ListView check = (ListView) page.findViewById(R.id.listCheckProblem);
        final ListView reCheck = (ListView) page.findViewById(R.id.listReCheckProblem);
        // The second list is expected to stay at 2 rows on every pass, because only the check list
        // is scrolled.
        for (int loaded = 2; ; loaded += 2) {
            final int rows = Math.min(loaded, toCheck);
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return check.getCount() == rows && reCheck.getCount() == 2;
                }
            });
            if (rows == toCheck) {
                break;
            }
            scrollToEnd(check);
        }
        // on the last page nothing more is asked for
        Dialog last = ShadowDialog.getLatestDialog();
        scrollToEnd(check);
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals(toCheck, check.getCount());
    }

    @Test
    public void answersAfterTheLoadingIsCancelledReachTheClosedPageQuietly() throws Exception {
        login("inspector", "123456");
        // This socket accepts the list requests and never answers them. The 10 s accept timeout
        // makes a missing request fail the test instead of hanging it.
        ServerSocket host = new ServerSocket(0);
        host.setSoTimeout(10000);
        // Both list requests are sent to this socket.
        ApplicationMain.getInstance().getCgtConfig().setRequestUrl("http://127.0.0.1:" + host.getLocalPort() + "/");
        FrmMyTask page = Robolectric.buildActivity(FrmMyTask.class).setup().get();
        // Both requests have to arrive before the dialog is cancelled.
        Socket check = host.accept(), reCheck = host.accept(); // both lists are asked for
        // Cancelling the loading dialog finishes the page.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        // Closing the connections makes both pending requests fail after the page has closed. Each
        // failure then shows its own error toast.
        check.close();
        reCheck.close();
        host.close();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("获取案卷核实列表时出错！") && ShadowToast.showedToast("获取案卷复核列表时出错！");
            }
        });
    }

    /** Scrolls the list to its last row and lets it stop there. */
    private static void scrollToEnd(final ListView list) {
        // Selecting the last row scrolls to it, and the wait lasts until it is laid out as
        // visible.
        list.setSelection(list.getCount() - 1);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getLastVisiblePosition() == list.getCount() - 1;
            }
        });
        // The scroll listener is called by hand with SCROLL_STATE_IDLE, the state on which the
        // page asks for its next page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
