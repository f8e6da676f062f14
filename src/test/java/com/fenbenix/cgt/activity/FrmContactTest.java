/*
 * Walks the contact list reached from the home page's dial button: dialing and messaging from a
 * row, selecting and deleting a contact, and adding one whose number the page questions. The list
 * loads from the stub server after the page is built, so every change is confirmed by polling the
 * list with waitUntil. Confirmation dialogs are answered through answer, which idles the main
 * looper around the click.
 */
package com.fenbenix.cgt.activity;

import static com.fenbenix.cgt.TestSupport.server;
import static com.fenbenix.cgt.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbenix.cgt.AppTestRunner;
import com.fenbenix.cgt.TestSupport;
import com.fenbenix.cgt.model.ContactModel;
import com.fenbenix.peoplecg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The contact list with its row buttons, selection, delete and add. */
@RunWith(AppTestRunner.class)
public class FrmContactTest {

    @Test
    public void contactsLoadDialAndMessageFromTheirRowAndAreDeletedAndAdded() {
        server();
        // Home is built through its controller so it can be destroyed once the contact page has
        // been built from the intent home started.
        ActivityController<FrmMain> homePage = Robolectric.buildActivity(FrmMain.class).setup();
        FrmMain home = homePage.get();
        home.findViewById(R.id.btnDial).performClick();
        FrmContact page = Robolectric.buildActivity(FrmContact.class, shadowOf(home).getNextStartedActivity()).setup().get();
        homePage.destroy();
        final ListView list = (ListView) page.findViewById(R.id.listContact);
        // Waits for an adapter and at least one laid-out row, since getChildAt needs a row view
        // and not just data.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getChildCount() > 0;
            }
        });
        // The starting count is kept so the delete can be checked as count - 1 and the add as a
        // return to count.
        final int count = list.getCount();
        View row = list.getChildAt(0);
        ContactModel first = (ContactModel) list.getItemAtPosition(0);
        assertEquals(first.getName(), TestSupport.texts(row).get(0));

        row.findViewById(R.id.btnDial).performClick();
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals("android.intent.action.CALL", dial.getAction());
        assertEquals("tel://" + first.getNumber(), dial.getDataString());
        row.findViewById(R.id.btnMsg).performClick();
        Intent sms = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + first.getNumber(), sms.getDataString());

        // Delete stays disabled until a row is selected, and it must be disabled again after that
        // contact is removed.
        View delete = page.findViewById(R.id.btnDeleteContact);
        assertFalse(delete.isEnabled());
        list.performItemClick(row, 0, 0);
        assertTrue(delete.isEnabled());
        delete.performClick();
        answer("确认删除该联系人吗？");
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == count - 1;
            }
        });
        assertFalse(delete.isEnabled());

        page.findViewById(R.id.btnAddContact).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.txtName)).setText("赵巡查");
        ((EditText) add.findViewById(R.id.txtNumber)).setText("分机12");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer("输入的号码非正确的电话号码，确定添加吗？");
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == count && "赵巡查".equals(((ContactModel) list.getItemAtPosition(count - 1)).getName());
            }
        });
    }

    /** Answers OK to the question the page asks. */
    private static void answer(String question) {
        // Idles first so the question dialog is showing, checks its message, then idles again so
        // the OK handler's work runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
