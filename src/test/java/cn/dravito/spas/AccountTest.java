/*
 * Robolectric tests of the account screen. Each test signs in and opens the screen from the main
 * menu. They check the shown email, payout account and button label for a user with bindings and
 * for one without, then the email binding flow, and finally that logging out signs the user out
 * and empties the preferences file.
 */
package cn.dravito.spas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.dravito.domain.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

    private AccountAc openAccount(String userName, String password) throws Exception {
        AccountAc account = openFromMain(userName, password, R.id.img_btn_account, AccountAc.class);
        // The account data arrives in the background, so the helper waits until the phone field
        // shows the user name before any other field is read.
        waitFor(() -> text(account, R.id.account_phone).equals(userName));
        return account;
    }

    @Test
    public void showsPhoneEmailAndFirstPayoutAccount() throws Exception {
        AccountAc account = openAccount(DEMO_PHONE, DEMO_PASSWORD);
        assertEquals("demo@mail.example", text(account, R.id.account_mail));
        assertEquals("zhangsan@alipay.example", text(account, R.id.account_alipay));
        assertEquals(account.getString(R.string.btn_change_msg), text(account, R.id.mailBtn));
    }

    @Test
    public void showsBindPromptsWhenMissing() throws Exception {
        AccountAc account = openAccount("13800000001", "654321");
        assertEquals(account.getString(R.string.no_email_msg), text(account, R.id.account_mail));
        assertEquals(account.getString(R.string.no_alipay_msg), text(account, R.id.account_alipay));
        assertEquals(account.getString(R.string.btn_bind_msg), text(account, R.id.mailBtn));
    }

    @Test
    public void bindEmailSendsTheCheckMail() throws Exception {
        AccountAc account = openAccount("13800000001", "654321");
        click(account, R.id.mailBtn);
        AccountBindEmailAc bind = follow(account, AccountBindEmailAc.class);
        type(bind, R.id.et_email, "wang@");
        click(bind, R.id.btn_bind);
        // The format toast is asserted at once, with no waiting, because a malformed address is
        // rejected before any request is made.
        assertEquals(bind.getString(R.string.email_format_error), ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_email, "wang@mail.example");
        click(bind, R.id.btn_bind);
        waitForToast(bind.getString(R.string.has_sent_email_check));
        // The server records the code it mailed, and the screen finishes after the success toast.
        assertNotNull(server.codeSentTo("wang@mail.example"));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void logOutClearsTheSavedAccount() throws Exception {
        AccountAc account = openAccount(DEMO_PHONE, DEMO_PASSWORD);
        click(account, R.id.btn_logout);
        follow(account, LoginAc.class);
        assertFalse(User.getInstance(account).getIsLogin());
        // Logging out must leave the preferences file empty, including the saved user name.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("HN_SP", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
