/*
 * Shows a rebate list that loads once on open, then grows through pull-up load-more or is replaced
 * through pull-down refresh, and each tapped row opens a product detail screen. onCreate runs
 * initView before initData because initData shows the dialog that initView creates. initData
 * fetches the first page on a plain thread and posts the outcome to mHandler, which builds the
 * adapter and only then registers the refresh and load-more listeners. Both AsyncTasks share pager
 * and rebateList with the handler: background work fetches into a pager, and onPostExecute pushes
 * rebateList into the adapter and re-runs moreDataCheck.
 */
package cn.dravito.spas;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.dravito.base.BaseActivity;
import cn.dravito.beans.AppContext;
import cn.dravito.beans.RebatePager;
import cn.dravito.domain.Rebate;
import cn.dravito.listview.BaseListViewAdapter;
import cn.dravito.listview.RebateListViewAdapter;
import cn.dravito.listview.RefreshListView;
import cn.dravito.util.AppException;
import cn.dravito.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class RebateAc extends BaseActivity implements
		RefreshListView.IOnRefreshListener, RefreshListView.IOnLoadMoreListener {

	private Button _btnBack;
	private Button _btnRight;

	private RefreshListView mListView;
	private RefreshDataAsynTask mRefreshAsynTask;
	private LoadMoreDataAsynTask mLoadMoreAsynTask;

	private RebatePager pager;
	private List<Rebate> rebateList;
	private BaseListViewAdapter<Rebate> adapter;

	private ProgressDialog selectorDialog;
	private AppContext appContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rebate_layout);
		_btnBack = (Button) findViewById(R.id.btn_left);
		_btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RebateAc.this.finish();
			}
		});
		_btnRight = (Button) findViewById(R.id.btn_right);
		((TextView) findViewById(R.id.txt_title)).setText(R.string.title_rebate);

		// The network check only warns; initData runs regardless.
		appContext = (AppContext) getApplication();
		if (!appContext.isNetworkConnected())
			UIHelper.ToastMessage(this, R.string.network_not_connected);

		initView();
		initData();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The product id is read from the row's textView5 text, so the row layout must put
				// it there. FLAG 2 is passed to the detail screen as is.
				String guid = ((TextView) view.findViewById(R.id.textView5))
						.getText().toString();

				// 詳細画面へ遷移
				Intent intent = new Intent();
				intent.setClass(RebateAc.this, ProductDetailAc.class);
				intent.putExtra("ProductGuid", guid);
				intent.putExtra("FLAG", 2);
				startActivity(intent);
			}
		});
	}

	public void initView() {
		mListView = (RefreshListView) findViewById(R.id.listView);
		selectorDialog = ProgressDialog.show(this, null,
				getString(R.string.plz_wait), true, false);
	}

	public void initData() {
		selectorDialog.show();
		new Thread() {
			public void run() {
				// Each initial load gets a fresh pager. The fetch fills it, and its list is then
				// copied, so the handler receives a list separate from the pager's own.
				pager = new RebatePager();
				Message msg = new Message();
				try {
					appContext.getRebateList(pager);
					// Result codes: 1 with the copied list in obj, -1 when the total is zero, -2
					// with the exception in obj. The handler only tells 1 apart from the rest.
					if (pager.getTotalCount() > 0) {
						msg.what = 1;
						List<Rebate> rebateListTemp = new ArrayList<Rebate>();
						rebateListTemp.addAll(pager.getRebateList());
						msg.obj = rebateListTemp;
						// On success the pager is also saved through appContext under the key
						// newslist_.
						appContext.saveObject(pager, "newslist_");
					} else {
						msg.what = -1;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -2;
					msg.obj = e;
				}
				// Posting to mHandler moves the result onto the UI thread, where views may be
				// touched.
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on that thread's
	 * looper.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The wait dialog closes whatever the outcome.
			selectorDialog.cancel();

			if (msg.what != 1) { // error
				Toast.makeText(RebateAc.this, R.string.getlist_error,
						Toast.LENGTH_LONG).show();
			} else {
				if (msg.obj != null) {

					rebateList = (List<Rebate>) msg.obj;
					adapter = new RebateListViewAdapter(RebateAc.this,
							rebateList, R.layout.listview_item_commend_layout);
					mListView.setAdapter(adapter);

					// Listeners are attached only after a successful first load, so refresh and
					// load-more never run before adapter is set.
					mListView.setOnRefreshListener(RebateAc.this);
					mListView.setOnLoadMoreListener(RebateAc.this);
					moreDataCheck();
				}
			}
		}
	};

	private int index = 5;

	// 下拉刷新
	@Override
	public void OnRefresh() {
		mRefreshAsynTask = new RefreshDataAsynTask();
		mRefreshAsynTask.execute();
	}

	// 上拉加载
	@Override
	public void OnLoadMore() {
		mLoadMoreAsynTask = new LoadMoreDataAsynTask();
		mLoadMoreAsynTask.execute();
	}

	/**
	 * Tells the list whether more remains. With 10 of 25 items in the pager it passes false; once
	 * all 25 are held it passes true.
	 */
	public void moreDataCheck() {
		if (pager.getRebateList().size() < pager.getTotalCount()) {
			mListView.onLoadMoreComplete(false);
		} else {
			mListView.onLoadMoreComplete(true);
		}
	}

	class LoadMoreDataAsynTask extends AsyncTask<Void, Void, AppException> {
		@Override
		protected AppException doInBackground(Void... params) {
			try {
				// Fetches with the shared pager rather than a new one, so this call continues from
				// the pager's current state.
				appContext.getRebateList(pager);
				if (pager.getTotalCount() > 0) {
					// Appends only the items beyond those already shown. This relies on the
					// pager's list holding every item fetched so far. With 10 shown and 20 in the
					// pager, items 10 to 19 are added. They go into a copy: the adapter's list
					// changes only in onPostExecute, on the UI thread.
					rebateList = new ArrayList<Rebate>(rebateList);
					for (int i = rebateList.size(); i < pager.getRebateList()
							.size(); i++) {
						rebateList.add(pager
								.getRebateList().get(i));
					}
				}
			} catch (AppException e) {
				e.printStackTrace();
				// The exception goes to onPostExecute, which shows the toast but still refreshes
				// the adapter with rebateList.
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(AppException error) {
			if (error != null)
				Toast.makeText(RebateAc.this, R.string.getlist_error, Toast.LENGTH_LONG).show();
			// Runs on the UI thread: the adapter takes the list built in the background, then
			// moreDataCheck re-reads the pager's counts.
			adapter.refreshData(rebateList);
			moreDataCheck();
		}
	}

	class RefreshDataAsynTask extends AsyncTask<Void, Void, AppException> {

		@Override
		protected AppException doInBackground(Void... arg0) {
			try {
				// A separate pager is filled first, so a failed or empty refresh leaves the shared
				// one untouched.
				RebatePager newPager = new RebatePager();
				appContext.getRebateList(newPager);
				// On an empty result or an exception, the old rebateList stays on screen, and so
				// does the pager that moreDataCheck and load-more read.
				if (newPager.getTotalCount() > 0) {
					pager = newPager;
					rebateList = new ArrayList<Rebate>();
					rebateList.addAll(pager.getRebateList());
				}
			} catch (AppException e) {
				e.printStackTrace();
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(AppException error) {
			if (error != null)
				Toast.makeText(RebateAc.this, R.string.getlist_error, Toast.LENGTH_LONG).show();
			adapter.refreshData(rebateList);
			// onRefreshComplete runs even after an error, so the pull-down indicator always ends.
			mListView.onRefreshComplete();
			moreDataCheck();
		}
	}
}
