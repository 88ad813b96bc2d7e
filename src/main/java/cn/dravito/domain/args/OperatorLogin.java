package cn.dravito.domain.args;

import java.io.Serializable;

/**
 * 登录参数
 * */
public class OperatorLogin implements Serializable {
	/**
	 * 用户名
	 */
	public String UserName;

	/**
	 * 密码
	 */
	public String Password;

}
