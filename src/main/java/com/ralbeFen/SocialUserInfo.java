/*
 * Extends SocialResult with a user id that is always empty; fillMap adds nothing of its own.
 */
package com.ralbeFen;

import java.util.HashMap;

public class SocialUserInfo extends SocialResult {
	public String getUserId(){return "";}
	@Override
	public void fillMap(HashMap<String, String> parameter) {
		super.fillMap(parameter);
	}
}
