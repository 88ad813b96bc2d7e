/*
 * Product record read from server JSON. The image is kept as base64 text and the free-form
 * attributes as an ordered name-to-value map. parse(JSONObject) overwrites every field, and
 * getText turns absent or JSON-null members into null. getPic decodes the image again on every
 * call.
 */
package cn.dravito.domain;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.dravito.beans.Base;
import cn.dravito.beans.Base64Util;
import cn.dravito.util.AppException;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品
 */
public class Product extends Base<Product> {
	private static final long serialVersionUID = 1L;

	private String guid;
	private String uid;
	private String productName;
	private String brand;
	private String price;
	/** 商品图片的 base64 文本，没有图片时为 null */
	private String productImg;
	/**
	 * Cleared at the start of each parse, so parsing again replaces the attributes instead of
	 * merging them. getAttributes returns this live map.
	 */
	private LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();

	public Bitmap getPic() {
		if (productImg == null || productImg.length() == 0) {
			return null;
		}
		byte[] bytes = Base64Util.decode(productImg);
		// decodeByteArray returns null when the bytes are not an image format it knows, so callers
		// get null in that case as well as when there is no image.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public String getProductImg() {
		return productImg;
	}

	public String getBrand() {
		return brand;
	}

	public String getProductName() {
		return productName;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public String getPrice() {
		return price;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getGuid() {
		return guid;
	}

	/** JSON null reads as null, not as the text "null". */
	private static String getText(JSONObject obj, String name) throws JSONException {
		// isNull is also true for a missing key, so absent members come back as null too.
		return obj.isNull(name) ? null : obj.getString(name);
	}

	@Override
	public Product parse(JSONObject obj) throws IOException, AppException, JSONException {
		guid = getText(obj, "Guid");
		uid = getText(obj, "Uid");
		productName = getText(obj, "ProductName");
		brand = getText(obj, "Brand");
		price = getText(obj, "Price");
		productImg = getText(obj, "ProductImg");
		attributes.clear();
		JSONObject attrs = obj.optJSONObject("Attributes");
		if (attrs != null) {
			Iterator<String> keys = attrs.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Attribute values also go through getText, so a JSON null value is stored as
				// null.
				attributes.put(key, getText(attrs, key));
			}
		}
		return this;
	}

	@Override
	public Product parse(JSONArray jsonArray) throws IOException, AppException, JSONException {
		return null;
	}
}
