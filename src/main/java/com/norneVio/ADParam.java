/*
 * Holds one ad request's position, type, placement code, agent name and status. Each status setter
 * stores the new status and then notifies the ADManager singleton, which copies the status onto
 * the registered original and may reload the position.
 */
package com.norneVio;

import java.io.Serializable;

/**
 * One ad of a position, loaded and opened by an agent. The agent reports its state through the
 * status calls, which reach ADManager; a copy that rode in an Intent reports for the original by
 * its id.
 */
public class ADParam implements Serializable {
    public static final int STATUS_LOADING = 0;
    public static final int STATUS_LOAD_SUCCESS = 1;
    public static final int STATUS_LOAD_FAIL = 2;
    public static final int STATUS_OPENED = 3;
    public static final int STATUS_OPEN_FAIL = 4;
    public static final int STATUS_CLOSED = 5;

    /**
     * Shared by all params and never reset, so ids are unique within the process; the
     * pre-increment makes the first id 1.
     */
    private static int mNextId = 0;

    private int mId;
    String mPositionName;
    private String mType;
    private String mCode;
    String mAgentName;
    /**
     * Package-visible so ADManager can copy a reported status onto the original directly, without
     * going through setStatus and reporting again.
     */
    int mStatus = STATUS_LOADING;

    public ADParam(String positionName, String type, String code, String agentName) {
        mId = ++mNextId;
        mPositionName = positionName;
        mType = type;
        mCode = code;
        mAgentName = agentName;
    }

    public int getId() {
        return mId;
    }

    /**
     * "splash", "plaque", "banner" or "video".
     */
    public String getType() {
        return mType;
    }

    public String getCode() {
        return mCode;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatusLoadSuccess() {
        setStatus(STATUS_LOAD_SUCCESS);
    }

    public void setStatusLoadFail() {
        setStatus(STATUS_LOAD_FAIL);
    }

    public void setStatusClosed() {
        setStatus(STATUS_CLOSED);
    }

    public void openSuccess() {
        setStatus(STATUS_OPENED);
    }

    public void openFail() {
        setStatus(STATUS_OPEN_FAIL);
    }

    public void onClicked() {
        ADManager.getInstance().onADClicked(this);
    }

    private void setStatus(int status) {
        // The status is stored before the report, so ADManager reads the new value.
        mStatus = status;
        ADManager.getInstance().onADStatusChanged(this);
    }
}
