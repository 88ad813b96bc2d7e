/*
 * Walks both sign-up paths against the stub server. A phone or an email gets a code, the code
 * screen moves on to a password screen, and finishing opens the main screen signed in with the
 * account saved. checkCode also ticks the agreement box, which the Next button requires. Other
 * tests build the screens directly to check the agreement dialog and each field's local check.
 */
package cn.dravito.spas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;

import cn.dravito.domain.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestBase {

    /** Sends a code to the phone or address in field, types what the server sent, agrees and goes on. */
    private void checkCode(Activity screen, int field, String target) throws Exception {
        typeSentCode(screen, field, target);
        ((CheckBox) screen.findViewById(R.id.chk_agree)).setChecked(true);
        click(screen, R.id.btn_Next);
    }

    @Test
    public void registerByPhone() throws Exception {
        LoginAc login = startApp();
        click(login, R.id.register_button);
        RegistCheckPhoneAc check = follow(login, RegistCheckPhoneAc.class);
        checkCode(check, R.id.et_Phone, "13911112222");
        RegistSetPwdAc setPwd = follow(check, RegistSetPwdAc.class);
        // The password screen arrives with the checked phone already filled in.
        assertEquals("13911112222", text(setPwd, R.id.et_phone));
        setPassword(setPwd, "secret1");
        MainAc main = follow(setPwd, MainAc.class);
        assertTrue(User.getInstance(main).getIsLogin());
        assertEquals("13911112222", User.getInstance(main).PhoneNumber);
        // The new account is saved just as after a normal sign-in.
        checkSaved("13911112222");
    }

    @Test
    public void registerByEmail() throws Exception {
        LoginAc login = startApp();
        click(login, R.id.register_button);
        RegistCheckPhoneAc phone = follow(login, RegistCheckPhoneAc.class);
        // The email path starts from the phone screen's email button.
        click(phone, R.id.btn_email_reg);
        RegistCheckEmailAc check = follow(phone, RegistCheckEmailAc.class);
        checkCode(check, R.id.et_email, "li@mail.example");
        RegistEmailSetPwdAc setPwd = follow(check, RegistEmailSetPwdAc.class);
        setPassword(setPwd, "secret2");
        MainAc main = follow(setPwd, MainAc.class);
        // Registering by email stores the address on the User and saves it as the account.
        assertEquals("li@mail.example", User.getInstance(main).Email);
        checkSaved("li@mail.example");
    }

    @Test
    public void agreementDialogOnBothScreens() throws Exception {
        for (Class<? extends Activity> screen : java.util.Arrays.asList(RegistCheckPhoneAc.class, RegistCheckEmailAc.class)) {
            // Each screen is built on its own, without signing in, since the agreement needs no
            // account.
            Activity activity = org.robolectric.Robolectric.buildActivity(screen).setup().get();
            click(activity, R.id.btn_treaty);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(R.string.treaty_title), shadowOf(dialog).getTitle().toString());
        }
    }

    @Test
    public void fieldChecks() throws Exception {
        RegistCheckPhoneAc check = org.robolectric.Robolectric.buildActivity(RegistCheckPhoneAc.class).setup().get();
        // Sending a code with no phone fails locally first.
        click(check, R.id.btn_SendCode);
        assertEquals(check.getString(R.string.phone_cannot_empty), ShadowToast.getTextOfLatestToast());
        // With the agreement unticked, Next reports that before anything else, even though the
        // phone is still empty.
        click(check, R.id.btn_Next);
        assertEquals(check.getString(R.string.not_agree_agreement), ShadowToast.getTextOfLatestToast());
        ((CheckBox) check.findViewById(R.id.chk_agree)).setChecked(true);
        type(check, R.id.et_Phone, "13911113333");
        // Once the box is ticked and a phone is typed, the missing code is the next complaint.
        click(check, R.id.btn_Next);
        assertEquals(check.getString(R.string.verification_code_cannot_empty), ShadowToast.getTextOfLatestToast());
        // A well-formed but wrong code reaches the server, whose refusal toast is awaited, and no
        // next screen starts.
        type(check, R.id.et_VerifyCode, "000000");
        click(check, R.id.btn_Next);
        waitForToast("验证码错误");
        assertNull(shadowOf(check).getNextStartedActivity());

        RegistCheckEmailAc email = org.robolectric.Robolectric.buildActivity(RegistCheckEmailAc.class).setup().get();
        type(email, R.id.et_email, "not-an-address");
        // The address format is checked before any code is sent.
        click(email, R.id.btn_SendCode);
        assertEquals(email.getString(R.string.email_format_error), ShadowToast.getTextOfLatestToast());

        RegistSetPwdAc setPwd = org.robolectric.Robolectric.buildActivity(RegistSetPwdAc.class).setup().get();
        type(setPwd, R.id.et_phone, "13911113333");
        // Different passwords are refused locally, before anything is sent.
        type(setPwd, R.id.et_password, "a");
        type(setPwd, R.id.et_password_confirm, "b");
        click(setPwd, R.id.btn_finish_reg);
        assertEquals(setPwd.getString(R.string.password_confirm_compare_msg), ShadowToast.getTextOfLatestToast());
    }
}
