/*
 * Registration step that checks an email address with a code sent to it: one button requests the
 * code, another submits it, and a valid pair opens the password screen with the email attached.
 * Both requests run in BaseAsyncTask subclasses that call OperatorProxy off the UI thread and
 * report back in onPostExecute, where a null result means the call threw or returned nothing. A
 * successful send starts TimeCount, which keeps the send button disabled and shows the seconds
 * left until it re-enables it. The agreement text opens in a scrolling dialog, and an underlined
 * button switches to phone registration.
 */
package cn.dravito.spas;

import android.app.AlertDialog;
import android.content.Context;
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

public class RegistCheckEmailAc extends BaseActivity {
	
	private EditText etEmail;
	private EditText etSecurityCode;
	private CheckBox cbAgree;
	private Button btnGetCode;
	private Button btnAgreement;
	private Button btnNext;
	private Button btnPhoneReg;
	
	/**
	 * Holds this activity so the anonymous listeners and tasks can pass it as a Context.
	 */
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_checkemail_layout);
		
		mContext = this;
		
		((TextView)findViewById(R.id.txt_title)).setText(R.string.title_regist);
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegistCheckEmailAc.this.finish();
			}
		});
		
		etEmail = (EditText) findViewById(R.id.et_email);
		etSecurityCode = (EditText) findViewById(R.id.et_VerifyCode);
		cbAgree = (CheckBox)findViewById(R.id.chk_agree);
		btnGetCode = (Button) findViewById(R.id.btn_SendCode);
		btnAgreement = (Button) findViewById(R.id.btn_treaty);
		btnNext = (Button)findViewById(R.id.btn_Next);
		btnPhoneReg = (Button)findViewById(R.id.btn_phone_reg);	
		
		btnGetCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty is checked before format, so an empty field gets its own message, and no
				// request is sent unless both checks pass.
				if(TextUtils.isEmpty(etEmail.getText())){
					Toast.makeText(mContext, R.string.email_cannot_empty, Toast.LENGTH_SHORT).show();
				} else if(!ComFunc.isEmail(etEmail.getText().toString())) {
					Toast.makeText(mContext, R.string.email_format_error, Toast.LENGTH_SHORT).show();
				} else {
					new BaseAsyncTask<String, String, BizResult<Boolean>>(mContext) {
						
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}
						
						@Override
						protected BizResult<Boolean> doInBackground(
								String... params) {
							BizResult<Boolean> Re = null;
							// The email arrives as params[0] from the execute call below; without
							// it Re stays null.
							if(params != null && params.length > 0){
								try {				
									VerCodeArgs model = new VerCodeArgs();
									model.Email = params[0];
									// Type 4 goes with both the send and the validate request on
									// this screen; the phone screen uses 1.
									model.Type = 4;
									Re = OperatorProxy.getInstance(_context).SendVerCode(model);
								} catch (Exception e) {
									// Exceptions are only logged and leave Re null, so
									// onPostExecute shows the timeout message for any failure, not
									// just for no reply.
									Log.e(LTAG, ComFunc.getExceptionMessage(e), e);
								}
							}
							return Re;
						}
						
						@Override
						protected void onPostExecute(BizResult<Boolean> result) {
							super.onPostExecute(result);
							if (result == null) {
								Toast.makeText(mContext, R.string.return_timeout, Toast.LENGTH_LONG).show();
							} else if (!result.Success) {
								// When the server reports failure, its own message text is shown.
								Toast.makeText(mContext, result.Message, Toast.LENGTH_SHORT).show();
							} else {
								// 600000 ms with 1000 ms ticks: the button counts down from about
								// 600 seconds before another code can be requested.
								time = new TimeCount(600000, 1000);
								time.start();
								etSecurityCode.requestFocus();
							}
						}
					}.execute(etEmail.getText().toString());	
				}
			}
		});
		
		btnAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTreatyDialog();
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order: agreement, email empty, email format, code empty. The code
				// is validated only when all of them pass.
				if(!cbAgree.isChecked()) {
					Toast.makeText(mContext, R.string.not_agree_agreement, Toast.LENGTH_SHORT).show();
				} else if(TextUtils.isEmpty(etEmail.getText())){
					Toast.makeText(mContext, R.string.email_cannot_empty, Toast.LENGTH_SHORT).show();
				} else if(!ComFunc.isEmail(etEmail.getText().toString())) {
					Toast.makeText(mContext, R.string.email_format_error, Toast.LENGTH_SHORT).show();
				} else if(TextUtils.isEmpty(etSecurityCode.getText())) {
					Toast.makeText(mContext, R.string.verification_code_cannot_empty, Toast.LENGTH_SHORT).show();
				} else {
					new BaseAsyncTask<String, String, BizResult<Boolean>>(mContext) {
						
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}
						
						@Override
						protected BizResult<Boolean> doInBackground(
								String... params) {
							BizResult<Boolean> Re = null;
							// Needs both email and code. With fewer params Re stays null and the
							// timeout toast appears.
							if(params != null && params.length > 1){
								try {				
									VerCodeArgs model = new VerCodeArgs();
									model.Email = params[0];
									model.VerificationCode = params[1];
									model.Type = 4;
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
								Toast.makeText(mContext, R.string.return_timeout, Toast.LENGTH_LONG).show();
							} else if (!result.Success) {
								Toast.makeText(mContext, result.Message, Toast.LENGTH_SHORT).show();
							} else {
								// This screen stays in the back stack, so going back from the
								// password screen returns here.
								Intent intent = new Intent(RegistCheckEmailAc.this, RegistEmailSetPwdAc.class);
								intent.putExtra("Email", etEmail.getText().toString());								
								startActivity(intent);
							}
						}
					}.execute(etEmail.getText().toString(), etSecurityCode.getText().toString());	
				}				
			}
		});
		
		// Underlines the button text so it reads as a link.
		btnPhoneReg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btnPhoneReg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegistCheckEmailAc.this, RegistCheckPhoneAc.class);
				startActivity(intent);
				// Finishing here keeps only one of the two registration screens open; the phone
				// screen does the same in reverse.
				RegistCheckEmailAc.this.finish();
			}
		});
	}	
	
	/**
	 * Wraps the agreement text in a ScrollView so long text can scroll inside the dialog. The
	 * dialog has no buttons.
	 */
	private void showTreatyDialog(){
		ScrollView sc = new ScrollView(RegistCheckEmailAc.this);
		sc.setBackgroundColor(this.getResources().getColor(R.color.white));
		TextView tv = new TextView(RegistCheckEmailAc.this);
		tv.setTextSize(14.0f);
		tv.setTextColor(Color.BLACK);
		tv.setText(R.string.treaty_content);
		sc.addView(tv);
    	AlertDialog m_dialog = new AlertDialog.Builder(RegistCheckEmailAc.this)
							.setTitle(R.string.treaty_title)
				
							.setView(sc).create();
    	m_dialog.show();
	}
	
	/**
	 * Set on each successful send; onDestroy cancels it when set.
	 */
	private TimeCount time;
	
	/**
	 * CountDownTimer calls onTick at each interval and onFinish at the end, on the thread that
	 * started it, here the UI thread, so the button can be changed directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnGetCode.setText(R.string.send_again);
			btnGetCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Setting the button unclickable on every tick keeps it disabled for the whole
			// countdown; only onFinish re-enables it.
			btnGetCode.setClickable(false);
			// Integer division drops the fraction: 59999 ms left shows as 59 followed by the unit
			// string.
			btnGetCode.setText(millisUntilFinished / 1000 + getString(R.string.second_unit));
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
