/*
 * Client-update web API. GetUpdateFileInfo asks about a named file and returns an ApkFileInfo.
 * DownloadUpdateFilePackage fetches the package one segment at a time, and each reply's Data holds
 * that segment as base64 text for Base64Util.decode. Like the other proxies, it keeps one shared
 * instance whose Context is replaced on each getInstance call.
 */
package cn.dravito.access;

import android.content.Context;

import cn.dravito.base.BaseProxy;
import cn.dravito.domain.ApkFileInfo;
import cn.dravito.domain.BizResult;
import cn.dravito.domain.RequestParamsWithLang;
import cn.dravito.domain.args.DownloadUpdateFileArgs;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;

/**
 * 系统接口：客户端升级
 */
public class SystemProxy extends BaseProxy {
	public static String API_URL = "http://www.service.example/Api/SystemApi/";
	private static SystemProxy instance;

	public static SystemProxy getInstance(Context context) {
		if (instance == null) {
			instance = new SystemProxy();
		}
		instance._context = context;
		return instance;
	}

	public BizResult<ApkFileInfo> GetUpdateFileInfo(String fileName) throws Exception {
		RequestParams params = new RequestParamsWithLang();
		// The form carries only the FileName body parameter.
		params.addBodyParameter("FileName", fileName);
		return post(API_URL + "GetUpdateFileInfo", params,
				new TypeToken<BizResult<ApkFileInfo>>() {}.getType());
	}

	/** Data 为该段文件内容的 base64 文本 */
	public BizResult<String> DownloadUpdateFilePackage(DownloadUpdateFileArgs args)
			throws Exception {
		return post(API_URL + "DownloadUpdateFilePackage", formOf(args),
				new TypeToken<BizResult<String>>() {}.getType());
	}
}
