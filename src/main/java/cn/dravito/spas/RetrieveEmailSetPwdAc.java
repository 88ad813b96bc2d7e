/*
 * Lets the user set a new password for an account identified by an email address, which is
 * prefilled from the launching Intent's "Email" extra. Tapping the finish button validates the
 * fields and stops at the first failure with a toast. Otherwise it runs a BaseAsyncTask that
 * builds an OperatorRegist request and calls OperatorProxy.RetrievePassword in doInBackground.
 * onPostExecute then shows the server's message on failure, a server-issue toast on a null result,
 * or on success opens LoginAc in a cleared task and closes this screen.
 */
package cn.dravito.spas;

import android.content.Context;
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

public class RetrieveEmailSetPwdAc extends BaseActivity {
	private EditText etEmail = null;
	private EditText etPassword = null;
	private EditText etPasswordConfirm = null;
	private Button btnRegist = null;
	/**
	 * Holds this activity, set in onCreate, so the anonymous listeners and the task can pass it as
	 * a Context without writing the outer-class qualifier for every use.
	 */
	private Context mContext = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.retrievepassword_email_setpwd_layout);
		this.mContext = this;
		((TextView) findViewById(R.id.txt_title)).setText(R.string.title_retrievepassword);
		this.etEmail = (EditText) findViewById(R.id.et_email);
		this.etPassword = (EditText) findViewById(R.id.et_password);
		this.etPasswordConfirm = (EditText) findViewById(R.id.et_password_confirm);
		this.btnRegist = (Button) findViewById(R.id.btn_finish_reg);
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				RetrieveEmailSetPwdAc.this.finish();
			}});
		// If the extra is missing, getStringExtra returns null and the field starts empty, so the
		// first check below then reports an empty email.
		this.etEmail.setText(this.getIntent().getStringExtra("Email"));
		this.btnRegist.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// Checks run in this order: empty email, format via ComFunc.isEmail, empty
				// password, then password and confirmation differing; only the first failure is
				// shown. An empty confirmation with a non-empty password is caught by the mismatch
				// check.
				if(TextUtils.isEmpty(RetrieveEmailSetPwdAc.this.etEmail.getText())){
					Toast.makeText(RetrieveEmailSetPwdAc.this.mContext, R.string.email_cannot_empty, Toast.LENGTH_SHORT).show();					
				} else if(!ComFunc.isEmail(RetrieveEmailSetPwdAc.this.etEmail.getText().toString())){
					Toast.makeText(RetrieveEmailSetPwdAc.this.mContext, R.string.email_format_error, Toast.LENGTH_SHORT).show();
				} else if(TextUtils.isEmpty(RetrieveEmailSetPwdAc.this.etPassword.getText())){
					Toast.makeText(RetrieveEmailSetPwdAc.this.mContext, RetrieveEmailSetPwdAc.this.getString(R.string.password_required_msg), Toast.LENGTH_SHORT).show();
				} else if(!RetrieveEmailSetPwdAc.this.etPassword.getText().toString().equals(RetrieveEmailSetPwdAc.this.etPasswordConfirm.getText().toString())){
					Toast.makeText(RetrieveEmailSetPwdAc.this.mContext, RetrieveEmailSetPwdAc.this.getString(R.string.password_confirm_compare_msg), Toast.LENGTH_SHORT).show();
				} else{
					// The task receives email, password and confirmation in that order as params
					// 0, 1 and 2, which doInBackground reads by position.
					new BaseAsyncTask<String, String, BizResult<Boolean>>(RetrieveEmailSetPwdAc.this.mContext) {
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}
						@Override
						protected BizResult<Boolean> doInBackground(
								String... params) {
							// Re stays null when fewer than three params arrive or the proxy call
							// throws, and onPostExecute then shows the server-issue toast.
							BizResult<Boolean> Re = null;
							if(params!=null&&params.length>2){
								try {
									OperatorRegist model = new OperatorRegist();
									model.UserName = params[0];
									model.Password = params[1];
									model.ConfirmPassword = params[2];
									// Only this email screen sets UserNameType; RetrieveSetPwdAc
									// builds the same request without assigning it.
									model.UserNameType = 1;
									Re = OperatorProxy.getInstance(_context).RetrievePassword(model);
								} catch (Exception e) {
									Log.e(RetrieveEmailSetPwdAc.this.LTAG,ComFunc.getExceptionMessage(e),e);
								}
							}
							return Re;
						}
						@Override
						protected void onPostExecute(
								BizResult<Boolean> result) {
							super.onPostExecute(result);
							if(result!=null){
								if(!result.Success){
									Toast.makeText(RetrieveEmailSetPwdAc.this.mContext, result.Message, Toast.LENGTH_SHORT).show();
								} else{
									Toast.makeText(RetrieveEmailSetPwdAc.this.mContext, R.string.retrievepassword_success_msg, Toast.LENGTH_SHORT).show();
									Intent intent = new Intent();
								  	// NEW_TASK together with CLEAR_TASK clears the existing task,
								  	// so LoginAc becomes its root and Back cannot return to the
								  	// password reset screens.
								  	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.setClass(RetrieveEmailSetPwdAc.this.mContext, LoginAc.class);
									RetrieveEmailSetPwdAc.this.startActivity(intent);
									RetrieveEmailSetPwdAc.this.finish();
								}
							} else{
								Toast.makeText(RetrieveEmailSetPwdAc.this.mContext, R.string.server_issue_msg, Toast.LENGTH_SHORT).show();
							}
						}						
					}.execute(new String[]{RetrieveEmailSetPwdAc.this.etEmail.getText().toString(), RetrieveEmailSetPwdAc.this.etPassword.getText().toString(), RetrieveEmailSetPwdAc.this.etPasswordConfirm.getText().toString()});
				}
			}});
	}
}
