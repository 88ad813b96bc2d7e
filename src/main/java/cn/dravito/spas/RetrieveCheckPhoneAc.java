/*
 * Runs the phone step of password recovery, mirroring the email screen. The send button asks
 * OperatorProxy.SendVerCode for a code with Type 3, and on success starts a one-minute TimeCount
 * that locks the button and shows the seconds left. The next button calls ValidVerCode with the
 * number, the code and the same Type. Only a successful validation opens RetrieveSetPwdAc with the
 * number in the "PhoneTemp" extra. The time field lets onDestroy cancel a running countdown, and a
 * link swaps this screen for the email variant.
 */
package cn.dravito.spas;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dravito.access.OperatorProxy;
import cn.dravito.base.BaseActivity;
import cn.dravito.base.BaseAsyncTask;
import cn.dravito.beans.ComFunc;
import cn.dravito.domain.BizResult;
import cn.dravito.domain.args.VerCodeArgs;

/**
 * 手机找回密码 
 * @ 手机验证
 */
public class RetrieveCheckPhoneAc extends BaseActivity {

	/** 电话 */
	private EditText phone;
	
	/** 验证码 */
	private EditText verification_code;
	private Button get_verification_code;
	private Button btn_Next;
	private Button _btnBack;
	
	/**
	 * Null until a code has been sent successfully; each later successful send replaces it with a
	 * new countdown.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrievepassword_checkphone_layout);

		((TextView) findViewById(R.id.txt_title)).setText(R.string.title_retrievepassword);

		phone = (EditText) findViewById(R.id.et_Phone);
		verification_code = (EditText) findViewById(R.id.et_VerifyCode);
		get_verification_code = (Button) findViewById(R.id.btn_SendCode);
		btn_Next = (Button) findViewById(R.id.btn_Next);
		_btnBack = (Button) findViewById(R.id.btn_left);

		// 返回
		_btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		get_verification_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The number is only checked for emptiness, with no format check, before the
				// request is made.
				if (TextUtils.isEmpty(phone.getText())) {
					Toast.makeText(RetrieveCheckPhoneAc.this, R.string.phone_cannot_empty, Toast.LENGTH_SHORT).show();
				}
				else {
					new BaseAsyncTask<String, String, BizResult<Boolean>>(RetrieveCheckPhoneAc.this){
						
						// 在执行doInBackground之前的操作
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}
						
						@Override
						protected BizResult<Boolean> doInBackground(String... params) {
							
							BizResult<Boolean> Re = null;
							// One parameter is needed; with none, Re stays null and the timeout
							// toast is shown.
							if(null != params && params.length > 0)
							{
								try {
									VerCodeArgs model = new VerCodeArgs();
									model.PhoneNumber = params[0];
									// Type 3 is used here and again in validation, so the two
									// calls must match.
									model.Type = 3;
									Re = OperatorProxy.getInstance(_context).SendVerCode(model);
								} catch (Exception e) {
									// Exceptions are only logged, so Re stays null.
									Log.e(RetrieveCheckPhoneAc.this.LTAG, ComFunc.getExceptionMessage(e), e);
								}
							}
							return Re;
						}
						
						@Override
						protected void onPostExecute(BizResult<Boolean> result) {
							super.onPostExecute(result);

							if (null ==result) {
								Toast.makeText(RetrieveCheckPhoneAc.this, R.string.return_timeout, Toast.LENGTH_LONG).show();
							} else {
								// 返回操作是否成功
								if (!result.Success) {
									Toast.makeText(RetrieveCheckPhoneAc.this, result.Message, Toast.LENGTH_SHORT).show();
								} else {
									// 60000 ms with a 1000 ms interval gives one-second ticks for
									// one minute, a tenth of the email screen's countdown.
									time = new TimeCount(60000, 1000);
									time.start();
									// Focus moves to the code field once the send succeeds.
									verification_code.requestFocus();
								}
							}
						}
					}.execute(new String[]{phone.getText().toString()});
				}
			}
		});

		btn_Next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the code is checked here; the phone field is sent as it stands, and the
				// server's answer decides whether the pair matches.
				if (TextUtils.isEmpty(verification_code.getText())) {
					Toast.makeText(RetrieveCheckPhoneAc.this, R.string.verification_code_cannot_empty, Toast.LENGTH_SHORT).show();
				}
				else {
					new BaseAsyncTask<String, String, BizResult<Boolean>>(RetrieveCheckPhoneAc.this){
						
						// 在执行doInBackground之前的操作
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}
						
						@Override
						protected BizResult<Boolean> doInBackground(String... params) {
							
							BizResult<Boolean> Re = null;
							// Needs both number and code; with fewer, Re stays null and the
							// timeout toast appears.
							if(null != params && params.length > 1)
							{
								try {
									VerCodeArgs model = new VerCodeArgs();
									model.PhoneNumber = params[0];
									model.VerificationCode = params[1];
									model.Type = 3;
									Re = OperatorProxy.getInstance(_context).ValidVerCode(model);
								} catch (Exception e) {
									Log.e(RetrieveCheckPhoneAc.this.LTAG, ComFunc.getExceptionMessage(e), e);
								}
							}
							return Re;
						}
						
						@Override
						protected void onPostExecute(BizResult<Boolean> result) {
							super.onPostExecute(result);

							if (null ==result) {
								Toast.makeText(RetrieveCheckPhoneAc.this, R.string.return_timeout, Toast.LENGTH_LONG).show();
							} else {
								// 返回操作是否成功
								if (!result.Success) {
									Toast.makeText(RetrieveCheckPhoneAc.this, result.Message, Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent(RetrieveCheckPhoneAc.this,
											RetrieveSetPwdAc.class);
									// Forwards the number under "PhoneTemp", the same key
									// RegistSetPwdAc reads its number from.
									intent.putExtra("PhoneTemp", phone.getText().toString());
									startActivity(intent);
								}
							}
						}
					}.execute(new String[]{phone.getText().toString(), verification_code.getText().toString()});
				}
			}
		});

		// Switches to email recovery; finish closes this screen so the two variants replace each
		// other.
		Button btnEmailAccount = (Button) findViewById(R.id.btn_email_account);
		// 文字加下划线
		btnEmailAccount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btnEmailAccount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RetrieveCheckPhoneAc.this, RetrieveCheckEmailAc.class);
				startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * Same countdown as the email screen, but it drives get_verification_code, so it must be
	 * cancelled before the views go away.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// At the end, the button reads send_again and becomes clickable again.
			get_verification_code.setText(R.string.send_again);
			get_verification_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			get_verification_code.setClickable(false);
			// Truncated whole seconds: 45200 ms left shows 45 followed by the second_unit string.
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
