/*
 * One Robolectric test opens FrmMessageAlert for two users in turn and compares the row texts. The
 * first user's three messages appear as title, body, date and time. A user with no messages gets
 * the single no-item row.
 */
package com.fenbenix.cgt.activity;

import static com.fenbenix.cgt.TestSupport.login;
import static com.fenbenix.cgt.TestSupport.texts;
import static com.fenbenix.cgt.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.fenbenix.cgt.AppTestRunner;
import com.fenbenix.peoplecg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Messages: the logged-in user's messages, or the no-item row when there are none. */
@RunWith(AppTestRunner.class)
public class FrmMessageAlertTest {

    @Test
    public void showsTheUsersMessagesOrTheNoItemRow() {
        // Each login changes the user whose messages the next page requests, and shownRows builds
        // a new page each time.
        login("inspector", "123456");
        List<String> inspectorMessages = shownRows();
        assertEquals(Arrays.asList("今日巡查安排", "请重点巡查中山路与人民广场一带", "2026-11-12", "08:30",
                "案卷复核提醒", "建设路路面塌陷案卷已处理，请前往复核", "2026-11-11", "14:05",
                "系统升级通知", "本周六晚系统升级，期间暂停上报", "2026-11-10", "17:20"), inspectorMessages);

        login("wangwu", "123456");
        assertEquals(Arrays.asList("暂无消息"), shownRows());
    }

    private static List<String> shownRows() {
        FrmMessageAlert page = Robolectric.buildActivity(FrmMessageAlert.class).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.listMessage);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The list fills from a background request. The wait ends once an adapter is set
                // and every row has a laid-out child, which holds only while all rows fit on
                // screen.
                return list.getAdapter() != null && list.getChildCount() == list.getCount();
            }
        });
        // The texts of all rows come back in order as one flat list.
        return texts(list);
    }
}
