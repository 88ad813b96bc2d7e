/*
 * Plain operator record, the Data type of the Login, Register, RetrieveAccount and applyRebate
 * replies in OperatorProxy; LoginAc passes it to User after sign-in. OperatorMoney is a boxed
 * Double, so unlike the int and boolean fields it can be null. The payout accounts are reachable
 * only through getOperatorAccount.
 */
package cn.dravito.domain;

import java.util.Date;
import java.util.List;

/**
 * 操作员
 */
public class Operator {

	public String Id;
	public String UserName;
	public String RealName;
	public String Password;
	public String CardNo;
	public int AccessFailedCount;
	public String Email;
	public boolean EmailConfirmed;
	public boolean LockoutEnabled;
	public Date LockoutEndDate;
	public String PhoneNumber;
	public boolean PhoneNumberConfirmed;
	public String SecurityStamp;
	public boolean TwoFactorEnabled;
	public String Memo;
	public boolean ShopOwner;
	public Date CreateTime;
	public Date UpdateTime;

	/**
	 * 可提现余额
	 */
	public Double OperatorMoney;

	/**
	 * 操作员收款账户集合
	 */
	private List<OperatorAccount> OperatorAccount;

	public String getId() {
		return Id;
	}

	public void setShopOwner(boolean shopOwner) {
		ShopOwner = shopOwner;
	}

	public List<OperatorAccount> getOperatorAccount() {
		return OperatorAccount;
	}
}
