/*
 * Covers the data sync page FrmDataSync, the home page's sync on first login, and the type, status
 * and module dictionaries that a sync fills. A sync is started by dragging the sync button with
 * raw motion events, and completion is awaited through toasts. A successful sync writes the config
 * files and raises the db version by one in both the app config and the SQLite database. A failed
 * one leaves the version and the type file untouched. Files under stubs/server/data serve as the
 * expected content and also feed the dictionary test directly.
 */
package com.fenbenix.cgt.activity;

import static com.fenbenix.cgt.TestSupport.server;
import static com.fenbenix.cgt.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenbenix.cgt.AppTestRunner;
import com.fenbenix.cgt.model.DictTypeModel;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.config.BaseXmlConfig;
import com.fenbenix.cgt.util.config.CaseModuleConfigDB;
import com.fenbenix.cgt.util.config.CaseStatusConfigDB;
import com.fenbenix.cgt.util.config.CaseTypeConfigDB;
import com.fenbenix.peoplecg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The data sync page, the home page's first-login sync, and the dictionary they fill. */
@RunWith(AppTestRunner.class)
public class FrmDataSyncTest {

    /**
     * These ids come from the seed type data: TYPE_ROOT is the first root and has classes under
     * sr01, while OTHER_TYPE has none there.
     */
    private static final String TYPE_ROOT = "402880822f2d8d88012f2d9013f70001"; // 市容环境
    private static final String OTHER_TYPE = "402880ea2f53fedc012f5400964d000d"; // 宣传广告

