/*
 * Follows the Me page's rules row to NewRulesActivity and reuses NewsActivityTest's helpers, since
 * the rules list pages and refreshes as the news list does. It shows ten rows, twenty after the
 * footer, none right after a pull-down and then ten again. A row click must start
 * FrmRuleDetailActivity with the rule's id, title and time. That page loads the rule's HTML while
 * hiding favourite, title and time.
 */
package com.fenbenix.cgt.activity;

import static com.fenbenix.cgt.TestSupport.texts;
import static com.fenbenix.cgt.activity.NewsActivityTest.pullDown;
import static com.fenbenix.cgt.activity.NewsActivityTest.rows;
import static com.fenbenix.cgt.activity.NewsActivityTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fenbenix.cgt.AppTestRunner;
import com.fenbenix.cgt.TestSupport;
import com.fenbenix.peoplecg.R;
import com.huhuo.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Me → 法律法规, the rules list (paged like the news), and a rule's page. */
@RunWith(AppTestRunner.class)
public class NewRulesActivityTest {

    @Test
    public void rulesListPagesRefreshesAndOpensTheRuleWithoutFavourite() {
        TestSupport.server();
        CenterPersonActivity me = Robolectric.buildActivity(CenterPersonActivity.class).setup().get();
        me.findViewById(R.id.rela_item8).performClick();
        NewRulesActivity rules = Robolectric.buildActivity(NewRulesActivity.class, shadowOf(me).getNextStartedActivity())
                .setup().get();
        final XListView list = (XListView) rules.findViewById(R.id.listview);
        waitForRows(list, 10);
        // The footer is the adapter's last item; its first child is the load-more control.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.getChildAt(0).performClick();
        waitForRows(list, 20);
        pullDown(list);
        assertEquals(0, rows(list));
        waitForRows(list, 10);
        // Position 2, past the header, is the second rule, which the click below also opens.
        assertEquals(Arrays.asList("城市绿化条例", "2015-12-27"), texts(list.getAdapter().getView(2, null, list)));

        list.performItemClick(null, 2, 2);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FrmRuleDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Arrays.asList("2", "城市绿化条例", "2015-12-27"), Arrays.asList(started.getStringExtra("id"),
                started.getStringExtra("title"), started.getStringExtra("time")));
        FrmRuleDetailActivity rule = Robolectric.buildActivity(FrmRuleDetailActivity.class, started).setup().get();
        // The news detail helper polls this page's WebView in the same way, since the rule page
        // loads HTML the same way.
        FrmNewsDetailActivityTest.waitForPage(rule, "<h3>城市绿化条例</h3><p>第一条");
        // The shared detail layout's favourite, title and time views are all hidden for rules.
        for (int id : new int[] {R.id.titlebar_btn_favorite, R.id.title, R.id.time}) {
            assertEquals(View.GONE, rule.findViewById(id).getVisibility());
        }
    }
}
