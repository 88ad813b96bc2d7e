/*
 * Shows a product certification web page for a tag uid or product guid, and reacts to JSON
 * messages the page sends back. The page is loaded with the uid, current operator id, flag and
 * guid as query parameters, plus a language header. The page calls showToast on the bridge object,
 * which parses the message into CertificationArgs and hands it to ActionFromWeb on the UI thread.
 * Action 0 stores the args and either shows a message or offers to bind, which runs
 * SubmitCertification in a background task. Action 1 opens the stored buy link in another app.
 */
package cn.dravito.spas;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.dravito.access.ProductProxy;
import cn.dravito.base.BaseActivity;
import cn.dravito.base.BaseAsyncTask;
import cn.dravito.beans.ComFunc;
import cn.dravito.beans.DateDeserializer;
import cn.dravito.domain.BizResult;
import cn.dravito.domain.User;
import cn.dravito.domain.args.ApiArgsSubmitCertification;
import cn.dravito.domain.args.CertificationArgs;
import cn.dravito.util.UIHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProductDetailAc extends BaseActivity {

	private Button _btnBack;
	private WebView _webView;
	/**
	 * Holds the args from the last action-0 message. The bind button reads CardGuid from it, and
	 * action 1 reads BuyUrl from it, so action 1 expects an earlier action 0.
	 */
	private CertificationArgs _mArgs;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_layout);
		((TextView) findViewById(R.id.txt_title))
				.setText(R.string.product_detail_title);
		_btnBack = (Button) findViewById(R.id.btn_left);
		_webView = (WebView) findViewById(R.id.webview);

		// 获取跳转的参数
		Intent intent = getIntent();
		String strUid = intent.getStringExtra("UID");
        String strContent = intent.getStringExtra("CONTENT");
        int flag = intent.getIntExtra("FLAG", 0);
        String productGuid = intent.getStringExtra("ProductGuid");
        
		WebSettings webSettings = _webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 设置可以使用js脚本
		// 不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);  
		// 使用 JavaScriptInterface 作为通信桥梁, js中则通过该类对象调用其方法
		_webView.addJavascriptInterface(new JavaScriptInterface(this), "AndroidFunction");

		// 加载产品认证页面
		String url = "http://www.product-portal.example/product/ProductCertification?";
        // A missing extra is concatenated as the text null, so a launch from NfcAc ends with
        // &ProductGuid=null.
        url += "uid=" + strUid;
		url += "&OperatorID=" + User.getInstance(this).Id;
		url += "&FLAG=" + flag;
		url += "&ProductGuid=" + productGuid;
		Map<String, String> extraHeaders = new HashMap<String, String>();
		// The Lang header is sent with this page request alongside the query parameters.
		extraHeaders.put("Lang", ComFunc.getLangAndCy());
		_webView.loadUrl(url, extraHeaders);

		_btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (_webView != null) {
					_webView.removeAllViews();
					_webView.destroy();
				}
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (_webView != null) {
			_webView.removeAllViews();
			_webView.destroy();
		}
	}

	/**
	 * Js call java
	 *
	 */
	public class JavaScriptInterface {

		/**
		 * This is always the enclosing activity, which is what lets showToast cast it to
		 * ProductDetailAc.
		 */
		Context mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		/** Parse the JSON message from the web page and hand it to the activity */
		public void showToast(String webMessage) {
			// Each message builds a new Gson with DateDeserializer registered, so Date fields in
			// the JSON are read by that adapter.
			GsonBuilder gsonb = new GsonBuilder();
			gsonb.registerTypeAdapter(Date.class, new DateDeserializer());
			Gson gson = gsonb.create();
			Type type = new TypeToken<CertificationArgs>() {
			}.getType();
			final CertificationArgs _args = gson.fromJson(webMessage, type);
			// The page calls in on the WebView's bridge thread; dialogs are made on the UI thread.
			((ProductDetailAc) mContext).runOnUiThread(new Runnable() {
				public void run() {
					((ProductDetailAc) mContext).ActionFromWeb(_args);
				}
			});
		}
	}

	public void SubmitCertification(String OperatorID, String CardGuid) {
		// The server call runs off the UI thread, and the params arrive in the order OperatorID,
		// then CardGuid.
		new BaseAsyncTask<String, String, BizResult<Boolean>>(this) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected BizResult<Boolean> doInBackground(String... params) {
				BizResult<Boolean> Re = null;
				// Fewer than two params, or any exception, leaves Re null, and onPostExecute
				// reports that as a timeout.
				if (params != null && params.length > 1) {
					try {
						ApiArgsSubmitCertification args = new ApiArgsSubmitCertification();
						args.OperatorID = params[0];
						args.CardGuid = params[1];
						Re = ProductProxy.getInstance(ProductDetailAc.this).SubmitCertification(args);
					} catch (Exception e) {
						Log.e(LTAG, ComFunc.getExceptionMessage(e), e);
					}
				}
				return Re;
			}

			@Override
			protected void onPostExecute(BizResult<Boolean> result) {
				super.onPostExecute(result);
				if (result == null) {
					Toast.makeText(ProductDetailAc.this,
							R.string.return_timeout, Toast.LENGTH_LONG).show();
				}else {
					// On success a message opens a dialog, and a success with no message shows
					// nothing. On failure the server's message is shown as a toast.
					if (result != null && result.Success) {
						if (result.Message != null) {
							UIHelper.DialgMessage(ProductDetailAc.this,result.Message);
						}
					} else {
						Toast.makeText(ProductDetailAc.this, result.Message,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.execute(OperatorID, CardGuid);
	}

	/**
	 * For action 0, a failure with a message shows a non-cancelable dialog whose OK button closes
	 * this screen. A success that is already bound shows the message. A success that is not bound
	 * asks to bind, and accepting submits the current operator id with the card guid. Actions
	 * other than 0 and 1 do nothing.
	 */
	public void ActionFromWeb(CertificationArgs _args) {
		if (_args.Action ==  0) {
			_mArgs = _args;
			if (!_mArgs.Sucess) {
				if (_mArgs.Message != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(_mArgs.Message)
							.setCancelable(false)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											finish();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
			} else {
				if (_mArgs.Binding) {
					if (_mArgs.Message != null) {
						UIHelper.DialgMessage(this,_mArgs.Message);
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.bind_msg)
							.setCancelable(false)
							.setPositiveButton(R.string.btn_bind_msg,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											SubmitCertification(User
													.getInstance(
															ProductDetailAc.this).Id,
													_mArgs.CardGuid);
										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										// Cancel only dismisses the dialog.
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
					AlertDialog alert = builder.create();
					alert.show();

				}
			}
		}else if (_args.Action ==  1) {			
			// Only the action number is copied. The buy link still comes from the stored action-0
			// message, not from this one.
			_mArgs.Action = _args.Action;
			Uri buyUrl = Uri.parse(_mArgs.BuyUrl);
			// ACTION_VIEW lets the system choose an app to open the link.
			Intent intent = new Intent(Intent.ACTION_VIEW,buyUrl);
			startActivity(intent);
		}
	}
}
