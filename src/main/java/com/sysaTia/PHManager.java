/*
 * Singleton that finds push agents when onApplicationCreate runs setup. It gathers class names
 * from the app's dex file and from XML files under the wbPHFiles asset folder, creates and
 * initialises each valid BasePHAgent, then applies a package name and debug flag from the UPH.xml
 * asset. After that, every lifecycle, tag and alias call is forwarded to each agent in discovery
 * order. setup clears and rebuilds both lists, so running it again replaces all agents.
 */
package com.sysaTia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import dalvik.system.DexFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class PHManager {
    private static PHManager instance = null;

    /**
     * Static, so it is shared by every PHManager instance, though setup always clears it first.
     */
    private static final List<String> agentNames = new ArrayList<String>();

    public static PHManager getInstance() {
        if (instance == null) {
            instance = new PHManager();
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public Activity getActivity() {
        return activity;
    }

    Application application = null;
    Activity activity = null;
    boolean started = false;
    private List<BasePHAgent> agents = new ArrayList<BasePHAgent>();

    public PHManager() {

    }

    /**
     * Only stores the application; setup must still run before any agents exist.
     */
    public void setApplication(Application application, Context context) {
        this.application = application;
    }

    public void onApplicationCreate(Application application) {
        this.application = application;
        // The application must be set before setup, since both name discovery and config reading
        // use it.
        setup();
        for (BasePHAgent agent : agents) {
            agent.onApplicationCreate(this.application);
        }
    }

    public void onActivityCreate(Activity activity) {
        this.activity = activity;
        for (BasePHAgent agent : agents) {
            agent.onActivityCreate(activity);
        }
    }

    public void onActivityStart(Activity activity) {
        for (BasePHAgent agent : agents) {
            agent.onActivityStart(activity);
        }
    }

    public void onActivityResume(Activity activity) {
        for (BasePHAgent agent : agents) {
            agent.onActivityResume(activity);
        }
    }

    public void onActivityPause(Activity activity) {
        for (BasePHAgent agent : agents) {
            agent.onActivityPause(activity);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (BasePHAgent agent : agents) {
            agent.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void setup() {
        collectAgentNames();
        instantiateAgents();
        readConfig();
    }

    private void collectAgentNames() {
        agentNames.clear();
        // With no application no names are collected, so no agents get created.
        if (application == null) {
            return;
        }
        try {
            // Scans every class name in the installed package's code file.
            DexFile dexFile = new DexFile(application.getPackageCodePath());
            Enumeration<String> entries = dexFile.entries();
            while(entries.hasMoreElements()) {
                String className = entries.nextElement();
                if (className.contains("com.sysaTia.Agents")) {
                    // Drops the 19-char "com.sysaTia.Agents." prefix, e.g. "com.sysaTia.Agents.XAgent"
                    // gives "XAgent". Names with '.' or '$' (subpackages, inner classes) are
                    // skipped.
                    String agentName = className.substring(19);
                    // 去除不需要的类
                    if (agentName.contains(".") || agentName.contains("$"))
                        continue;
                    // The simple name must still contain "Agent": "XAgent" is kept and "XHelper"
                    // is dropped, and the full class name is what gets stored.
                    if (agentName.contains("Agent")) {
                        agentNames.add(className);
                    }
                }
            }
            dexFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Asset XMLs can add agent classes that are not found in the dex; each file gives a
            // full class name in its first agentname element.
            String[] listAssets = application.getAssets().list("wbPHFiles");
            if (listAssets != null && listAssets.length > 0) {
                // The try wraps the whole loop, so one unreadable or malformed file stops the
                // remaining assets from being read.
                for (String assetName : listAssets) {
                    if (assetName.endsWith(".xml")) {
                        InputStream is = application.getAssets().open("wbPHFiles" + "/" + assetName);
                        Document document;
                        try {
                            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
                        } finally {
                            // Closed in finally so that a parse failure still releases the stream.
                            is.close();
                        }
                        Element root = document.getDocumentElement();
                        if (root == null) {
                            continue;
                        }
                        Element agentNameElement = (Element) root.getElementsByTagName("agentname").item(0);
                        // A name already collected is skipped, so a class found in both places is
                        // created only once.
                        if (agentNameElement != null && !agentNames.contains(agentNameElement.getTextContent())) {
                            agentNames.add(agentNameElement.getTextContent());
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    private void instantiateAgents() {
        // Cleared first so that a repeated setup doesn't keep stale agents.
        agents.clear();
        for (String agentName : agentNames) {
            if (agentName == null)
                continue;
            ClassLoader classLoader = getClass().getClassLoader();
            try {
                Class<?> agentClass = classLoader.loadClass(agentName);
                // Classes that aren't BasePHAgent subclasses are skipped, and any load,
                // constructor or init exception is swallowed so one broken agent doesn't stop the
                // rest.
                if (BasePHAgent.class.isAssignableFrom(agentClass)) {
                    BasePHAgent agent = (BasePHAgent) agentClass.newInstance();
                    // Only agents whose init succeeds are kept, so failed agents never see
                    // lifecycle calls; init runs before onApplicationCreate is forwarded to them.
                    if (agent.init(application)) {
                        agents.add(agent);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    //设置新消息提示
    void setDisplayNotificationNumber(int num) {
        // Package-private; code outside the package reaches these through PHManagetNative.
        for (BasePHAgent agent : agents) {
            agent.setDisplayNotificationNumber(num);
        }
    }

    //添加Tag
    void addTag(HashMap<String, String> map) {
        for (BasePHAgent agent : agents) {
            agent.addTag(map);
        }
    }

    //删除Tag
    void removeTag(HashMap<String, String> map) {
        for (BasePHAgent agent : agents) {
            agent.removeTag(map);
        }
    }

    void resetTag() {
        for (BasePHAgent agent : agents) {
            agent.reset2();
        }
    }

    void addAlias(String account, int type) {
        for (BasePHAgent agent : agents) {
            agent.addAlias(account, type);
        }
    }

    void readConfig() {
        String packageName = "";
        boolean debug = false;
        try {
            InputStream is = application.getAssets().open("UPH.xml");
            Document document;
            try {
                document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
            } finally {
                is.close();
            }
            Element root = document.getDocumentElement();
            if (root == null) {
                return;
            }
            Element packageNameElement = (Element) root.getElementsByTagName("PackageName").item(0);
            if (packageNameElement != null && !agentNames.contains(packageNameElement.getTextContent())) {
                packageName = packageNameElement.getTextContent();
            }
            Element debugElement = (Element) root.getElementsByTagName("Debug").item(0);
            if (debugElement != null && !agentNames.contains(debugElement.getTextContent())) {
                // Debug is true only for the exact text "true"; "TRUE" or "1" give false.
                debug = debugElement.getTextContent().equals("true");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        // Without a non-empty PackageName, for example when UPH.xml or its element is missing,
        // neither the package name nor the debug flag reaches any agent.
        if(packageName.length() == 0)
            return;
        for (BasePHAgent agent : agents) {
            agent.setPackageName(packageName);
            agent.setDebug(debug);
        }
    }
}
