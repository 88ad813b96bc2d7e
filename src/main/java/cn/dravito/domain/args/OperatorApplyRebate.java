/*
 * Write-only arguments for a rebate withdrawal, filled through setters and passed to
 * OperatorProxy.applyRebate, which turns them into a form with formOf. Money travels as text, not
 * as a number.
 */
package cn.dravito.domain.args;

import java.io.Serializable;

/**
 * 申请返利提现参数
 * */
public class OperatorApplyRebate implements Serializable {
	private String OperatorID;
	private String RealName;
	private String PayName;
	private String PayAccount;
	private String Money;

	public void setOperatorID(String operatorID) {
		OperatorID = operatorID;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}

	public void setPayName(String payName) {
		PayName = payName;
	}

	public void setPayAccount(String payAccount) {
		PayAccount = payAccount;
	}

	public void setMoney(String money) {
		Money = money;
	}
}
