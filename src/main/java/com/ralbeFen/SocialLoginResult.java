/*
 * Adds a login type to the base result; it defaults to 0 and fillMap writes it under "loginType".
 */
package com.ralbeFen;

import java.util.HashMap;

public class SocialLoginResult extends SocialResult {

	protected int loginType = 0;
	public int getLoginType() {
		return loginType;
	}
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public SocialLoginResult() {}
	@Override
	public void fillMap(HashMap<String, String> data) {
		super.fillMap(data);
		data.put("loginType", String.valueOf(loginType));
	}
}
