/*
 * Shows the signed-in operator's bound phone number, email and payment account, and offers logout
 * and email binding. onCreate binds the views, then runs a background task that fetches the
 * operator record for the current User's Id through OperatorProxy. On success it stores the record
 * in User and fills each field, falling back to a "none" message and relabelling that row's button
 * when the value is missing. Logout wipes the stored preferences, logs the User out and restarts
 * LoginAc in a fresh task, and the email button opens AccountBindEmailAc.
 */
package cn.dravito.spas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.dravito.access.OperatorProxy;
import cn.dravito.base.BaseActivity;
import cn.dravito.base.BaseAsyncTask;
import cn.dravito.beans.ComFunc;
import cn.dravito.domain.BizResult;
import cn.dravito.domain.Operator;
import cn.dravito.domain.OperatorAccount;
import cn.dravito.domain.User;

import java.util.List;

public class AccountAc extends BaseActivity{

	private TextView phone;
	private TextView mail;
	private TextView alipay;
	private Button phoneBtn;
	private Button mailBtn;
	private Button alipayBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_layout);

		((TextView) findViewById(R.id.txt_title)).setText(R.string.title_account);
		
		this.phone = (TextView) this.findViewById(R.id.account_phone);
		this.mail = (TextView) this.findViewById(R.id.account_mail);
		this.alipay  = (TextView) this.findViewById(R.id.account_alipay);
		this.phoneBtn = (Button) this.findViewById(R.id.phoneBtn);
		this.mailBtn = (Button) this.findViewById(R.id.mailBtn);
		this.alipayBtn = (Button) this.findViewById(R.id.alipayBtn);
		
		// doInBackground returns null both when no id is passed and when the proxy throws, so
		// onPostExecute cannot tell those apart from a timeout.
		new BaseAsyncTask<String, String, BizResult<Operator>>(this)
		{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected BizResult<Operator> doInBackground(String... params) {
				
				BizResult<Operator> Re=null;
				if(params!=null && params.length>0)
				{
					try {
						// Any exception is logged and swallowed, leaving Re null so the UI shows
						// the timeout message instead of crashing.
						Re=OperatorProxy.getInstance(_context).RetrieveAccount(params[0]);
					} catch (Exception e) {
						Log.e(AccountAc.this.LTAG, ComFunc.getExceptionMessage(e),e);
					}
				}
				return Re;
			}
			@Override
			protected void onPostExecute(BizResult<Operator> result) {
				super.onPostExecute(result);
				if (result == null) {
					Toast.makeText(AccountAc.this, R.string.return_timeout, Toast.LENGTH_LONG).show();
				}else{
				
				if(result!=null)
				{
					if(!result.Success)
					{
						Toast.makeText(AccountAc.this, result.Message, Toast.LENGTH_SHORT).show();
					}else
					{	
						// Refreshes the shared User state with the fetched record before the
						// fields are drawn, so other screens see the same data.
						User.getInstance(AccountAc.this).login(result.Data);
						
						// A null phone and an empty string are treated alike: both show the
						// placeholder and switch the button label to the bind text.
						if(result.Data.PhoneNumber != null 
							&& result.Data.PhoneNumber.length() != 0){ 
							AccountAc.this.phone.setText(result.Data.PhoneNumber);
						}else{
							AccountAc.this.phone.setText(R.string.no_phone_msg);
							AccountAc.this.phoneBtn.setText(R.string.btn_bind_msg);
						}
						
						if(result.Data.Email != null 
							&& result.Data.Email.length() != 0){ 
							AccountAc.this.mail.setText(result.Data.Email);
						}else{
							AccountAc.this.mail.setText(R.string.no_email_msg);
							AccountAc.this.mailBtn.setText(R.string.btn_bind_msg);
						}
						
						// Only the first account's value is displayed; for a list of three
						// accounts, entries at index 1 and 2 are ignored here.
						List<OperatorAccount> accountList = result.Data.getOperatorAccount();
						if(
							accountList != null 
							&& accountList.size() != 0
						){ 
							AccountAc.this.alipay.setText(accountList.get(0).getValue());
						}else{
							AccountAc.this.alipay.setText(R.string.no_alipay_msg);
							AccountAc.this.alipayBtn.setText(R.string.btn_bind_msg);
						}
					}
						
				}
				}
				
			}

		}.execute(User.getInstance(this).Id);
		
		this._btnBack=(Button)findViewById(R.id.btn_left);
		this._btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AccountAc.this.finish();
			}
		});
		
		this._btnLogout=(Button)findViewById(R.id.btn_logout);
		this._btnLogout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Clearing the editor removes every key in this private preferences file, not just
				// login data.
				SharedPreferences sp = AccountAc.this.getSharedPreferences(
						"HN_SP", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();
				
				// Logout runs after the preferences are cleared, so any state User reloads from
				// storage is already empty.
				User.getInstance(AccountAc.this).logout();
				
				Intent intent = new Intent();
				// NEW_TASK together with CLEAR_TASK empties the current task, so pressing back on
				// the login screen cannot return to this account page.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(AccountAc.this, LoginAc.class);
				AccountAc.this.startActivity(intent);
				AccountAc.this.finish();
				
			}
		});
		
		this.phoneBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
			}
			
		});
		
		this.mailBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AccountAc.this, AccountBindEmailAc.class);
				AccountAc.this.startActivity(intent);
			}
			
		});
		
		this.alipayBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
			}
			
		});
	}
	
	private Button _btnLogout;
	private Button _btnBack;
	
	
	/**
	 * Back is consumed here by finishing directly and returning true, so the default key handling
	 * is skipped; other keys fall through to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();	
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
