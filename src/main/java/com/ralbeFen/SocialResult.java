/*
 * Holds a result code and reason, defaulting to 0 and empty, and writes them into a string map.
 */
package com.ralbeFen;

import java.util.HashMap;

public class SocialResult {

	private int code = 0;	//错误码
	private String reason = "";	//错误描述

	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}

	public void fillMap(HashMap<String, String> parameter){
		// Replaces any existing retCode and reason entries; a code of 3 is stored as "3".
		parameter.put("retCode", String.valueOf(this.getCode()));
		parameter.put("reason", this.getReason());
	}

}
