/*
 * Holds one page of Rebate items, with the same defaults of page size 3 and current page 0.
 * parse(JSONArray) converts each array element to a Rebate and appends it to RebateList. The
 * JSONObject overload discards its argument and hands back a new empty pager.
 */
package cn.dravito.beans;

import cn.dravito.domain.Rebate;
import cn.dravito.util.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RebatePager extends Base<RebatePager> {

	private static final long serialVersionUID = 1L;
	private int pageSize;// 页面大小
	private int totalCount;// 总记录数
	private int currentPage;// 当前页面，从0开始
	private List<Rebate> RebateList = new ArrayList<Rebate>();
	/**
	 * Query parameters are meant to follow the trailing '?'.
	 */
	public static String API_URL = "http://www.service.example/Api/OrderApi/RetrieveRebate?";
	private int catalog;

	public RebatePager() {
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

	public List<Rebate> getRebateList() {
		return RebateList;
	}

	public void setRebateList(List<Rebate> rebateList) {
		RebateList = rebateList;
	}

	@Override
	public RebatePager parse(JSONArray jsonArray) throws IOException,
			 AppException, JSONException {
		// Given a null array, the pager is returned unchanged.
		if(jsonArray!=null){
		for(int i=0; i<jsonArray.length();i++){
				JSONObject rebateJson = jsonArray.getJSONObject(i);
			Rebate rebate=	new Rebate();
			rebate.parse(rebateJson);
			// Repeated parses accumulate into the same list; for example, arrays of two and four
			// elements yield six rebates.
			RebateList.add(rebate);
		}
		
			return this;
		}else{
			return this;
		}
		
	}

	@Override
	public RebatePager parse(JSONObject jsonObj) throws IOException,
			AppException, JSONException {
		return new RebatePager();
	}
}
