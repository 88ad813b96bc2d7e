/*
 * Paging state for the certification list, which also collects every certification parsed so far.
 * AppContext.getCertificationList reads pageSize and currentPage, calls parse(JSONArray) on the
 * Data array, then stores TotalCount and advances currentPage. Items are only ever appended here,
 * so starting over means replacing the list through setCertificationList and setting currentPage
 * back to 0.
 */
package cn.dravito.beans;

import cn.dravito.domain.Certification;
import cn.dravito.util.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 综合页面传值
 */
public class CertificationPager extends Base<CertificationPager> {

	private static final long serialVersionUID = 1L;
	private int pageSize;// 页面大小
	private int totalCount;// 总记录数
	/**
	 * AppContext adds one after each load, so this names the next page to fetch.
	 */
	private int currentPage;// 当前页面，从0开始
	private List<Certification> certificationList = new ArrayList<Certification>();
	/**
	 * Ends with '?' because loadPage appends the query directly after it.
	 */
	public static String API_URL = "http://www.service.example/Api/OrderApi/RetrieveCertification?";
	private int catalog;

	public CertificationPager() {
		this.setPageSize(3);
		this.setCurrentPage(0);
	}

	public int getCatalog() {
		return catalog;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setCatalog(int catalog) {
		this.catalog = catalog;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public List<Certification> getCertificationList() {
		return certificationList;
	}

	public void setCertificationList(List<Certification> certificationList) {
		this.certificationList = certificationList;
	}

	@Override
	public CertificationPager parse(JSONArray jsonArray) throws IOException,
			 AppException, JSONException {
		// A null array, which is what a reply without Data produces, leaves the list unchanged.
		if(jsonArray!=null){
		for(int i=0; i<jsonArray.length();i++){
				JSONObject certificationJson = jsonArray.getJSONObject(i);
			Certification certification=	new Certification();
			certification.parse(certificationJson);
			certificationList.add(certification);
		}
		
			return this;
		}else{
			return this;
		}
		
	}

	@Override
	public CertificationPager parse(JSONObject jsonObj) throws IOException,
			AppException, JSONException {
		// Ignores the object and leaves this pager untouched. It returns a new pager with the
		// defaults: page size 3 and page 0.
		return new CertificationPager();
	}


}
