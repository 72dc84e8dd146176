/*
 * Chooses and starts a splash activity at app start. The Application calls
 * applicationAttachBaseContext first, which stores the app and maps agent names to splash activity
 * class names read from XML assets. applicationOnCreate then picks an ad configuration, either the
 * bundled asset or the one saved in preferences. openSplash uses that configuration to pick an
 * agent at random by percentage, finds its app id and placement code, and starts the mapped
 * activity. A registered SplashCallback is told when the main activity is entered.
 */
package com.norneVio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SplashManager {
    private static final String TAG = "SplashManager";

    private static SplashManager mInstance;

    public static SplashManager getInstance() {
        if (mInstance == null) {
            mInstance = new SplashManager();
        }
        return mInstance;
    }

    public interface SplashCallback {
        public void onEnterMainActivity(Activity activity);
    }

    /**
     * Agent name in lower case mapped to the splash activity class name; filled by loadAgents.
     */
    private HashMap<String, String> mSplashClassNameMap = new HashMap<String, String>();

    Application mApplication = null;
    public void applicationAttachBaseContext(Application app, Context base) {
        mApplication = app;
        loadAgents(app);
    }

    String getDefaultConfig() {
        String config = null;
        try{
            // If the asset can't be opened the result is null, and createFromXml receives that
            // null as is.
            InputStream is = mApplication.getAssets().open("ConfigAD.xml");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            config = new String(buffer, "utf-8");
        } catch (IOException e){
            e.printStackTrace();
        }
        return config;
    }

    String getSavedConfig() {
        String config = null;
        // The saved configuration is the text of the first ConfigAD element in VigamePrefs.xml, in
        // the app's files directory.
        String filePath = mApplication.getFilesDir().getAbsolutePath()
                + File.separator
                + "VigamePrefs.xml";
        try
        {
            File file = new File(filePath);
            FileInputStream inputStream = new FileInputStream(file);

            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document;
            try {
                document = builder.parse(inputStream);
            } finally {
                inputStream.close();
            }
            Element root = document.getDocumentElement();
            NodeList nodeList = root.getElementsByTagName("ConfigAD");
            Element element = (Element)nodeList.item(0);
            if (element != null)
            {
                config = element.getTextContent();
            }
        }
        catch (Exception e) {
        }

        return config;
    }

    ADConfig mADConfig = null;
    public ADConfig getADConfig() {
        return mADConfig;
    }

    public void applicationOnCreate(Application app) {
        if (mApplication == null) {
            mApplication = app;
        }

        // A default configuration with debug set wins outright. Otherwise the saved one is used,
        // then the default. If both are null, mADConfig stays null and openSplash returns false.
        ADConfig defaultConfig = ADConfig.createFromXml(getDefaultConfig());
        if (defaultConfig != null &&
                defaultConfig.mDebug) {
            mADConfig = defaultConfig;
        } else {
            ADConfig savedConfig = ADConfig.createFromXml(getSavedConfig());
            if (savedConfig != null) {
                mADConfig = savedConfig;
            } else if (defaultConfig != null) {
                mADConfig = defaultConfig;
            }
        }
    }

    public String getSplashClassName(String agentName) {
        // Keys are stored in lower case, so the lookup ignores the case of agentName.
        return mSplashClassNameMap.get(agentName.toLowerCase());
    }

    public boolean openSplash(Activity activity) {
        if (mADConfig == null) {
            return false;
        }

        ADConfig.ADPosition adPosition = mADConfig.m_adPositionList.getAdPosition("splash");
        if (adPosition == null) {
            return false;
        }

        if (adPosition.type.equals("splash")) {
            String agent = "";
            String appId = "";
            String code = "";

            Random random = new Random();
            // value is 1 to 100. With percents {30, 70}, values 1 to 30 pick the first agent and
            // 31 to 100 the second. If the percents sum to less than value, no agent is picked and
            // the method returns false.
            int value = random.nextInt(100) + 1;
            int total = 0;
            for (int i = 0; i < adPosition.agentpercent.length; ++i) {
                total += adPosition.agentpercent[i];
                if (value <= total) {
                    // When there are more percents than agents, agent stays empty and no splash
                    // starts.
                    if (adPosition.agent.length >= i+1) {
                        agent = adPosition.agent[i];

                        ADConfig.ADSource adSource = mADConfig.m_adSourceList.getAdSource(agent);
                        appId = adSource.appid;
                        // The code is taken from the source's placement that matches the position
                        // type and the name "splash"; without one, code stays empty.
                        ADConfig.Placement placement = adSource.getPlacement(adPosition.type, "splash");
                        if (placement != null) {
                            code = placement.code;
                        }

                        Log.d(TAG, "openSplash,agent=" + agent + ",appid=" + appId + ",code=" + code);
                    }
                    break;
                }
            }

            // A splash starts only when an agent, a code and a mapped class name are all present.
            if (agent.length() > 0 && code.length() > 0) {
                String className = getSplashClassName(agent);
                if (className != null && className.length() > 0) {
                    Intent intent = new Intent();
                    intent.setClassName(activity, className);
                    intent.putExtra("code", code);
                    intent.putExtra("appid", appId);
                    intent.putExtra("appkey", "");
                    activity.startActivity(intent);
                    return true;
                }
            }
        }
        
        return false;
    }

    private void loadAgents(Context context) {
        mSplashClassNameMap.clear();

        try {
            String[] fileNames = context.getAssets().list("wbADFiles");
            if (fileNames != null && fileNames.length > 0) {
                for (String fileName : fileNames) {
                    // Only .xml files are read; each names its agent in typename and its activity
                    // in splashname.
                    if (fileName.endsWith(".xml")) {
                        InputStream inputStream = context.getAssets().open("wbADFiles/" + fileName);

                        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document document;
                        try {
                            document = builder.parse(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        Element root = document.getDocumentElement();
                        if (root != null) {
                            String agentName = null;
                            Element typeNameElement = (Element)root.getElementsByTagName("typename").item(0);
                            if (typeNameElement != null) {
                                agentName = typeNameElement.getTextContent();
                            }

                            // A file with no typename or no splashname adds nothing.
                            if (agentName != null && !mSplashClassNameMap.containsKey(agentName)) {
                                Element splashNameElement = (Element)root.getElementsByTagName("splashname").item(0);
                                if (splashNameElement != null) {
                                    mSplashClassNameMap.put(agentName.toLowerCase(), splashNameElement.getTextContent());
                                }
                            }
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


    SplashCallback mSplashCallback = null;
    public void setSplashCallback(SplashCallback splashCallback) {
        mSplashCallback = splashCallback;
    }
    /**
     * Passes the call on to the registered callback; if none is set, nothing happens.
     */
    public void onEnterMainActivity(Activity activity) {
        if (mSplashCallback != null) {
            mSplashCallback.onEnterMainActivity(activity);
        }
    }
}
