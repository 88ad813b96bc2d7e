/*
 * Decodes standard base64 text into bytes; malformed input throws IllegalArgumentException.
 */
package cn.dravito.beans;

import android.util.Base64;

/**
 * Base64 解码（升级包和商品图片）
 */
public class Base64Util {

	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}
}
