/*
 * A UMengAgent subclass whose init only bumps the static inits counter and answers false;
 * constructing its nested subclass adds 100, so tests detect that instantiation.
 */
package com.sysaTia.Agents;

import android.app.Application;

/** A push agent packaged in the dex only (no descriptor); it refuses init. */
public class ProbeAgent extends UMengAgent {
    public static int inits;

    @Override
    public boolean init(Application application) {
        inits++;
        return false;
    }

    /** An inner class: the dex scan must skip it. */
    public static class InnerAgent extends ProbeAgent {
        public InnerAgent() {
            inits += 100;
        }
    }
}
