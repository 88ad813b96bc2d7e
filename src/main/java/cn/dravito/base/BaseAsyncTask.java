/*
 * Wraps an AsyncTask with a blocking progress dialog: the dialog opens before background work
 * starts and closes on the first progress update or on completion. Subclasses supply the work by
 * overriding doInBackground, which returns null here.
 */
package cn.dravito.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.dravito.spas.R;

public class BaseAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
	protected ProgressDialog _pd;
	protected Context _context;
	private String _msg = "正在加载，请稍后...";

	public BaseAsyncTask(Context ctx) {
		_context = ctx;
		// The localized wait text replaces the literal default.
		_msg = _context.getString(R.string.plz_wait);
	}

	public BaseAsyncTask(Context ctx, String strMsg) {
		this(ctx);
		// A null or empty message keeps the resource text.
		if (strMsg != null && strMsg.length() > 0)
			_msg = strMsg;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		_pd = new ProgressDialog(_context);
		_pd.setMessage(_msg);
		_pd.setIndeterminate(false);
		// The user cannot dismiss the dialog with back, so it stays until the task closes it.
		_pd.setCancelable(false);
		_pd.show();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Result doInBackground(Params... params) {
		return null;
	}

	@Override
	protected void onProgressUpdate(Progress... values) {
		super.onProgressUpdate(values);
		if (_pd != null && _pd.isShowing()) {
			_pd.cancel();
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (_pd != null && _pd.isShowing()) {
			_pd.cancel();
		}
	}
}
