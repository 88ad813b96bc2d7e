/*
 * Keeps one shared signed-in user for the app. getInstance creates it on first use, login copies
 * an Operator's fields into it and sets the login flag, and logout clears those fields again. It
 * also holds lists of Certification, Commend and Rebate results and the operator's accounts. These
 * lists are filled only through their setters or through retrieveAccount(Operator), and neither
 * login nor logout changes them.
 */
package cn.dravito.domain;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

/**
 * 模拟的一个用户对象
 * 
 * 
 */
public class User extends Operator implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 用户认证之后返回的商品列表
	 */
	List<Certification> certificationList;

	/**
	 * 指令描述列表
	 */
	List<Commend> commendList;

	/**
	 * 推荐返利描述列表
	 */
	List<Rebate> rebateList;

	/**
	 * 操作员账户集合
	 */
	private List<OperatorAccount> operatorAccountList;


	/**
	 * 是否登录
	 */
	private Boolean IsLogin = false;


	/**
	 * Every getInstance call overwrites this with the application context of the most recent
	 * caller, so the shared instance never keeps a screen alive.
	 */
	private Context _context;
	private static User instance;

	/**
	 * Creates the single instance on the first call. Every later call returns that same object.
	 */
	public static User getInstance(Context _context) {
		if (instance == null) {
			instance = new User();
		}
		instance._context = _context.getApplicationContext();
		return instance;
	}

	/**
	 * Copies the operator's fields one by one and then sets IsLogin to true. The held lists keep
	 * whatever values they had before.
	 */
	public void login(Operator operator) {
		this.Id = operator.Id;
		this.UserName = operator.UserName;
		this.RealName = operator.RealName;
		this.Password = operator.Password;
		this.CardNo = operator.CardNo;
		this.AccessFailedCount = operator.AccessFailedCount;
		this.Email = operator.Email;
		this.EmailConfirmed = operator.EmailConfirmed;
		this.LockoutEnabled = operator.LockoutEnabled;
		this.LockoutEndDate = operator.LockoutEndDate;
		this.PhoneNumber = operator.PhoneNumber;
		this.PhoneNumberConfirmed = operator.PhoneNumberConfirmed;
		this.SecurityStamp = operator.SecurityStamp;
		this.TwoFactorEnabled = operator.TwoFactorEnabled;
		this.Memo = operator.Memo;
		this.ShopOwner = operator.ShopOwner;
		this.CreateTime = operator.CreateTime;
		this.UpdateTime = operator.UpdateTime;
		this.IsLogin=true;
		this.OperatorMoney=operator.OperatorMoney;
	}

	/**
	 * Replaces the account list with whatever the operator returns, so a null from the operator
	 * leaves the list null.
	 */
	public void retrieveAccount(Operator operator) {
		this.setOperatorAccountList( operator.getOperatorAccount());
	}

	public  void retrieveAccount()
	{
	}


	/**
	 * Resets the login fields to null, false or zero and clears IsLogin, so getIsLogin reports
	 * false afterwards.
	 */
	public  void logout()
	{
		this.Id = null;
		this.UserName = null;
		this.RealName = null;
		this.Password = null;
		this.CardNo = null;
		this.AccessFailedCount=0;
		this.Email = null;
		this.EmailConfirmed =false ;
		this.LockoutEnabled = false;
		this.LockoutEndDate = null;
		this.PhoneNumber = null;
		this.PhoneNumberConfirmed = false;
		this.SecurityStamp = null;
		this.TwoFactorEnabled = false;
		this.Memo = null;
		this.ShopOwner = false;
		this.CreateTime = null;
		this.UpdateTime = null;
		this.IsLogin=false;
	}
	/**
	 * Starts as false. login sets it to true, and logout sets it back to false.
	 */
	public Boolean getIsLogin() {
		return IsLogin;

	}

	public List<Certification> getCertificationList() {
		return certificationList;
	}

	public void setCertificationList(List<Certification> certificationList) {
		this.certificationList = certificationList;
	}

	public List<Commend> getCommendList() {
		return commendList;
	}

	public void setCommendList(List<Commend> commendList) {
		this.commendList = commendList;
	}

	public List<Rebate> getRebateList() {
		return rebateList;
	}

	public void setRebateList(List<Rebate> rebateList) {
		this.rebateList = rebateList;
	}

	public List<OperatorAccount> getOperatorAccountList() {
		return operatorAccountList;
	}

	public void setOperatorAccountList(List<OperatorAccount> operatorAccountList) {
		this.operatorAccountList = operatorAccountList;
	}
}
