/*
 * Drives the seller-application and rebate-withdrawal screens against the stub server through the
 * AppTestBase helpers. Each test signs in, taps a main-screen button and waits for the screen's
 * data to load. It then types, submits, and checks the toasts, the saved User and the server's
 * records. Local field checks answer at once, so their toasts are read right after the click.
 * Server refusals come later and are awaited.
 */
package cn.dravito.spas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import cn.dravito.domain.User;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ApplyTest extends AppTestBase {

    /**
     * Opens the seller screen for the given account and returns only once apply_textview has text,
     * which shows the screen's data has arrived.
     */
    private ApplySellerAc openSeller(String userName, String password) throws Exception {
        ApplySellerAc seller = openFromMain(userName, password, R.id.img_btn_apply_saler, ApplySellerAc.class);
        waitFor(() -> text(seller, R.id.apply_textview).length() > 0);
        return seller;
    }

    @Test
    public void applyToBeSeller() throws Exception {
        ApplySellerAc seller = openSeller(DEMO_PHONE, DEMO_PASSWORD);
        assertTrue(seller.findViewById(R.id.applyBtn).isEnabled());
        // The points line is the resource text followed by the demo account's 40 points.
        assertEquals(seller.getString(R.string.current_integral) + 40, text(seller, R.id.apply_textview_Experience));
        type(seller, R.id.apply_edit1, "张三");
        type(seller, R.id.apply_edit2, "zs@mail.example");
        type(seller, R.id.apply_edit3, "zs@alipay.example");
        click(seller, R.id.applyBtn);
        follow(seller, MainAc.class);
        // A successful application returns to the main screen and updates the stored User with the
        // shop-owner flag and the typed email.
        assertTrue(User.getInstance(seller).ShopOwner);
        assertEquals("zs@mail.example", User.getInstance(seller).Email);
    }

    @Test
    public void sellerChecks() throws Exception {
        // For this account the screen disables the button and shows the apply6 text instead of
        // allowing an application.
        ApplySellerAc low = openSeller("13800000001", "654321");
        assertFalse(low.findViewById(R.id.applyBtn).isEnabled());
        assertEquals(low.getString(R.string.apply6), text(low, R.id.apply_textview));


        ApplySellerAc seller = openSeller(DEMO_PHONE, DEMO_PASSWORD);
        type(seller, R.id.apply_edit2, "no-at-sign");
        // The count is read first because earlier screens in the test have already shown toasts;
        // this one click must add exactly three.
        int shown = ShadowToast.shownToastCount();
        click(seller, R.id.applyBtn);
        assertEquals(shown + 3, ShadowToast.shownToastCount());
        assertEquals(seller.getString(R.string.apply_error1), ShadowToast.getTextOfLatestToast());
        // Focus moves to the first field and the screen stays open, so the user can correct the
        // form.
        assertTrue(seller.findViewById(R.id.apply_edit1).hasFocus());
        assertFalse(seller.isFinishing());
    }

    private ApplyRebateAc openRebate() throws Exception {
        ApplyRebateAc rebate = openFromMain(DEMO_PHONE, DEMO_PASSWORD, R.id.img_btn_apply_rebate, ApplyRebateAc.class);
        // The balance text filling in shows the rebate data has loaded.
        waitFor(() -> text(rebate, R.id.apply_textview_money_more_value).length() > 0);
        return rebate;
    }

    @Test
    public void applyForRebatePayoutToTheDefaultAccount() throws Exception {
        ApplyRebateAc rebate = openRebate();
        // Withdrawing 100.50 from this balance of 111.75 leaves 11.25, which the reopened screen
        // must show at the end.
        assertEquals("111.75", text(rebate, R.id.apply_textview_money_more_value));
        // The payout type comes preselected at position 1, so no account is typed and the payout
        // goes to the account on file.
        assertEquals(1, ((Spinner) rebate.findViewById(R.id.payTypeSpinner)).getSelectedItemPosition());
        type(rebate, R.id.money_txt, "100.50");
        type(rebate, R.id.name_txt, "张三");
        click(rebate, R.id.btn_submit);
        waitFor(rebate::isFinishing);
        assertEquals(rebate.getString(R.string.rebate_success), ShadowToast.getTextOfLatestToast());
        // The stub server records each payout; the first one for the demo phone is this
        // submission.
        Map<String, String> payout = server.payoutsOf(DEMO_PHONE).get(0);
        assertEquals("6222000011112222", payout.get("PayAccount"));
        assertEquals("100.50", payout.get("Money"));
        assertEquals("11.25", text(openRebate(), R.id.apply_textview_money_more_value));
    }

    @Test
    public void rebateChecks() throws Exception {
        ApplyRebateAc rebate = openRebate();
        // The checks run in order and stop at the first failure: an empty amount, then an amount
        // with three decimals, then a missing name.
        click(rebate, R.id.btn_submit);
        assertEquals(rebate.getString(R.string.error_field_required_3), ShadowToast.getTextOfLatestToast());
        type(rebate, R.id.money_txt, "12.345");
        click(rebate, R.id.btn_submit);
        assertEquals(rebate.getString(R.string.money_format_error), ShadowToast.getTextOfLatestToast());
        type(rebate, R.id.money_txt, "12");
        click(rebate, R.id.btn_submit);
        assertEquals(rebate.getString(R.string.error_field_required_4), ShadowToast.getTextOfLatestToast());
        type(rebate, R.id.name_txt, "张三");
        // 500 passes the local checks but exceeds the 111.75 balance, so only the server refuses
        // it and the screen stays open.
        type(rebate, R.id.money_txt, "500");
        click(rebate, R.id.btn_submit);
        waitForToast("可提现余额不足");
        assertFalse(rebate.isFinishing());
    }
}
