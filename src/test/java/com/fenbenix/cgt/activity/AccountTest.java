/*
 * Drives the login, register, find-password, change-password, profile, feedback and logout pages
 * through Robolectric against the shared StubServer. The tests check toasts, dialogs, activity
 * results, the fields pages fill and the app's login state. Pages are built directly, or from the
 * intent a click started on another page's shadow. Server answers are awaited through the click
 * and fails helpers, which poll with TestSupport.waitUntil. Tests that change passwords or
 * profiles first add their own user under a name no other test uses.
 */
package com.fenbenix.cgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenbenix.cgt.AppTestRunner;
import com.fenbenix.cgt.TestSupport;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.peoplecg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** The account pages and logout, started as the user starts them, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class AccountTest {

    /**
     * The login page's local checks run in order before any request: forgotten password with no
     * name, empty name, then empty password. Next comes a wrong password that leaves the app
     * logged out, and finally the right one with remember-password checked.
     */
    @Test
    public void loginFromTheMeTabShowsTheNameAndRemembersNameAndPassword() {
        TestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CenterPersonActivity me = meTab(main);
        assertEquals("未登录", text(me, R.id.user_name_tv));
        me.findViewById(R.id.user_login_btn).performClick();
        // The Me tab lives inside the tab group, so the login page is started for result by
        // MainActivity. Its intent and request code are read from MainActivity's shadow.
        ShadowActivity.IntentForResult toLogin = shadowOf((Activity) main).getNextStartedActivityForResult();
        LoginActivity login = open(LoginActivity.class, toLogin.intent);

        login.findViewById(R.id.miss_password).performClick();
        // With an empty name, miss_password only toasts.
        assertEquals("请输入当前帐号~", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_username, "zhangsan");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_password, "654321");
        // 654321 is not the seed password, so the server refuses and isLogin stays false.
        click(login, R.id.bt_login, "用户名、密码错误或网络不稳定，请稍后再试");
        assertFalse(ApplicationMain.getInstance().getCgtConfig().isLogin());

        type(login, R.id.et_password, "123456");
        ((CheckBox) login.findViewById(R.id.chb_jzmm)).setChecked(true);
        click(login, R.id.bt_login, "登录成功");
        assertTrue(login.isFinishing());
        // 1001 is the result code the page sets on success, and the same code is fed to the Me tab
        // below.
        assertEquals(1001, shadowOf(login).getResultCode());
        assertTrue(ApplicationMain.getInstance().getCgtConfig().isLogin());
        // what the tab group does with a result for its page (Robolectric hands it to the group itself)
        me.onActivityResult(toLogin.requestCode, 1001, null);
        assertEquals("zhangsan", text(me, R.id.user_name_tv));
        assertEquals("注销登录", text(me, R.id.user_login_btn));

        // A fresh login page showing both values proves that the checked box made name and
        // password persist.
        LoginActivity next = open(LoginActivity.class, null);
        assertEquals("zhangsan", text(next, R.id.et_login_username));
        assertEquals("123456", text(next, R.id.et_password));
    }

    /**
     * Registering a new name finishes the page with result code 10 and hands name and password
     * back, which the login page copies into its fields. Registering the same name again is
     * refused and keeps the page open.
     */
    @Test
    public void registerFromTheLoginPageFillsItsFieldsAndRefusesTheSameNameAgain() {
        TestSupport.server();
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.bt_register).performClick();
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        RegisterActivity register = open(RegisterActivity.class, toRegister);
        fillRegister(register, "新用户reg1", "abc123", "abc123", "13912345678");
        click(register, R.id.bt_register, "注册成功");
        assertTrue(register.isFinishing());
        assertEquals(10, shadowOf(register).getResultCode());

        // Delivers the register page's own result intent to the login page, with the original
        // intent and code 10, as a return from the started page would.
        shadowOf(login).receiveResult(toRegister, 10, shadowOf(register).getResultIntent());
        assertEquals("新用户reg1", text(login, R.id.et_login_username));
        assertEquals("abc123", text(login, R.id.et_password));
        // Logging in with the copied fields shows the server stored the new user with that
        // password.
        click(login, R.id.bt_login, "登录成功");

        RegisterActivity again = open(RegisterActivity.class, null);
        fillRegister(again, "新用户reg1", "xyz789", "xyz789", "13912345679");
        click(again, R.id.bt_register, "此用户名已经注册,请换个用户名");
        assertFalse(again.isFinishing());
    }

    /**
     * Each row expects the toast of the first failing check, so the rows pin the order: name, name
     * format, password, password format, repeat, repeat format, match, phone, phone format. The
     * last phone has eleven digits yet is still refused, so that check covers more than length.
     */
    @Test
    public void registerChecksEachFieldInOrder() {
        RegisterActivity page = open(RegisterActivity.class, null);
        String[][] cases = {
            {"", "", "", "", "请输入用户名"},
            {"ab", "", "", "", "用户名只能包含(中文、英文、字母、数字)，3~15个字符，请重新输入"},
            {"张三ab", "", "", "", "请输入密码"},
            {"张三ab", "abc", "", "", "密码只能包含（字母、数字），6~10个字符，请重新输入"},
            {"张三ab", "abc123", "", "", "请再次输入密码"},
            {"张三ab", "abc123", "abc_12", "", "密码只能包含（字母、数字），6~10个字符，请重新输入"},
            {"张三ab", "abc123", "abc124", "", "您两次输入的密码不一致，请重新输入"},
            {"张三ab", "abc123", "abc123", "", "请输入手机号"},
            {"张三ab", "abc123", "abc123", "12345678901", "手机格式不正确"},
        };
        for (String[] c : cases) {
            fillRegister(page, c[0], c[1], c[2], c[3]);
            page.findViewById(R.id.bt_register).performClick();
            // The message joins the four inputs, so a failing row names itself.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2] + "/" + c[3], c[4], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(page.isFinishing());
    }

    /**
     * zhaoliu is added with phone 13911112222. A wrong phone leaves the page open and the right
     * one finishes it. After that, 123456 no longer logs in, which shows the server replaced the
     * password.
     */
    @Test
    public void findPasswordFromTheLoginPageGivesANewPasswordOnlyForTheRightPhone() {
        addUser("zhaoliu", "13911112222");
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.et_login_username, "zhaoliu");
        login.findViewById(R.id.miss_password).performClick();
        FindPasswordActivity page = open(FindPasswordActivity.class, shadowOf(login).getNextStartedActivity());
        // The name typed on the login page is carried into the find-password page.
        assertEquals("zhaoliu", text(page, R.id.txt_user));

        type(page, R.id.txt_phone, "13911113333");
        click(page, R.id.btnSubmit, "用户名与手机号不匹配");
        assertFalse(page.isFinishing());
        type(page, R.id.txt_phone, "13911112222");
        click(page, R.id.btnSubmit, "随机密码已经发送到手机,若没有获取请50s后重试~");
        assertTrue(page.isFinishing());
        // TestSupport.login returns an unfinished page when the refusal toast appears.
        assertFalse(TestSupport.login("zhaoliu", "123456").isFinishing());
    }

    /**
     * A wrong old password gets the error toast. The right one changes the password to abc1234,
     * which then logs in.
     */
    @Test
    public void changePasswordFromTheMeTabNeedsTheRightOldPassword() {
        addUser("sunqi", "13911113333");
        TestSupport.login("sunqi", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // rela_item2 on the Me tab starts UpdatePassword through MainActivity, so the intent is
        // taken from main's shadow.
        meTab(main).findViewById(R.id.rela_item2).performClick();
        UpdatePassword page = open(UpdatePassword.class, shadowOf((Activity) main).getNextStartedActivity());

        type(page, R.id.txtoldpassword, "654321");
        type(page, R.id.txtnewpassword, "abc1234");
        type(page, R.id.txtconfirmpassword, "abc1234");
        // The new passwords pass the local checks, so this refusal comes from the server for the
        // wrong old password.
        click(page, R.id.btnSubmit, "用户密码修改出现异常！");
        type(page, R.id.txtoldpassword, "123456");
        click(page, R.id.btnSubmit, "用户密码修改成功！");
        assertTrue(page.isFinishing());
        assertTrue(TestSupport.login("sunqi", "abc1234").isFinishing());
    }

    /**
     * Unlike register, this page puts every failed check into one toast, one line each. With all
     * fields empty, the two format checks fail as well. With abc12, five characters, the new
     * password fails its format and also differs from abc123.
     */
    @Test
    public void changePasswordListsEveryFailedCheck() {
        UpdatePassword page = open(UpdatePassword.class, null);
        page.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入旧密码！\n请输入新密码！\n请输入确认密码！\n旧密码输入格式不合法！\n新密码输入格式不合法！\n",
                ShadowToast.getTextOfLatestToast());
        type(page, R.id.txtoldpassword, "123456");
        type(page, R.id.txtnewpassword, "abc12");
        type(page, R.id.txtconfirmpassword, "abc123");
        page.findViewById(R.id.btnSubmit).performClick();
        assertEquals("新密码输入格式不合法！\n新密码与确认密码不一致！\n", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }

    /**
     * ab is refused locally as too short. Before logging in, a valid nickname still gets the
     * failure toast. After logging in as zhouba, lisi is refused as taken, and zhou_8 with an
     * email succeeds.
     */
    @Test
    public void editProfileChecksTheNicknameAndShowsEachServerResult() {
        Map<String, String> user = addUser("zhouba", "13911114444");
        SelfPersonActivity page = open(SelfPersonActivity.class, null);
        type(page, R.id.et_nichen, "ab");
        page.findViewById(R.id.bt_register).performClick();
        assertEquals("昵称只能包含（字符、数字和下划线），4~20个字符，请重新输入", ShadowToast.getTextOfLatestToast());
        type(page, R.id.et_nichen, "zhou_8");
        click(page, R.id.bt_register, "个人资料编辑失败");

        TestSupport.login("zhouba", "123456");
        type(page, R.id.et_nichen, "lisi");
        click(page, R.id.bt_register, "此用户名已经注册,请换个用户名");
        type(page, R.id.et_nichen, "zhou_8");
        type(page, R.id.et_fox, "zhou@example.com");
        click(page, R.id.bt_register, "个人资料编辑成功");
        // On success the page clears both fields, so the joined text is empty.
        assertEquals("", text(page, R.id.et_nichen) + text(page, R.id.et_fox));
        // addUser put this very map into the users table, so these checks read what the server
        // wrote.
        assertEquals("zhou_8", user.get("name"));
        assertEquals("zhou@example.com", user.get("email"));
    }

    @Test
    public void feedbackFromTheMeTabIsStoredAndThanked() {
        TestSupport.login("wangwu", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        meTab(main).findViewById(R.id.rela_item6).performClick();
        UserFeedBack page = open(UserFeedBack.class, shadowOf((Activity) main).getNextStartedActivity());
        page.findViewById(R.id.btnSubmit).performClick();
        // Empty content fails the local check with its one-line message and sends nothing.
        assertEquals("请输入您要反馈内容！\n", ShadowToast.getTextOfLatestToast());

        type(page, R.id.content, "路灯不亮了");
        page.findViewById(R.id.btnSubmit).performClick();
        // The thanks arrives as an alert dialog, not a toast, so the wait polls the latest
        // dialog's message.
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && "您的反馈已收到，我们会尽快关注您的反馈信息".equals(
                        String.valueOf(shadowOf(dialog).getMessage()));
            }
        });
        // The stored row is found by its content. Its userId must be 302 for the logged-in wangwu.
        assertEquals("302", TestSupport.server().getStore().find("feedback", "backInfo", "路灯不亮了").get("userId"));
    }

    /**
     * Points the request URL at a path the server does not serve, and the setting holds for every
     * page opened after it. Each page must close its progress dialog and toast; the profile page
     * shows its own edit-failure text instead of the network message.
     */
    @Test
    public void aFailedRequestClosesTheProgressAndTellsTheUser() {
        TestSupport.server();
        ApplicationMain.getInstance().getCgtConfig().setRequestUrl("http://127.0.0.1:8089/none/"); // answers 404
        RegisterActivity register = open(RegisterActivity.class, null);
        fillRegister(register, "新用户reg2", "abc123", "abc123", "13912345670");
        fails(register, R.id.bt_register, "网络异常，请检测网络重试~");
        SelfPersonActivity profile = open(SelfPersonActivity.class, null);
        type(profile, R.id.et_nichen, "zhou_9");
        fails(profile, R.id.bt_register, "个人资料编辑失败");
        FindPasswordActivity find = open(FindPasswordActivity.class, null);
        type(find, R.id.txt_user, "zhangsan");
        type(find, R.id.txt_phone, "13911112222");
        fails(find, R.id.btnSubmit, "网络异常，请检测网络重试~");
        UpdatePassword password = open(UpdatePassword.class, null);
        type(password, R.id.txtoldpassword, "123456");
        type(password, R.id.txtnewpassword, "abc1234");
        type(password, R.id.txtconfirmpassword, "abc1234");
        fails(password, R.id.btnSubmit, "网络异常，请检测网络重试~");
        UserFeedBack feedback = open(UserFeedBack.class, null);
        type(feedback, R.id.content, "路灯不亮了");
        fails(feedback, R.id.btnSubmit, "网络异常，请检测网络重试~");
    }

    /**
     * Confirming the dialog clears the login state and resets the Me tab's labels. A fresh login
     * page then keeps the name but shows an empty password.
     */
    @Test
    public void logoutFromTheMeTabAfterConfirmAndOnlyTheNameIsRemembered() {
        TestSupport.login("lisi", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CenterPersonActivity me = meTab(main);
        assertEquals("lisi", text(me, R.id.user_name_tv));
        me.findViewById(R.id.user_login_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认注销吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything the confirm handler posted to the main looper before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ApplicationMain.getInstance().getCgtConfig().isLogin());
        assertEquals("未登录", text(me, R.id.user_name_tv));
        assertEquals("登录/注册", text(me, R.id.user_login_btn));

        LoginActivity next = open(LoginActivity.class, null);
        assertEquals("lisi", text(next, R.id.et_login_username));
        assertEquals("", text(next, R.id.et_password));
    }

    /**
     * Clicking the fourth radio button switches MainActivity's tab. After idling, the local
     * activity manager's current activity is the Me page.
     */
    private static CenterPersonActivity meTab(MainActivity main) {
        ((RadioButton) main.findViewById(R.id.radio_button4)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (CenterPersonActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    /**
     * setup runs the initial lifecycle, so the returned page has its views and listeners ready.
     */
    private static <T extends Activity> T open(Class<T> page, Intent intent) {
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /** A user of the stand-in server with password 123456, for the tests that change it. */
    private static Map<String, String> addUser(String loginName, String phone) {
        // id comes from the store's nextId for the users table. The other keys mirror the server's
        // user rows.
        Map<String, String> user = new LinkedHashMap<String, String>();
        user.put("id", TestSupport.server().getStore().nextId("users"));
        user.put("loginName", loginName);
        user.put("name", loginName);
        user.put("phone", phone);
        user.put("password", "e14fcd72fc01736928c70c08a0328de5");
        TestSupport.server().getStore().table("users").add(user);
        return user;
    }

    private static void fillRegister(Activity page, String name, String password, String repeat, String phone) {
        type(page, R.id.et_register_code, name);
        type(page, R.id.et_register_password, password);
        type(page, R.id.et_register_repeat_password, repeat);
        type(page, R.id.et_register_phone, phone);
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static String text(Activity page, int id) {
        // Used for both EditText and TextView, reading the current content as a String.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Clicks, waits for the progress dialog to close and checks the toast. */
    private static void fails(Activity page, int id, String toast) {
        page.findViewById(id).performClick();
        // The latest dialog right after the click is taken as the request's progress dialog. The
        // wait ends once it closes, whatever the answer, and only then is the toast compared.
        final Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Clicks and waits for the toast that the server's answer brings. */
    private static void click(Activity page, int id, final String toast) {
        ((Button) page.findViewById(id)).performClick();
        // The wait ends only when the latest toast has exactly this text, so an earlier toast with
        // other text does not end it.
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
