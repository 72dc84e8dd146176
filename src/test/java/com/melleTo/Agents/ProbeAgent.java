package com.melleTo.Agents;

import stubs.tj.RecordingTJAgent;

/** An analytics agent packaged in the dex only (no descriptor). */
public class ProbeAgent extends RecordingTJAgent {

    /** An inner class: the dex scan must skip it. */
    public static class InnerAgent extends RecordingTJAgent {
    }
}
