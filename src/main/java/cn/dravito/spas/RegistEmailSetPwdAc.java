/*
 * Finishes an email sign-up: the address arrives in the "Email" extra, the user types a password
 * twice, and the register button checks the fields in order before a background task sends the
 * three values to OperatorProxy.Register. On success the returned operator is passed to
 * User.login, the address is saved in the "HN_SP" preferences as "HN_User_Name", and MainAc is
 * opened. A null or failed result only shows a toast and leaves the form as it is.
 */
package cn.dravito.spas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import cn.dravito.domain.Operator;
import cn.dravito.domain.User;
import cn.dravito.domain.args.OperatorRegist;

public class RegistEmailSetPwdAc extends BaseActivity {

	private EditText etEmail;
	private EditText etPassword;
	private EditText etPasswordConfirm;
	private Button btnRegist;
	
	/**
	 * Set to this activity in onCreate so the anonymous listeners and the task can use it as their
	 * Context.
	 */
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_email_setpwd_layout);
		
		mContext = this;

		((TextView) findViewById(R.id.txt_title)).setText(R.string.title_regist);

		etEmail = (EditText) findViewById(R.id.et_email);
		etPassword = (EditText) findViewById(R.id.et_password);
		etPasswordConfirm = (EditText) findViewById(R.id.et_password_confirm);
		btnRegist = (Button) findViewById(R.id.btn_finish_reg);

		// 返回
		findViewById(R.id.btn_left).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Prefills the address passed by the caller; the field stays editable, so what gets
		// registered is whatever it holds when the button is tapped.
		etEmail.setText(getIntent().getStringExtra("Email"));
		
		btnRegist.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in order, and the first failure shows its toast and stops; only
				// when all pass is the task started, so it never gets an empty or mismatched
				// password.
				if (TextUtils.isEmpty(etEmail.getText())) {
					Toast.makeText(mContext, R.string.email_cannot_empty, Toast.LENGTH_SHORT).show();
				}
				else if(!ComFunc.isEmail(etEmail.getText().toString())) {
					Toast.makeText(mContext, R.string.email_format_error, Toast.LENGTH_SHORT).show();
				}
				else if (TextUtils.isEmpty(etPassword.getText())) {
					Toast.makeText(mContext, getString(R.string.password_required_msg), Toast.LENGTH_SHORT).show();
				} 
				else if (!etPassword.getText().toString().equals(etPasswordConfirm.getText().toString())) {
					Toast.makeText(mContext, getString(R.string.password_confirm_compare_msg), Toast.LENGTH_SHORT).show();
				} 
				else {
					
					// The three strings are read from the fields at click time and passed to
					// execute as name, password, confirmation, which is the order doInBackground
					// reads them back in.
					new BaseAsyncTask<String, String, BizResult<Operator>>(mContext){
						
						// 在执行doInBackground之前的操作
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}
						
						@Override
						protected BizResult<Operator> doInBackground(String... params) {
							
							BizResult<Operator> Re = null;
							// With fewer than three parameters no request is made and Re stays
							// null, which onPostExecute reports as a timeout.
							if(null != params && params.length > 2)
							{
								try {
									OperatorRegist model = new OperatorRegist();
									model.UserName = params[0];
									model.Password = params[1];
									model.ConfirmPassword = params[2];
									// Sets UserNameType to 1; the phone sign-up screen leaves this
									// field unset.
									model.UserNameType = 1;
									Re = OperatorProxy.getInstance(_context).Register(model);
								} catch (Exception e) {
									// Any exception from building or sending the request is only
									// logged, so Re stays null.
									Log.e(RegistEmailSetPwdAc.this.LTAG, ComFunc.getExceptionMessage(e), e);
								}
							}
							return Re;
						}
						
						@Override
						protected void onPostExecute(BizResult<Operator> result) {
							super.onPostExecute(result);

							// Null covers both a thrown exception and a skipped request, and both
							// show the same timeout text.
							if (null == result) {
								Toast.makeText(RegistEmailSetPwdAc.this, R.string.return_timeout, Toast.LENGTH_LONG).show();
							} else {
								// 返回操作是否成功
								if (!result.Success) {
									Toast.makeText(RegistEmailSetPwdAc.this, result.Message, Toast.LENGTH_SHORT).show();
								} else {
									// The operator in result.Data goes to User.login before the
									// name is saved and before MainAc is started.
									User.getInstance(RegistEmailSetPwdAc.this).login(result.Data);
									
									SharedPreferences sp = mContext.getSharedPreferences("HN_SP", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("HN_User_Name", etEmail.getText().toString());
									// Only the name is kept for the sign-in screen; a password is never stored.
									editor.remove("HN_Password");
									// commit writes synchronously, so the saved name is in place
									// before MainAc is launched.
									editor.commit();

									Intent intent = new Intent(mContext,MainAc.class);
									startActivity(intent);
								}
								
							}
						}
					}.execute(new String[]{etEmail.getText().toString(), etPassword.getText().toString(), etPasswordConfirm.getText().toString()});
				}
			}
		});
		

	}

}
