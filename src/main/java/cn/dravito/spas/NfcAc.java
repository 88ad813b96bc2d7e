/*
 * Turns an NFC tag delivered to this activity into a hex identifier and opens the product detail
 * screen with it.
 */
package cn.dravito.spas;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import cn.dravito.base.BaseActivity;

public class NfcAc extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nfc_layout);
	}
	
	@Override  
	public void onNewIntent(Intent intent) {
		// 扫描到的标签：以标签 id（十六进制）打开商品详细信息
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag == null)
			return;
		StringBuilder uid = new StringBuilder();
		// Each id byte becomes two uppercase hex digits, so bytes 0x04 0xA1 give "04A1"; %02X
		// keeps the leading zero.
		for (byte b : tag.getId())
			uid.append(String.format("%02X", b));
		Intent detail = new Intent(this, ProductDetailAc.class);
		detail.putExtra("UID", uid.toString());
		detail.putExtra("FLAG", 0);
		startActivity(detail);
	}

}
