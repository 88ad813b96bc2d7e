/*
 * Shared Robolectric harness. Each test gets its own ApiServer, points the app at it and starts
 * signed out. Helpers type into views, click, wait for main-thread results and follow started
 * activities. The flow helpers build on each other: startApp opens LoginAc, signIn fills it in and
 * follows to MainAc, and openFromMain presses a menu button and follows to that screen.
 */
package cn.dravito.spas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.dravito.domain.User;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** Runs each test against a fresh server stand-in that every URL of the app points at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String DEMO_PHONE = "13800000000";
    protected static final String DEMO_PASSWORD = "123456";
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0);
        server.pointAppHere();
        // Signing out here stops a login from an earlier test from carrying over.
        User.getInstance(RuntimeEnvironment.getApplication()).logout();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds with a 20 ms sleep each give a limit of roughly 10 seconds. Each round first
        // runs pending main-thread tasks, such as a finished task's onPostExecute, and then checks
        // the condition.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void waitForToast(String expected) throws Exception {
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity to start a screen, checks which, and opens it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        final Intent[] started = new Intent[1];
        // A one-element array holds the intent because the lambda can only capture effectively
        // final locals. getNextStartedActivity also removes the intent it returns.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        // setup drives the new activity through create, start and resume with the intent that was
        // actually started.
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /** Types the phone or address, has the server send a code, and types the code it sent. */
    protected void typeSentCode(Activity screen, int field, String target) throws Exception {
        type(screen, field, target);
        click(screen, R.id.btn_SendCode);
        // Sending happens in the background, so the helper waits until the server has recorded a
        // code for this target.
        waitFor(() -> server.codeSentTo(target) != null);
        // The code is read back from the server, so the test never needs to know how it was
        // generated.
        type(screen, R.id.et_VerifyCode, server.codeSentTo(target));
    }

    /** The sign-in screen gets the name; the password is not stored on the device. */
    protected static void checkSaved(String userName) {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("HN_SP", Context.MODE_PRIVATE);
        assertEquals(userName, sp.getString("HN_User_Name", null));
        assertFalse(sp.contains("HN_Password"));
    }

    protected static LoginAc startApp() {
        return Robolectric.buildActivity(LoginAc.class).setup().get();
    }

    protected static MainAc signIn(String userName, String password) throws Exception {
        LoginAc login = startApp();
        type(login, R.id.et_phone, userName);
        type(login, R.id.password, password);
        click(login, R.id.sign_in_button);
        return follow(login, MainAc.class);
    }

    /** Signs in and opens a screen with its button on the main screen. */
    protected static <T extends Activity> T openFromMain(String userName, String password, int button,
            Class<T> screen) throws Exception {
        MainAc main = signIn(userName, password);
        click(main, button);
        return follow(main, screen);
    }

    /** Types the new password twice and finishes. */
    protected static void setPassword(Activity screen, String password) {
        type(screen, R.id.et_password, password);
        type(screen, R.id.et_password_confirm, password);
        click(screen, R.id.btn_finish_reg);
    }
}
