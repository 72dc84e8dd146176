/*
 * Starts an update check. A background thread fetches XML from a URL, parses it into an
 * UpdateInfo, and hands it to a single static UpdateHandler, which shows the dialog on the main
 * thread. doUpdate(Context, UpdateInfo) can also be called directly with an info built elsewhere.
 */
package com.google.extra.update;

import android.content.Context;
import android.os.Message;

import com.google.extra.Debug;
import com.google.psoffers.HttpWorker;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Updater {

	private static UpdateHandler mUpdateHandler = null;
    public static void doUpdate(final Context context,final String url)
    {
    	new Thread()
    	{
    		public void run() {
    			super.run();       	
    			// The network fetch runs off the main thread; a null or empty reply ends the check
    			// silently.
    			String content = HttpWorker.getStringFromSiteURL(url);
    			Debug.Log("Updater:content="+content);
    			if(content == null || content.length() == 0)
        			return;
    			SAXParserFactory factory = SAXParserFactory.newInstance();
    			// the handler reads localName, which only a namespace-aware parser fills everywhere
    			factory.setNamespaceAware(true);
    			UpdateInfo xmlinfo = new UpdateInfo();
    			try {
    				SAXParser saxParser = factory.newSAXParser();
    				XMLReader reader = saxParser.getXMLReader();
    				// never resolve external entities from the downloaded document
    				reader.setEntityResolver(new EntityResolver() {
    					@Override
    					public InputSource resolveEntity(String publicId, String systemId) {
    						// Any external entity reads as empty text.
    						return new InputSource(new StringReader(""));
    					}
    				});
    				UpdateSaxHandler handler = new UpdateSaxHandler(xmlinfo);
    				reader.setContentHandler(handler);
    				reader.parse(new InputSource(new StringReader(content)));
    			} catch (Exception e) {
    				// After a parse failure the info keeps whatever was stored before it, or its
    				// empty defaults, and doUpdate then decides on flag alone.
    				e.printStackTrace();
    			}
    			Updater.doUpdate(context, xmlinfo);

    	};
    	}.start();
    }
    
    public static void doUpdate(Context context,UpdateInfo info)
    {
    	// Created once from the first context; later calls reuse it, its context and its
    	// main-thread looper, so sending from the worker thread is enough to reach the UI.
    	if (mUpdateHandler == null)
    		mUpdateHandler = new UpdateHandler(context);
    	// An empty flag means no usable offer was parsed, so no dialog is shown.
    	if(info == null || info.flag.equals(""))
    		return;
    	Message msg = new Message();
    	msg.what = UpdateHandler.HANDLER_SHOW_ALEART_DIALOG;
    	msg.obj = info;
    	mUpdateHandler.sendMessage(msg);
    }
}
