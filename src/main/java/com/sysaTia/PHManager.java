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

/**
 * Lazily created singleton that fans each call out to every loaded agent, in load order.
 */
public class PHManager {
    private static PHManager instance = null;

    /**
     * Static and rebuilt by every collectAgentNames call.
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

    public void setApplication(Application application, Context context) {
        this.application = application;
    }

    /**
     * application must be set before setup. With a null application, collectAgentNames returns
     * early and no agents are loaded.
     */
    public void onApplicationCreate(Application application) {
        this.application = application;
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

    public void onActivityResult(Activity activity, int resultcode, int x, Intent intent) {
        for (BasePHAgent agent : agents) {
            agent.onActivityResult(activity, resultcode, x, intent);
        }
    }

    /**
     * Order matters: names first, then instances, then config pushed into those instances.
     */
    public void setup() {
        collectAgentNames();
        instantiateAgents();
        readConfig();
    }

    private void collectAgentNames() {
        agentNames.clear();
        if (application == null) {
            return;
        }
        try {
            DexFile dc = new DexFile(application.getPackageCodePath());
            Enumeration<?> entries = dc.entries();
            while(entries.hasMoreElements()) {
                String className = (String) entries.nextElement();
                if (className.contains("com.sysaTia.Agents")) {
                    // Drops the 19-char "com.sysaTia.Agents." prefix, e.g. "com.sysaTia.Agents.XAgent"
                    // gives "XAgent". Names with '.' or '$' (subpackages, inner classes) are
                    // skipped.
                    String agentName = className.substring(19);
                    // 去除不需要的类
                    if (agentName.contains(".") || agentName.contains("$"))
                        continue;
                    if (agentName.contains("Agent")) {
                        agentNames.add(className);
                    }
                }
            }
            dc.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            String[] listAssets = application.getAssets().list("wbPHFiles");
            if (listAssets != null && listAssets.length > 0) {
                for (String assetName : listAssets) {
                    if (assetName.endsWith(".xml")) {
                        InputStream open = application.getAssets().open("wbPHFiles" + "/" + assetName);
                        Document parse;
                        try {
                            parse = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(open);
                        } finally {
                            open.close();
                        }
                        Element element = parse.getDocumentElement();
                        if (element == null) {
                            continue;
                        }
                        Element packageNameElement = (Element) element.getElementsByTagName("agentname").item(0);
                        if (packageNameElement != null && !agentNames.contains(packageNameElement.getTextContent())) {
                            agentNames.add(packageNameElement.getTextContent());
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
        agents.clear();
        for (String agentName : agentNames) {
            // Names that fail to load, do not extend BasePHAgent, throw, or return false from init
            // are all dropped silently.
            if (agentName == null)
                continue;
            ClassLoader classLoader = getClass().getClassLoader();
            try {
                Class<BasePHAgent> baseext = BasePHAgent.class;
                Class<?> loadClass = classLoader.loadClass(agentName);
                if (baseext.isAssignableFrom(loadClass)) {
                    BasePHAgent e = (BasePHAgent) loadClass.newInstance();
                    if (e.init(application)) {
                        agents.add(e);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    //设置新消息提示
    void setDisplayNotificationNumber(int num) {
        // These are package-private and are reached through PHManagetNative.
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
        String PackageName = "";
        // Debug is false unless the tag text is exactly "true".
        Boolean bool_Debug = false;
        try {
            InputStream open = application.getAssets().open("UPH.xml");
            Document parse;
            try {
                parse = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(open);
            } finally {
                open.close();
            }
            Element element = parse.getDocumentElement();
            if (element == null) {
                return;
            }
            Element packageNameElement = (Element) element.getElementsByTagName("PackageName").item(0);
            if (packageNameElement != null && !agentNames.contains(packageNameElement.getTextContent())) {
                PackageName = packageNameElement.getTextContent();
            }
            Element debugElement = (Element) element.getElementsByTagName("Debug").item(0);
            if (debugElement != null && !agentNames.contains(debugElement.getTextContent())) {
                bool_Debug = debugElement.getTextContent().equals("true");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        // Without a PackageName in UPH.xml, agents receive neither setPackageName nor setDebug.
        if(PackageName.length() == 0)
            return;
        for (BasePHAgent agent : agents) {
            agent.setPackageName(PackageName);
            agent.setDebug(bool_Debug);
        }
    }
}
