/*
 * Registration step that checks a phone number with a code sent to it, mirroring the email screen:
 * one button requests the code, another submits number and code, and a valid pair opens
 * RegistSetPwdAc with the number attached. Each request runs in a BaseAsyncTask that calls
 * OperatorProxy in the background and reacts in onPostExecute, where null stands for an exception
 * or no reply. A successful send starts a 90 second TimeCount that keeps the send button disabled.
 * An underlined button swaps this screen for email registration.
 */
package cn.dravito.spas;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dravito.access.OperatorProxy;
import cn.dravito.base.BaseActivity;
import cn.dravito.base.BaseAsyncTask;
import cn.dravito.beans.ComFunc;
import cn.dravito.domain.BizResult;
import cn.dravito.domain.args.VerCodeArgs;

public class RegistCheckPhoneAc extends BaseActivity {
	
	private Button _btnBack;
	private Button _btn_treaty;
	private Button btnEmailReg;
	
	private EditText phone;
	private EditText verification_code;
	private CheckBox _chkAgree;
	private Button get_verification_code;
	private Button btn_Next;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_checkphone_layout);
		
		((TextView)findViewById(R.id.txt_title)).setText(R.string.title_regist);
		
		phone = (EditText) findViewById(R.id.et_Phone);
		verification_code = (EditText) findViewById(R.id.et_VerifyCode);
		get_verification_code = (Button) findViewById(R.id.btn_SendCode);
		
		_chkAgree = (CheckBox)findViewById(R.id.chk_agree);
		btn_Next = (Button)findViewById(R.id.btn_Next);
		
		_btnBack = (Button) findViewById(R.id.btn_left);
		_btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegistCheckPhoneAc.this.finish();
			}
		});
		_btn_treaty = (Button) findViewById(R.id.btn_treaty);
		_btn_treaty.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showTreatyDialog();
			}
			
		});
		
		get_verification_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only emptiness is checked for the number; unlike the email screen there is no
				// format check here.
				if(TextUtils.isEmpty(phone.getText())){
					Toast.makeText(RegistCheckPhoneAc.this, R.string.phone_cannot_empty, Toast.LENGTH_SHORT).show();
				} else {
					new BaseAsyncTask<String, String, BizResult<Boolean>>(RegistCheckPhoneAc.this) {
						
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}
						
						@Override
						protected BizResult<Boolean> doInBackground(
								String... params) {
							BizResult<Boolean> Re = null;
							// The number comes in as params[0] from execute below; without it no
							// request is made and Re stays null.
							if(params != null && params.length > 0){
								try {				
									VerCodeArgs model = new VerCodeArgs();
									model.PhoneNumber = params[0];
									// Type 1 goes with both the send and the validate request on
									// this screen.
									model.Type = 1;
									Re = OperatorProxy.getInstance(_context).SendVerCode(model);
								} catch (Exception e) {
									// The exception is only logged, so Re stays null and the user
									// sees the timeout message.
									Log.e(LTAG, ComFunc.getExceptionMessage(e), e);
								}
							}
							return Re;
						}
						
						@Override
						protected void onPostExecute(BizResult<Boolean> result) {
							super.onPostExecute(result);
							if (result == null) {
								Toast.makeText(RegistCheckPhoneAc.this, R.string.return_timeout, Toast.LENGTH_LONG).show();
							} else if (!result.Success) {
								Toast.makeText(RegistCheckPhoneAc.this, result.Message, Toast.LENGTH_SHORT).show();
							} else {
								// 90000 ms with 1000 ms ticks: roughly 90 seconds before another
								// code can be requested.
								time = new TimeCount(90000, 1000);
								time.start();
								verification_code.requestFocus();
							}
						}
					}.execute(phone.getText().toString());	
				}
			}
		});
		
		btn_Next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order: agreement, phone empty, code empty. Only when all pass is
				// the code validated.
				if(!_chkAgree.isChecked()) {
					Toast.makeText(RegistCheckPhoneAc.this, R.string.not_agree_agreement, Toast.LENGTH_SHORT).show();
				} else if(TextUtils.isEmpty(phone.getText())){
					Toast.makeText(RegistCheckPhoneAc.this, R.string.phone_cannot_empty, Toast.LENGTH_SHORT).show();
				} else if(TextUtils.isEmpty(verification_code.getText())) {
					Toast.makeText(RegistCheckPhoneAc.this, R.string.verification_code_cannot_empty, Toast.LENGTH_SHORT).show();
				} else {
					new BaseAsyncTask<String, String, BizResult<Boolean>>(RegistCheckPhoneAc.this) {
						
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}
						
						@Override
						protected BizResult<Boolean> doInBackground(
								String... params) {
							BizResult<Boolean> Re = null;
							// Number and code must both be present; with fewer params the validate
							// call is skipped.
							if(params != null && params.length > 1){
								try {				
									VerCodeArgs model = new VerCodeArgs();
									model.PhoneNumber = params[0];
									model.VerificationCode = params[1];
									model.Type = 1;
									Re = OperatorProxy.getInstance(_context).ValidVerCode(model);
								} catch (Exception e) {
									Log.e(LTAG, ComFunc.getExceptionMessage(e), e);
								}
							}
							return Re;
						}
						
						@Override
						protected void onPostExecute(BizResult<Boolean> result) {
							super.onPostExecute(result);
							if (result == null) {
								Toast.makeText(RegistCheckPhoneAc.this, R.string.return_timeout, Toast.LENGTH_LONG).show();
							} else if (!result.Success) {
								Toast.makeText(RegistCheckPhoneAc.this, result.Message, Toast.LENGTH_SHORT).show();
							} else {
								// The number goes on under the extra name PhoneTemp, and this
								// screen stays open behind the next one.
								Intent intent = new Intent(RegistCheckPhoneAc.this, RegistSetPwdAc.class);
								intent.putExtra("PhoneTemp", phone.getText().toString());								
								startActivity(intent);
							}
						}
					}.execute(phone.getText().toString(), verification_code.getText().toString());	
				}				
			}
		});	
		
		btnEmailReg = (Button)findViewById(R.id.btn_email_reg);	
		// Underlines the button text so it reads as a link.
		btnEmailReg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btnEmailReg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegistCheckPhoneAc.this, RegistCheckEmailAc.class);
				startActivity(intent);
				// Finishing here means back from the email screen does not return to this one.
				RegistCheckPhoneAc.this.finish();
			}
		});
	}
	/**
	 * Puts the agreement text in a ScrollView so long text can scroll inside a dialog that has no
	 * buttons.
	 */
	private void showTreatyDialog(){
		ScrollView sc = new ScrollView(RegistCheckPhoneAc.this);
		sc.setBackgroundColor(this.getResources().getColor(R.color.white));
		TextView tv = new TextView(RegistCheckPhoneAc.this);
		tv.setTextSize(14.0f);
		tv.setTextColor(Color.BLACK);
		tv.setText(R.string.treaty_content);
		sc.addView(tv);
    	AlertDialog m_dialog = new AlertDialog.Builder(RegistCheckPhoneAc.this)
							.setTitle(R.string.treaty_title)
				
							.setView(sc).create();
    	m_dialog.show();
	}
	
	/**
	 * Replaced on each successful send; onDestroy cancels it when set.
	 */
	private TimeCount time;
	
	/**
	 * Ticks arrive on the UI thread that started the timer in onPostExecute, so the send button
	 * can be changed directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			get_verification_code.setText(R.string.send_again);
			get_verification_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Re-applied on every tick, so the button stays disabled until onFinish sets it
			// clickable again.
			get_verification_code.setClickable(false);
			// Integer division: 45500 ms left shows as 45 followed by the unit string.
			get_verification_code.setText(millisUntilFinished / 1000 + getString(R.string.second_unit));
		}
	}

	/** A running countdown ends with the screen, so it no longer holds or updates its views. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (time != null)
			time.cancel();
	}
}
