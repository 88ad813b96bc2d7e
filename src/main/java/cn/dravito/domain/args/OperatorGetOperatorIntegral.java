package cn.dravito.domain.args;

import java.io.Serializable;

/**
 * 获取用户积分参数
 * */
public class OperatorGetOperatorIntegral implements Serializable {
	/**
	 * 用户ID
	 */
	public String OperatorID;

}
