/*
 * Loads analytics agents by reflection and fans each tracking call out to all of them. On the
 * first setActivity, initAgents gathers class names from the app's dex file and from XML assets.
 * It instantiates each BaseTJAgent subclass and keeps those whose initialize returns true, and
 * every setActivity then calls attach on all kept agents. The agent list and the stored
 * application and activity are shared by every forwarding method, so calls made before loading
 * reach no agent. Agents are called in list order, and an exception from one stops the rest for
 * that call.
 */
package com.melleTo;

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

import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DataTJManager {
    /**
     * Set before loading starts, so discovery runs at most once even if it finds nothing or every
     * agent fails.
     */
    boolean initialized = false;

    /**
     * Static and refilled on each load, with dex-found names first and then names from XML assets.
     */
    private static final List<String> agentNames = new ArrayList<String>();

    Application application = null;
    Activity activity = null;
    /**
     * Only agents whose initialize returned true, in the order their names were loaded.
     */
    private List<BaseTJAgent> agents = new ArrayList<BaseTJAgent>();
    public Application getApplication(){return application;}
    public Activity getActivity(){return activity;}

    private static DataTJManager instance = null;
    /**
     * Creates the single manager on the first call; later calls return the same object.
     */
    public static DataTJManager getInstance() {
        if (instance == null) {
            instance = new DataTJManager();
        }
        return instance;
    }
    /**
     * context is ignored. The application must be set before the first setActivity, or discovery
     * finds nothing and is never retried.
     */
    public void setApplication(Application app, Context context){
        application = app;
    }
    public void setApplication(Application app){
        application = app;
    }

    /**
     * Each call replaces the stored activity and re-attaches every agent, but agents are loaded
     * only on the first call.
     */
    public void setActivity(final Activity act) {
        activity = act;
        initAgents();
        for (BaseTJAgent agent : agents) {
            agent.attach(this.activity);
        }
    }

    // 收集代理类名：dex 中 com.melleTo.Agents 包下的 *Agent 类，以及 assets/wbTJFiles 下 xml 中的 agentname
    private void loadAgentNames() {
        // Cleared first so a load never keeps names from an earlier pass; with a null application
        // nothing is added.
        agentNames.clear();
        if(application != null){
        try {
            // Reads the class list of the installed package's own code file, so only classes
            // packaged with the app can be found.
            DexFile dexFile = new DexFile(application.getPackageCodePath());
            Enumeration<String> classNames = dexFile.entries();
            while (classNames.hasMoreElements()) {
                String className = classNames.nextElement();
                // Only direct classes of com.melleTo.Agents whose simple name contains Agent are
                // kept. For example, com.melleTo.Agents.FooAgent is kept, while
                // com.melleTo.Agents.FooAgent$1 and classes in subpackages are skipped.
                if (className.contains("com.melleTo.Agents")) {
                    String subName = className.substring("com.melleTo.Agents.".length());

                    if (subName.contains(".") || subName.contains("$")) continue;
                    if (subName.contains("Agent")) {
                        agentNames.add(className);
                    }
                }
            }
            dexFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

            try {
                // Each .xml file in assets/wbTJFiles may name one more agent class.
                String[] tjFiles  = application.getAssets().list("wbTJFiles");
                if(tjFiles!=null&&tjFiles.length>0){
                    for (String xmlfile: tjFiles){
                        if(xmlfile.endsWith(".xml")) {
                            InputStream is = application.getAssets().open("wbTJFiles/" + xmlfile);

                            DocumentBuilder db;
                            Document document;
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            db = factory.newDocumentBuilder();
                            try {
                                document = db.parse(is);
                            } finally {
                                is.close();
                            }
                            Element root = document.getDocumentElement();
                            if (root != null) {
                                // getElementsByTagName searches all descendants and only the first
                                // agentname counts. A file without one adds nothing, and a name
                                // already listed is not added twice.
                                Node nodeAgentName = root.getElementsByTagName("agentname").item(0);
                                if (nodeAgentName != null && !agentNames.contains(nodeAgentName.getTextContent())) {
                                    agentNames.add(nodeAgentName.getTextContent());
                                }
                            }

                         }
                     }
                }
            } catch (IOException e) {
                // Any failure here, such as one unparsable file, ends the scan of the remaining
                // files, but names already collected are kept.
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
    }

    public void initAgents() {
        // The lock keeps two callers from loading agents twice; the order of agentNames decides
        // the order agents are called in.
        synchronized (this) {
            if (!initialized) {
                initialized = true;
                loadAgentNames();
                for (String agentName : agentNames) {
                    // The result is ignored, so a name that fails to load is skipped silently.
                    loadAgent(agentName);
                }
            }
        }
    }

    /**
     * Returns true when the class is a BaseTJAgent subclass, even if initialize returned false and
     * the agent was dropped. Any exception yields false, whether from a missing class, a missing
     * no-argument constructor or initialize itself. For example, a name from XML that is not in
     * the app is simply not loaded.
     */
    private boolean loadAgent(final String agentClassName){
        if (agentClassName == null) return false;
        ClassLoader classLoader = getClass().getClassLoader();
        try {
            Class<?> clazz = classLoader.loadClass(agentClassName);
            if (BaseTJAgent.class.isAssignableFrom(clazz)) {
                BaseTJAgent agent = (BaseTJAgent) clazz.newInstance();
                if (agent.initialize(this.activity)) {
                    agents.add(agent);
                }
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public void onResume(Activity activity) {
        // The activity argument is not used; agents get the one last stored by setActivity, as in
        // onPause and onDestroy.
        for (BaseTJAgent agent : agents) {
            agent.onResume(this.activity);
        }
    }

    public void onPause(Activity activity) {
        for (BaseTJAgent agent : agents) {
            agent.onPause(this.activity);
        }
    }

    public void onDestroy(Activity activity) {
        for (BaseTJAgent agent : agents) {
            agent.onDestroy(this.activity);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (BaseTJAgent agent : agents) {
            // Unlike the lifecycle methods above, this passes the caller's activity through
            // unchanged.
            agent.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onDrawFrame(GL10 gl) {
        for (BaseTJAgent agent : agents) {
            agent.onDrawFrame(gl);
        }
    }

    public void profileSignIn(String userId) {
        for (BaseTJAgent agent : agents) {
            agent.profileSignIn(userId);
        }
    }

    public void profileSignIn(String provider, String userId) {
        for (BaseTJAgent agent : agents) {
            agent.profileSignIn(provider, userId);
        }
    }

    public void profileSignOff() {
        for (BaseTJAgent agent : agents) {
            agent.profileSignOff();
        }
    }

    public void pay(double cash, double coin, int source) {
        for (BaseTJAgent agent : agents) {
            agent.pay(cash, coin, source);
        }
    }

    public void pay(double amount, String item, int number, double price, int source) {
        for (BaseTJAgent agent : agents) {
            agent.pay(amount, item, number, price, source);
        }
    }

    public void buy(String item, int count, double price) {
        for (BaseTJAgent agent : agents) {
            agent.buy(item, count, price);
        }
    }

    public void use(String item, int count, double price) {
        for (BaseTJAgent agent : agents) {
            agent.use(item, count, price);
        }
    }

    public void bonus(double cash, int source) {
        for (BaseTJAgent agent : agents) {
            agent.bonus(cash, source);
        }
    }

    public void bonus(String item, int count, double price, int source) {
        for (BaseTJAgent agent : agents) {
            agent.bonus(item, count, price, source);
        }
    }

    public void startLevel(String level) {
        for (BaseTJAgent agent : agents) {
            agent.startLevel(level);
        }
    }

    public void finishLevel(String level, String score) {
        for (BaseTJAgent agent : agents) {
            agent.finishLevel(level, score);
        }
    }

    public void failLevel(String level, String cause) {
        for (BaseTJAgent agent : agents) {
            agent.failLevel(level, cause);
        }
    }

    public void setPlayerLevel(int lv) {
        for (BaseTJAgent agent : agents) {
            agent.setPlayerLevel(lv);
        }
    }

    public void event(Context context, String eventId) {
        // A null context falls back to the stored activity; the other event methods below do the
        // same, which is how DataTJManagerNative's null contexts reach agents.
        Context cxt = (context != null) ? context : this.activity;
        for (BaseTJAgent agent : agents) {
            agent.event(cxt, eventId);
        }
    }

    public void event(Context context, String eventId, String label) {
        Context cxt = (context != null) ? context : this.activity;
        for (BaseTJAgent agent : agents) {
            agent.event(cxt, eventId, label);
        }
    }

    public void event(Context context, String eventId, HashMap<String, String> hashMap) {
        Context cxt = (context != null) ? context : this.activity;
        for (BaseTJAgent agent : agents) {
            agent.event(cxt, eventId, hashMap);
        }
    }

    public void eventValue(Context context, String eventId, HashMap<String, String> hashMap, int nCounter) {
        Context cxt = (context != null) ? context : this.activity;
        for (BaseTJAgent agent : agents) {
            agent.eventValue(cxt, eventId, hashMap, nCounter);
        }
    }

}
