/*
 * Forwards an exit to the loader's destroy dispatch for the current activity.
 */
package com.selnoVio;

public class VigameLoaderNative{
	public static void onExit()
	{
		VigameLoader.onActivityDestroy(VigameLoader.getCurrentActivity());
	}
}
