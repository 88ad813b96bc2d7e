/*
 * Resets a password through the phone path and the email path, then signs in with the new password
 * to show the server took it. reset types the sent code, sets the password, waits for the success
 * toast and expects the login screen next.
 */
package cn.dravito.spas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.dravito.domain.User;

import org.junit.Test;

public class RetrieveTest extends AppTestBase {

    private void reset(Activity check, int field, String userName, Class<? extends Activity> setPwdScreen,
            String password) throws Exception {
        typeSentCode(check, field, userName);
        click(check, R.id.btn_Next);
        Activity setPwd = follow(check, setPwdScreen);
        setPassword(setPwd, password);
        // The success toast comes from the server's answer, so it is awaited.
        waitForToast(setPwd.getString(R.string.retrievepassword_success_msg));
        follow(setPwd, LoginAc.class);
    }

    @Test
    public void resetByPhoneThenSignIn() throws Exception {
        LoginAc login = startApp();
        click(login, R.id.btn_forget);
        RetrieveCheckPhoneAc check = follow(login, RetrieveCheckPhoneAc.class);
        reset(check, R.id.et_Phone, DEMO_PHONE, RetrieveSetPwdAc.class, "newpass1");
        MainAc main = signIn(DEMO_PHONE, "newpass1");
        assertTrue(User.getInstance(main).getIsLogin());
    }

    @Test
    public void resetByEmailThenSignIn() throws Exception {
        LoginAc login = startApp();
        click(login, R.id.btn_forget);
        RetrieveCheckPhoneAc phone = follow(login, RetrieveCheckPhoneAc.class);
        click(phone, R.id.btn_email_account);
        RetrieveCheckEmailAc check = follow(phone, RetrieveCheckEmailAc.class);
        reset(check, R.id.et_email, "demo@mail.example", RetrieveEmailSetPwdAc.class, "newpass2");
        // Signing in by email reaches the same account as the demo phone.
        MainAc main = signIn("demo@mail.example", "newpass2");
        assertEquals(DEMO_PHONE, User.getInstance(main).PhoneNumber);
    }
}
