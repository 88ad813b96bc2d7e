/*
 * Serializable holder for a certification call's fields. All of them are public and unchecked, so
 * any of them may be null.
 */
package cn.dravito.domain.args;

import java.io.Serializable;

/**
 * 认证时输入参数
 * 
 * 
 */
public class CertificationArgs implements Serializable {
	/**
	 * 密码加密码
	 */
	public String CardGuid;


	/**
	 * 动作类型
	 */
	public Integer Action;


	/**
	 * 结果消息
	 */
	public String Message;

	public String BuyUrl;

	/**
	 * 是否绑定
	 */
	public Boolean Binding;

	/**
	 * 是否成功
	 */
	public Boolean Sucess;

}
