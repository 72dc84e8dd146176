/*
 * Drives the app's ads through pluggable agents. applicationOnCreate takes the ad config from
 * SplashManager, and activityOnCreate must come after it: without a config, activityOnCreate
 * clears everything and loads nothing. activityOnCreate creates the agents by reflection from the
 * asset descriptors, then requests an ad at every configured position. openAD and closeAD then
 * dispatch on the type of each position's latest ADParam. Agents report back through ADParam,
 * which calls onADStatusChanged, so a closed ad hands focus back and its position loads a fresh
 * param. The three maps are the shared state and are rebuilt on every activityOnCreate.
 */
package com.norneVio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Loads the ad agents named in assets/wbADFiles, hands each its ad source from the ad config, loads
 * the configured positions and opens or closes their ads for the game. Agents report the state of
 * each ad through its ADParam.
 */
public class ADManager {
    private static final String TAG = "ADManager";

    /**
     * The position whose ad opens when the app comes back from the background.
     */
    public static final String AWAKEN_POSITION = "awaken";

    /**
     * Created by whichever thread first calls getInstance; getInstance takes no lock.
     */
    private static ADManager mInstance;

    public static ADManager getInstance() {
        if (mInstance == null) {
            mInstance = new ADManager();
        }
        return mInstance;
    }

    private ADConfig mADConfig = null;
    /** Keys are agent names lowercased. */
    private HashMap<String, BaseADAgent> mAgents = new HashMap<String, BaseADAgent>();
    /**
     * Every param made since the last activityOnCreate, keyed by ADParam id, including params a
     * newer one has replaced, so a late report from an older param still finds and updates it.
     */
    private HashMap<Integer, ADParam> mADParams = new HashMap<Integer, ADParam>();
    /** The latest param of each position. */
    HashMap<String, ADParam> mPositionParams = new HashMap<String, ADParam>();
    /**
     * Run when an interstitial or video closes; it stays null until setOnResetGameFocus is called,
     * and while null nothing is run.
     */
    private Runnable mResetGameFocus = null;

    public void applicationAttachBaseContext(Application app, Context base) {
        // do nothing: the config is taken in applicationOnCreate
    }

    /**
     * Takes the config that SplashManager read, reading it first if it has none yet.
     */
    public void applicationOnCreate(Application app) {
        SplashManager splashManager = SplashManager.getInstance();
        if (splashManager.getADConfig() == null) {
            splashManager.applicationOnCreate(app);
        }
        mADConfig = splashManager.getADConfig();
    }

