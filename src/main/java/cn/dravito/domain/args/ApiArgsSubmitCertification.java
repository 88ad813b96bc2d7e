package cn.dravito.domain.args;

import java.io.Serializable;

/**
 * 提交认证参数
 * */
public class ApiArgsSubmitCertification implements Serializable {
	/**
	 * 用户ID
	 */
	public String OperatorID;

	/**
	 * 加密码
	 */
	public String CardGuid;

}
