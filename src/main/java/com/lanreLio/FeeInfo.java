/*
 * Loads a fee configuration XML, preferring a copy in the app's private files and falling back to
 * a bundled asset of the same name. It parses the file into a map of top-level parameters and a
 * list of FeeItem entries. parse must run before the getters return anything, and it appends to
 * the existing collections, so parsing twice on one instance would duplicate entries. Lookups scan
 * the items linearly by id, or by id and price.
 */
package com.lanreLio;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.google.extra.Debug;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class FeeInfo {
	/**
	 * One feeinfo block; any child tag absent from the file leaves its field at 0 or an empty
	 * string.
	 */
	public static class FeeItem {
		int id;
		int price;
		String code = "";
		String desc = "";
		float giftCoinPercent = 0;
		
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public int getPrice() {
			return price;
		}
		public void setPrice(int price) {
			this.price = price;
		}
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		public void setGiftCoinPercent(float percent) {
			giftCoinPercent = percent;
		}
	}
	
	HashMap<String, String> params = new HashMap<String, String>();
	List<FeeItem> items = new ArrayList<FeeItem>();
	String rawXml = null;
	
	public String getRawXml() {
		return rawXml;
	}
	
	/**
	 * Any IOException from openFileInput, including a missing file, drops through to the asset;
	 * returns null only when both reads fail. available() is taken as the full length, and the
	 * bytes are decoded with the platform default charset.
	 */
	private String readFileContent(Context context, String fileName) {
		try {
			FileInputStream fis = context.openFileInput( fileName );
			
			byte[] buf = new byte[ fis.available() ];
			fis.read( buf );
			fis.close();
			
			Debug.Log( fileName+ " is loaded from download" );
			
			return new String( buf );
		} catch ( IOException e ) {
			// not downloaded, fall back to the bundled asset
		} 
		
		try {
			InputStream input = context.getAssets().open(fileName);
			byte[] buf = new byte[ input.available() ];
			input.read( buf );
			input.close();
			
			return new String( buf );
		} catch ( IOException e ) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Single pass over pull events. Any exception, such as a non-numeric ID, ends parsing and is
	 * only logged; entries whose closing feeinfo tag was already reached stay in items.
	 */
	public void parse(Context context, String fileName) {
		try {
			XmlPullParser parser = Xml.newPullParser(); // 由android.util包下导入
			String content = readFileContent( context, fileName );
			
			// rawXml stays null when nothing could be read, so getRawXml is non-null only after a
			// successful read.
			if ( content==null ) {
				return;
			}
			
			rawXml = content;
			parser.setInput(new StringReader( content ));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// Advances past the start tag here; the continue statements below skip the
					// shared next() at the loop bottom, so this already-fetched event is handled
					// on the next pass.
					eventType = parser.next();
					// the event following a start tag is examined without advancing again
					if ( "data".equals( name ) ) {
						continue;
					}
					// Any other tag whose next event is text becomes a parameter: for example,
					// appid with text " 123 " stores appid -> "123" after trimming. A repeated tag
					// overwrites the earlier value.
					if ( !"feeinfo".equals( name ) ) {
						if ( eventType==XmlPullParser.TEXT ) {
							String text = parser.getText();
							if ( text != null ) {
								text = text.trim();
								params.put( name, text );
							}
						}
						continue;
					}
					// Consumes events up to the feeinfo end tag. Each block yields at most one
					// item, created on its first text child, so a block with no text adds nothing.
					FeeItem parsingItem = null;
					while( eventType != XmlPullParser.END_DOCUMENT ) {
						if ( eventType == XmlPullParser.END_TAG ) {
							if ( "feeinfo".equals( parser.getName() ) ) {
								if ( parsingItem!=null ) {
									items.add( parsingItem );
								}
								break;
							}
						}
						if ( eventType == XmlPullParser.START_TAG ) {
							String subName = parser.getName();
							eventType = parser.next();
							// A child not followed by text, such as an empty element, is skipped
							// by advancing one more event.
							if ( eventType!=XmlPullParser.TEXT ) {
								eventType = parser.next();
								continue;
							}
							String subText = parser.getText();
							if ( subText != null ) {
								subText = subText.trim();
								if ( parsingItem==null ) {
									parsingItem = new FeeItem();
								}
								// Tag names are case-sensitive: ID is upper case while the others
								// are lower case, and unknown child tags are ignored.
								if ( "ID".equals(subName) ) {
									parsingItem.setId( Integer.parseInt(subText) );
								} else if ( "price".equals(subName) ) {
									parsingItem.setPrice( Integer.parseInt(subText) );
								} else if( "code".equals(subName) ) {
									parsingItem.setCode( subText );
								} else if ( "desc".equals(subName) ) {
									parsingItem.setDesc( subText );
								} else if ( "giftCoinPercent".equals( subName ) ) {
									parsingItem.setGiftCoinPercent( Float.parseFloat(subText) );
								}
							}
						}
						eventType = parser.next();
					}
					// The feeinfo end tag is still current, so the outer switch treats it as a
					// plain END_TAG and advances.
					continue;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.e("orion", e.toString());
		}
	}
	
	public String getAppId() {
		return params.get("appid");
	}
	
	public String getAppKey() {
		return params.get("appkey");
	}
	
	public String getCompany() {
		return params.get("company");
	}
	
	public String getTel() {
		return params.get("Tel");
	}
	
	public String getParam( String key ) {
		return params.get(key);
	}
	
	public List<FeeItem> getItems() {
		return items;
	}

	/**
	 * Returns null, not an empty list, when nothing matches; otherwise it returns every entry with
	 * the id, in file order.
	 */
	public List<FeeItem> getItemsById(int id) {
		List<FeeItem> rst = null ;
		for ( FeeItem feeItem:items ) {
			if ( feeItem!=null && feeItem.getId() == id ) {
				if(rst==null){
					rst = new ArrayList<FeeItem>();
				}
				rst.add(feeItem);
			}
		}
		return rst;

	}
	
	/**
	 * When several entries share an id, this returns the first one in file order.
	 */
	public FeeItem getItemById(int id) {
		for ( FeeItem feeItem:items ) {
			if ( feeItem!=null && feeItem.getId() == id ) {
				return feeItem;
			}
		}
		return null;
	}
	
	public FeeItem getItemByIdAndPrice(int id, int price) {
		for ( FeeItem feeItem:items ) {
			if ( feeItem!=null && feeItem.getId() == id 
					&& feeItem.getPrice() == price ) {
				return feeItem;
			}
		}
		return null;
	}
	
	public int getItemCount() {
		return items.size();
	}
}
