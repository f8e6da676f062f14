/*
 * Robolectric tests for FrmMapSupMap, which shows wmts.html in a WebView and talks to it in both
 * directions. The activity sends calls by loading "javascript:" URLs, and the page answers through
 * the NativeCallBack interface, which the tests call directly as the page would. Each step is
 * checked by the last URL loaded: init after pageReady, navigation after mapLoadComplete, zoom,
 * full view, the point search that feeds the search list page, the street-view panel and map state
 * across a reload, and my location from a GPS fix. The helpers webView, bridge and lastUrl have
 * package access and are reused by FrmMyTaskTest.
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenbenix.cgt.AppTestRunner;
import com.fenbenix.cgt.TestSupport;
import com.fenbenix.peoplecg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The map page (wmts.html, whose calls to NativeCallBack the tests make as the page would). */
@RunWith(AppTestRunner.class)
public class FrmMapSupMapTest {

    static WebView webView(FrmMapSupMap map) {
        // The WebView is found as the first child of the map panel.
        return (WebView) ((LinearLayout) map.findViewById(R.id.viewMapPanel)).getChildAt(0);
    }

    /** The page's bridge back to the activity. */
    static FrmMapSupMap.NativeCallBack bridge(FrmMapSupMap map) {
        // The activity registers the bridge under the name "NativeCallBack"; the cast fails if
        // another object is found there.
        return (FrmMapSupMap.NativeCallBack) shadowOf(webView(map)).getJavascriptInterface("NativeCallBack");
    }

    /** The last URL (the page, or a javascript: call into it) the activity loaded. */
    static String lastUrl(FrmMapSupMap map) {
        // Bridge callbacks may post their loads to the main looper, so it is drained before the
        // last URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView(map)).getLastLoadedUrl();
    }

    @Test
    public void mapTabLoadsThePageWhoseSearchOfTheMapServiceIsListed() throws Exception {
        TestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.radio_button2)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FrmMapSupMap map = (FrmMapSupMap) main.getLocalActivityManager().getCurrentActivity();
        assertEquals("file:///android_asset/wmts.html", lastUrl(map));
        FrmMapSupMap.NativeCallBack page = bridge(map);
        // pageReady answers with OnInit2 and the map service URL.
        page.pageReady();
        assertEquals("javascript:OnInit2('http://127.0.0.1:8089/map');", lastUrl(map));
        page.mapLoadComplete();
        assertEquals("javascript:mapNavigation.setState(1);", lastUrl(map));
        map.findViewById(R.id.btnZoomIn).performClick();
        assertEquals("javascript:mapNavigation.zoomIn();", lastUrl(map));
        map.findViewById(R.id.btnViewFull).performClick();
        assertEquals("javascript:mapNavigation.viewEntire();", lastUrl(map));

        Button search = (Button) map.findViewById(R.id.btn_select);
        // With no text entered, the search only shows the prompt toast.
        search.performClick();
        assertEquals("请输入搜索内容...", ShadowToast.getTextOfLatestToast());
        page.clickPointOnMap(103.925, 33.022, "滨河路66号附近"); // the search looks around the chosen point
        // Choosing a point pans the map to it.
        assertEquals("javascript:mapNavigation.panTo(new SuperMap.LonLat(103.925,33.022));", lastUrl(map));
        ((EditText) map.findViewById(R.id.search_view)).setText("公园");
        search.performClick();
        // The search sends the chosen point's coordinates and the entered text to the page.
        assertEquals("javascript:mapNavigation.searchCurPoi(103.925,33.022,'公园');", lastUrl(map));
        // The page's part is played here: the poiSearch result is fetched straight from the server
        // and handed back through sendListToBack. The next search click then opens
        // FrmMapSearchList with that result instead of sending a new query.
        page.sendListToBack(read("http://127.0.0.1:8089/map/poiSearch?x=103.925&y=33.022&text=" + URLEncoder.encode("公园", "UTF-8")));
        search.performClick();
        Intent started = shadowOf(map).getNextStartedActivity();
        FrmMapSearchList list = Robolectric.buildActivity(FrmMapSearchList.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = TestSupport.texts(list.findViewById(R.id.listview));
        // Each row gives four texts: index, name, distance and address. The list shows 0 as 0米 and
        // larger distances in 公里.
        assertEquals("[1, 滨河公园, 0米, 滨河路66号, 2, 人民公园, 3.4公里, 公园路1号]", rows.toString());
    }

    @Test
    public void streetViewOpensOnlyAfterAPointIsChosenAndTheStateComesBackAfterTheReload() throws Exception {
        TestSupport.server();
        ActivityController<FrmMapSupMap> page = Robolectric.buildActivity(FrmMapSupMap.class).setup();
        FrmMapSupMap map = page.get();
        View toggle = map.findViewById(R.id.top_bottom);
        // No point has been chosen yet, so the toggle shows a toast and the panel stays GONE.
        toggle.performClick();
        assertEquals("请在地图点击选择位置后，查看实景~", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, map.findViewById(R.id.sj_top_fram).getVisibility());

        bridge(map).clickPointOnMap(103.93, 33.05, "文化路12号附近");
        // This flushes the panTo from the chosen point before the toggle is pressed.
        lastUrl(map);
        toggle.performClick();
        assertEquals(0, shadowOf(webView(map)).getReloadInvocations()); // the state query goes first
        assertEquals("javascript:getMapState();", lastUrl(map));
        assertEquals(View.VISIBLE, map.findViewById(R.id.sj_top_fram).getVisibility());
        assertEquals("实景位置：103.93,33.05", ((TextView) map.findViewById(R.id.truevision)).getText().toString());
        // The panel shows the chosen point, and the view reloads once after the state query.
        assertEquals(1, shadowOf(webView(map)).getReloadInvocations());
        // Worked case: the page reports scale 400 at 103.92,33.03. After the reload, setMapState
        // receives those three values followed by the chosen point 103.93,33.05.
        bridge(map).setMapState(400, 103.92, 33.03); // the page answers getMapState, then reloads
        bridge(map).mapLoadComplete();
        assertEquals("javascript:mapNavigation.setMapState(400,103.92,33.03,103.93,33.05);", lastUrl(map));
        toggle.performClick(); // closes the panel; the next point shows on reopening
        bridge(map).clickPointOnMap(103.94, 33.06, "建设路8号附近");
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("实景位置：103.94,33.06", ((TextView) map.findViewById(R.id.truevision)).getText().toString());

        // A GPS fix stamped with the current time is set as the last known location.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(103.9);
        here.setLatitude(33.04);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        map.findViewById(R.id.btnMyLocation).performClick();
        // My location is delivered by the polling thread, so the test waits for its setMyLocation
        // call.
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "javascript:mapNavigation.setMyLocation(103.9,33.04);".equals(lastUrl(map));
            }
        });
        // The polling thread is a private field, so it is read by reflection.
        Field polling = FrmMapSupMap.class.getDeclaredField("locationThread");
        polling.setAccessible(true);
        FrmMapSupMap.LocationThread thread = (FrmMapSupMap.LocationThread) polling.get(map);
        page.destroy(); // leaving the page stops the polling
        // Waits up to five seconds for the thread to end after destroy.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    private static String read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        // The \A delimiter makes the whole stream a single token. next() throws if the body is
        // empty.
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return text;
    }
}
