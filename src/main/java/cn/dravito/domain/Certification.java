/*
 * Turns a server JSON object into a certified-product result. The nested "Product" object is
 * parsed into a new Product, and the top-level "IdNo" string is then stored as that product's uid.
 * parse does not fill the public operator fields.
 */
package cn.dravito.domain;

import cn.dravito.beans.Base;
import cn.dravito.util.AppException;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证商品结果
 * 
 * 
 */
public class Certification extends Base<Certification> {
    private static final long serialVersionUID = 1L;

    /**
     * 商品
     */
    private Product product;

    /**
     * 认证的操作员编号
     */
    public String OperatorID;

    /**
     * 认证的操作员用户名
     */
    public String OperatorUserName;

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    @Override
    public Certification parse(JSONObject obj) throws IOException, AppException, JSONException {
        // Each call replaces any earlier product, so parsing a second object into the same
        // instance drops the first product.
        product = new Product();

        JSONObject jsonProduct = obj.getJSONObject("Product");
        product.parse(jsonProduct);

        // getString throws JSONException when "IdNo" is absent. The product has already been
        // assigned and parsed by then, so a failed call leaves a half-filled result.
        String idno = obj.getString("IdNo");
        this.product.setUid(idno);
        return this;
    }

    @Override
    public Certification parse(JSONArray jsonArray) throws IOException, AppException, JSONException {
        return null;
    }


}
