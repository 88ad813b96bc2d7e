package cn.dravito.domain.args;

import java.io.Serializable;

/**
 * 注册参数
 * */
public class OperatorRegist implements Serializable {
	/**
	 * 用户名
	 */
	public String UserName;

	/**
	 * 密码
	 */
	public String Password;


	/**
	 * 确认密码
	 */
	public String ConfirmPassword;


	/**
	 * 用户名类型
	 */
	public int UserNameType;
}
