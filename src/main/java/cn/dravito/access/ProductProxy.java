/*
 * Client for the product web API with a single action. SubmitCertification posts its arguments as
 * a form and reads a BizResult<Boolean> reply. As in the other proxies, getInstance shares one
 * proxy and replaces its Context on every call.
 */
package cn.dravito.access;

import android.content.Context;

import cn.dravito.base.BaseProxy;
import cn.dravito.domain.BizResult;
import cn.dravito.domain.args.ApiArgsSubmitCertification;

import com.google.gson.reflect.TypeToken;

/**
 * 商品接口
 */
public class ProductProxy extends BaseProxy {
	public static String API_URL = "http://www.service.example/Api/ProductApi/";
	private static ProductProxy instance;

	public static ProductProxy getInstance(Context context) {
		if (instance == null) {
			instance = new ProductProxy();
		}
		instance._context = context;
		return instance;
	}

	public BizResult<Boolean> SubmitCertification(ApiArgsSubmitCertification args)
			throws Exception {
		return post(API_URL + "SubmitCertification", formOf(args),
				new TypeToken<BizResult<Boolean>>() {}.getType());
	}
}
