/*
 * Client for the operator web API. Each method posts one request to API_URL plus an action name
 * and returns the server's BizResult. Most methods turn an argument object into the form with
 * formOf; RetrieveAccount builds its form itself. getInstance keeps one shared proxy and rebinds
 * it to the caller's Context on every call, so the Context from the latest call is the one every
 * later request sees.
 */
package cn.dravito.access;

import android.content.Context;

import cn.dravito.base.BaseProxy;
import cn.dravito.domain.BizResult;
import cn.dravito.domain.Operator;
import cn.dravito.domain.RequestParamsWithLang;
import cn.dravito.domain.args.ApiArgsOperatorIntegral;
import cn.dravito.domain.args.OperatorApplyRebate;
import cn.dravito.domain.args.OperatorApplySeller;
import cn.dravito.domain.args.OperatorGetOperatorIntegral;
import cn.dravito.domain.args.OperatorLogin;
import cn.dravito.domain.args.OperatorRegist;
import cn.dravito.domain.args.VerCodeArgs;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;

/**
 * 操作员接口
 */
public class OperatorProxy extends BaseProxy {
	public static String API_URL = "http://www.service.example/Api/OperatorApi/";
	private static OperatorProxy instance;

	/**
	 * Creates the single instance on first use and overwrites _context on every call, including
	 * later ones.
	 */
	public static OperatorProxy getInstance(Context context) {
		if (instance == null) {
			instance = new OperatorProxy();
		}
		instance._context = context;
		return instance;
	}

	public BizResult<Operator> Login(OperatorLogin args) throws Exception {
		// The anonymous TypeToken subclass carries the full generic type BizResult<Operator>,
		// which a plain class literal cannot express, so post is told what shape the reply has.
		return post(API_URL + "Login", formOf(args),
				new TypeToken<BizResult<Operator>>() {}.getType());
	}

	public BizResult<Operator> Register(OperatorRegist args) throws Exception {
		return post(API_URL + "Register", formOf(args),
				new TypeToken<BizResult<Operator>>() {}.getType());
	}

	public BizResult<Boolean> SendVerCode(VerCodeArgs args) throws Exception {
		return post(API_URL + "SendVerCode", formOf(args),
				new TypeToken<BizResult<Boolean>>() {}.getType());
	}

	public BizResult<Boolean> ValidVerCode(VerCodeArgs args) throws Exception {
		return post(API_URL + "ValidVerCode", formOf(args),
				new TypeToken<BizResult<Boolean>>() {}.getType());
	}

	public BizResult<Boolean> RetrievePassword(OperatorRegist args) throws Exception {
		return post(API_URL + "RetrievePassword", formOf(args),
				new TypeToken<BizResult<Boolean>>() {}.getType());
	}

	public BizResult<Operator> RetrieveAccount(String operatorId) throws Exception {
		// Builds the form by hand: one OperatorID body parameter in a RequestParamsWithLang, the
		// same form type AppContext uses for its list requests.
		RequestParams params = new RequestParamsWithLang();
		params.addBodyParameter("OperatorID", operatorId);
		return post(API_URL + "RetrieveAccount", params,
				new TypeToken<BizResult<Operator>>() {}.getType());
	}

	public BizResult<ApiArgsOperatorIntegral> GetOperatorIntegral(OperatorGetOperatorIntegral args)
			throws Exception {
		return post(API_URL + "GetOperatorIntegral", formOf(args),
				new TypeToken<BizResult<ApiArgsOperatorIntegral>>() {}.getType());
	}

	public BizResult<Boolean> ApplySeller(OperatorApplySeller args) throws Exception {
		return post(API_URL + "ApplySeller", formOf(args),
				new TypeToken<BizResult<Boolean>>() {}.getType());
	}

	/**
	 * Unlike the other submit-style actions, which read a Boolean, ApplyRebate's reply is read as
	 * an Operator.
	 */
	public BizResult<Operator> applyRebate(OperatorApplyRebate args) throws Exception {
		return post(API_URL + "ApplyRebate", formOf(args),
				new TypeToken<BizResult<Operator>>() {}.getType());
	}
}
