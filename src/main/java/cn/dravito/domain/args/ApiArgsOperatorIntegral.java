package cn.dravito.domain.args;

import java.io.Serializable;

/**
 * 用户积分结果
 * */
public class ApiArgsOperatorIntegral implements Serializable {
	/**
	 * 积分
	 */
	public Integer Integral;

	/***
	 * 经验值
	 */
	public Integer Experience;


	/**
	 * 是否成功
	 */
	public Boolean Sucess;

}
