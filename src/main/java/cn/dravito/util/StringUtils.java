/*
 * isEmpty treats blank text as empty. isNumber checks the money format: 12.5 passes, while -1, .5
 * and 1.234 fail.
 */
package cn.dravito.util;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	/** 金额：整数，或最多两位小数，如 12、12.50 */
	private static final Pattern MONEY = Pattern.compile("^\\d+(\\.\\d{1,2})?$");

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNumber(String str) {
		return str != null && MONEY.matcher(str).matches();
	}
}
