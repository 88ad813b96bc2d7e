/*
 * Host stand-in: starts the app from its launcher, LoginAc, under Robolectric (the app's host
 * here) against the server stand-in, prints what the screen shows, signs in with the demo
 * account of stubs/server/data.json and prints the main screen that opens.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.dravito.spas.LoginAc;
import cn.dravito.spas.MainAc;
import cn.dravito.spas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Binds the server to a free port (0) and points the app's URLs at it. After the sign-in click it
 * polls the main looper up to 500 times with 20 ms sleeps, about ten seconds, waiting for a
 * started activity. If none starts, only the login screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer(0);
        server.pointAppHere();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity login = Robolectric.buildActivity(LoginAc.class, launcher).setup().get();
        show(login);

        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        System.out.println("> sign in as 13800000000");
        login.findViewById(R.id.sign_in_button).performClick();
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(login).getNextStartedActivity();
            Thread.sleep(20);
        }
        if (next != null) {
            show(Robolectric.buildActivity(MainAc.class, next).setup().get());
        }
        server.stop();
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": \"" + tv.getText()
                    + "\"" + (tv.getHint() != null ? " (hint \"" + tv.getHint() + "\")" : ""));
        }
    }
}
