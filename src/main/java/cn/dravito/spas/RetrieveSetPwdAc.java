/*
 * Lets the user set a new password for an account identified by a phone number, which is prefilled
 * from the launching Intent's "PhoneTemp" extra. Tapping the finish button checks the fields and
 * stops at the first problem with a toast. Otherwise a BaseAsyncTask builds an OperatorRegist
 * request and calls OperatorProxy.RetrievePassword in the background. onPostExecute shows the
 * server's message on failure, a server-issue toast on a null result, or on success opens LoginAc
 * in a cleared task and finishes this screen.
 */
package cn.dravito.spas;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dravito.access.OperatorProxy;
import cn.dravito.base.BaseActivity;
import cn.dravito.base.BaseAsyncTask;
import cn.dravito.beans.ComFunc;
import cn.dravito.domain.BizResult;
import cn.dravito.domain.args.OperatorRegist;

public class RetrieveSetPwdAc extends BaseActivity {
	private Button _btnBack = null;
	private EditText password = null;
	private EditText passwordConfirm = null;
	private Button registBtn = null;
	private EditText etPhone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.retrievepassword_setpwd_layout);
		((TextView) findViewById(R.id.txt_title)).setText(R.string.title_retrievepassword);
		this.etPhone = ((EditText) findViewById(R.id.et_phone));
		this.password = ((EditText) findViewById(R.id.et_password));
		this.passwordConfirm = ((EditText) findViewById(R.id.et_password_confirm));
		this.registBtn = ((Button) findViewById(R.id.btn_finish_reg));
		this._btnBack = ((Button) findViewById(R.id.btn_left));
		// A missing extra gives null, which leaves the field empty, and the empty-phone check
		// below then stops submission.
		this.etPhone.setText(this.getIntent().getStringExtra("PhoneTemp"));
		this._btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RetrieveSetPwdAc.this.finish();
			}
		});
		this.registBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Order of checks: empty phone, empty new password, then new password and
				// confirmation differing; unlike the email screen, the phone number's format is
				// not checked.
				if (TextUtils.isEmpty(RetrieveSetPwdAc.this.etPhone.getText())) {
					Toast.makeText(RetrieveSetPwdAc.this,
							R.string.phone_cannot_empty, Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.isEmpty(RetrieveSetPwdAc.this.password
						.getText())) {
					Toast.makeText(
							RetrieveSetPwdAc.this,
							RetrieveSetPwdAc.this
									.getString(R.string.new_password_required_msg),
							Toast.LENGTH_SHORT).show();
				} else if (!RetrieveSetPwdAc.this.password.getText().toString()
						.equals(RetrieveSetPwdAc.this.passwordConfirm.getText()
								.toString())) {
					Toast.makeText(
							RetrieveSetPwdAc.this,
							RetrieveSetPwdAc.this
									.getString(R.string.new_password_confirm_compare_msg),
							Toast.LENGTH_SHORT).show();
				} else {
					// Phone, password and confirmation are passed in that order and read by index
					// 0, 1 and 2 in doInBackground.
					new BaseAsyncTask<String, String, BizResult<Boolean>>(RetrieveSetPwdAc.this) {
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}

						@Override
						protected BizResult<Boolean> doInBackground(
								String... params) {
							// Remains null if fewer than three params arrive or RetrievePassword
							// throws; the exception is only logged under LTAG, and onPostExecute
							// reports a server issue.
							BizResult<Boolean> Re = null;
							if (params != null && params.length > 2) {
								try {
									OperatorRegist model = new OperatorRegist();
									model.UserName = params[0];
									model.Password = params[1];
									model.ConfirmPassword = params[2];
									// UserNameType is left unassigned here, while the email screen
									// sets it before the same call.
									Re = OperatorProxy.getInstance(_context)
											.RetrievePassword(model);
								} catch (Exception e) {
									Log.e(RetrieveSetPwdAc.this.LTAG, ComFunc.getExceptionMessage(e),
											e);
								}
							}
							return Re;
						}

						@Override
						protected void onPostExecute(BizResult<Boolean> result) {
							super.onPostExecute(result);
							if (result != null) {
								if (!result.Success) {
									Toast.makeText(RetrieveSetPwdAc.this,
											result.Message, Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(
											RetrieveSetPwdAc.this,
											R.string.retrievepassword_success_msg,
											Toast.LENGTH_SHORT).show();
									Intent intent = new Intent();
								  	// NEW_TASK with CLEAR_TASK removes the existing task's
								  	// activities, so LoginAc starts as the only screen and Back
								  	// cannot return here.
								  	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.setClass(RetrieveSetPwdAc.this,
											LoginAc.class);
									RetrieveSetPwdAc.this
											.startActivity(intent);
									RetrieveSetPwdAc.this.finish();
								}
							} else {
								// A null result covers both a thrown exception and a proxy call
								// that returned null.
								Toast.makeText(RetrieveSetPwdAc.this,
										R.string.server_issue_msg,
										Toast.LENGTH_SHORT).show();
							}
						}
					}.execute(new String[] {
							RetrieveSetPwdAc.this.etPhone.getText().toString(),
							RetrieveSetPwdAc.this.password.getText()
									.toString(),
							RetrieveSetPwdAc.this.passwordConfirm.getText()
									.toString() });
				}
			}
		});
	}
}
