/*
 * Checked wrapper around a cause; its message is the cause's toString.
 */
package cn.dravito.util;

/**
 * 应用程序异常：网络或解析出错时抛出
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppException(Throwable cause) {
		super(cause);
	}
}
