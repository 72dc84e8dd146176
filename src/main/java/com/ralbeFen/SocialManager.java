/*
 * A singleton that finds social agents through asset XML files, builds them by class name and
 * routes calls to them by platform id. init stores the Activity and runs loadConfig once, which
 * instantiates the listed agent classes and picks the default platform from ConfigSocial.xml.
 * Login, logout, permission requests, user-info updates, share and invite are posted to the
 * Activity's UI thread, and their results reach SocialManagerNative as fillMap string maps.
 * Lookups, askPermission and sendMessage run on the caller's thread. init must come before any
 * method that uses the Activity.
 */
package com.ralbeFen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class SocialManager {
	/**
	 * Static and cleared on each scan, so every instance shares the names read last.
	 */
	private static final List<String> agentNames = new ArrayList<String>();

	/**
	 * Created lazily without locking. The constructor is public, but the query methods below use
	 * getInstance(), so they consult the singleton's agents even when called on another instance.
	 */
	private static SocialManager instance = null;
	public static SocialManager getInstance() {
		if (instance == null) instance = new SocialManager();
		return instance;
	}
	/**
	 * Filled only when an agent runs its init callback; loadAgent never adds to it directly.
	 */
	private List<BaseSocialAgent> agents = new ArrayList<BaseSocialAgent>();
	private Activity activity = null;
	private boolean initialized = false;
	private int defaultPlatform = 0;
	public SocialManager() {
	}
		
	public void init(Activity activity) {
		this.activity = activity;
		loadConfig();

		// Agents registered later, by a callback that runs after this loop, never receive
		// onActivityCreated.
		for(BaseSocialAgent curr : agents) {
			curr.onActivityCreated(this.activity);
		}
	}
	
	private void loadAgentNames(Context context) {
		if (context == null) return;
		
		agentNames.clear();
		try {
			// Each .xml file in the wbSocialFiles asset folder adds the text of its first
			// agentname element, so <agentname>pkg.Agent</agentname> adds "pkg.Agent". A file
			// without that element adds nothing. An IOException or parse error ends the scan,
			// keeping only the names read before it.
			String[] fileNames = context.getAssets().list("wbSocialFiles");
			if (fileNames != null && fileNames.length > 0) for(String fileName : fileNames) {
				if (fileName.endsWith(".xml")) {
					InputStream stream = context.getAssets().open("wbSocialFiles/" + fileName);
					DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					Document document;
					try {
						document = builder.parse(stream);
					} finally {
						// Closing in finally releases the asset stream even when parsing throws.
						stream.close();
					}
					Element rootNode = document.getDocumentElement();
					if (rootNode != null) {
						Element agentNode = (Element)rootNode.getElementsByTagName("agentname").item(0);
						
						if (agentNode != null) agentNames.add(agentNode.getTextContent());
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
	
	public void loadConfig() {
		synchronized (this) {
			if (initialized) return;
			
			// The flag is set before any work, so a call made without an Activity, or one that
			// fails, is never retried.
			initialized = true;
			loadAgentNames(activity);
			for(String curr: agentNames) {
				loadAgent(curr);
			}

			// 1 wx, 2 qq, 3 facebook, 4 msdk
			defaultPlatform = 1;
			// defaultPlatform is already 1 here. A missing or unreadable ConfigSocial.xml, a
			// missing Default element or an unrecognised value leaves it at 1. Matching ignores
			// case, so "QQ" gives 2.
			try {
				InputStream stream = activity.getAssets().open("ConfigSocial.xml");
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document document;
				try {
					document = builder.parse(stream);
				} finally {
					stream.close();
				}
				Element rootNode = document.getDocumentElement();
				if (rootNode != null) {
					Element defaultNode = (Element)rootNode.getElementsByTagName("Default").item(0);
					
					if (defaultNode != null) {
						String nodeValue = defaultNode.getTextContent();
						if (nodeValue.equalsIgnoreCase("wx")) {
							defaultPlatform = 1;
						} else if (nodeValue.equalsIgnoreCase("qq")) {
							defaultPlatform = 2;
						} else if (nodeValue.equalsIgnoreCase("facebook")) {
							defaultPlatform = 3;
						} else if (nodeValue.equalsIgnoreCase("msdk")) {
							defaultPlatform = 4;
						}
					}
				}
			} catch(Exception e) {}
		}
	}
	

	/**
	 * Silently skips a null name, a class that cannot be loaded or instantiated, and any class not
	 * derived from BaseSocialAgent. newInstance needs a no-argument constructor.
	 */
	private void loadAgent(String agentClassName) {
		if (agentClassName == null) return;
		ClassLoader classLoader = this.getClass().getClassLoader();

		try {
			Class<?> agentClass = classLoader.loadClass(agentClassName);
			if (!BaseSocialAgent.class.isAssignableFrom(agentClass)) return;

			final BaseSocialAgent agent = (BaseSocialAgent)agentClass.newInstance();
			agent.init(activity, new Runnable() {
				@Override
				public void run() {
					agents.add(agent);
				}
			});
		} catch (Exception e) {}
	}
	
	/**
	 * Returns the first registered agent with that id, or null, so when ids repeat the earlier
	 * agent wins.
	 */
	public BaseSocialAgent getAgent(int id) {
		for(BaseSocialAgent agent : agents) {
			if (agent.getPlatformId() == id) return agent;
		}
		return null;
	}
	public BaseSocialAgent getDefaultAgent() {
		// Null when no loaded agent has the default id.
		return getAgent(defaultPlatform);
	}
	
	// ========== 外部接口 ==========
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// There is no onActivityCreated forwarder here; init sends that event.
		for(BaseSocialAgent curr : agents) {
			curr.onActivityResult(activity, requestCode, resultCode, data);
		}
    }
	
	public void onActivityStarted(Activity activity) { 
		for(BaseSocialAgent curr : agents) {
			curr.onActivityStarted(activity);
		}
	}
	public void onActivityResumed(Activity activity) {
		for(BaseSocialAgent curr : agents) {
			curr.onActivityResumed(activity);
		}
	}
	public void onActivityPaused(Activity activity) {
		for(BaseSocialAgent curr : agents) {
			curr.onActivityPaused(activity);
		}
	}
	public void onActivityStopped(Activity activity) { 
		for(BaseSocialAgent curr : agents) {
			curr.onActivityStopped(activity);
		}
	}
	public void onActivityDestroyed(Activity activity) {
		for(BaseSocialAgent curr : agents) {
			curr.onActivityDestroyed(activity);
		}
	}
	public void onActivityRestarted(Activity activity) {
		for(BaseSocialAgent curr : agents) {
			curr.onActivityRestarted(activity);
		}
	}
	public void onNewIntent(Activity activity, Intent intent) {
		for(BaseSocialAgent curr : agents) {
			curr.onNewIntent(activity, intent);
		}
	}
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		for(BaseSocialAgent curr : agents) {
			curr.onConfigurationChanged(activity, newConfig);
		}
	}
	public void onSaveInstanceState(Activity activity, Bundle outState) {
		for(BaseSocialAgent curr : agents) {
			curr.onSaveInstanceState(activity, outState);
		}
	}
	
	// ========== 接口原型 ==========
	public boolean isAgentAvailable(int platformId) {
		// Here availability means isInstalled, unlike isPlatformReady, which asks isAvailable.
		BaseSocialAgent agent = getInstance().getAgent(platformId);
		return agent != null && agent.isInstalled();
	}
	public boolean isAgentSupported(int platformId) {
		BaseSocialAgent agent = getInstance().getAgent(platformId);
		return agent != null && agent.isSupported();
	}
	public boolean isAgentLoggedIn(int platformId) {
		BaseSocialAgent agent = getInstance().getAgent(platformId);
		return agent != null && agent.isLoggedIn();
	}
	
	public void logout(final int platformId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The agent is looked up when the posted runnable runs, not at call time; an
				// unknown id does nothing.
				BaseSocialAgent agent = SocialManager.getInstance().getAgent(platformId);
				if (agent != null) agent.logout();
			}
		});
	}
	public void login(final int platformId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BaseSocialAgent agent = SocialManager.getInstance().getAgent(platformId);
				if (agent != null)
					agent.login(new SocialCallback() {
						@Override
						public void onResult(SocialResult result) {
							HashMap<String, String> data = new HashMap<String, String>();
							result.fillMap(data);
							// The result is keyed by the requested platform id, not by anything
							// inside the result.
							SocialManagerNative.nativeOnLoginResult(platformId, data);
						}
					});
			}
		});
	}
	public void loginWithPlatform(final int platformId, final int platform) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BaseSocialAgent agent = SocialManager.getInstance().getAgent(platformId);
				if (agent != null)
					agent.loginWithPlatform(platform, new SocialCallback() {
						@Override
						public void onResult(SocialResult result) {
							HashMap<String, String> data = new HashMap<String, String>();
							result.fillMap(data);
							SocialManagerNative.nativeOnLoginResult(platformId, data);
						}
					});
			}
		});
	}
	public void requestPermission(final int platformId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BaseSocialAgent agent = SocialManager.getInstance().getAgent(platformId);
				if (agent != null) agent.requestPermission();
			}
		});
	}
	
	public void updateUserInfo(final int platformId, final int type) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BaseSocialAgent agent = SocialManager.getInstance().getAgent(platformId);
				if (agent == null) return;
				// Type 0 calls the one-argument overload; any other type is passed as the agent's
				// appfriends argument.
				if (type == 0) {
					agent.updateUserInfo(new SocialCallback() {
						@Override
						public void onResult(SocialResult result) {
							HashMap<String, String> data = new HashMap<String, String>();
							result.fillMap(data);
							SocialManagerNative.nativeOnUpdateUserInfoFinish(platformId, data);
						}
					});
				} else {
					agent.updateUserInfo(new SocialCallback() {
						@Override
						public void onResult(SocialResult result) {
							HashMap<String, String> data = new HashMap<String, String>();
							result.fillMap(data);
							SocialManagerNative.nativeOnUpdateUserInfoFinish(platformId, data);
						}
					}, type);
				}
			}
		});
	}
	
	public HashMap<String, String> getUserInfo(int platformId) {
		// Returns null when no agent matches or the agent returns no user info.
		BaseSocialAgent agent = getInstance().getAgent(platformId);
		if (agent != null) {
			SocialResult result = agent.getUserInfo();
			if (result != null) {
				HashMap<String, String> data = new HashMap<String, String>();
				result.fillMap(data);
				return data;
			}
		}
		return null;
	}
	public HashMap<String, String> getAccountInfo(int platformId) {
		BaseSocialAgent agent = getInstance().getAgent(platformId);
		if (agent != null) {
			SocialResult result = agent.getAccountInfo();
			if (result != null) {
				HashMap<String, String> data = new HashMap<String, String>();
				result.fillMap(data);
				return data;
			}
		}
		return null;
	}
	public void sendEvent(int platformId, HashMap<String, String> data) {
		BaseSocialAgent agent = getInstance().getAgent(platformId);
		if (agent != null)
			agent.sendEvent(data);
	}

	public void share(final HashMap<String, String> params) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The platform comes from the "platform" entry, so "2" selects agent 2. A missing
				// entry does nothing, and non-numeric text throws NumberFormatException on the UI
				// thread. The whole map is handed on to the agent.
				if (params == null || params.get("platform") == null) return;
				int platformId = Integer.parseInt(params.get("platform"));

				BaseSocialAgent agent = SocialManager.getInstance().getAgent(platformId);
				if (agent != null)
					agent.share(params, new SocialCallback() {
						@Override
						public void onResult(SocialResult result) {
							HashMap<String, String> data = new HashMap<String, String>();
							result.fillMap(data);
							SocialManagerNative.nativeOnShareResult(data);
						}
					});
			}
		});
	}

	public void invite(final HashMap<String, String> params) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (params == null || params.get("platform") == null) return;
				int platformId = Integer.parseInt(params.get("platform"));

				BaseSocialAgent agent = SocialManager.getInstance().getAgent(platformId);
				if (agent != null)
					agent.invite(params, new SocialCallback() {
						@Override
						public void onResult(SocialResult result) {
							HashMap<String, String> data = new HashMap<String, String>();
							result.fillMap(data);
							SocialManagerNative.nativeOnInviteResult(data);
						}
					});
			}
		});
	}
	
	public Boolean isPlatformReady(HashMap<String, String> params) {
		// False for a missing "platform" entry or an unknown id.
		if (params == null || params.get("platform") == null) return false;
		int platformId = Integer.parseInt(params.get("platform"));

		BaseSocialAgent agent = SocialManager.getInstance().getAgent(platformId);
		return (agent != null) ? agent.isAvailable() : false;
	}
	
	public void askPermission(int askId, String[] permissions, String title, String content, int platformId) {
		// Unlike share and invite, this is not posted to the UI thread.
		BaseSocialAgent agent = getInstance().getAgent(platformId);
		if (agent != null)
			agent.askPermission(askId, permissions, title, content, new SocialCallback() {
				@Override
				public void onResult(SocialResult result) {
					HashMap<String, String> data = new HashMap<String, String>();
					result.fillMap(data);
					SocialManagerNative.nativeOnAskResult(data);
				}
			});
	}
	
	public void sendMessage(int platformId, String contact, String content) {
		BaseSocialAgent agent = getInstance().getAgent(platformId);
		// contact is passed as the agent's first argument, which BaseSocialAgent names title.
		if (agent != null)
			agent.sendMessage(contact, content);
	}
}
