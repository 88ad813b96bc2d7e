package cn.dravito.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseProxy {
	protected Context _context;

	protected Boolean ValidateResult(String strResult) throws Exception {
		Boolean bReturn = false;
		if (strResult != null && strResult.length() > 0) {
			bReturn = true;
		}
		return bReturn;
	}
	protected List<String> ProcessResult(String strResult, String... strParams)
			throws JSONException {
		List<String> re = null;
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
		Date result = new Date();
		return result;
	}
}
