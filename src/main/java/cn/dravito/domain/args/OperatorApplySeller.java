package cn.dravito.domain.args;

import java.io.Serializable;

/**
 * 申请成为卖家参数
 * */
public class OperatorApplySeller implements Serializable {
	/**
	 * 用户ID
	 */
	public String OperatorID;

	/**
	 * 收款人
	 */
	public String RealName;

	/**
	 * 电子邮箱
	 */
	public String Email;

	/**
	 * 收款账号
	 */
	public String PayAccount;

	/**
	 * 收款账号名称
	 */
	public String PayName;
}
