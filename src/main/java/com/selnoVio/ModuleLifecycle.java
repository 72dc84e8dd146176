/*
 * Declares four callbacks a module receives across context attachment, creation, configuration
 * change and destruction.
 */
package com.selnoVio;

import android.content.Context;
import android.content.res.Configuration;

public interface ModuleLifecycle {
	void onAttachBaseContext(Context context);
	void onCreate();
	void onConfigurationChanged(Configuration newConfig);
	void onDestroy();
}
