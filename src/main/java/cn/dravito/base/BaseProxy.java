/*
 * Shared plumbing for server proxies. formOf turns an argument object's instance fields into form
 * parameters, and post sends them with a blocking HTTP POST and parses the JSON reply into a
 * BizResult, using a custom Date deserializer. ProcessResult pulls named string values out of a
 * JSON reply. Because the calls block, they belong off the UI thread.
 */
package cn.dravito.base;

import android.content.Context;

import cn.dravito.beans.DateDeserializer;
import cn.dravito.domain.BizResult;
import cn.dravito.domain.RequestParamsWithLang;

import com.google.gson.GsonBuilder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseProxy {
	protected Context _context;

	protected Boolean ValidateResult(String strResult) throws Exception {
		Boolean bReturn = false;
		// A null or empty response counts as no result, so post returns null instead of parsing.
		if (strResult != null && strResult.length() > 0) {
			bReturn = true;
		}
		return bReturn;
	}
	protected List<String> ProcessResult(String strResult, String... strParams)
			throws JSONException {
		List<String> re = null;
		// Calling this with no keys gives null rather than an empty list; a key absent from the
		// JSON makes getString throw JSONException.
		if (strParams != null && strParams.length > 0) {
			JSONObject jobj = new JSONObject(strResult);
			re = new ArrayList<String>();
			for (String item : strParams) {
				re.add(jobj.getString(item));
			}
			return re;
		}
		return re;
	}
	/**
	 * 获取服务时间
	 */
	public Date GetServiceTime() throws Exception{
		// This returns the device clock and makes no server call.
		Date result = new Date();
		return result;
	}

	/**
	 * 参数对象的各字段以同名表单字段提交（带 Lang 头）
	 */
	protected RequestParams formOf(Object args) throws IllegalAccessException {
		RequestParams params = new RequestParamsWithLang();
		// Only fields declared on the argument's own class are sent; inherited ones are not.
		// Statics are skipped and null values are omitted, so a field Offset = 0 is sent as "0",
		// but a null FileName is left out entirely.
		for (Field field : args.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()))
				continue;
			field.setAccessible(true);
			Object value = field.get(args);
			if (value != null)
				params.addBodyParameter(field.getName(), value.toString());
		}
		return params;
	}

	/**
	 * POST 到服务器接口，返回的 JSON 读为 BizResult；没有返回内容时为 null
	 */
	protected <T> BizResult<T> post(String url, RequestParams params, Type resultType)
			throws Exception {
		String strResult = new HttpUtils().sendSync(HttpUtils.HttpMethod.POST, url, params);
		if (!ValidateResult(strResult))
			return null;
		// resultType must carry the generic argument, such as BizResult<String>, for Gson to build
		// the Data field with the right type.
		return new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer())
				.create().fromJson(strResult, resultType);
	}
}