    /**
     * Loads each agent that a wbADFiles descriptor names by its agentname and that has an ad source
     * in the config, inits it with the activity and hands it its source, then loads every
     * configured position. A descriptor that can't be read ends the scan.
     */
    public void activityOnCreate(Activity activity) {
        // Clearing first makes each activity start a fresh round: reports from params of an
        // earlier round find no id in mADParams and are dropped.
        mAgents.clear();
        mADParams.clear();
        mPositionParams.clear();
        if (mADConfig == null) {
            return;
        }

        try {
            // Only the first agentname element of each .xml descriptor is read, and its text is
            // taken as the agent's class name; other files in the folder are skipped.
            String[] fileNames = activity.getAssets().list("wbADFiles");
            if (fileNames != null) {
                for (String fileName : fileNames) {
                    if (fileName.endsWith(".xml")) {
                        InputStream inputStream = activity.getAssets().open("wbADFiles/" + fileName);
                        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                .parse(inputStream).getDocumentElement();
                        Element agentNameElement = (Element) root.getElementsByTagName("agentname").item(0);
                        if (agentNameElement != null) {
                            loadAgent(agentNameElement.getTextContent(), activity);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Positions load after all agents, because loadAD only uses agents already in mAgents.
        // This step also runs when the descriptor scan stopped early, using whatever agents were
        // loaded by then.
        for (ADConfig.ADPosition adPosition : mADConfig.m_adPositionList) {
            loadAD(adPosition.name);
        }
    }

    private void loadAgent(String className, Activity activity) {
        try {
            // The class must extend BaseADAgent and have a public no-argument constructor; any
            // failure is logged and only this agent is skipped.
            Class<?> agentClass = getClass().getClassLoader().loadClass(className);
            if (BaseADAgent.class.isAssignableFrom(agentClass)) {
                BaseADAgent agent = (BaseADAgent) agentClass.newInstance();
                String agentName = agent.getAgentName().toLowerCase();
                ADConfig.ADSource adSource = mADConfig.m_adSourceList.getAdSource(agentName);
                // The conditions are checked in order, so init runs only for an agent that has an
                // ad source and whose lowercased name is not yet loaded. A second class with the
                // same agent name is dropped without init. An agent whose init returns false is
                // not kept and gets no source.
                if (adSource != null && !mAgents.containsKey(agentName) && agent.init(activity)) {
                    mAgents.put(agentName, agent);
                    agent.loadAdSource(new ADSourceParam(adSource));
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "loadAgent " + className + " failed", e);
        }
    }

    /**
     * Loads the position's ad through the first of its agents that is loaded and has a placement
     * for it. The new param replaces the position's previous one.
     */
    public void loadAD(String positionName) {
        // A missing config or an unknown position name does nothing.
        ADConfig.ADPosition adPosition = mADConfig == null ? null : mADConfig.m_adPositionList.getAdPosition(positionName);
        if (adPosition == null) {
            return;
        }
        // Example: agents listed as A then B, with A not loaded, so B is tried. If B's source has
        // a placement for this position's type and name, a param with B's placement code is made
        // and B's load call for that type runs; agents listed after B are not tried.
        for (String agentName : adPosition.agent) {
            BaseADAgent agent = mAgents.get(agentName.toLowerCase());
            if (agent == null) {
                continue;
            }
            ADConfig.Placement placement = mADConfig.m_adSourceList.getAdSource(agentName)
                    .getPlacement(adPosition.type, adPosition.name);
            if (placement != null) {
                ADParam adParam = new ADParam(positionName, adPosition.type, placement.code, agentName);
                mADParams.put(adParam.getId(), adParam);
                mPositionParams.put(positionName, adParam);
                // A type other than these four still replaces the position's param but starts no
                // load.
                switch (adParam.getType()) {
                    case "splash": agent.loadSplash(adParam); break;
                    case "plaque": agent.loadIntersitial(adParam); break;
                    case "banner": agent.loadBanner(adParam); break;
                    case "video": agent.loadVideo(adParam); break;
                }
                return;
            }
        }
    }

    private BaseADAgent getAgent(ADParam adParam) {
        // Looks up the agent by the lowercased name stored on the param, matching the keys
        // loadAgent used.
        return adParam == null ? null : mAgents.get(adParam.mAgentName.toLowerCase());
    }

    public void openAD(String positionName) {
        // Acts on the position's latest param whatever its status; a position that has no param
        // does nothing.
        ADParam adParam = mPositionParams.get(positionName);
        BaseADAgent agent = getAgent(adParam);
        if (agent != null) {
            switch (adParam.getType()) {
                case "splash": agent.openSplash(adParam); break;
                case "plaque": agent.openIntersitial(adParam); break;
                case "banner": agent.openBanner(adParam); break;
                case "video": agent.openVideo(adParam); break;
            }
        }
    }

    /**
     * A splash ad closes by itself.
     */
    public void closeAD(String positionName) {
        ADParam adParam = mPositionParams.get(positionName);
        BaseADAgent agent = getAgent(adParam);
        if (agent != null) {
            switch (adParam.getType()) {
                case "plaque": agent.closeIntersitial(adParam); break;
                case "banner": agent.closeBanner(adParam); break;
                case "video": agent.closeVideo(adParam); break;
            }
        }
    }

    /**
     * An ad param's report. A copy that rode in an Intent updates the original; the close of an ad
     * that took the game's focus (interstitial or video) hands the focus back, and a closed position
     * loads again, so that it can open the next time.
     */
    void onADStatusChanged(ADParam adParam) {
        // Only the status is copied onto the original; ids missing from mADParams, such as those
        // from an earlier round, are ignored.
        ADParam original = mADParams.get(adParam.getId());
        if (original == null) {
            return;
        }
        original.mStatus = adParam.mStatus;
        if (original.mStatus == ADParam.STATUS_CLOSED) {
            if (takesFocus(original) && mResetGameFocus != null) {
                mResetGameFocus.run();
            }
            // Only the position's current param reloads, so closing an older, replaced param does
            // not start a second load that would replace the newer param.
            if (mPositionParams.get(original.mPositionName) == original) {
                loadAD(original.mPositionName);
            }
        }
    }

    void onADClicked(ADParam adParam) {
        Log.d(TAG, "ad clicked, position=" + adParam.mPositionName);
    }

    private static boolean takesFocus(ADParam adParam) {
        // plaque and video are the types that take the game's focus; splash and banner do not.
        return adParam.getType().equals("plaque") || adParam.getType().equals("video");
    }

    public void setOnResetGameFocus(Runnable runnable) {
        mResetGameFocus = runnable;
    }

    /**
     * True when an open interstitial or video was closed by this press.
     */
    public boolean onBackPressed() {
        // Stops at the first open ad that takes focus, so with two open only one closes per press,
        // the one HashMap order reaches first.
        for (ADParam adParam : mPositionParams.values()) {
            if (adParam.getStatus() == ADParam.STATUS_OPENED && takesFocus(adParam)) {
                closeAD(adParam.mPositionName);
                // An agent that does not report the close leaves the ad open: it is closed here.
                if (adParam.getStatus() == ADParam.STATUS_OPENED) {
                    adParam.setStatusClosed();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * True when the awaken position's ad is loaded and not yet opened.
     */
    public boolean isAwakenADSuitable() {
        ADParam adParam = mPositionParams.get(AWAKEN_POSITION);
        // Once opened, the param's status leaves LOAD_SUCCESS, so onAwaken opens it at most once;
        // its close then loads a new param, which starts in LOADING.
        return adParam != null && adParam.getStatus() == ADParam.STATUS_LOAD_SUCCESS;
    }

    public void onAwaken() {
        if (isAwakenADSuitable()) {
            openAD(AWAKEN_POSITION);
        }
    }

    /**
     * The activity the launcher opens, from the config; "" when there is none.
     */
    public String getOpenActivityName() {
        return mADConfig == null ? "" : mADConfig.mOpenActivity;
    }

    public int getBannerHGravity() {
        // Without a config, banners default to centred horizontally and placed at the bottom.
        return mADConfig == null ? Gravity.CENTER_HORIZONTAL : mADConfig.mBannerHGravity;
    }

    public int getBannerVGravity() {
        return mADConfig == null ? Gravity.BOTTOM : mADConfig.mBannerVGravity;
    }

    public void activityOnResume(Activity activity) {
        // do nothing
    }

    public void activityOnPause(Activity activity) {
        // do nothing
    }

    public void activityOnDestroy(Activity activity) {
        // do nothing
    }

    public void activityOnRestart(Activity activity) {
        // do nothing
    }
}
