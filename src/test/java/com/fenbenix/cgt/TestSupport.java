package com.fenbenix.cgt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbenix.cgt.activity.LoginActivity;
import com.fenbenix.peoplecg.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** What the tests share: the one stand-in server of the test JVM, and waiting for HTTP answers. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server on the port the app's default settings name (once per JVM). */
    public static StubServer server() {
        try {
            return StubServer.startOnce();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds: loopj posts its callbacks there from its own
     * threads. Fails after 15 s.
     */
    public static void waitUntil(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("condition not met in 15 s");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Logs in through the login page as a user would (seed users: zhangsan / lisi / wangwu,
     * citizens, and inspector; password 123456) and answers the page, finished on success.
     */
    public static LoginActivity login(String name, String password) {
        server();
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.et_login_username)).setText(name);
        ((EditText) page.findViewById(R.id.et_password)).setText(password);
        page.findViewById(R.id.bt_login).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return page.isFinishing()
                        || "用户名、密码错误或网络不稳定，请稍后再试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        return page;
    }

    /** Every text a view tree shows, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
