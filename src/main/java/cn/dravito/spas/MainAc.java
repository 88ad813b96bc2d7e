/*
 * Main menu. Each image button starts its screen through open. An UpdateManager runs checkUpdate
 * when the screen is created and otherCheckUpdate when img_btn_more is pressed.
 */
package cn.dravito.spas;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import cn.dravito.base.BaseActivity;
import cn.dravito.beans.ComFunc;
import cn.dravito.beans.UpdateManager;

/**
 * 主界面：打开各功能界面；打开时检查软件更新
 */
public class MainAc extends BaseActivity {

	private UpdateManager updateManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);

		open(R.id.img_btn_account, AccountAc.class);
		open(R.id.img_btn_certification, CertificationAc.class);
		open(R.id.img_btn_recommend, CommendAc.class);
		open(R.id.img_btn_my_rebate, RebateAc.class);
		open(R.id.img_btn_apply_rebate, ApplyRebateAc.class);
		open(R.id.img_btn_apply_saler, ApplySellerAc.class);
		open(R.id.imgbtn_nfc, NfcAc.class);

		// The Handler is created on the main thread, so work posted to it runs there.
		updateManager = new UpdateManager(this, new Handler());
		findViewById(R.id.img_btn_more).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateManager.otherCheckUpdate();
			}
		});
		try {
			updateManager.checkUpdate();
		} catch (Exception e) {
			Toast.makeText(this, ComFunc.getExceptionMessage(e), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * screen is final because the anonymous listener captures it.
	 */
	private void open(int buttonId, final Class<?> screen) {
		findViewById(buttonId).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainAc.this, screen));
			}
		});
	}
}
