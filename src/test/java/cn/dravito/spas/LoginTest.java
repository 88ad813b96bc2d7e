/*
 * Covers the sign-in screen. A good password opens the main screen, marks the User signed in and
 * saves the account. A wrong password is refused by the server, and empty fields are caught before
 * any request is sent.
 */
package cn.dravito.spas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.dravito.domain.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void signInOpensMainAndSavesTheAccount() throws Exception {
        MainAc main = signIn(DEMO_PHONE, DEMO_PASSWORD);
        assertTrue(User.getInstance(main).getIsLogin());
        assertEquals(DEMO_PHONE, User.getInstance(main).PhoneNumber);
        checkSaved(DEMO_PHONE);

        // Restarting the app shows the saved phone but leaves the password empty.
        LoginAc again = startApp();
        assertEquals(DEMO_PHONE, text(again, R.id.et_phone));
        assertEquals("", text(again, R.id.password));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginAc login = startApp();
        type(login, R.id.et_phone, DEMO_PHONE);
        type(login, R.id.password, "wrong");
        click(login, R.id.sign_in_button);
        // The refusal comes from the server, so the toast is awaited rather than read at once.
        waitForToast("用户名或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(User.getInstance(login).getIsLogin());
    }

    @Test
    public void emptyFieldsAreCheckedBeforeSending() {
        LoginAc login = startApp();
        // The phone is checked before the password, each with its own message; these toasts are
        // read at once because nothing is sent.
        click(login, R.id.sign_in_button);
        assertEquals(login.getString(R.string.error_field_required_1), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, DEMO_PHONE);
        click(login, R.id.sign_in_button);
        assertEquals(login.getString(R.string.error_field_required_2), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
