/*
 * Lets the operator request a rebate payout to one of their bound payment accounts. onCreate loads
 * the operator record by the current User's Id in the background, shows the available amount,
 * stores the record in User and fills a spinner with "name(value)" labels, preselecting the
 * default account. The submit button calls applyRebate, which validates the amount and real name,
 * maps the chosen label back to an account from User's stored list and starts ApplyRebateTask with
 * five strings in a fixed order. The spinner is only assigned in the load task's success path, so
 * applyRebate relies on that load having completed first.
 */
package cn.dravito.spas;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.dravito.access.OperatorProxy;
import cn.dravito.base.BaseActivity;
import cn.dravito.base.BaseAsyncTask;
import cn.dravito.beans.ComFunc;
import cn.dravito.domain.BizResult;
import cn.dravito.domain.Operator;
import cn.dravito.domain.OperatorAccount;
import cn.dravito.domain.User;
import cn.dravito.domain.args.OperatorApplyRebate;
import cn.dravito.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ApplyRebateAc extends BaseActivity {
	private Button _btnBack;
	/**
	 * Holds the submit task while it runs; ApplyRebateTask resets it to null on completion or
	 * cancellation.
	 */
	private ApplyRebateTask mAuthTask = null;
	private Spinner spinner;
	private ArrayAdapter<String> adapter;
	
	/**
	 * Log tag taken from the runtime class name, used by the nested submit task.
	 */
	protected final String LTAG_APPLY_REBATE = getClass().getSimpleName();
	private TextView moneyTxt;
	private TextView nameTxt;
	private TextView money_more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_rebate_layout);

		((TextView) findViewById(R.id.txt_title)).setText(R.string.title_rebate);
		moneyTxt = (TextView) findViewById(R.id.money_txt);
		nameTxt = (TextView) findViewById(R.id.name_txt);
		
		money_more = (TextView)findViewById(R.id.apply_textview_money_more_value);
		
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				applyRebate();
			}
		});
		
		new BaseAsyncTask<String, String, BizResult<Operator>>(this)
		{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected BizResult<Operator> doInBackground(String... params) {
				
				BizResult<Operator> Re=null;
				if(params!=null && params.length>0)
				{
					try {
						Re=OperatorProxy.getInstance(_context).RetrieveAccount(params[0]);
					} catch (Exception e) {
						Log.e(ApplyRebateAc.this.LTAG, ComFunc.getExceptionMessage(e),e);
					}
				}
				return Re;
			}
			@Override
			protected void onPostExecute(BizResult<Operator> result) {
				super.onPostExecute(result);
				
				// Null means the fetch threw or had no id; both are reported as a timeout.
				if (result == null) {
					Toast.makeText(ApplyRebateAc.this, R.string.return_timeout, Toast.LENGTH_LONG).show();
				}else{
				
					if(result!=null)
					{
						if(!result.Success)
						{
							Toast.makeText(ApplyRebateAc.this, result.Message, Toast.LENGTH_SHORT).show();
						}else
						{	
		
							// The available amount is shown only when present; otherwise the label
							// keeps its layout text.
							if( result.Data.OperatorMoney != null){
								money_more.setText(result.Data.OperatorMoney.toString());
							}
							
							// Stores the record so applyRebate can later read the same account
							// list from User and match it to the spinner label.
							User.getInstance(ApplyRebateAc.this).retrieveAccount(result.Data);
							
							spinner = (Spinner)ApplyRebateAc.this.findViewById(R.id.payTypeSpinner);
							List<String> payTypeStrList = new ArrayList<String>();
							String tempPayTypeStr;
							int i = 0;
							int defaultIndex = 0;
							// Each label is name plus value in parentheses, e.g. name "Bank" and
							// value "6222" give "Bank(6222)". defaultIndex is overwritten on each
							// flagged account, so with accounts [A, B default, C default] it ends
							// at 2; with none flagged it stays 0.
							for(OperatorAccount operatorAccount : result.Data.getOperatorAccount()){
								tempPayTypeStr = new StringBuilder()
									.append(operatorAccount.getName())
									.append("(")
									.append(operatorAccount.getValue())
									.append(")").toString();
								payTypeStrList.add(tempPayTypeStr);
								
								if(operatorAccount.isDefault_()){
									defaultIndex = i;
								}
								i++;
							}
							
							adapter = new ArrayAdapter<String>(ApplyRebateAc.this, android.R.layout.simple_spinner_item, payTypeStrList);
					        //設置下拉列表的風格  
					        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
	
					        spinner.setAdapter(adapter);  
					        spinner.setSelection(defaultIndex, true);
					        spinner.setVisibility(View.VISIBLE);  
						}
						
					}
				}
			}

		}.execute(User.getInstance(this).Id);
		
		this._btnBack=(Button)findViewById(R.id.btn_left);
		this._btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ApplyRebateAc.this.finish();
			}
		});
	}

	/**
	 * Checks run in order (amount empty, amount not numeric, name empty), and only the first
	 * failure is reported and focused; nothing is sent when any check fails.
	 */
	public void applyRebate() {
		boolean cancel = false;
		View focusView = null;
		if (StringUtils.isEmpty(moneyTxt.getText().toString())) {
			Toast.makeText(this, getString(R.string.error_field_required_3), Toast.LENGTH_SHORT).show();
			focusView = moneyTxt;
			cancel = true;
		} else if (!StringUtils.isNumber(moneyTxt.getText().toString())) {
			Toast.makeText(this, getString(R.string.money_format_error), Toast.LENGTH_SHORT).show();
			focusView = moneyTxt;
			cancel = true;
		} else if (StringUtils.isEmpty(nameTxt.getText().toString())) {
			Toast.makeText(this, getString(R.string.error_field_required_4), Toast.LENGTH_SHORT).show();
			focusView = nameTxt;
			cancel = true;
		}
		if (cancel) {
			focusView.requestFocus();
		} else {
			User user = User.getInstance(this);
			String userId = user.getId();
			
			//提交信息
			String money = moneyTxt.getText().toString();
			String realname = nameTxt.getText().toString();
			String payname = "";
			String payaccount = "";
			
			String tempPayTypeStr;
			// The selection is mapped back by rebuilding each label and comparing it with the
			// selected spinner text; if no label matches, payname and payaccount stay empty
			// strings, and if two accounts render the same label the later one wins.
			for(OperatorAccount operatorAccount : user.getOperatorAccountList()){
				tempPayTypeStr = new StringBuilder()
					.append(operatorAccount.getName())
					.append("(")
					.append(operatorAccount.getValue())
					.append(")").toString();
				
				if(tempPayTypeStr.equals(spinner.getSelectedItem().toString())){
					payname = operatorAccount.getName();
					payaccount = operatorAccount.getValue();
				}
			}
			
			mAuthTask = new ApplyRebateTask(this);
			// Argument order is userId, realname, payname, payaccount, money; doInBackground reads
			// them back by these exact indexes.
			mAuthTask.execute(new String[]{userId, realname, payname, payaccount, money});
		}
	}

	/**
	 * Sends the rebate request off the UI thread and reports the outcome, finishing the activity
	 * only on success.
	 */
	public class ApplyRebateTask extends BaseAsyncTask<String, String, BizResult<Operator>> {

		public ApplyRebateTask(Context context) {
			super(context);
		}

		@Override
		protected BizResult<Operator> doInBackground(String... params) {
			BizResult<Operator> Re = null;
			if (params != null && params.length > 1) {
				try {
					OperatorApplyRebate model = new OperatorApplyRebate();
					model.setOperatorID(params[0]);
					model.setRealName(params[1]);
					model.setPayName(params[2]);
					model.setPayAccount(params[3]);
					model.setMoney(params[4]);

					// The outer activity is passed as context for the proxy rather than the task's
					// own context.
					Re = OperatorProxy.getInstance(ApplyRebateAc.this).applyRebate(model);
				} catch (Exception e) {
					Log.e(LTAG_APPLY_REBATE, ComFunc.getExceptionMessage(e), e);
				}
			}
			return Re;
		}

		@Override
		protected void onPostExecute(BizResult<Operator> result) {
			super.onPostExecute(result);
			
			// Null means the request threw; success closes the screen, while a failure keeps it
			// open and shows the server's message.
			if (result == null) {
				Toast.makeText(ApplyRebateAc.this, R.string.return_timeout, Toast.LENGTH_LONG).show();
			} else if (result.Success) {
				Toast.makeText(ApplyRebateAc.this, getString(R.string.rebate_success), Toast.LENGTH_SHORT).show();
				ApplyRebateAc.this.finish();
			} else {
				Toast.makeText(ApplyRebateAc.this, result.Message, Toast.LENGTH_SHORT).show();
			}
			
			// Cleared on every outcome so the field never points at a finished task.
			mAuthTask = null;
		}

		@Override
		protected void onCancelled() {
			// Cancellation also clears the reference, since onPostExecute does not run for a
			// cancelled task.
			mAuthTask = null;
		}

	}
	
	/**
	 * Back finishes the screen directly and returns true so the default handling is skipped; other
	 * keys fall through to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
