/*
 * Finishes a phone-number sign-up in the same way as the email variant: the number arrives in the
 * "PhoneTemp" extra, the two password fields are checked, and a background task calls
 * OperatorProxy.Register with number, password and confirmation. A successful result logs the
 * operator in through User, saves the number as "HN_User_Name" in "HN_SP" and opens MainAc.
 * Otherwise a toast shows the timeout text or the server's message. Unlike the email screen, the
 * number gets no format check and UserNameType is left unset.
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

/**
 * 手机号码注册 
 * @ 设置密码
 */
public class RegistSetPwdAc extends BaseActivity {

	/** 电话号码 */
	private EditText etPhone;
	
	/** 密码 */
	private EditText password;
	
	/** 密码确认 */
	private EditText passwordConfirm;
	
	/** 注册 */
	private Button registBtn;
	/** 返回按钮 */
	private Button _btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_setpwd_layout);
		((TextView) findViewById(R.id.txt_title)).setText(R.string.title_regist);

		etPhone = (EditText) findViewById(R.id.et_phone);
		password = (EditText) findViewById(R.id.et_password);
		passwordConfirm = (EditText) findViewById(R.id.et_password_confirm);
		registBtn = (Button) findViewById(R.id.btn_finish_reg);
		_btnBack = (Button) findViewById(R.id.btn_left);

		// Prefills the number passed under "PhoneTemp"; the field stays editable, so what gets
		// registered is whatever it holds at the tap.
		etPhone.setText(getIntent().getStringExtra("PhoneTemp"));
		
		// 返回
		_btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		registBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The number is only checked for emptiness. The first failing check shows its
				// toast, and nothing is sent.
				if (TextUtils.isEmpty(etPhone.getText())) {
					Toast.makeText(RegistSetPwdAc.this, R.string.phone_cannot_empty, Toast.LENGTH_SHORT).show();
				}
				else if (TextUtils.isEmpty(password.getText())) {
					Toast.makeText(RegistSetPwdAc.this, getString(R.string.password_required_msg), Toast.LENGTH_SHORT).show();
				} 
				else if (!password.getText().toString().equals(passwordConfirm.getText().toString())) {
					Toast.makeText(RegistSetPwdAc.this, getString(R.string.password_confirm_compare_msg), Toast.LENGTH_SHORT).show();
				} 
				else {
					// Values are captured at click time in the order number, password,
					// confirmation, which matches the indexes doInBackground reads.
					new BaseAsyncTask<String, String, BizResult<Operator>>(RegistSetPwdAc.this){
						
						// 在执行doInBackground之前的操作
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}
						
						@Override
						protected BizResult<Operator> doInBackground(String... params) {
							
							BizResult<Operator> Re = null;
							// All three parameters are required; with fewer, Re stays null and the
							// user sees the timeout toast.
							if(null != params && params.length > 2)
							{
								try {
									OperatorRegist model = new OperatorRegist();
									model.UserName = params[0];
									model.Password = params[1];
									model.ConfirmPassword = params[2];
									// No UserNameType is set on this model, while the email screen
									// sets it to 1.
									Re = OperatorProxy.getInstance(_context).Register(model);
								} catch (Exception e) {
									// Exceptions are only logged, and Re stays null.
									Log.e(RegistSetPwdAc.this.LTAG, ComFunc.getExceptionMessage(e), e);
								}
							}
							return Re;
						}
						
						@Override
						protected void onPostExecute(BizResult<Operator> result) {
							super.onPostExecute(result);

							if (null == result) {
								Toast.makeText(RegistSetPwdAc.this, R.string.return_timeout, Toast.LENGTH_LONG).show();
							} else {
								// 返回操作是否成功
								if (!result.Success) {
									// On a failed result the server's message is shown as is, and
									// the fields keep their contents for another try.
									Toast.makeText(RegistSetPwdAc.this, result.Message, Toast.LENGTH_SHORT).show();
								} else {
									User.getInstance(RegistSetPwdAc.this).login(result.Data);
									
									SharedPreferences sp = getSharedPreferences("HN_SP", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("HN_User_Name", etPhone.getText().toString());
									// Only the name is kept for the sign-in screen; a password is never stored.
									editor.remove("HN_Password");
									// commit writes synchronously, so the number is saved before
									// MainAc is launched.
									editor.commit();

									Intent intent = new Intent(RegistSetPwdAc.this,MainAc.class);
									startActivity(intent);
								}
								
							}
						}
					}.execute(new String[]{etPhone.getText().toString(), password.getText().toString(), passwordConfirm.getText().toString()});
				}
			}
		});
	}

}
