/*
 * Checks the main screen: every button starts its screen, the update check offers, downloads and
 * installs a new package, and a scanned NFC tag opens its product. Started activities are taken
 * from the shadow's queue one per call, and dialogs from ShadowAlertDialog's latest one. The
 * download tests depend on the external storage state, which the install test sets to mounted.
 */
package cn.dravito.spas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import cn.dravito.beans.UpdateManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.ApiServer;

public class MainTest extends AppTestBase {

    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        MainAc main = signIn(DEMO_PHONE, DEMO_PASSWORD);
        int[] buttons = {R.id.img_btn_account, R.id.img_btn_certification, R.id.img_btn_recommend,
                R.id.img_btn_my_rebate, R.id.img_btn_apply_rebate, R.id.img_btn_apply_saler, R.id.imgbtn_nfc};
        Class<?>[] screens = {AccountAc.class, CertificationAc.class, CommendAc.class, RebateAc.class,
                ApplyRebateAc.class, ApplySellerAc.class, NfcAc.class};
        // getNextStartedActivity removes the intent it returns, so each pass sees only the screen
        // its own click started.
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Signing in already shows an update dialog; keeping it proves the more button opens a new
        // dialog with the same message.
        AlertDialog offered = ShadowAlertDialog.getLatestAlertDialog();
        click(main, R.id.img_btn_more);
        assertNotSame(offered, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(main.getString(R.string.soft_update_info),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void offeredUpdateIsDownloadedAndInstalled() throws Exception {
        // The download writes to external storage, so storage must read as mounted before the
        // update is accepted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainAc main = signIn(DEMO_PHONE, DEMO_PASSWORD);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.soft_update_info), shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final Intent[] install = new Intent[1];
        // The install starts only after the download ends, so the intent is polled; the array lets
        // the lambda store what it found.
        waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        // The saved package must match, byte for byte, the file the stub server serves.
        assertArrayEquals(Files.readAllBytes(new File(ApiServer.UPDATE_DIR, "SecurtyPlatApp.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void downloadWithoutStorageTellsTheCallerTheCheckEnded() throws Exception {
        MainAc main = signIn(DEMO_PHONE, DEMO_PASSWORD);
        List<Integer> told = new ArrayList<>();
        // Storage is not set to mounted here. The handler runs on the main looper and records each
        // message's what, and the test passes once 5 arrives.
        new UpdateManager(main, new Handler(Looper.getMainLooper(), msg -> told.add(msg.what))).checkUpdate();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> told.contains(5));
    }

    @Test
    public void scannedTagOpensItsProduct() throws Exception {
        NfcAc nfc = openFromMain(DEMO_PHONE, DEMO_PASSWORD, R.id.imgbtn_nfc, NfcAc.class);
        // The tag's id bytes 04 A1 B2 0C become the UID 04A1B20C, two uppercase hex digits per
        // byte, so 0x0C keeps its leading zero.
        Tag tag = Tag.createMockTag(new byte[] {0x04, (byte) 0xA1, (byte) 0xB2, 0x0C}, new int[0], new Bundle[0], 0L);
        // onNewIntent is called directly, the way a discovered tag is delivered to the open
        // screen.
        nfc.onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        Intent detail = shadowOf(nfc).getNextStartedActivity();
        assertEquals(ProductDetailAc.class.getName(), detail.getComponent().getClassName());
        assertEquals("04A1B20C", detail.getStringExtra("UID"));
        // A scanned tag opens the detail with flag 0, unlike the lists' 1 and 2.
        assertEquals(0, detail.getIntExtra("FLAG", -1));
    }
}
