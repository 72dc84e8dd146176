/*
 * A single shared instance finds payment agent classes in the app's dex file and in XML assets,
 * creates them by reflection, picks a pay type from the SIM operator and the configured defaults,
 * sends pay requests to the matching agent, and passes results, activity lifecycle events and
 * back-button handling on to the agents and to registered callbacks. The expected order is init
 * (loads config and application agents), then attachActivity (loads and activates pay agents); pay
 * and most notify methods use the stored activity. The agents list, the per-operator channel
 * values and fallbackPayType are shared by all the pay-type resolution methods.
 */
package com.lanreLio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import com.google.dmservice.Payment;
import com.google.extra.Debug;
import com.google.psoffers.Utils;
import com.lanreLio.PayAgents.NetPayAgent;
import com.selnoVio.MmChnlManager;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class PayManager {

	/**
	 * Receives final pay results and agent changes; setPayResultListener replays onAgentChanged
	 * for every agent that already reports isPaid.
	 */
	public static interface PayResultListener {
		public void onPayResult(PayParams payParams);
		public void onAgentChanged(BasePayAgent changedAgent);
	}
	
	/**
	 * Strategy that notifyPayResult runs after a failed first attempt; it can be replaced through
	 * setPayExecutor.
	 */
	public static interface PayExecutor {
		public void execute(PayParams payParams);
	}
	
	/**
	 * Agents are reported by their pay id written as a decimal string, as built in
	 * notifyAgentAvailable and notifyAgentUnavailable.
	 */
	public static interface AgentStatusListener {
		public void onAgentAvailable(String agentName);
		public void onAgentUnavailable(String agentName);
	}
	
	/**
	 * Static lists filled by scanAgentClasses and read by loadApplicationAgents and loadAgents,
	 * which turn each name into an instance.
	 */
	private static List<String> applicationAgentClassNames = new ArrayList<String>();
	
	private static List<String> agentClassNames = new ArrayList<String>();

	private static PayManager instance = null;
	
	private int payType;
	
	/**
	 * Maps each typename from the wbPayFiles XML assets to its typevalue; getTypeValue uses it to
	 * turn the config's text names into pay ids.
	 */
	private HashMap<String, Integer> typeValueMap = new HashMap<String, Integer>();
	
	/**
	 * Pay ids chosen per SIM operator from ConfigPay.xml; each stays 0 when its attribute is
	 * missing or names an unknown type.
	 */
	public int cmccChannel = 0, unicomChannel=0, telecomChannel=0, otherChannel=0;
	public int marketChannel = 0;
	
	private List<BasePayAgent> agents = new ArrayList<BasePayAgent>();
	private List<BasePayApplicationAgent> applicationAgents = new ArrayList<BasePayApplicationAgent>();

	private Runnable cancelCallback = null;
	private Runnable exitCallback = null;
	private Runnable restartCallback = null;
	private Runnable confirmExitCallback = null;
	
	private AgentStatusListener statusListener = null;
	
	private String channelId = ""; 

	/**
	 * Last result of resolvePayType stored by refreshPayType; getCurrentPayType returns it unless
	 * market pay takes over.
	 */
	private int fallbackPayType = 0;
	/**
	 * Starts at -1 so the first refreshPayType call always resolves, since no real type is
	 * compared against it.
	 */
	private int lastRequestedType = -1;
	private String lastProvFee = "";

	private Application application = null;
	private Activity activity = null;

	private boolean agentsLoaded = false;
	private boolean configLoaded = false;
	private boolean applicationAgentsLoaded = false;

	private PayResultListener payResultListener = null;
	
	/**
	 * Once set to 2 it can no longer change, because setSdkState ignores later values.
	 */
	private int sdkState = 0;
	
	/**
	 * The default retry pays again through the agent with NetPayAgent.PAY_ID, and only if that
	 * agent reports isPaid.
	 */
	private PayExecutor payExecutor = new PayExecutor() {
		@Override
		public void execute(PayParams payParams) {
			BasePayAgent agent = findAgent(NetPayAgent.PAY_ID);
			if (agent != null && agent.isPaid()) {
				agent.doPay(activity, payParams);
			}
		}
	};

	/**
	 * Created lazily on first call and reused afterwards, so all callers share the agent lists and
	 * channel state.
	 */
	public static PayManager getInstance() {
		if (instance == null) {
			instance = new PayManager();
		}
		return instance;
	}

	private void scanAgentClasses(Context context) {
		applicationAgentClassNames.clear();
		agentClassNames.clear();
		typeValueMap.clear();
		
		// Only top-level classes directly under com.lanreLio.PayAgents whose simple name contains
		// "Agent" are taken. For example, "com.lanreLio.PayAgents.FooAgent" gives "FooAgent", while
		// nested packages (".") and inner or anonymous classes ("$") are skipped.
		try {// 扫描dex中的支付Agent类
			// Opens the installed package's code file to list every class name it holds.
			DexFile dex = new DexFile(context.getPackageCodePath());
			Enumeration<String> entries = dex.entries();
			while (entries.hasMoreElements()) {
				String entry = entries.nextElement();
				// The match uses contains, so the prefix length below assumes the package name
				// starts the entry, followed by a dot.
				if (!entry.contains("com.lanreLio.PayAgents")) {
					continue;
				}
				String lastPartOfClassName = entry.substring("com.lanreLio.PayAgents".length() + 1);
				if (lastPartOfClassName.contains(".") || lastPartOfClassName.contains("$")) {
					continue;
				}
				if (!lastPartOfClassName.contains("Agent")) {
					continue;
				}

				// Names containing "ApplicationAgent" go to the application list, all other
				// matches go to the pay-agent list.
				if (entry.contains("ApplicationAgent")) {
					applicationAgentClassNames.add(entry);
				}
				else {
					agentClassNames.add(entry);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			// Each XML file under assets/wbPayFiles can add one agent class, one application agent
			// class and one type mapping; a class name already in its list is not added again.
			String[] assetFiles = context.getAssets().list("wbPayFiles");
			if (assetFiles != null && assetFiles.length > 0) {
				for (String fileName : assetFiles) {
					if (!fileName.endsWith(".xml")) {
						continue;
					}
					InputStream inputStream = context.getAssets().open("wbPayFiles/" + fileName);
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.parse(inputStream);
					Element root = document.getDocumentElement();
					if (root != null) {
						Element agentNameNode = (Element) root.getElementsByTagName("agentname").item(0);
						if (agentNameNode != null && !agentClassNames.contains(agentNameNode.getTextContent())) {
							agentClassNames.add(agentNameNode.getTextContent());
						}
						
						Element applicationAgentNameNode = (Element) root.getElementsByTagName("applicationagentname").item(0);
						if (applicationAgentNameNode != null && !applicationAgentClassNames.contains(applicationAgentNameNode.getTextContent())) {
							applicationAgentClassNames.add(applicationAgentNameNode.getTextContent());
						}
						
						Element typeNameNode = (Element) root.getElementsByTagName("typename").item(0);
						String typeName = "";
						// typevalue defaults to 1, so a file with typename "mm" and no typevalue
						// maps "mm" to 1.
						Integer typeValue = 1;
						if (typeNameNode != null) {
							typeName = typeNameNode.getTextContent();
						}
						Element typeValueNode = (Element) root.getElementsByTagName("typevalue").item(0);
						if (typeValueNode != null && typeValueNode.getTextContent() != null && typeValueNode.getTextContent().length() > 0) {
							typeValue = Integer.parseInt(typeValueNode.getTextContent());
						}
						// Files without a typename add no mapping, though their agent names are
						// still kept.
						if (typeName.length() > 0) {
							typeValueMap.put(typeName, typeValue);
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
	
	/**
	 * Returns 0 for an unknown name or when nothing has been mapped, which the callers treat as no
	 * channel.
	 */
	public int getTypeValue(String typeName) {
		if (typeValueMap != null && typeValueMap.size() > 0) {
			if (typeValueMap.get(typeName) != null) {
				return typeValueMap.get(typeName);
			}
		}
		return 0;
	}

	public void loadConfig(Context context) {
		synchronized (this) {
			// The flag is set before the work, so a failed parse is not retried on a later call.
			if (configLoaded == false) {
				configLoaded = true;
				// The scan must come first, since every getTypeValue call below needs the
				// typeValueMap it fills.
				scanAgentClasses(context);
				/** 加载assets里面的配置文件 */
				try {
					InputStream inputStream = context.getAssets().open("ConfigPay.xml");
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.parse(inputStream);
					Element root = document.getDocumentElement();
					if (root != null) {
						// The Market text is a type name, not a number; for example, if wbPayFiles
						// maps "mm" to 3 and Market holds "mm", marketChannel becomes 3.
						Element marketChannelNode = (Element) root.getElementsByTagName("Market").item(0);
						if (marketChannelNode != null) {
							marketChannel = getTypeValue(marketChannelNode.getTextContent());
						}
						Element defaultPayNode = (Element) root.getElementsByTagName("DefalultPay").item(0);
						if (defaultPayNode != null) {
							Element defaultOperatorNode = (Element)defaultPayNode.getElementsByTagName("DefalultOperator").item(0);
							if (defaultOperatorNode != null) {
								// getAttribute yields an empty string for a missing attribute,
								// which maps to 0.
								cmccChannel = getTypeValue(defaultOperatorNode.getAttribute("CMCC"));
								unicomChannel = getTypeValue(defaultOperatorNode.getAttribute("UNICOM"));
								telecomChannel = getTypeValue(defaultOperatorNode.getAttribute("TELECOM"));
								otherChannel = getTypeValue(defaultOperatorNode.getAttribute("Other"));
							}
						} 

						// When this resource is on the class path, the CMCC choice is replaced by
						// the value mapped for "mm".
						if (getClass().getResource("/META-INF/mm.dt") != null) {
							cmccChannel = getTypeValue("mm");
						}
					}
				} catch (Exception e) {
				}
			}
		}		
	}
	
	/**
	 * Runs once; each name is loaded with this class's loader and kept only if it extends
	 * BasePayApplicationAgent, and any name that fails to load or instantiate (newInstance needs
	 * an accessible no-argument constructor) is skipped without notice.
	 */
	public void loadApplicationAgents() {
		synchronized (this) {
			if (applicationAgentsLoaded == false) {
				applicationAgentsLoaded = true;
				for (String agentClassName : applicationAgentClassNames) {
					ClassLoader classLoader = getClass().getClassLoader();

					try {
						Class<?> agentClass = classLoader
								.loadClass(agentClassName);
						if (BasePayApplicationAgent.class.isAssignableFrom(agentClass)) {
							BasePayApplicationAgent agent = (BasePayApplicationAgent) agentClass.newInstance();
							applicationAgents.add(agent);
						}
					} catch (Exception exception) {
						continue;
					}
				}
			}
		}
	}
	
	public String getChannelId() {
		return channelId;
	}
	
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	
	/**
	 * Prefers the activity once one is attached, otherwise the application given to init.
	 */
	public Context getContext() {
		if (activity != null) {
			return activity;
		}
		return application;
	}

	public Application getApplication() {
		return application;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Application创建之初，做一些初始化工作。
	 * @param application Application对象
	 */
	public void init(Application application, Context currentContext) {
		this.application = application;
		
		/** 初始化的时候就加载计费配置 */
		loadConfig(this.application);

		// Application agents must load after loadConfig, because their class names come from the
		// scan it runs.
		loadApplicationAgents();
		
		for (BasePayApplicationAgent agent : applicationAgents) {
			agent.onAppAttach(application, currentContext);
		}
	}
	
	/**
	 * Works only after init has filled applicationAgents; before that the list is empty and
	 * nothing is called.
	 */
	public void onCreateApplication(Application application) {
		for (BasePayApplicationAgent agent : applicationAgents) {
			agent.onAppCreate(application);
		}
	}
	
	public void attachActivity(Activity activity) {
		// The activity must be stored before loadAgents, because activateAgent and the permission
		// request both use it.
		this.activity = activity;
		loadAgents(activity);
	}

	public void loadAgents(Context currentContext) {
		synchronized (this) {
			if (agentsLoaded == false) {
				// Loads pay agents only on the first call; later activities reuse the same
				// instances.
				agentsLoaded = true;
				for (String agentClassName : agentClassNames) {
					ClassLoader classLoader = getClass().getClassLoader();

					try {
						Class<?> agentClass = classLoader
								.loadClass(agentClassName);
						if (BasePayAgent.class.isAssignableFrom(agentClass)) {
							BasePayAgent agent = (BasePayAgent) agentClass.newInstance();
							agents.add(agent);
						}
					} catch (Exception exception) {
						continue;
					}
				}

				boolean needsSmsPermission = false;

				for (BasePayAgent agent : agents) {
					
					// Agents whose pay channel is 1 are not activated here; their presence only
					// triggers the SEND_SMS permission request below.
					if (agent.getPayChannel() != 1) {
						activateAgent(agent);
					}
					else {
						needsSmsPermission = true;
					}
				}

				if (needsSmsPermission) {
					if (!Utils.checkPermission(currentContext,
							Manifest.permission.SEND_SMS)) {
						// The request is posted 1500 ms later with request code 110 on a Handler
						// for the calling thread, which therefore needs a Looper.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								ActivityCompat.requestPermissions(activity,
										new String[] { Manifest.permission.SEND_SMS }, 110);
							}
						}, 1500);
					}
				}
			}
		}
	}
	
	public int getMarketChannel() {
		return marketChannel;
	}
	
	public int getCurrentPayType() {
		// Market pay wins only while the fallback is below 10; for example, marketChannel 3 with
		// fallback 2 returns 3, but fallback 10 returns 10.
		if (PayTools.isMarketPayPreferred(activity) && getMarketChannel() != 0 && fallbackPayType < 10) {
			return getMarketChannel();
		}
		return fallbackPayType;
	}
	
	protected void setFallbackPayType(int fallbackPayType) {
		this.fallbackPayType = fallbackPayType;
	}
	
	public int getPayType() {
		return payType;
	}

	protected void setPayType(int payType) {
		this.payType = payType;
	}
	
	/**
	 * Turns a requested type into the pay id of an agent that can pay, for example 2 to 1, 4 to 5,
	 * 5 to 6, 6 to 7 and 8 to 2, while 3, 10 and 11 keep their value; 0 and 1 use the SIM-based
	 * default.
	 */
	protected int resolvePayType(int payType) {
		if (payType == 0 || 1 == payType) {
			return resolveDefaultPayType();
		} else if (2 == payType) {
			if (payWithType(1)) {
				return 1;
			}
		} else if (3 == payType) {
			if (payWithType(3)) {
				return 3;
			}
		} else if (4 == payType) {
			if (payWithType(5)) {
				return 5;
			}
		} else if (5 == payType) {
			if (payWithType(6)) {
				return 6;
			}
		} else if (6 == payType) {
			if (payWithType(7)) {
				return 7;
			}
		} else if (8 == payType) {
			if (payWithType(2)) {
				return 2;
			}
		} else if (10 == payType) {
			if (payWithType(10)) {
				return 10;
			}
		} else if (11 == payType) {
			if (payWithType(11)) {
				return 11;
			}
		} else if (12 == payType) {
			// Type 12 tries the market channel first and falls back to the SIM-based default.
			return payWithType(getMarketChannel()) ? getMarketChannel() : resolveDefaultPayType();
		} else if (13 == payType) {
			return payWithType(13) ? 13 : resolveDefaultPayType();
		} else if (14 == payType) {
			// Type 14 returns 10 without checking any agent.
			return 10;
		}
		// Reached for unlisted types such as 7 or 9, or when the mapped agent cannot pay.
		return 0;
	}
	
	public void refreshPayType(final int payType) {
		if (activity == null) {
			return;
		}
		// Resolution runs only when the requested type changes, and always on the UI thread
		// because it may activate agents.
		if (lastRequestedType != payType) {
			lastRequestedType = payType;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int newFallbackPayType = resolvePayType(payType);
					if (newFallbackPayType != getCurrentPayType()) {
						setFallbackPayType(newFallbackPayType);
					}
				}
			});
		}
		
		// The native provFee value is downloaded into the activity's files directory on a
		// background thread, only when it is not empty and differs from the last value handled.
		final String provFee = MmChnlManager.nativeGetValue("provFee");
		if (provFee.length() > 0) {
			if (!lastProvFee.equals(provFee)) {
				lastProvFee = provFee;
				new Thread() {
					@Override
					public void run() {
						downloadFile(activity.getFilesDir().getAbsolutePath(), provFee);
					}
				}.start();
			}
		}
	}
	
	public void setSdkState(int sdkState) {
		// State 2 is final; any other value can be overwritten, and isSdkStateActive treats every
		// positive state as active.
		if (this.sdkState != 2) {
			this.sdkState = sdkState;
		}
	}
	
	public boolean isSdkStateActive() {
		return sdkState > 0;
	}
	
	public void setPayExecutor(PayExecutor payExecutor) {
		this.payExecutor = payExecutor;
	}
	
	/**
	 * Only the first agent with a matching pay id is tried; returns false when none matches.
	 */
	public boolean payWithType(int payType) {
		for (BasePayAgent agent : agents) {
			if (agent.getPayId() == payType) {
				return activateAgent(agent);
			}
		}
		return false;
	}
	
	private boolean activateAgent(BasePayAgent agent) {
		// An agent that reports isPaid registers its fee info with native code, passing the raw
		// fee XML only while it is paying and an empty string otherwise, and counts as usable.
		if (agent.isPaid()) {
			if (agent.isPaying()) {
				PayManagerNative.nativeInsertFeeInfo(agent.getPayId(), agent.getRawFeeXml());
			}
			else {
				PayManagerNative.nativeInsertFeeInfo(agent.getPayId(), "");
			}
			return true;
		}
		else {
			// Initialized application agents are dropped from the list for good; an uninitialized
			// one whose getSdkVersion equals this agent's pay id blocks the agent.
			for (Iterator<BasePayApplicationAgent> iter = applicationAgents.iterator(); iter.hasNext();) {
				BasePayApplicationAgent appAgent = iter.next();
				if (appAgent.isInitialized()) {
					iter.remove();
					continue;
				}
				else if (appAgent.getSdkVersion() == agent.getPayId()) {
					return false;
				}
			}
			
			// Otherwise the agent's own canPay decides.
			return agent.canPay(activity);
		}
	}
	
	/**
	 * Chooses a pay id from the SIM type (1, 2 or 3) and that operator's configured channel,
	 * trying the preferred agent and then alternatives; for example, SIM type 2 with unicomChannel
	 * 4, agent 4 unusable and agent 5 usable returns 5.
	 */
	private int resolveDefaultPayType() {
		int simType = PayTools.getSimType(getContext());
		if (simType == 1) {
			// With a market channel set, CMCC tries its channel and goes on to the normal order if
			// that fails, whereas the UNICOM and TELECOM branches below return their channel
			// without checking the result.
			if (marketChannel != 0) {
				if (payWithType(cmccChannel)) {
					return cmccChannel;
				}
			}
			
			if (cmccChannel == 3) {
				String mmid = com.google.extra.platform.Utils.get_mmid();
				// An empty or all-zero mmid tries 2 before 3; any other mmid tries 3 first.
				if ((mmid.length() == 0) || mmid.equals("000000000000")) {
					if (payWithType(2)) {
						return 2;
					} else if (payWithType(3)) {
						return 3;
					}
				} else {
					if (payWithType(3)) {
						return 3;
					} else if (payWithType(2)) {
						return 2;
					}
				}
			} else if (cmccChannel == 2) {
				if (payWithType(2)) {
					return 2;
				} else if (payWithType(3)) {
					return 3;
				}
			} else if (cmccChannel == 1) {
				if (payWithType(1)) {
					return 1;
				}
				else if (payWithType(2)) {
					return 2;
				} else if (payWithType(3)) {
					return 3;
				}
			} else {
				// A channel value outside the listed cases is tried and returned whether or not
				// its agent can pay.
				payWithType(cmccChannel);
				return cmccChannel;
			}
		} else if (simType == 2) {
			if (marketChannel != 0) {
				payWithType(unicomChannel);
				return unicomChannel;
			}
			
			if (unicomChannel == 5) {
				if (payWithType(5)) {
					return 5;
				} else if (payWithType(4)){
					return 4;
				}
			} else if (unicomChannel == 4) {
				if (payWithType(4)) {
					return 4;
				}
				else if (payWithType(5)) {
					return 5;
				}
			} else if (unicomChannel == 1) {
				if (payWithType(1)) {
					return 1;
				} else if (payWithType(5)) {
					return 5;
				} else if (payWithType(4)) {
					return 4;
				}
			} else {
				payWithType(unicomChannel);
				return unicomChannel;
			}
		} else if (simType == 3) {
			if (marketChannel != 0) {
				payWithType(telecomChannel);
				return telecomChannel;
			}
			
			if (telecomChannel == 6) {
				if (payWithType(6)) {
					return 6;
				} else if (payWithType(7)) {
					return 7;
				}
			} else if (telecomChannel == 7) {
				if (payWithType(7)) {
					return 7;
				} else if (payWithType(6)) {
					return 6;
				}
			} else if (telecomChannel == 1) {
				if (payWithType(1)) {
					return 1;
				} else if (payWithType(7)){
					return 7;
				} else if (payWithType(6)){
					return 6;
				}
			} else {
				payWithType(telecomChannel);
				return telecomChannel;
			}
		} else {
			// Unknown SIM types use otherChannel in the same way.
			payWithType(otherChannel);
			return otherChannel;
		}
		// Reached when every agent tried for a listed channel was unusable.
		return 0;
	}

	/**
	 * Returns the first agent with that pay id, or null.
	 */
	public BasePayAgent findAgent(int agentId) {
		for (BasePayAgent agent : agents) {
			if (agent.getPayId() == agentId) {
				return agent;
			}
		}
		return null;
	}

	public FeeInfo getFeeInfo(int payType) {
		BasePayAgent agent = findAgent(payType);
		if (agent != null && agent.getPayId() == payType) {
			return agent.getFeeInfo();
		}
		return null;
	}

	public void pay(final PayParams params) {
		// Needs an attached activity; the checks run in order (price, agent, readiness), and each
		// failure reports result 1 with a reason through notifyPayResult.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				params.setContext(activity);
				int price = params.getPayPrice();
				int payType = params.getPayType();
				// The requested type is recorded even when the request fails below.
				setPayType(payType);
				if (price <= 0) {
					params.setPayResult(1);
					params.setReason("支付失败！支付金额错误！");
					notifyPayResult(params);
					return;
				}
				BasePayAgent agent = findAgent(payType);
				if (agent == null || agent.getPayId() == 0) {
					params.setPayResult(1);
					params.setReason("支付失败！暂时没有可用的计费方式，请稍后再试！");
					notifyPayResult(params);
					return;
				}
				
				params.copyFromAgent(agent);
				
				// An agent that does not report isPaid gets a canPay call whose result is ignored,
				// and this request still fails.
				if (!agent.isPaid()) {
					agent.canPay(activity);
					params.setPayResult(1);
					params.setReason("支付失败！尚未初始化完成，请稍后再试！！");
					notifyPayResult(params);
					return;
				}
				
				agent.doPay(activity, params);
			}
		});
	}

	public void onActivityResumed(Activity activity) {
		// Lifecycle events go only to agents that report isPaid; the same rule holds for every
		// forwarding method below.
		for (BasePayAgent agent : agents) {
			if (agent.isPaid()) {
				agent.onActivityResume(activity);
			}
		}
	}

	public void onActivityPaused(Activity activity) {
		for (BasePayAgent agent : agents) {
			if (agent.isPaid()) {
				agent.onActivityPause(activity);
			}
		}
	}

	public void onActivityDestroyed(Activity activity) {
		for (BasePayAgent agent : agents) {
			if (agent.isPaid()) {
				agent.onActivityDestroy(activity);
			}
		}
	}

	public void onRestart(Activity activity) {
		for (BasePayAgent agent : agents) {
			if (agent.isPaid()) {
				agent.onActivityRestart(activity);
			}
		}
	}

	public void onStop(Activity activity) {
		for (BasePayAgent agent : agents) {
			if (agent.isPaid()) {
				agent.onActivityStop(activity);
			}
		}
	}

	public void onNewIntent(Intent intent) {
		for (BasePayAgent agent : agents) {
			if (agent.isPaid()) {
				agent.onNewIntent(intent);
			}
		}
	}

	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		for (BasePayAgent agent : agents) {
			if (agent.isPaid()) {
				agent.onActivityResult(activity, requestCode, resultCode, data);
			}
		}
	}

	public void setPayResultListener(PayResultListener listener) {
		this.payResultListener = listener;
		if (this.payResultListener != null) {
			for (BasePayAgent agent : agents) {
				if (agent != null && agent.isPaid()) {
					this.payResultListener.onAgentChanged(agent);
				}
			}				
		}
	}

	public void onGotInventory(final HashMap<String, String> inventory) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PayManagerNative.nativeOnGotInventoryFinish(inventory);
			}
		});
	}

	public void notifyPayResult(final PayParams params) {
		// Result 0 counts as a success and is added through Payment.addPayTimes whatever the pay
		// times value.
		if (params.getPayResult() == 0) Payment.addPayTimes(getContext());
		// On pay times 1 the listener is told, and a failed result with pay attribute 1 is passed
		// to the executor while the SDK state is active; pay times 2 only informs the listener,
		// and any other value sends no callback.
		if (params.getPayTimes() == 1) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (payResultListener != null) {
						payResultListener.onPayResult(params);
					}
					if (isSdkStateActive() && params.getPayResult() != 0 && params.getPayAttribute() == 1) {
						payExecutor.execute(params);
					}
				}
			});
		}
		else if (params.getPayTimes() == 2) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (payResultListener != null) {
						payResultListener.onPayResult(params);
					}
				}
			});			
		}
 	}

	public void notifyAgentChanged(BasePayAgent changedAgent) {
		if (payResultListener != null) {
			payResultListener.onAgentChanged(changedAgent);
		}
	}

	public void setRestartCallback(Runnable restartCallback) {
		this.restartCallback = restartCallback;
	}
	
	public boolean hasRestartCallback() {
		return restartCallback != null;
	}
	
	/**
	 * Does nothing without an activity; the callback is read on the UI thread when the posted task
	 * runs.
	 */
	public void runRestartCallback() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (restartCallback != null) {
						restartCallback.run();						
					}
				}
			});
		}
	}
	
	public void setCancelCallback(Runnable cancelCallback) {
		this.cancelCallback = cancelCallback;
	}
	
	public boolean hasCancelCallback() {
		return cancelCallback != null;
	}
	
	public void setExitCallback(Runnable exitCallback) {
		this.exitCallback = exitCallback;
	}
	
	public void setConfirmExitCallback(Runnable confirmExitCallback) {
		this.confirmExitCallback = confirmExitCallback;
	}
	
	/**
	 * Counts either an exit or a cancel callback, matching what onBackPressed can run instead of
	 * the dialog.
	 */
	public boolean hasExitCallback() {
		return exitCallback != null || cancelCallback != null;
	}
	
	public void runCancelCallback() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (cancelCallback != null) {
						cancelCallback.run();						
					}
				}
			});
		}
	}
	
	/**
	 * The exit callback takes priority, then the cancel callback, and only with neither set is the
	 * confirmation dialog shown.
	 */
	public void onBackPressed() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (exitCallback == null) {
						if (cancelCallback != null) {
							cancelCallback.run();
						}
						else {
							showExitDialog();
						}
					}
					else {
						exitCallback.run();
					}
				}
			});
		}
	}
	
	/**
	 * Uses Chinese text when the default locale's language is Chinese; Yes runs
	 * confirmExitCallback if set, and the dialog cannot be dismissed by back or outside touch.
	 */
	private void showExitDialog() {
		String tip = "Tip";
		String msg = "Are you sure to exit?";
		String yes = "Yes";
		String no = "No";
		if (Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage())) {
			tip = "提示";
			msg = "退出游戏，休息一会？";
			yes = "确定";
			no = "取消";
		}
		
		AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle(tip)
				.setMessage(msg)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (confirmExitCallback != null) {
							confirmExitCallback.run();
						}
					}
				}).setNegativeButton(no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(false).create();
		alertDialog.show();		
	}
	
	public void runConfirmExitCallback() {
		if (this.confirmExitCallback != null) {
			this.confirmExitCallback.run();
		}
	}
	
	public void setStatusListener(AgentStatusListener statusListener) {
		this.statusListener = statusListener;
	}
	
	/**
	 * Needs an attached activity; the listener is checked on the UI thread, so one set later still
	 * receives the event.
	 */
	public void notifyAgentAvailable(final BasePayAgent agent) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (PayManager.this.statusListener != null) {
					PayManager.this.statusListener.onAgentAvailable("" + agent.getPayId());
				}
			}
		});
	}
	
	public void notifyAgentUnavailable(final BasePayAgent agent) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (PayManager.this.statusListener != null) {
					PayManager.this.statusListener.onAgentUnavailable("" + agent.getPayId());
				}
			}
		});
	}
	
	/**
	 * Saves the URL's content under path, named after the last URL segment; for example, a URL
	 * ending in "/pkg/fee.xml" gives "fee.xml", and errors are logged, not thrown.
	 */
	protected void downloadFile(String path, String urlStr) 
	{
		try {
			 
		    // 下载开始时间 
		    long startTime = System.currentTimeMillis(); 
		   
		    URL url = new URL(urlStr); 
		    URLConnection conn = url.openConnection();
		   
		    /** 
		     * 建立连接 
		     * 使用connect方法建立到远程对象的实际连接. 
		     * 要远程对象已经打开一个连接, 准备通过URLConnection对象进行交互. 
		     */ 
		    conn.connect();
		    // The timeout is set after connect has already been called.
		    conn.setConnectTimeout(15000);
		   
		    String fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1, urlStr.length()); 
		    String contentDisposition = conn.getHeaderField("Content-Disposition");

		    if (contentDisposition != null) {
		    	// A header such as filename="../x.bin" is reduced to "x.bin" by the getName call
		    	// below.
		    	Matcher m = Pattern.compile(".*filename=\"(.*)\"").matcher(contentDisposition);
		    	if (m.find())
		    		// 只保留文件名，防止写到目标目录之外
		    		fileName = new File(m.group(1)).getName();
		    }
		    
		    InputStream inputStream = conn.getInputStream(); 
		   
		    // An unknown or empty length is only logged; the copy still runs.
		    if (conn.getContentLength() <= 0) {
			    Debug.Error("无法获知文件大小 " + urlStr);
		    }
		   
		    if (inputStream == null) { 
		        throw new RuntimeException("stream is null"); 
		    } 
		   
		    File file = new File(path); 
		    // Creates missing parent directories so the output file can be opened.
		    if (!file.exists()) {
		        file.mkdirs();
		    }
		    
		    FileOutputStream fos = new FileOutputStream(path + "/" + fileName); 
		    byte[] buf = new byte[1024];
		   
		    // Copies in 1024-byte chunks until read returns -1 at end of stream.
		    while (true) { 
		        int numread = inputStream.read(buf); 
		        if (numread == -1) { 
		            break; 
		        } 
		   
		        fos.write(buf, 0, numread);
		    } 
		   
		    Debug.Log("download success"); 
		   
		    long totalTime = System.currentTimeMillis() - startTime; 
		    Debug.Log("totalTime=" + totalTime); 
		   
		    inputStream.close();
		} catch (Exception e) {
			Debug.Error("error: " + e.getMessage());
		} 
		   
		}
	
 }
