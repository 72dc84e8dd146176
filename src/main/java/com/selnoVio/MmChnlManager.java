package com.selnoVio;

/**
 * Values that the game engine holds (PayLimit, provFee, ...), read through JNI.
 */
public class MmChnlManager {

	/**
	 * Implemented in the engine's native library; answers the value kept under key.
	 */
	public static native String nativeGetValue(String key);
}
