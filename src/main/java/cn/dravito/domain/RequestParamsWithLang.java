/*
 * Request parameters that always carry a "Lang" header. Both constructors add it after the parent
 * constructor has run, and its value comes from ComFunc.getLangAndCy().
 */
package cn.dravito.domain;

import cn.dravito.beans.ComFunc;

import com.lidroid.xutils.http.RequestParams;

/**
 * 加了Lang设置的RequestParams
 */
public class RequestParamsWithLang extends RequestParams {
    public RequestParamsWithLang() {
        addLangHeader();
    }

    public RequestParamsWithLang(final String charset) {
        super(charset);
        addLangHeader();
    }

    private void addLangHeader() {
        this.addHeader("Lang", ComFunc.getLangAndCy());
    }
}
