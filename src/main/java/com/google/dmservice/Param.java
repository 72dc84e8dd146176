package com.google.dmservice;

import android.content.Context;

/**
 * The context of the game activity, set by VigameLoader.
 */
public class Param {
	public static Context context = null;
}
