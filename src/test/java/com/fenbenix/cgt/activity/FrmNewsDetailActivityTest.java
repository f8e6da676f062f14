/*
 * Drives the news detail activity under Robolectric against the shared stub server. open builds
 * the activity from an intent shaped like a list row's, page reads the HTML the activity last gave
 * its WebView, and waitForPage polls that HTML until a fragment shows up, because the content
 * arrives asynchronously. The tests cover rendering with a source line, the error panel and its
 * retry, and the favourite toggle. The favourite lives in the FinalDb store, so a later open of
 * the same id sees it, and the store caps how many favourites it keeps.
 */
package com.fenbenix.cgt.activity;

import static com.fenbenix.cgt.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenbenix.cgt.AppTestRunner;
import com.fenbenix.cgt.TestSupport;
import com.fenbenix.cgt.model.Cgnew;
import com.fenbenix.peoplecg.R;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.Store;

/** A news item's page, its error panel, and keeping it as a favourite. */
@RunWith(AppTestRunner.class)
public class FrmNewsDetailActivityTest {

    @Test
    public void showsTheArticleWithItsSourceAndKeepsTheFavouriteAcrossVisits() {
        // Called first so the stub server is in place before the activity requests the article.
        TestSupport.server();
        FrmNewsDetailActivity detail = open("2");
        waitForPage(detail, "<p>主干道夜间巡查行动启动。</p>");
        // The source is appended after a line break at the very end, so the check anchors on the
        // end of the HTML.
        assertTrue(page(detail).endsWith("<br>来源:大连全民城管信息网</html>"));
        assertEquals("主干道夜间巡查行动启动", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("2015-12-27 09:02:00", ((TextView) detail.findViewById(R.id.time)).getText().toString());

        detail.findViewById(R.id.titlebar_btn_favorite).performClick();
        assertEquals("收藏成功~", ShadowToast.getTextOfLatestToast());
        // A fresh activity for the same id reads the saved state back: the tag "取消" marks it as
        // already a favourite, and after removal the tag is null.
        View favourite = open("2").findViewById(R.id.titlebar_btn_favorite);
        assertEquals("取消", favourite.getTag());
        favourite.performClick();
        assertEquals("取消收藏成功~", ShadowToast.getTextOfLatestToast());
        assertNull(open("2").findViewById(R.id.titlebar_btn_favorite).getTag());
    }

    @Test
    public void anEmptyAnswerShowsTheErrorPanelAndATapAsksAgain() {
        // Id 99 has no news row, so open passes empty title and time and the empty answer brings
        // up the error panel.
        Store store = TestSupport.server().getStore();
        final FrmNewsDetailActivity detail = open("99");
        final View panel = detail.findViewById(R.id.rela_layout);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return panel.getVisibility() == View.VISIBLE;
            }
        });
        // The error path hands the WebView no HTML at all.
        assertNull(page(detail));
        Map<String, String> late = new LinkedHashMap<String, String>();
        late.put("id", "99");
        late.put("content", "<p>补发的新闻</p>");
        // The row is added while holding the store's monitor, and removed the same way, so the
        // server's thread sees a consistent table.
        synchronized (store) {
            store.table("news").add(late);
        }
        // The finally removes the late row whatever happens, so later tests sharing the store
        // never find id 99.
        try {
            panel.performClick();
            waitForPage(detail, "<p>补发的新闻</p>");
            assertEquals(View.GONE, panel.getVisibility());
        } finally {
            synchronized (store) {
                store.table("news").remove(late);
            }
        }
    }

    @Test
    public void savingPastFiftyFavouritesDropsTheOldestTen() {
        TestSupport.server();
        FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
        // Fifty prior favourites fill the table before the click adds a fifty-first.
        for (int i = 1; i <= 50; i++) {
            Cgnew saved = new Cgnew();
            saved.setNewId("old" + i);
            db.save(saved);
        }
        // One more save trims the table: 50 + 1 - 10 = 41 rows remain and old1..old10 are gone, so
        // the oldest kept is old11 and the new item sits last at index 40, carrying the title from
        // its news row.
        open("1").findViewById(R.id.titlebar_btn_favorite).performClick();
        List<Cgnew> kept = db.findAll(Cgnew.class);
        assertEquals(41, kept.size());
        assertEquals("old11", kept.get(0).getNewId());
        assertEquals("1", kept.get(40).getNewId());
        assertEquals("市容环境七乱整治动员大会召开", kept.get(40).getTitle());
    }

    /** The detail page as a news row opens it, with the seed item's title and time. */
    static FrmNewsDetailActivity open(String id) {
        // row is null for an id the store lacks, and the extras then fall back to empty strings
        // instead of null.
        Map<String, String> row = TestSupport.server().getStore().find("news", "id", id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmNewsDetailActivity.class).putExtra("id", id)
                .putExtra("title", row == null ? "" : row.get("title")).putExtra("time", row == null ? "" : row.get("createTime"));
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(FrmNewsDetailActivity.class, intent).setup().get();
    }

    static String page(Activity activity) {
        // Robolectric records the last loadDataWithBaseURL call; null means the WebView was never
        // given HTML.
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) activity.findViewById(R.id.wv_wv1)).getLastLoadDataWithBaseURL();
        return loaded == null ? null : loaded.data;
    }

    static void waitForPage(final Activity activity, final String part) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Null is checked first because the first load may not have happened yet.
                return page(activity) != null && page(activity).contains(part);
            }
        });
    }
}
