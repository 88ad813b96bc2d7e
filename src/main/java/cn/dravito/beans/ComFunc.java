/*
 * Small shared helpers: an exception message that is never null, the external storage path, an
 * email format check and the device's language-country tag.
 */
package cn.dravito.beans;

import android.os.Environment;
import android.util.Patterns;

import java.util.Locale;

/**
 * 公共函数
 */
public class ComFunc {

	/** Log and Toast need a text, so an exception without a message gives its class name. */
	public static String getExceptionMessage(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	public static String getStorageDirectory() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean isEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** 设备语言和国家，如 zh-CN */
	public static String getLangAndCy() {
		Locale locale = Locale.getDefault();
		// A locale with no country gives a trailing dash, as in en-.
		return locale.getLanguage() + "-" + locale.getCountry();
	}
}
