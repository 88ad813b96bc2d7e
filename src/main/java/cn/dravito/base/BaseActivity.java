/*
 * Gives every subclass activity NFC foreground dispatch. onCreate looks up the adapter and builds
 * the intent filters, the tech lists and a pending intent that points back at the same class.
 * onResume registers these and onPause unregisters them. The adapter field acts as the shared
 * switch: when it is null, both lifecycle hooks skip dispatch. Because of the single-top flag, a
 * tag scanned while the activity is on top reaches the running instance as a new intent.
 */
package cn.dravito.base;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.widget.Toast;

import cn.dravito.spas.R;

public abstract class BaseActivity extends Activity {
	protected final String LTAG = getClass().getSimpleName();
	/** nfc代码 **/
	protected NfcAdapter _nfcAdapter;
	protected PendingIntent _pendingIntent;
	protected IntentFilter[] _intentFilters;
	protected String[][] _techList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			// nfc 实例化代码
			_nfcAdapter = NfcAdapter.getDefaultAdapter(this);
			_intentFilters = new IntentFilter[] {
					new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),
					new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)
					};
			// Each inner array is a separate alternative, so a tag matches when it supports any
			// one of these four techs.
			_techList = new String[][] { 
					new String[] {Ndef.class.getName()},
					new String[] {NdefFormatable.class.getName()},
					new String[] {MifareUltralight.class.getName()},
					new String[] {NfcV.class.getName()}
					};
			// FLAG_ACTIVITY_SINGLE_TOP makes a tag delivered to a visible instance arrive through
			// onNewIntent instead of stacking a second copy of the activity.
			_pendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			//是否支持nfc功能
			if(_nfcAdapter==null)
				Toast.makeText(this, R.string.not_support_nfc, Toast.LENGTH_SHORT).show();
			else if(!_nfcAdapter.isEnabled())
				Toast.makeText(this, R.string.plz_open_nfc, Toast.LENGTH_SHORT).show();
		}catch(Exception exx){
			// Any failure while setting up NFC is reported to the user with the same message as
			// missing hardware.
			Toast.makeText(this, R.string.not_support_nfc, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without an adapter there is nothing to register, so devices lacking NFC simply run
		// without tag dispatch.
		if(_nfcAdapter!=null)
			_nfcAdapter.enableForegroundDispatch(this, _pendingIntent,_intentFilters, _techList);
	}

	@Override
	protected void onPause() {
		// Android requires foreground dispatch to be disabled before the activity leaves the
		// foreground, which is why this mirrors onResume.
		super.onPause();
		if(_nfcAdapter!=null)
			_nfcAdapter.disableForegroundDispatch(this);
	}
}
