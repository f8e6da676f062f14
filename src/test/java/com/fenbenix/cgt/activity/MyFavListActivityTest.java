/*
 * Checks the favourites list through both activity classes that show it, running the same steps
 * for each class in LISTS. With no favourites saved, the list is empty and a toast appears.
 * Favourites are then added by clicking the button on two detail pages. Each list must then show
 * the newest first and start the detail page with the item's id, title and time. open reaches
 * MyFavListActivity through the Me page's row and builds the other class directly.
 */
package com.fenbenix.cgt.activity;

import static com.fenbenix.cgt.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.fenbenix.cgt.AppTestRunner;
import com.fenbenix.cgt.TestSupport;
import com.fenbenix.peoplecg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Me → 收藏 (MyFavListActivity) and the same list under its other name, RackDetailListActivity. */
@RunWith(AppTestRunner.class)
public class MyFavListActivityTest {

    /**
     * A generic array needs the raw new Class[] and an unchecked cast.
     */
    @SuppressWarnings("unchecked")
    private static final Class<? extends Activity>[] LISTS = new Class[] {MyFavListActivity.class, RackDetailListActivity.class};

    @Test
    public void favouritesListNewestFirstAndOpensTheDetail() {
        TestSupport.login("zhangsan", "123456");
        for (Class<? extends Activity> screen : LISTS) {
            // The toast record is cleared so each class's message is checked on its own.
            ShadowToast.reset();
            assertEquals(0, open(screen).getCount());
            assertEquals("您没有新的收藏~", ShadowToast.getTextOfLatestToast());
        }
        // Item 3 is saved before item 1, so item 1 is the newest and comes first in the list.
        FrmNewsDetailActivityTest.open("3").findViewById(R.id.titlebar_btn_favorite).performClick();
        FrmNewsDetailActivityTest.open("1").findViewById(R.id.titlebar_btn_favorite).performClick();

        for (Class<? extends Activity> screen : LISTS) {
            ListView list = open(screen);
            assertEquals(Arrays.asList("市容环境七乱整治动员大会召开"), texts(list.getAdapter().getView(0, null, list)));
            assertEquals(Arrays.asList("背街小巷环境卫生专项检查"), texts(list.getAdapter().getView(1, null, list)));
            // Position 1 is the second row, the older favourite, item 3.
            list.performItemClick(null, 1, 1);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(FrmNewsDetailActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(Arrays.asList("3", "背街小巷环境卫生专项检查", "2015-12-26 09:03:00"), Arrays.asList(
                    started.getStringExtra("id"), started.getStringExtra("title"), started.getStringExtra("time")));
        }
    }

    /** MyFavListActivity through the Me page's 收藏 row; RackDetailListActivity by intent, as nothing opens it. */
    private static ListView open(Class<? extends Activity> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // For MyFavListActivity the intent comes from clicking rela_item0 on a freshly built Me
        // page, so it carries whatever extras that page sets.
        if (screen == MyFavListActivity.class) {
            CenterPersonActivity me = Robolectric.buildActivity(CenterPersonActivity.class).setup().get();
            me.findViewById(R.id.rela_item0).performClick();
            intent = shadowOf(me).getNextStartedActivity();
        }
        return (ListView) Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.lv_List);
    }
}
