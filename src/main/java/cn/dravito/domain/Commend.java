/*
 * One recommended-product record. parse(JSONObject) builds a fresh Product from the required
 * Product member; the array form is not read and returns null.
 */
package cn.dravito.domain;

import cn.dravito.beans.Base;
import cn.dravito.util.AppException;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐商品结果
 */
public class Commend extends Base<Commend> {
	private static final long serialVersionUID = 1L;

	/**
	 * 商品
	 */
	private Product product;

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	@Override
	public Commend parse(JSONObject obj) throws IOException, AppException, JSONException {
		product = new Product();
		// getJSONObject throws JSONException when Product is absent or not an object, so such a
		// record fails the whole parse.
		product.parse(obj.getJSONObject("Product"));
		return this;
	}

	@Override
	public Commend parse(JSONArray jsonArray) throws IOException, AppException, JSONException {
		return null;
	}
}
