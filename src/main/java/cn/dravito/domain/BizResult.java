package cn.dravito.domain;

/**
 * 表示一个返回服务器接口调用结果
 * 
 * 
 * @param <T>
 *            返回结果数据类型
 */
public class BizResult<T> {

	/**
	 * 执行是否成功
	 */
	public Boolean Success;

	/**
	 * 错误信息，用于显示在前台
	 */
	public String Message;

	/**
	 * 执行的结果
	 */
	public T Data;

}
