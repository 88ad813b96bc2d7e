/*
 * Shows a paged list of certifications with pull to refresh and load more. onCreate builds the
 * view, opens a wait dialog, and starts a thread that fills a new CertificationPager through
 * appContext and posts the outcome to mHandler. Only a first load with a total above zero installs
 * the adapter and the refresh and load-more listeners. Later refresh and load-more tasks update
 * the shared pager and certificationList in the background, then push the list into the adapter
 * and rerun moreDataCheck on the UI thread. Tapping a row opens ProductDetailAc with the row's UID
 * text and flag 1.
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
import cn.dravito.beans.CertificationPager;
import cn.dravito.domain.Certification;
import cn.dravito.listview.BaseListViewAdapter;
import cn.dravito.listview.CertificationListViewAdapter;
import cn.dravito.listview.RefreshListView;
import cn.dravito.util.AppException;
import cn.dravito.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class CertificationAc extends BaseActivity implements RefreshListView.IOnRefreshListener,RefreshListView.IOnLoadMoreListener{
	private Button _btnBack;
	private Button _btnRight;
    private AppContext appContext;	//全局Context
	private RefreshListView mListView;
	/**
	 * Shared by the first load and both tasks; moreDataCheck reads it, so it has to match the data
	 * in certificationList.
	 */
	private CertificationPager pager;
	private List<Certification> certificationList;
	private BaseListViewAdapter<Certification> adapter;
	private ProgressDialog selectorDialog;
    private RefreshDataAsynTask mRefreshAsynTask;
	private LoadMoreDataAsynTask mLoadMoreAsynTask; 
		
    /**
     * Built on the thread that creates the activity, so handleMessage runs there and may touch
     * views. Message codes: 1 for data, -1 for a zero total, -2 for an AppException.
     */
    Handler mHandler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
        	// The dialog is closed for every outcome, success or failure.
        	selectorDialog.cancel();
            if(msg.what != 1){  	
            	Toast.makeText(CertificationAc.this, R.string.getlist_error, Toast.LENGTH_LONG).show();  	
            }else{
            
	            if(msg.obj!=null){  
	            	certificationList = (List<Certification>) msg.obj;  
	            	adapter = new CertificationListViewAdapter(CertificationAc.this, certificationList, R.layout.listview_item_layout);  
	            
	                // Listeners are attached only here, so refresh and load more stay off until a
	                // first load returns a nonzero total; after -1 or -2 the list never gets an
	                // adapter.
	                mListView.setAdapter(adapter);  
	                mListView.setOnRefreshListener(CertificationAc.this);  
	                mListView.setOnLoadMoreListener(CertificationAc.this);  
	                
	                moreDataCheck();
	            }  
            }
     
        }  
    };  
    
    private int index = 5;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.certification_layout);
		
	    // Set first because initData's thread calls appContext.
	    appContext = (AppContext)getApplication();
		_btnBack = (Button)findViewById(R.id.btn_left);
		_btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CertificationAc.this.finish();
			}
		});
		_btnRight = (Button)findViewById(R.id.btn_right);
		((TextView)findViewById(R.id.txt_title)).setText(R.string.title_certification);
		if(!appContext.isNetworkConnected())
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		// initView has to run before initData: initData shows selectorDialog, and the handler
		// later uses mListView.
		initView();	
		initData();  
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				 // The UID is read from the row's textView5, so the row layout must show it there.
				 String uid=((TextView)view.findViewById(R.id.textView5)).getText().toString();    //查找跳转到商品详细信息界面需要传递的参数UID
				 Intent intent = new Intent();    
		  	     intent.setClass(CertificationAc.this, ProductDetailAc.class);   //ProductDetailAc为跳转后的界面
		  	     intent.putExtra("UID", uid);
		  	     // Flag 1 goes with the UID extra; the commend list sends flag 2 with ProductGuid
		  	     // instead.
		  	     intent.putExtra("FLAG", 1);
		  	     startActivity(intent);   
		  	     
			}
		});
		
	}
	/* 初始化界面 */
	public void initView() {
		mListView = (RefreshListView) findViewById(R.id.listView);
	     // ProgressDialog.show already displays the dialog, indeterminate and not cancelable, so
	     // initData's show call reuses it.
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
	            	// A fresh pager each run, so the first load starts paging from the beginning.
	            	pager = new CertificationPager();  
	                Message msg = new Message();  
	                try {  
	                    // 获取所有的listview数据  
	                        appContext.getCertificationList(pager);  
	                        if (pager.getTotalCount() > 0) {  
	                            msg.what = 1;  
	                            // The handler gets its own list, so later additions to the pager's
	                            // list do not change what the adapter was built with.
	                            List<Certification> certificationListTemp = new ArrayList<Certification>();
	                            certificationListTemp.addAll(pager.getCertificationList());  
	                            msg.obj = certificationListTemp;  
	                            // The pager is cached under the key "newslist_" only after a
	                            // nonzero total.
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
	      // An AsyncTask can run only once, so each pull needs a new task instance.
	      mRefreshAsynTask.execute();  
	}
	
	/**
	 * 上拉加载更多
	 */
	@Override
	public void OnLoadMore() {
		 // 加載更多  
		 mLoadMoreAsynTask = new LoadMoreDataAsynTask();  
		 // Same as refresh: a new instance for every load-more request.
		 mLoadMoreAsynTask.execute();  
	}
	/**  
     * 判断是否有更多数据  
     */  
    public void moreDataCheck() {
        // The count comes from the pager, not from certificationList. Example: 10 loaded of a
        // total of 25 passes false; 25 of 25 passes true.
        if (pager.getCertificationList().size() < pager.getTotalCount()) {  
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
		                            // This relies on the pager keeping earlier items, so new ones
		                            // start at the current list size. For example, with 10 shown
		                            // and the pager now at 20, items 10 to 19 are added. They go
		                            // into a copy: the adapter's list changes only in
		                            // onPostExecute, on the UI thread.
		                            certificationList = new ArrayList<Certification>(certificationList);
		                            for (int i = certificationList.size(); i < pager.getCertificationList().size(); i++) {  
		                            	certificationList.add(pager.getCertificationList().get(i));  
		                            }
		                            
		                        }   
		                
		            } catch (AppException e) {  
		                e.printStackTrace();  
		                return e;
		            }  
		            
		            return null;  
		        }  
		        
		          
		        @Override  
		        protected void onPostExecute(AppException error) {  
		            // The adapter and the load-more state are updated even after an error, using
		            // the list as it was.
		            if (error != null)
		            	Toast.makeText(CertificationAc.this, R.string.getlist_error, Toast.LENGTH_LONG).show();
		            // 通知刷新数据  
		            adapter.refreshData(certificationList);  
		           
		          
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
		            	CertificationPager newPager = new CertificationPager();  
		                        // 获取所有的listview数据  
		                        appContext.getCertificationList(newPager);  
		                        if (newPager.getTotalCount() > 0) {       
		                            pager = newPager;
		                            certificationList = new ArrayList<Certification>(); 
		                            certificationList.addAll(pager.getCertificationList());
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
		            	Toast.makeText(CertificationAc.this, R.string.getlist_error, Toast.LENGTH_LONG).show();
		            // 通知刷新数据  
		            adapter.refreshData(certificationList);  
		  
		            // Ends the pull state even when the refresh failed or returned a zero total.
		            mListView.onRefreshComplete();  
		  
		  
		            // 判断是否有更多数据  
		            moreDataCheck();  
		        }  
		          
		       
		    }
}
