package cn.dravito.spas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import cn.dravito.domain.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {

    @Test
    public void signInOpensMainAndSavesTheAccount() throws Exception {
        MainAc main = signIn(DEMO_PHONE, DEMO_PASSWORD);
        assertTrue(User.getInstance(main).getIsLogin());
        assertEquals(DEMO_PHONE, User.getInstance(main).PhoneNumber);
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("HN_SP", Context.MODE_PRIVATE);
        assertEquals(DEMO_PHONE, sp.getString("HN_User_Name", null));

        LoginAc again = startApp();
        assertEquals(DEMO_PHONE, text(again, R.id.et_phone));
        assertEquals(DEMO_PASSWORD, text(again, R.id.password));
    }
}
