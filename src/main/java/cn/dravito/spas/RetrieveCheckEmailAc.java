/*
 * Runs the email step of password recovery. The send button checks the address and asks
 * OperatorProxy.SendVerCode for a code with Type 6. On success, a TimeCount locks that button for
 * ten minutes and shows the seconds left. The next button checks the address and code and calls
 * ValidVerCode with the same Type, and only a successful validation opens RetrieveEmailSetPwdAc
 * with the address in the "Email" extra. The countdown is kept in the time field so onDestroy can
 * cancel it, and a link swaps this screen for the phone variant.
 */
package cn.dravito.spas;

import android.content.Context;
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
 * 邮箱找回密码 
 * @ 邮箱验证
 */
public class RetrieveCheckEmailAc extends BaseActivity {

	/** 邮箱 */
	private EditText etEmail;
	
	/** 验证码 */
	private EditText etSecurityCode;
	
	/** 获取验证码 */
	private Button btnGetCode;
	
	/** 下一步 */
	private Button btnNext;
	
	/**
	 * Null until the first successful send, then replaced by a new countdown on each later
	 * successful send; onDestroy cancels whichever one it holds.
	 */
	private TimeCount time;
	
	/**
	 * This activity, kept so the anonymous listeners and tasks have a Context.
	 */
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrievepassword_checkemail_layout);
		
		mContext = this;

		((TextView) findViewById(R.id.txt_title)).setText(R.string.title_retrievepassword);

		// 返回
		findViewById(R.id.btn_left).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		etEmail = (EditText) findViewById(R.id.et_email);
		etSecurityCode = (EditText) findViewById(R.id.et_VerifyCode);
		btnGetCode = (Button) findViewById(R.id.btn_SendCode);
		btnNext = (Button) findViewById(R.id.btn_Next);
		
		btnGetCode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty or malformed address stops here with a toast and no request is made;
				// ComFunc.isEmail decides the format.
				if (TextUtils.isEmpty(etEmail.getText())) {
					Toast.makeText(mContext, R.string.email_cannot_empty, Toast.LENGTH_SHORT).show();
				}
				else if(!ComFunc.isEmail(etEmail.getText().toString())) {
					Toast.makeText(mContext, R.string.email_format_error, Toast.LENGTH_SHORT).show();
				}
				else {
					new BaseAsyncTask<String, String, BizResult<Boolean>>(mContext){
						
						// 在执行doInBackground之前的操作
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}
						
						@Override
						protected BizResult<Boolean> doInBackground(String... params) {
							
							BizResult<Boolean> Re = null;
							// At least one parameter is needed; with none, Re stays null and the
							// timeout toast is shown.
							if(null != params && params.length > 0)
							{
								try {
									VerCodeArgs model = new VerCodeArgs();
									model.Email = params[0];
									// Type 6 goes with the send request, and the validation task
									// sends the same value, so the two calls must agree on it.
									model.Type = 6;
									Re = OperatorProxy.getInstance(_context).SendVerCode(model);
								} catch (Exception e) {
									// Exceptions are only logged, leaving Re null for
									// onPostExecute.
									Log.e(RetrieveCheckEmailAc.this.LTAG, ComFunc.getExceptionMessage(e), e);
								}
							}
							return Re;
						}
						
						@Override
						protected void onPostExecute(BizResult<Boolean> result) {
							super.onPostExecute(result);

							if (null ==result) {
								Toast.makeText(RetrieveCheckEmailAc.this, R.string.return_timeout, Toast.LENGTH_LONG).show();
							} else {
								// 返回操作是否成功
								if (!result.Success) {
									Toast.makeText(RetrieveCheckEmailAc.this, result.Message, Toast.LENGTH_SHORT).show();
								} else {
									// 600000 ms total with a 1000 ms interval gives one tick per
									// second for ten minutes; only onFinish makes the button
									// clickable again.
									time = new TimeCount(600000, 1000);
									time.start();
									// Moves focus to the code field so the received code can be
									// typed straight away.
									etSecurityCode.requestFocus();
								}
							}
						}
					}.execute(new String[]{etEmail.getText().toString()});
				}
			}
		});
		btnNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The address is checked again because it can be edited after the code was sent;
				// the code itself is only checked for emptiness before the server judges it.
				if (TextUtils.isEmpty(etEmail.getText())) {
					Toast.makeText(mContext, R.string.email_cannot_empty, Toast.LENGTH_SHORT).show();
				}
				else if(!ComFunc.isEmail(etEmail.getText().toString())) {
					Toast.makeText(mContext, R.string.email_format_error, Toast.LENGTH_SHORT).show();
				}
				else if (TextUtils.isEmpty(etSecurityCode.getText())) {
					Toast.makeText(mContext, R.string.verification_code_cannot_empty, Toast.LENGTH_SHORT).show();
				}
				else {
					new BaseAsyncTask<String, String, BizResult<Boolean>>(mContext){
						
						// 在执行doInBackground之前的操作
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}
						
						@Override
						protected BizResult<Boolean> doInBackground(String... params) {
							
							BizResult<Boolean> Re = null;
							// Needs both address and code; with fewer, Re stays null and the
							// timeout toast appears.
							if(null != params && params.length > 1)
							{
								try {
									VerCodeArgs model = new VerCodeArgs();
									model.Email = params[0];
									model.VerificationCode = params[1];
									// The same Type 6 as the send request, so the code is checked
									// against the request it came from.
									model.Type = 6;
									Re = OperatorProxy.getInstance(_context).ValidVerCode(model);
								} catch (Exception e) {
									Log.e(RetrieveCheckEmailAc.this.LTAG, ComFunc.getExceptionMessage(e), e);
								}
							}
							return Re;
						}
						
						@Override
						protected void onPostExecute(BizResult<Boolean> result) {
							super.onPostExecute(result);

							if (null ==result) {
								Toast.makeText(RetrieveCheckEmailAc.this, R.string.return_timeout, Toast.LENGTH_LONG).show();
							} else {
								// 返回操作是否成功
								if (!result.Success) {
									Toast.makeText(RetrieveCheckEmailAc.this, result.Message, Toast.LENGTH_SHORT).show();
								} else {
									// Forwards the address, read from the field at this moment,
									// under "Email" to the next screen.
									Intent intent = new Intent(mContext,RetrieveEmailSetPwdAc.class);
									intent.putExtra("Email", etEmail.getText().toString());
									startActivity(intent);
								}
							}
						}
					}.execute(new String[]{etEmail.getText().toString(), etSecurityCode.getText().toString()});
				}
			}
		});

		
		// Switches to phone recovery; calling finish after startActivity closes this screen, so
		// the two variants replace each other instead of stacking.
		Button btnPhoneAccount = (Button) findViewById(R.id.btn_phone_account);
		// 文字加下划线
		btnPhoneAccount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btnPhoneAccount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RetrieveCheckEmailAc.this, RetrieveCheckPhoneAc.class);
				startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * Drives btnGetCode's label and clickability for the length given to the constructor; it
	 * touches the activity's views directly, which is why onDestroy cancels it.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// When the time runs out, the button reads send_again and accepts taps again.
			btnGetCode.setText(R.string.send_again);
			btnGetCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Clickability is turned off on every tick, so the button stays locked from the first
			// tick until onFinish.
			btnGetCode.setClickable(false);
			// Whole seconds left, truncated: 59500 ms shows 59 followed by the second_unit string,
			// and 999 ms shows 0.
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
