/*
 * Collects an email address and asks the server to send a verification message that binds it to
 * the current operator. The bind button first rejects an empty field and then a malformed address
 * via ComFunc.isEmail, stopping with a toast at the first failure. Only then does a background
 * task build VerCodeArgs from the email, the fixed type 2 and the operator id and call
 * SendVerCode. A null result shows the timeout message, a failed result shows the server's
 * message, and success confirms and closes the screen.
 */
package cn.dravito.spas;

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
import cn.dravito.domain.User;
import cn.dravito.domain.args.VerCodeArgs;

public class AccountBindEmailAc extends BaseActivity{

	private EditText etEmail;
	private EditText verification_code;
	private Button _btnBack;
	private Button _btnBind;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_bindemail_layout);
		
		((TextView) findViewById(R.id.txt_title)).setText(R.string.bindemail_title);
		
		this.etEmail = (EditText) this.findViewById(R.id.et_email);
		this.verification_code = (EditText) this.findViewById(R.id.et_VerifyCode);
		this._btnBind = (Button) this.findViewById(R.id.btn_bind);
		this._btnBack = (Button) findViewById(R.id.btn_left);
		
		_btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AccountBindEmailAc.this.finish();
			}
		});
		
		this._btnBind.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				
				// Emptiness is checked before format so an empty field gets its own message rather
				// than the format error.
				if (TextUtils.isEmpty(etEmail.getText())) {
					Toast.makeText(AccountBindEmailAc.this, R.string.email_cannot_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (!ComFunc.isEmail(etEmail.getText().toString())) {
					Toast.makeText(AccountBindEmailAc.this, R.string.email_format_error, Toast.LENGTH_SHORT).show();
					return;
				}
				
				new BaseAsyncTask<String, String, BizResult<Boolean>>(AccountBindEmailAc.this)
				{
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected BizResult<Boolean> doInBackground(String... params) {

						// Re stays null when no address is passed or SendVerCode throws;
						// onPostExecute reports both as a timeout.
						BizResult<Boolean> Re = null;
						if (params != null && params.length > 0) {
							try {
								VerCodeArgs model = new VerCodeArgs();
								model.Email = params[0];
								model.Type = 2;
								// The operator id is read from the shared User at send time, so
								// this screen assumes a signed-in user.
								model.OperatorId = User.getInstance(AccountBindEmailAc.this).getId();
								Re = OperatorProxy.getInstance(
									_context)
									.SendVerCode(model);
							} catch (Exception e) {
								Log.e(AccountBindEmailAc.this.LTAG, ComFunc.getExceptionMessage(e), e);
							}
						}
						return Re;
					}

					@Override
					protected void onPostExecute(BizResult<Boolean> result) {
						super.onPostExecute(result);
						
						if (result == null) {
							Toast.makeText(AccountBindEmailAc.this, R.string.return_timeout, Toast.LENGTH_LONG).show();
						}else if (!result.Success) {
							Toast.makeText(AccountBindEmailAc.this, result.Message,Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(AccountBindEmailAc.this, R.string.has_sent_email_check,Toast.LENGTH_SHORT).show();
							// Closing on success returns to the previous screen; on failure the
							// screen stays open so the address can be corrected and resent.
							AccountBindEmailAc.this.finish();
						}
					}

				}.execute(etEmail.getText().toString());

			}

		});
		
	}
	
	
	
}
