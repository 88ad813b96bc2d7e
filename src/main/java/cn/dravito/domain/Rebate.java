/*
 * Builds a rebate result from a server JSON object. The nested "Product" object is parsed into a
 * new Product, and the "Money" value is kept as text. The getter turns an absent or literal "null"
 * amount into zero for display.
 */
package cn.dravito.domain;

import cn.dravito.beans.Base;
import cn.dravito.util.AppException;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返利商品结果
 * 
 * 
 */
public class Rebate extends Base<Rebate> {
	private static final long serialVersionUID = 1L;

	/**
	 * 商品
	 */
	private Product product;

	/**
	 * 计算出的返利
	 */
	private String rebatePrice;

	public String getRebatePrice() {
		// For example, a stored null or "null" returns String.valueOf(0.00), which is "0.0". An
		// empty string stored by parse is returned unchanged.
		if (rebatePrice == null || "null".equals(rebatePrice)) {
			return String.valueOf(0.00);
		}
		return rebatePrice;
	}

	public void setRebatePrice(String rebatePrice) {
		this.rebatePrice = rebatePrice;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	@Override
	public Rebate parse(JSONObject obj) throws IOException, AppException, JSONException {
		product = new Product();

		JSONObject jsonProduct = obj.getJSONObject("Product");
		product.parse(jsonProduct);
		// A missing "Money" key makes getString throw. The catch stores an empty string instead,
		// so the product parsed above is kept.
		try {
			this.setRebatePrice(obj.getString("Money") == null ? "" : obj.getString("Money"));
		} catch (Exception e) {
			this.setRebatePrice("");
		}

		return this;
	}

	@Override
	public Rebate parse(JSONArray jsonArray) throws IOException, AppException, JSONException {
		return null;
	}

}
