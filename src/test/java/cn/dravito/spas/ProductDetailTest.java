/*
 * Tests the product detail page, a WebView whose script talks to the app through the
 * AndroidFunction bridge. openPage signs in and starts the screen for one UID. pageSays plays one
 * script message on a separate thread and then runs the main looper, and dialogSaying polls for
 * the dialog an answer raises. Action 0 messages report a check result, which leads to a bind
 * prompt, a server toast or a closing dialog. Action 1 opens the buy link.
 */
package cn.dravito.spas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.dravito.beans.AppContext;
import cn.dravito.beans.CertificationPager;
import cn.dravito.beans.ComFunc;
import cn.dravito.domain.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class ProductDetailTest extends AppTestBase {

    private ProductDetailAc page;
    private ShadowWebView web;

    private void openPage() throws Exception {
        // Signing in first gives the User whose Id goes into the page address.
        signIn(DEMO_PHONE, DEMO_PASSWORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailAc.class)
                .putExtra("UID", "04A1B2C3D4E505").putExtra("FLAG", 0);
        page = Robolectric.buildActivity(ProductDetailAc.class, intent).setup().get();
        web = shadowOf((WebView) page.findViewById(R.id.webview));
    }

    /**
     * Plays the page: its script calls AndroidFunction.showToast with a CertificationArgs JSON, on
     * the WebView's bridge thread, not the UI thread.
     */
    private void pageSays(String json) throws Exception {
        // An exception thrown on the bridge thread would not fail the test, so it is kept and
        // asserted after join.
        final Throwable[] failed = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                ((ProductDetailAc.JavaScriptInterface) web.getJavascriptInterface("AndroidFunction")).showToast(json);
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        bridge.start();
        bridge.join();
        assertNull(failed[0]);
        // The bridge posts its dialogs and toasts to the main thread, and idling runs them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialogSaying(String message) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void loadsTheCertificationPageWithLang() throws Exception {
        openPage();
        // No ProductGuid extra is given, so the address carries the text null for it.
        assertEquals("http://www.product-portal.example/product/ProductCertification?uid=04A1B2C3D4E505&OperatorID="
                + User.getInstance(page).Id + "&FLAG=0&ProductGuid=null", web.getLastLoadedUrl());
        assertEquals(ComFunc.getLangAndCy(), web.getLastAdditionalHttpHeaders().get("Lang"));
    }

    @Test
    public void unboundCardIsBoundThenListedAndBuyUrlOpens() throws Exception {
        openPage();
        // Action 0 with Sucess true and Binding false asks whether to bind the card, and
        // confirming binds it on the server.
        pageSays("{\"CardGuid\":\"C0005\",\"Action\":0,\"Sucess\":true,\"Binding\":false,\"BuyUrl\":\"http://shop.example/p5\"}");
        dialogSaying(page.getString(R.string.bind_msg)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialogSaying("绑定成功");
        CertificationPager pager = ((AppContext) page.getApplication()).getCertificationList(new CertificationPager());
        // The certified list, which has four rows in the list tests, now has five.
        assertEquals(5, pager.getTotalCount());

        // This message has no BuyUrl, so the link opened is the one from the earlier message,
        // which the page keeps.
        pageSays("{\"Action\":1}");
        Intent buy = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals("http://shop.example/p5", buy.getDataString());
    }

    @Test
    public void failedChecksShowTheirMessages() throws Exception {
        openPage();
        // This card is already bound, so confirming gets the server's toast instead of a success
        // dialog.
        pageSays("{\"CardGuid\":\"C0001\",\"Action\":0,\"Sucess\":true,\"Binding\":false}");
        dialogSaying(page.getString(R.string.bind_msg)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("该商品卡已被绑定");

        // A failed check shows the server's message, and confirming it closes the page.
        pageSays("{\"Action\":0,\"Sucess\":false,\"Message\":\"此商品未通过认证\"}");
        dialogSaying("此商品未通过认证").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(page::isFinishing);
    }
}
