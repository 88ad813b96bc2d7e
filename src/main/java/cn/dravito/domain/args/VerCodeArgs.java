package cn.dravito.domain.args;

import java.io.Serializable;

/**
 * VerCodeArgs
 * 
 * 
 */
public class VerCodeArgs implements Serializable {


	/**
	 *Guid
	 * */
	public String Guid;

	/**
	 * 用户ID
	 */
	public String OperatorId;

	/**
	 * 电话号码
	 */
	public String PhoneNumber;

	/**
	 * 邮箱
	 */
	public String Email;

	/**
	 * 验证码
	 * */
	public String VerificationCode;
	/**
	 * 类型
	 */
	public Integer Type;

}
