/*
 * Holds no members; the private constructor keeps it from being instantiated.
 */
package com.ralbeFen.constants;

public final class SocialConstants {
	
	private SocialConstants() {}

}
