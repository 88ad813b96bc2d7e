/*
 * Lets the signed-in user apply to become a seller. onCreate first fetches the user's integral in
 * the background and, from the returned flags, enables or disables the apply button and fills
 * three status texts. The apply button checks the three inputs on the UI thread. If they pass, it
 * sends the application with the user's Id and a pay name taken from a string resource. On success
 * the user is marked as shop owner, the sent name and email are copied into User, and MainAc
 * opens. The RealName and Email fields carry values from the send task's background step to its
 * result step.
 */
package cn.dravito.spas;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import cn.dravito.domain.User;
import cn.dravito.domain.args.ApiArgsOperatorIntegral;
import cn.dravito.domain.args.OperatorApplySeller;
import cn.dravito.domain.args.OperatorGetOperatorIntegral;

public class ApplySellerAc  extends BaseActivity {
    /**
     * Log tag for both background tasks: the runtime simple class name.
     */
    protected final String LTAG_APPLYSELLER = getClass().getSimpleName();
    private EditText name;
    private EditText mail;
    private EditText alipay;
    private Button applyBtn;
    private Button _btnBack;
    private TextView text;
    private TextView text_Integral;
    private TextView text_Experience;
    /**
     * Set in the apply task's doInBackground and read in its onPostExecute, so User receives the
     * name and email that were actually sent rather than whatever the fields hold later.
     */
    private String RealName;
    private String Email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.apply_seller_layout);
        ((TextView) this.findViewById(R.id.txt_title))
                .setText(R.string.title_apply);
        name = (EditText) this.findViewById(R.id.apply_edit1);
        mail = (EditText) this.findViewById(R.id.apply_edit2);
        alipay = (EditText) this.findViewById(R.id.apply_edit3);
        applyBtn=(Button)this.findViewById(R.id.applyBtn);
        _btnBack = ((Button) this.findViewById(R.id.btn_left));
        text=(TextView)this.findViewById(R.id.apply_textview);    
        text_Integral=(TextView)this.findViewById(R.id.apply_textview_Integral);    
        text_Experience=(TextView)this.findViewById(R.id.apply_textview_Experience);  
        // Takes one parameter, the user Id passed to execute; without it doInBackground returns
        // null.
        new BaseAsyncTask<String, String, BizResult<ApiArgsOperatorIntegral>>(this) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected BizResult<ApiArgsOperatorIntegral> doInBackground(String... params) {
                // Stays null on any exception or missing Id, so every such failure reaches
                // onPostExecute as the timeout message.
                BizResult<ApiArgsOperatorIntegral> Re = null;
                if (params != null && params.length > 0) {
                    try {
                    	OperatorGetOperatorIntegral model = new OperatorGetOperatorIntegral();
                    	model.OperatorID = params[0];
                        Re = OperatorProxy.getInstance(_context).GetOperatorIntegral(model);
                    } catch (Exception e) {
                        Log.e(LTAG_APPLYSELLER, ComFunc.getExceptionMessage(e), e);
                    }
                }
                return Re;
            }

            @Override
            protected void onPostExecute(BizResult<ApiArgsOperatorIntegral> result) {
                super.onPostExecute(result);
                if (result == null) {
                    Toast.makeText(ApplySellerAc.this, R.string.return_timeout, Toast.LENGTH_LONG).show();
                } else {
                    // A non-null result with Success false changes nothing here, so the button and
                    // the texts keep their layout state.
                    if (result != null && result.Success) {
                    	ApiArgsOperatorIntegral integral = result.Data;
                        // The returned Sucess flag alone decides whether the user may apply: true
                        // enables the button with text apply5, false disables it with apply6.
                        if(integral.Sucess){
                        	applyBtn.setEnabled(true);
                        	text.setText(getText(R.string.apply5));
                        }else{
                        	applyBtn.setEnabled(false);
                        	text.setText(getText(R.string.apply6));
                        }
                        // The integral line is set only for values above zero; at zero or below it
                        // keeps its layout text, while the experience line is always filled once
                        // Success is true.
                        if(integral.Integral.intValue()>0){
                        	text_Integral.setEnabled(true);
                        	text_Integral.setText(getString(R.string.integral_standard)+integral.Integral);
                        }                     
                        text_Experience.setEnabled(true);
                        text_Experience.setText(getString(R.string.current_integral)+integral.Experience);
                    }
                }
            }
        }.execute(User.getInstance(this).Id);
        _btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        applyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks run in the order alipay, mail, name, and each failure overwrites
				// focusView, so the last failing field wins: with mail and name both empty, two
				// toasts appear and focus goes to name.
				View focusView=null;
				boolean cancel=false;
				if (alipay.getText().toString().length() == 0) {
                    Toast.makeText(ApplySellerAc.this, getString(R.string.apply_error3), Toast.LENGTH_SHORT).show();
                    focusView = alipay;
                    cancel=true;
                }
                
                if (mail.getText().toString().length() == 0) {
                    Toast.makeText(ApplySellerAc.this, getString(R.string.apply_error2), Toast.LENGTH_SHORT).show();
                    focusView = mail;
                    cancel=true;
                }else {
					// The mail check only needs an "@" somewhere in the text, so "a@" passes.
					if(mail.getText().toString().contains("@")==false){
						Toast.makeText(ApplySellerAc.this, getString(R.string.apply_error4), Toast.LENGTH_SHORT).show();
						focusView = mail;
						cancel=true;
					}
				}
                
                if (name.getText().toString().length() == 0) {
                    Toast.makeText(ApplySellerAc.this, getString(R.string.apply_error1), Toast.LENGTH_SHORT).show();
                    focusView = name;
                    cancel=true;
                }

				// focusView is non-null here because every branch that sets cancel also sets it.
				if(cancel){
				 focusView.requestFocus();
				}
				else {
					
					// Runs only when all checks pass; the pay name argument comes from a string
					// resource, not from the user.
					new BaseAsyncTask<String, String, BizResult<Boolean>>(ApplySellerAc.this) {
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}

						@Override
						protected BizResult<Boolean> doInBackground(String... params) {
							BizResult<Boolean> Re = null;
							// Requires all five execute arguments, in order: Id, name, mail, pay
							// name, alipay account.
							if (params != null && params.length > 4) {
								try {
									OperatorApplySeller model = new OperatorApplySeller();
									model.OperatorID = params[0];
									model.RealName = params[1];
									model.Email = params[2]; 
									model.PayName = params[3]; 
									model.PayAccount = params[4]; 
									ApplySellerAc.this.RealName = model.RealName;
									ApplySellerAc.this.Email = model.Email;
									Re = OperatorProxy.getInstance(_context).ApplySeller(model);
								} catch (Exception e) {
									Log.e(LTAG_APPLYSELLER, ComFunc.getExceptionMessage(e), e);
								}
							}
							return Re;
						}

						@Override
						protected void onPostExecute(BizResult<Boolean> result) {
							super.onPostExecute(result);
							if (result == null) {
								Toast.makeText(ApplySellerAc.this, R.string.return_timeout, Toast.LENGTH_LONG).show();
							} else {
								// Success false, or Data false, leaves the screen open with no
								// message.
								if (result.Success &&result.Data.booleanValue()) {
									User.getInstance(ApplySellerAc.this).setShopOwner(true);
									Intent intent = new Intent(ApplySellerAc.this, MainAc.class);
									ApplySellerAc.this.startActivity(intent);
									// These run after startActivity but before finish, all on the
									// UI thread, so User is updated before this screen closes.
									User.getInstance(ApplySellerAc.this).RealName = RealName;
									User.getInstance(ApplySellerAc.this).Email = Email;
									Toast.makeText(ApplySellerAc.this, getString(R.string.apply7), Toast.LENGTH_SHORT).show();
									ApplySellerAc.this.finish();
								}
							}
						}
					}.execute(User.getInstance(ApplySellerAc.this).Id,name.getText().toString(),mail.getText().toString(),getString(R.string.payname),alipay.getText().toString());
				}
			}
		});
    }
   
    /**
     * The back key finishes this screen and returns true so the event goes no further; other keys
     * go to the base class and its answer is returned.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            ApplySellerAc.this.finish();
            break;
        default:
            flag = super.onKeyDown(keyCode, event);
            break;
        }
        return flag;
    }
}
