/*
 * Single-method callback that hands a SocialResult to its implementer.
 */
package com.ralbeFen;

public interface SocialCallback {
	void onResult(SocialResult result);
}
