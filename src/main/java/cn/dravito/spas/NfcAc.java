package cn.dravito.spas;

import android.content.Intent;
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
		
	}

}
