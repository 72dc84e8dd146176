/*
 * Collects the text of each element as a SAX parse runs and copies known elements into the
 * UpdateInfo given at construction. startElement empties the buffer, characters appends to it, and
 * endElement reads it by local name. A stored value is therefore the text since the most recent
 * start tag.
 */
package com.google.extra.update;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UpdateSaxHandler extends DefaultHandler {

	UpdateInfo mInfo = null;
	StringBuffer sb = new StringBuffer();
	
	private final String TAG_RESULTCODE = "resultCode";
	private final String TAG_VERSION    = "version";
	private final String TAG_DOWNURL    = "downurl";
	private final String TAG_FLAG       = "flag";
	private final String TAG_TIPS       = "tips";
	private final String TAG_DOMAIN     = "domain";
	private final String TAG_SERVER     = "server";
	private final String TAG_PROGRESSTYPE = "progressType";

	UpdateSaxHandler(UpdateInfo info)
	{
		mInfo = info;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		sb.append(ch, start, length);      
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Clearing at every start tag means leaf elements yield just their own text, even when
		// characters arrives in several chunks.
		sb.delete(0, sb.length());
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if(localName.equals(TAG_RESULTCODE)){
			// A non-numeric resultCode throws NumberFormatException, which also ends the parse.
			// Fields whose elements came earlier in the document are already stored in mInfo by
			// then.
			int resultCode  = Integer.parseInt(sb.toString()); 
			// a failed reply stops the parse, so no field is taken from it
			if (resultCode != 0)
				throw new SAXException("resultCode " + resultCode);
        }else if(localName.equals(TAG_VERSION)){
        	mInfo.version = sb.toString();
        }else if(localName.equals(TAG_DOWNURL)){
        	mInfo.downUrl = sb.toString();
        }else if(localName.equals(TAG_FLAG)){
        	mInfo.flag = sb.toString();
        }else if(localName.equals(TAG_TIPS)){
        	mInfo.tips = sb.toString();
        }else if(localName.equals(TAG_DOMAIN)){
        	mInfo.domain = sb.toString();
        }else if(localName.equals(TAG_SERVER)){
        	mInfo.server = sb.toString();
        }else if(localName.equals(TAG_PROGRESSTYPE)){
        	mInfo.progressType = sb.toString();
        }
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	
	
}
