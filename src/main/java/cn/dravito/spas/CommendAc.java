/*
 * Shows a paged list of commended products with pull to refresh and load more. onCreate opens a
 * wait dialog and starts a thread that fills a new CommendPager through
 * appContext.getCertificationList, then posts the result to mHandler. The adapter and the refresh
 * and load-more listeners are installed only when that first load reports a total above zero.
 * Refresh and load-more tasks then update the shared pager and commendList off the UI thread, and
 * their onPostExecute hands the list to the adapter and reruns moreDataCheck. Tapping a row opens
 * ProductDetailAc with the row's product Guid and flag 2.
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
import cn.dravito.beans.CommendPager;
import cn.dravito.domain.Commend;
import cn.dravito.listview.BaseListViewAdapter;
import cn.dravito.listview.CommendListViewAdapter;
import cn.dravito.listview.RefreshListView;
import cn.dravito.util.AppException;
import cn.dravito.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class CommendAc extends BaseActivity implements RefreshListView.IOnRefreshListener,RefreshListView.IOnLoadMoreListener{
	private Button _btnBack;
	private Button _btnRight;
    private AppContext appContext;	//全局Context
	private RefreshListView mListView;
	/**
	 * Holds the paging state read by moreDataCheck and replaced or advanced by the background
	 * tasks.
	 */
	private CommendPager pager;
	private List<Commend> commendList;
	private BaseListViewAdapter<Commend> adapter;
	private ProgressDialog selectorDialog;
    private RefreshDataAsynTask mRefreshAsynTask;
	private LoadMoreDataAsynTask mLoadMoreAsynTask; 
		
    /**
     * Bound to the thread that creates the activity, so handleMessage may update views. what is 1
     * with a list, -1 for a zero total, -2 with the AppException.
     */
    Handler mHandler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
        	// Closed first so that no outcome leaves the wait dialog on screen.
        	selectorDialog.cancel();
            if(msg.what != 1){  	
            	Toast.makeText(CommendAc.this, R.string.getlist_error, Toast.LENGTH_LONG).show();  	 
            }else{
            
	            if(msg.obj!=null){  
	            	commendList = (List<Commend>) msg.obj;  
	            	adapter = new CommendListViewAdapter(CommendAc.this, commendList, R.layout.listview_item_layout);  
	            
	                // Pull and load more start working only after this point; an empty or failed
	                // first load leaves the list with no adapter and no listeners.
	                mListView.setAdapter(adapter);  
	                mListView.setOnRefreshListener(CommendAc.this);  
	                mListView.setOnLoadMoreListener(CommendAc.this);  
	                
	                moreDataCheck();
	            }  
            }
     
        }  
    };  
    
    private int index = 5;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.commend_layout);
		_btnBack = (Button)findViewById(R.id.btn_left);
		_btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CommendAc.this.finish();
			}
		});
		_btnRight = (Button)findViewById(R.id.btn_right);
		((TextView)findViewById(R.id.txt_title)).setText(R.string.title_commend);
		// Assigned before initView and initData, whose background thread relies on it.
		appContext = (AppContext)getApplication();
		if(!appContext.isNetworkConnected())
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		// Order matters: initData shows the dialog created in initView, and the item listener
		// below needs mListView.
		initView();	
		initData();  
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				 // The product Guid is taken from the row's textView5 text.
				 String guid=((TextView)view.findViewById(R.id.textView5)).getText().toString();    //查找跳转到商品详细信息界面需要传递的商品Guid
				 Intent intent = new Intent();    
		  	     intent.setClass(CommendAc.this, ProductDetailAc.class);   //ProductDetailAc为跳转后的界面
		  	     intent.putExtra("ProductGuid", guid);
		  	     // Flag 2 goes with the ProductGuid extra; the certification list sends flag 1
		  	     // with UID.
		  	     intent.putExtra("FLAG", 2);
		  	     startActivity(intent);   
		  	     
			}
		});
		
	}
	/* 初始化界面 */
	public void initView() {
		mListView = (RefreshListView) findViewById(R.id.listView);
	     // ProgressDialog.show both creates and shows the dialog, indeterminate and not
	     // cancelable.
	     selectorDialog = ProgressDialog.show(this, null,
	                getString(R.string.plz_wait), true, false);

	  	  
	}

	/**  
     * listview初始化数据  
     */ 
	public void initData() {
		 selectorDialog.show();
		 new Thread(){  
	            public void run() {  
	            	// A new pager for every initial load, so paging starts over.
	            	pager = new CommendPager();  
	                Message msg = new Message();  
	                try {  
	                    // 获取所有的listview数据  
	                        appContext.getCertificationList(pager);  
	                        if (pager.getTotalCount() > 0) {  
	                            msg.what = 1;  
	                            // A separate list for the handler, unaffected by later additions
	                            // to the pager's own list.
	                            List<Commend> commendListTemp = new ArrayList<Commend>();
	                            commendListTemp.addAll(pager.getCommendList());  
	                            msg.obj = commendListTemp;  
	                            // The pager is saved under "newslist_" only when the total is
	                            // above zero.
	                            appContext.saveObject(pager, "newslist_");  
	                  
	                        } else {  
	                            msg.what = -1;  
	                        }  
	                } catch (AppException e) {  
	                    e.printStackTrace();  
	                    msg.what = -2;  
	                    msg.obj = e;  
	                }  
	        
	                mHandler.sendMessage(msg);  
	            };  
	        }.start();          
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void OnRefresh() {
		// 获取最新数据
	      mRefreshAsynTask = new RefreshDataAsynTask();  
	      // A fresh task per pull, since one AsyncTask instance executes only once.
	      mRefreshAsynTask.execute();  
	}
	
	/**
	 * 上拉加载更多
	 */
	@Override
	public void OnLoadMore() {
		 // 加載更多  
		 mLoadMoreAsynTask = new LoadMoreDataAsynTask();  
		 // A fresh task per load-more request, for the same reason.
		 mLoadMoreAsynTask.execute();  
	}
	/**  
     * 判断是否有更多数据  
     */  
    public void moreDataCheck() {
        // Uses the pager's own list size against its total. Example: 15 of 40 gives false; 40 of
        // 40 gives true.
        if (pager.getCommendList().size() < pager.getTotalCount()) {  
            mListView.onLoadMoreComplete(false);  
        } else {  
            mListView.onLoadMoreComplete(true);  
        }  
    }         
        
     /**  
      * 加载更多数据  
      */
	 class LoadMoreDataAsynTask extends AsyncTask<Void, Void, AppException> {  
	   	 
		        @Override  
		        protected AppException doInBackground(Void... arg0) {  
		            try {  
		                        // 获取所有的listview数据  
		                        appContext.getCertificationList(pager);  
		                        if (pager.getTotalCount() > 0) {  
		                            // This relies on the pager keeping earlier items. For example,
		                            // with 10 shown and the pager at 20, items 10 to 19 are added.
		                            // They go into a copy: the adapter's list changes only in
		                            // onPostExecute, on the UI thread.
		                            commendList = new ArrayList<Commend>(commendList);
		                            for (int i = commendList.size(); i < pager.getCommendList().size(); i++) {  
		                            	commendList.add(pager.getCommendList().get(i));  
		                            }
		                            
		                        }   
		                
		            } catch (AppException e) {  
		                // onPostExecute shows the error; the adapter is still refreshed with the
		                // list unchanged.
		                e.printStackTrace();  
		                return e;
		            }  
		            
		            return null;  
		        }  
		        
		          
		        @Override  
		        protected void onPostExecute(AppException error) {  
		            // On error the toast shows, but the adapter and load-more state are still
		            // refreshed with the unchanged list.
		            if (error != null)
		            	Toast.makeText(CommendAc.this, R.string.getlist_error, Toast.LENGTH_LONG).show();
		            // 通知刷新数据  
		            adapter.refreshData(commendList);  
		           
		          
		            // 判断是否有更多数据  
		            moreDataCheck();  
		        }  
		          
		       
		    }  
		  
		    /**  
		     * 获取最新数据  
		     */  
		    class RefreshDataAsynTask extends AsyncTask<Void, Void, AppException> {  
		          
		      
		        @Override  
		        protected AppException doInBackground(Void... arg0) {   
		            try {  
		                       
		            	// Refresh restarts paging from a new pager. The pager and the list are
		            	// replaced only when the total is above zero; otherwise the old rows and
		            	// their paging stay.
		            	CommendPager newPager = new CommendPager();  
		                        // 获取所有的listview数据  
		                        appContext.getCertificationList(newPager);  
		                        if (newPager.getTotalCount() > 0) {       
		                            pager = newPager;
		                            commendList = new ArrayList<Commend>(); 
		                            commendList.addAll(pager.getCommendList());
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
		            	Toast.makeText(CommendAc.this, R.string.getlist_error, Toast.LENGTH_LONG).show();
		            // 通知刷新数据  
		            adapter.refreshData(commendList);  
		  
		            // Called whether or not the refresh succeeded, so the pull indicator always
		            // ends.
		            mListView.onRefreshComplete();  
		  
		  
		            // 判断是否有更多数据  
		            moreDataCheck();  
		        }  
		          
		       
		    }
}
