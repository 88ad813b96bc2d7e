/*
 * Entities that fill themselves from server JSON. One parse takes an object and the other an
 * array; subclasses return the filled result, or null for a form they don't read.
 */
package cn.dravito.beans;

import cn.dravito.util.AppException;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可从服务器JSON解析的实体基类
 */
public abstract class Base<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract T parse(JSONObject jsonObj) throws IOException,
			AppException, JSONException;

	public abstract T parse(JSONArray jsonArray) throws IOException,
			AppException, JSONException;
}
