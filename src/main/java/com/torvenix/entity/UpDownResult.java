/*
 * Holds a server reply's outcome and error text, bound by @JSONField to the result and errMsg
 * keys.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 接口的通用返回结果:{"result":"1"|"0","errMsg":"..."}。result 是数字串,1 为成功。
 */
public class UpDownResult implements Serializable {
	private static final long serialVersionUID = 3518843207731429651L;

	private String result;
	private String errMsg;

	/**
	 * Kept as the raw string; a missing key gives null, so compare with "1".equals(getResult()).
	 */
	@JSONField(name = "result")
	public String getResult() {
		return result;
	}

	@JSONField(name = "result")
	public void setResult(String result) {
		this.result = result;
	}

	@JSONField(name = "errMsg")
	public String getErrMsg() {
		return errMsg;
	}

	@JSONField(name = "errMsg")
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
