/*
 * Base for application-level payment SDK hooks: subclasses receive onAppAttach and onAppCreate,
 * report an SDK version, and call markInitialized so the final isInitialized reports it.
 */
package com.lanreLio;

import android.app.Application;
import android.content.Context;

public abstract class BasePayApplicationAgent {

	protected boolean initialized = false;
	public final boolean isInitialized() {
		return initialized;
	}
	protected final void markInitialized() {
		initialized = true;
	}
	

	public abstract void onAppCreate( Application application );

	public abstract int getSdkVersion();

	public abstract void onAppAttach ( Application app, Context context );

}
