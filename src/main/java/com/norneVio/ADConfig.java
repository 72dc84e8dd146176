package com.norneVio;

import android.view.Gravity;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The ad config: assets/ConfigAD.xml, or the same text saved in VigamePrefs.xml. Its root holds
 * Debug, OpenActivity, BannerGravity (horizontal: left/center/right, vertical: top/center/bottom),
 * AdSource elements (agent, appid) with their Placement elements (type, name, code), and AdPosition
 * elements (name, type, and the comma-separated agent names and percents).
 */
public class ADConfig {
    public boolean mDebug = false;
    public String mOpenActivity = "";
    public int mBannerHGravity = Gravity.CENTER_HORIZONTAL;
    public int mBannerVGravity = Gravity.BOTTOM;
    public ADSourceList m_adSourceList = new ADSourceList();
    public ADPositionList m_adPositionList = new ADPositionList();

    public static class Placement {
        public String type;
        public String name;
        public String code;
    }

    public static class ADSource {
        public String agent;
        public String appid;
        public ArrayList<Placement> placements = new ArrayList<Placement>();

        public Placement getPlacement(String type, String name) {
            for (Placement placement : placements) {
                if (placement.type.equals(type) && placement.name.equals(name)) {
                    return placement;
                }
            }
            return null;
        }
    }

    public static class ADSourceList extends ArrayList<ADSource> {
        /**
         * Agent names are matched ignoring case, as SplashManager maps them.
         */
        public ADSource getAdSource(String agentName) {
            for (ADSource adSource : this) {
                if (adSource.agent.equalsIgnoreCase(agentName)) {
                    return adSource;
                }
            }
            return null;
        }
    }

    public static class ADPosition {
        public String name;
        public String type;
        public String[] agent;
        public int[] agentpercent;
    }

    public static class ADPositionList extends ArrayList<ADPosition> {
        public ADPosition getAdPosition(String name) {
            for (ADPosition adPosition : this) {
                if (adPosition.name.equals(name)) {
                    return adPosition;
                }
            }
            return null;
        }
    }

    /**
     * Returns null for null or unparseable text, a percent that is not a number among them.
     */
    public static ADConfig createFromXml(String xml) {
        if (xml == null) {
            return null;
        }
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            ADConfig config = new ADConfig();
            config.mDebug = Boolean.parseBoolean(getText(root, "Debug"));
            config.mOpenActivity = getText(root, "OpenActivity");

            Element gravity = (Element) root.getElementsByTagName("BannerGravity").item(0);
            if (gravity != null) {
                String horizontal = gravity.getAttribute("horizontal");
                if (horizontal.equals("left")) {
                    config.mBannerHGravity = Gravity.LEFT;
                } else if (horizontal.equals("right")) {
                    config.mBannerHGravity = Gravity.RIGHT;
                }
                String vertical = gravity.getAttribute("vertical");
                if (vertical.equals("top")) {
                    config.mBannerVGravity = Gravity.TOP;
                } else if (vertical.equals("center")) {
                    config.mBannerVGravity = Gravity.CENTER_VERTICAL;
                }
            }

            NodeList sources = root.getElementsByTagName("AdSource");
            for (int i = 0; i < sources.getLength(); ++i) {
                Element sourceElement = (Element) sources.item(i);
                ADSource adSource = new ADSource();
                adSource.agent = sourceElement.getAttribute("agent");
                adSource.appid = sourceElement.getAttribute("appid");
                NodeList placements = sourceElement.getElementsByTagName("Placement");
                for (int j = 0; j < placements.getLength(); ++j) {
                    Element placementElement = (Element) placements.item(j);
                    Placement placement = new Placement();
                    placement.type = placementElement.getAttribute("type");
                    placement.name = placementElement.getAttribute("name");
                    placement.code = placementElement.getAttribute("code");
                    adSource.placements.add(placement);
                }
                config.m_adSourceList.add(adSource);
            }

            NodeList positions = root.getElementsByTagName("AdPosition");
            for (int i = 0; i < positions.getLength(); ++i) {
                Element positionElement = (Element) positions.item(i);
                ADPosition adPosition = new ADPosition();
                adPosition.name = positionElement.getAttribute("name");
                adPosition.type = positionElement.getAttribute("type");
                adPosition.agent = positionElement.getAttribute("agent").split(",");
                String[] percents = positionElement.getAttribute("percent").split(",");
                adPosition.agentpercent = new int[percents.length];
                for (int j = 0; j < percents.length; ++j) {
                    adPosition.agentpercent[j] = Integer.parseInt(percents[j].trim());
                }
                config.m_adPositionList.add(adPosition);
            }
            return config;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String getText(Element root, String tagName) {
        Element element = (Element) root.getElementsByTagName(tagName).item(0);
        return element == null ? "" : element.getTextContent().trim();
    }
}
