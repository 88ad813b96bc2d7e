/*
 * Application object that reports whether a network is up, fetches paged lists for the signed-in
 * operator and writes serializable objects to private files. The three list getters share
 * loadPage. loadPage issues a synchronous GET, lets the pager parse the Data array into its own
 * list and returns TotalCount; each getter then stores that count and advances the pager's page.
 * Because the request is synchronous network I/O, the getters belong on a background thread, not
 * the main one.
 */
package cn.dravito.beans;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.dravito.domain.RequestParamsWithLang;
import cn.dravito.domain.User;
import cn.dravito.util.AppException;

import com.lidroid.xutils.HttpUtils;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * 全局应用程序：网络状态、列表数据获取与缓存
 */
public class AppContext extends Application {

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 取当前用户的第 pageIndex 页 {"TotalCount":n, "Data":[…]}，Data 追加到 pager，返回 TotalCount
	 */
	private int loadPage(Base<?> pager, String apiUrl, int pageIndex, int pageSize) throws AppException {
		// apiUrl must already end with '?', as the pager URLs do, because the query follows it
		// directly. Page 0 of size 3 gives ...?OperatorID=<id>&PageIndex=0&PageSize=3.
		String url = apiUrl + "OperatorID=" + User.getInstance(this).Id + "&PageIndex=" + pageIndex
				+ "&PageSize=" + pageSize;
		try {
			JSONObject page = new JSONObject(new HttpUtils().sendSync(HttpUtils.HttpMethod.GET, url,
					new RequestParamsWithLang()));
			pager.parse(page.optJSONArray("Data"));
			return page.getInt("TotalCount");
		} catch (Exception e) {
			// Any failure, whether network, malformed JSON or a missing TotalCount, reaches the
			// caller as AppException.
			throw new AppException(e);
		}
	}

	/** 认证商品：取 pager 的当前页追加到 pager，然后翻到下一页 */
	public CertificationPager getCertificationList(CertificationPager pager) throws AppException {
		pager.setTotalCount(loadPage(pager, CertificationPager.API_URL, pager.getCurrentPage(), pager.getPageSize()));
		// The page is advanced only after a successful load, so if loadPage throws, the next call
		// asks for the same page again.
		pager.setCurrentPage(pager.getCurrentPage() + 1);
		return pager;
	}

	/** 推荐商品 */
	public CommendPager getCertificationList(CommendPager pager) throws AppException {
		pager.setTotalCount(loadPage(pager, CommendPager.API_URL, pager.getCurrentPage(), pager.getPageSize()));
		pager.setCurrentPage(pager.getCurrentPage() + 1);
		return pager;
	}

	/** 返利 */
	public RebatePager getRebateList(RebatePager pager) throws AppException {
		pager.setTotalCount(loadPage(pager, RebatePager.API_URL, pager.getCurrentPage(), pager.getPageSize()));
		pager.setCurrentPage(pager.getCurrentPage() + 1);
		return pager;
	}

	/** 保存对象到应用私有文件 */
	public boolean saveObject(Serializable ser, String file) {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(openFileOutput(file, MODE_PRIVATE));
			oos.writeObject(ser);
			oos.close();
			return true;
		} catch (IOException e) {
			// MODE_PRIVATE replaces any existing file of that name; a write error returns false
			// instead of throwing.
			return false;
		}
	}
}
