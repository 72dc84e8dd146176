package com.google.dmservice;

import android.content.Context;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/**
 * The MM market channel id that the packager ships in assets/mmiap.xml (its channel element).
 */
public class MMPayUtils {

	/**
	 * @return the channel id, or null when the file or its channel element is absent
	 */
	public static String getMMChannelID(Context context) {
		if (context == null) {
			return null;
		}
		try {
			InputStream in = context.getAssets().open("mmiap.xml");
			try {
				NodeList channels = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
						.getElementsByTagName("channel");
				if (channels.getLength() > 0) {
					return channels.item(0).getTextContent().trim();
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// no mmiap.xml: no MM channel
		}
		return null;
	}
}