    @Test
    public void draggingToTheRightEdgeSyncsTheFilesInTheirEncodingsAndTheNewDictionaryAnswersAfterARestart() throws Exception {
        server();
        ActivityController<FrmMain> homePage = Robolectric.buildActivity(FrmMain.class).setup();
        FrmMain home = homePage.get();
        // The home page's sync button starts the sync page. Home is destroyed right after the sync
        // page is built from that intent.
        home.findViewById(R.id.btn_DataSync).performClick();
        FrmDataSync page = Robolectric.buildActivity(FrmDataSync.class, shadowOf(home).getNextStartedActivity()).setup().get();
        homePage.destroy();
        ApplicationMain app = ApplicationMain.getInstance();
        int version = app.getCgtConfig().getDbVersion();
        // Declaring the type file as GBK makes the sync decode it that way. The later lookup of a
        // class name checks that the text came through intact.
        app.getCgtConfig().setTypeConfigEncoding("GBK"); // 类型配置编码, as the settings save it
        // Every change to the progress label is recorded, because the label is overwritten and
        // only its history can show that each stage reached 100%.
        final List<String> progress = new ArrayList<String>();
        ((TextView) page.findViewById(R.id.txtSyncProgress)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                progress.add(s.toString());
            }
        });
        View panel = page.findViewById(R.id.panelDataSync);

        // A quarter-width drag is not far enough and the panel stays visible. A full-width drag
        // hides it and starts the sync image's animation.
        drag(page, panel.getWidth() / 4);
        assertEquals(View.VISIBLE, panel.getVisibility());
        drag(page, panel.getWidth());
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertNotNull(page.findViewById(R.id.imageSync).getAnimation());
        waitUntil(toast("数据同步成功!"));

        assertTrue(progress.toString(), progress.contains("事件类型更新进度:  100%"));
        assertTrue(progress.contains("事件状态更新进度:  100%"));
        assertTrue(progress.contains("事件模块更新进度:  100%"));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertNull(page.findViewById(R.id.imageSync).getAnimation());
        // The module file must be written exactly as the seed, read back as UTF-8.
        assertEquals(seed("case_module_config.xml"), new String(Files.readAllBytes(
                Paths.get(app.getConfigPath("case_module_config.xml"))), StandardCharsets.UTF_8));
        // One sync raises the version by exactly one in both places.
        assertEquals(version + 1, app.getCgtConfig().getDbVersion());
        assertEquals(version + 1, app.getDbHelper().getReadableDatabase().getVersion());
        assertEquals("暴露垃圾", CaseTypeConfigDB.getInstance().getLClassNameById(TYPE_ROOT, "sr01"));

        // Rerunning the application's onCreate shows that the new version and the dictionary
        // survive a restart.
        app.onCreate();
        assertEquals(version + 1, app.getCgtConfig().getDbVersion());
        assertEquals("处理中", CaseStatusConfigDB.getInstance().getStatusNameById("1"));
    }

    @Test
    public void homeOpenedForAFirstLoginSyncsOnce() {
        server();
        ApplicationMain app = ApplicationMain.getInstance();
        int version = app.getCgtConfig().getDbVersion();
        // Opening home with NEEDAUTOUPDATEKEY set to true makes it run the sync itself, with its
        // own success toast.
        ActivityController<FrmMain> home = Robolectric.buildActivity(FrmMain.class,
                new Intent(app, FrmMain.class).putExtra(FrmMain.NEEDAUTOUPDATEKEY, true)).setup();
        waitUntil(toast("首次登录数据自动同步成功!"));
        home.destroy();
        assertEquals(version + 1, app.getCgtConfig().getDbVersion());
        assertEquals("问题核查", CaseModuleConfigDB.getInstance().getModuleNameById("m02"));
    }

    @Test
    public void anEmptyTypeFileOrAServerErrorFailsTheSyncAndKeepsTheDbVersion() {
        // The type route is swapped for failures inside try, and finally serves the seed again, so
        // later tests get normal type data even if an assertion fails.
        final StubServer server = server();
        FrmDataSync page = Robolectric.buildActivity(FrmDataSync.class).setup().get();
        ApplicationMain app = ApplicationMain.getInstance();
        int version = app.getCgtConfig().getDbVersion();
        View panel = page.findViewById(R.id.panelDataSync);
        try {
            // An empty type file fails the sync with the plain failure toast.
            server.route("case_type_config.xml", new StubServer.Route() {
                public Object answer(StubServer.Call call) {
                    return "";
                }
            });
            drag(page, panel.getWidth());
            waitUntil(toast("数据同步失败!"));
            // A route that throws makes the server fail the call, and the page shows its error
            // toast instead.
            server.route("case_type_config.xml", new StubServer.Route() {
                public Object answer(StubServer.Call call) {
                    throw new IllegalStateException("server down");
                }
            });
            drag(page, panel.getWidth());
            waitUntil(toast("数据同步过程中出现错误!"));
        } finally {
            server.route("case_type_config.xml", new StubServer.Route() {
                public Object answer(StubServer.Call call) {
                    return server.getStore().text("case_type_config.xml");
                }
            });
        }
        // Neither failure raised the version or left a type file, and the panel and progress label
        // are back to their idle state.
        assertEquals(version, app.getCgtConfig().getDbVersion());
        assertFalse(new File(app.getConfigPath("case_type_config.xml")).exists());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("", ((TextView) page.findViewById(R.id.txtSyncProgress)).getText().toString());
    }

    @Test
    public void theDictionaryAnswersThroughTheTypeTreeAndByCodeUnderTheRootPart() throws Exception {
        // Each seed is written straight through BaseXmlConfig, so the dictionaries are read
        // without a server or a sync.
        for (String file : new String[] {"case_type_config.xml", "case_status_config.xml", "case_module_config.xml"}) {
            BaseXmlConfig config = new BaseXmlConfig();
            config.inputNew(seed(file));
            config.setFileName(file);
            config.write();
        }
        CaseTypeConfigDB types = CaseTypeConfigDB.getInstance();

        List<DictTypeModel> roots = types.getTypeList();
        // There are seven root types. The last one's toString gives its display name.
        assertEquals(7, roots.size());
        assertEquals(TYPE_ROOT, roots.get(0).getId());
        assertEquals("部件", roots.get(6).toString());
        assertEquals("[暴露垃圾, 积存垃圾渣土]", types.getLClassList(TYPE_ROOT).toString());
        assertEquals("[生活垃圾, 建筑垃圾]", types.getSClassList(TYPE_ROOT, "sr01").toString());
        // An id pair with no match gives an empty list or an empty name, not null.
        assertEquals("[]", types.getSClassList(OTHER_TYPE, "sr01").toString());
        assertEquals("宣传广告", types.getTypeNameById(OTHER_TYPE));
        assertEquals("", types.getLClassNameById(OTHER_TYPE, "sr01"));
        assertEquals("建筑垃圾", types.getSClassNameById(TYPE_ROOT, "sr01", "sr0102"));

        assertEquals("bj02", types.getLClassByCode("02").getId());
        // A code with no row gives an empty model whose id is null, rather than null itself.
        assertNull(types.getLClassByCode("0101").getId()); // no row: an empty model
        // getSClassByCode takes two codes. The pair 01, 02 resolves to a named class, while 02, 02
        // has no row.
        assertEquals("路灯", types.getSClassByCode("01", "02").toString());
        assertNull(types.getSClassByCode("02", "02").getId());

        assertEquals("未受理", CaseStatusConfigDB.getInstance().getStatusNameById("3"));
        // An empty status id gives an empty name.
        assertEquals("", CaseStatusConfigDB.getInstance().getStatusNameById(""));
        assertEquals(3, CaseModuleConfigDB.getInstance().getModuleList().size());
    }

    /** Presses the sync button and moves it right by dx, as a finger would. */
    private static void drag(FrmDataSync page, float dx) {
        // Sends down at x 0, a move to dx and an up at dx, with event times 0, 10 and 20 ms.
        // Coordinates are relative to the button.
        View button = page.findViewById(R.id.btnDataSync);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, dx, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, dx, 0, 0));
    }

    /**
     * showedToast matches any toast shown so far in the test, not only the latest one, so a later
     * toast cannot hide the expected one.
     */
    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        };
    }

    /**
     * Reads a seed file as UTF-8 from stubs/server/data, relative to the working directory the
     * tests run in.
     */
    private static String seed(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/server/data", file)), StandardCharsets.UTF_8);
    }
}
