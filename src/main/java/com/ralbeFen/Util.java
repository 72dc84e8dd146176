/*
 * Static helpers that convert between flat string maps and a simple XML form, and that load,
 * shrink and encode bitmaps as PNG. parseXml and toXml share the same xml root, so a map of plain
 * text values written by toXml reads back with parseXml.
 */
package com.ralbeFen;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class Util {
	
	private static final String TAG = "Social.Util";
	
	private static final int MAX_BYTES = 1024 * 2700;
	
	/**
	 * Stores each start tag that is directly followed by text, keyed by tag name, and skips the
	 * root named xml. For example, <xml><a>1</a><b></b></xml> gives {a=1}, since b has no text. A
	 * repeated tag keeps its last value, and any parse error returns null.
	 */
	public static Map<String, String> parseXml(String xml) {
		try {
			Map<String, String> xmlMap = new HashMap<String, String>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				if (eventType == XmlPullParser.START_DOCUMENT || 
						eventType != XmlPullParser.START_TAG ||
						"xml".equals(nodeName)) {
					eventType = parser.next();
					continue;
				}
				
				// When the next event is not text, such as a child's start tag, the loop
				// re-examines it without advancing, so nested tags are still read.
				eventType = parser.next();
				if (eventType == XmlPullParser.TEXT) {
					String value = parser.getText();
					if (value != null) {
						xmlMap.put(nodeName, value);
					}
				}
			}
			
			return xmlMap;
		} catch (Exception e) {
			Log.e("orion", e.toString());
		}
		return null;
	}
	
	/**
	 * Writes entries in the map's iteration order, skipping any with a null key or value, and
	 * appends keys and values exactly as given; {a=1} becomes <xml><a>1</a></xml>.
	 */
	public static String toXml(Map<String, String> map) {
		StringBuilder xml = new StringBuilder();
		xml.append("<xml>");
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if (key == null || value == null) {
				continue;
			}
			
			xml.append("<" + key + ">");
			xml.append(value);
			xml.append("</" + key + ">");
		}
		xml.append("</xml>");
		Log.e("orion", xml.toString());
		return xml.toString();
	}
	
	public static Bitmap decodeRawResource(Resources res, int id) {
		InputStream is = null;
		try {
			final TypedValue value = new TypedValue();
			is = res.openRawResource(id, value);
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			// Any failure, including a missing resource id, returns null, and the finally block
			// still closes the stream.
			return null;
		}
		finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 把Bitmap内置图片压缩到32K以下
	 * @param bmp 原图
	 * @return 按比例缩小后的图片；若原图不超过32K则返回原图
	 */
	public static Bitmap compressBitmap(Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		baos.reset();
		bmp.compress(Bitmap.CompressFormat.PNG, options, baos);
		Log.d("WXIAP" ,"Bitmap: width = " + bmp.getWidth() + " height = " + bmp.getHeight() + " length = " + baos.toByteArray().length );
		float fRatio = 1.0f;
		Bitmap scaledBmp = bmp;
		// The first pass uses ratio 1.0 and re-encodes at full size; each later pass scales the
		// original down by another 0.1. A 1000x800 image goes to 1000x800, then about 900x720,
		// then 800x640, until its PNG is at most 32768 bytes or the ratio reaches zero.
		while (baos.toByteArray().length > 32768 && fRatio > 0 ) {
			Matrix matrix = new Matrix();
			matrix.postScale(fRatio, fRatio);
			// 每次都从原图按当前比例缩放
			scaledBmp=Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true); 
			baos.reset();// 重置baos即清空baos
			//第一个参数 ：图片格式 ，第二个参数： 图片质量，100为最高，0为最差  ，第三个参数：保存压缩后的数据的流
			scaledBmp.compress(Bitmap.CompressFormat.PNG, 100, baos); 
			Log.d("WXIAP" ,"Bitmap compress: width = " + scaledBmp.getWidth() + " height = " + scaledBmp.getHeight() + " length = " + baos.toByteArray().length );
			fRatio -=0.1;
		}
		return scaledBmp;
	}

	/**
	 * 把位图转为png格式的二进制byte数组
	 */
	static public byte[] toPngBytes(Bitmap bmp, boolean bRecycle){
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		// Recycled only after encoding, so a caller passing true must not use bmp afterwards.
		if(bRecycle) {
			bmp.recycle();
		}
		byte[] result = stream.toByteArray();
		try{
			stream.close();
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
}
