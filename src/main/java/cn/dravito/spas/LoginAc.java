/*
 * Sign-in screen. It checks that both fields are filled, then runs OperatorProxy.Login on a
 * BaseAsyncTask. On success it gives the operator to User, stores the user name, removes any
 * stored password and replaces itself with MainAc. The register and forgotten-password buttons
 * open the phone-check screens.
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
import android.widget.EditText;
import android.widget.Toast;

import cn.dravito.access.OperatorProxy;
import cn.dravito.base.BaseActivity;
import cn.dravito.base.BaseAsyncTask;
import cn.dravito.beans.ComFunc;
import cn.dravito.domain.BizResult;
import cn.dravito.domain.Operator;
import cn.dravito.domain.User;
import cn.dravito.domain.args.OperatorLogin;

/**
 * 登录（启动界面）。保存过的用户名（"HN_SP"）会预先填入；密码不保存。
 */
public class LoginAc extends BaseActivity {

	private EditText etPhone;
	private EditText etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);

		etPhone = (EditText) findViewById(R.id.et_phone);
		etPassword = (EditText) findViewById(R.id.password);

		SharedPreferences sp = getSharedPreferences("HN_SP", Context.MODE_PRIVATE);
		etPhone.setText(sp.getString("HN_User_Name", ""));

		findViewById(R.id.sign_in_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptLogin();
			}
		});

		findViewById(R.id.register_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginAc.this, RegistCheckPhoneAc.class));
			}
		});

		findViewById(R.id.btn_forget).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginAc.this, RetrieveCheckPhoneAc.class));
			}
		});
	}

	private void attemptLogin() {
		// Validation stops at the first empty field, which gets the focus and a short message.
		if (TextUtils.isEmpty(etPhone.getText())) {
			Toast.makeText(this, R.string.error_field_required_1, Toast.LENGTH_SHORT).show();
			etPhone.requestFocus();
		} else if (TextUtils.isEmpty(etPassword.getText())) {
			Toast.makeText(this, R.string.error_field_required_2, Toast.LENGTH_SHORT).show();
			etPassword.requestFocus();
		} else {
			new BaseAsyncTask<String, String, BizResult<Operator>>(this) {

				@Override
				protected BizResult<Operator> doInBackground(String... params) {
					BizResult<Operator> Re = null;
					try {
						OperatorLogin model = new OperatorLogin();
						// params follows the order of the execute call below: index 0 is the
						// phone, index 1 the password.
						model.UserName = params[0];
						model.Password = params[1];
						Re = OperatorProxy.getInstance(_context).Login(model);
					} catch (Exception e) {
						// Errors are only logged. The null result makes onPostExecute show the
						// timeout message.
						Log.e(LTAG, ComFunc.getExceptionMessage(e), e);
					}
					return Re;
				}

				@Override
				protected void onPostExecute(BizResult<Operator> result) {
					super.onPostExecute(result);
					if (result == null) {
						Toast.makeText(LoginAc.this, R.string.return_timeout, Toast.LENGTH_LONG).show();
					} else if (!result.Success) {
						Toast.makeText(LoginAc.this, result.Message, Toast.LENGTH_SHORT).show();
					} else {
						User.getInstance(LoginAc.this).login(result.Data);

						SharedPreferences.Editor editor = getSharedPreferences("HN_SP",
								Context.MODE_PRIVATE).edit();
						editor.putString("HN_User_Name", etPhone.getText().toString());
						// Also removes a password key that may have been written earlier, so only
						// the name stays on the device.
						editor.remove("HN_Password");
						// commit writes synchronously, before MainAc starts.
						editor.commit();

						startActivity(new Intent(LoginAc.this, MainAc.class));
						// finish removes the sign-in screen, so Back from MainAc does not return
						// to it.
						finish();
					}
				}
			}.execute(etPhone.getText().toString(), etPassword.getText().toString());
		}
	}
}
