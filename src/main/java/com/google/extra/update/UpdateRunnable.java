/*
 * Downloads one file from a URL on a worker thread into a folder under the app's external files
 * directory, and reports through Handler messages. run first resolves the target file name from
 * Content-Disposition or the URL and asks for the length. It then resumes from any bytes already
 * on disk with a Range request. Each loop pass posts the running byte offset. A complete file
 * posts finish with the File, and any failure posts an error string.
 */
package com.google.extra.update;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.google.extra.GameHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateRunnable implements Runnable {
	
	private static final String APPLICATION_FOLDER = "GCUpdate";
	private static final int BUFFER_SIZE = 4096;
	
	String mUrl;
	/**
	 * volatile because abort is called from another thread and the copy loop re-reads it on each
	 * pass.
	 */
	private volatile boolean mAborted;
	/**
	 * Set only when the byte offset reaches the reported length; decides between finish and error
	 * after the loop.
	 */
	private boolean mFinished;
	Handler mHandler;
	
	public static final int HANDLER_UPDATE_START 	 = 161;
	public static final int HANDLER_UPDATE_PROGRESS	 = 162;
	public static final int HANDLER_UPDATE_FINISH    = 163;
	public static final int HANDLER_UPDATE_ERROR     = 164;
	
	/**
	 * Byte offset to resume from. It becomes 0 when there is no partial file, when the file is
	 * already as long as the download, or when the server ignores the range.
	 */
	private int mStart = 0;
	
	public UpdateRunnable(String url,Handler handler)
	{
		this.mUrl = url;
		this.mAborted = false;
		this.mFinished = false;
		this.mHandler = handler;
	}
	
	
	public void abort() {
		this.mAborted = true;
	}
	
	private String getFileNameFromUrl(HttpURLConnection connection) {
		String url = connection.getURL().toString();
		int questionIndex = url.indexOf("?");
		String fileName = null;
		if (questionIndex == -1) {
			// no parameters
			int slashIndex = url.lastIndexOf("/");
			fileName = url.substring(slashIndex + 1);
			if( !fileName.contains(".apk") ){
				fileName += ".apk";
			}
		} 
		else {
			// extract only the url, i.e., strip possible parameters
			String strippedUrl = url.substring(0, questionIndex);
			// extract the file name using basic string parsing
			int slashIndex = strippedUrl.lastIndexOf("/");
			if (slashIndex == -1) {
				// no slash before the parameters, so no file name to take
				fileName = null;
			} else {
				fileName = strippedUrl.substring(slashIndex + 1, questionIndex);
				if( !fileName.contains(".apk") ){
					fileName += ".apk";
				}

			}
		}
		return fileName;
	}

	@SuppressLint("DefaultLocale")
	private String getFileName(HttpURLConnection connection) {
		String header = connection.getHeaderField("Content-Disposition");
		if (header == null) {
			return "";
		}
		// Only a quoted value matches: for attachment; filename="x.apk" the group is x.apk, while
		// an unquoted filename gives the empty string, so the URL is used instead. The greedy
		// leading part makes the last filename= in the header win.
		Matcher m = Pattern.compile(".*filename=\"(.*)\"").matcher(header);
		if (m.find()) {
			return m.group(1);
		} else {
			return "";
		}
	}

	public static File getDownloadFolder() {	
		// getExternalFilesDir returns null when external storage is unavailable, and callers treat
		// a null folder as no storage.
		File folder = GameHelper.getInstance().getContext().getExternalFilesDir(null);
		 if(folder == null){
			 return null;
		 }
	    File pathFile = new File(folder, APPLICATION_FOLDER);
	    if (!pathFile.exists()) {
	        // If mkdir fails, opening the RandomAccessFile later throws an IOException, which run
	        // reports as a storage error.
	        pathFile.mkdir();
	    }
	    return pathFile;
	}

	private File getFile(HttpURLConnection connection) throws IOException {
		File path = getDownloadFolder();
		if (path == null) {
			return null;
		}

		String fileName = getFileName(connection);
		if (!fileName.equals("")) {
			// getName keeps only the last path segment, so a header value such as a/b/x.apk
			// becomes x.apk; a bare . or .. is discarded so that the URL name is used.
			fileName = new File(fileName).getName();
			if (fileName.equals(".") || fileName.equals("..")) {
				fileName = "";
			}
		}
		if (fileName.equals("")) {
			fileName = getFileNameFromUrl(connection);
			if (fileName == null) {
				return null;
			}
		}
		File file = new File(path, fileName);
		// Canonical paths resolve .. and symbolic links, so a name that still lands outside the
		// download folder yields null, which run reports as missing storage.
		if (!isInsideFolder(path, file)) {
			return null;
		}
		return file;
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		// Adding the separator keeps a sibling such as GCUpdateX from matching the GCUpdate
		// prefix.
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Returns the Content-Length on HTTP 200, 0 for any other status, and -1 when connecting fails
	 * or the server gives no length; run treats anything at or below 0 as a network error.
	 */
	public int getFileLength(HttpURLConnection connection)
    {
        int res = 0;
        try
        {
            connection.setConnectTimeout(5000);
            connection.connect();
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK)
            {
                res = connection.getContentLength();
            }
            // This connection is closed here, so run opens a second one for the actual transfer.
            connection.disconnect();
        }
        catch (Exception e)
        {
            res = -1;
        }

        return res;
    }
	
	private void onProgress(int value)
	{
		if(mHandler != null)
		{
			// obj is the offset autoboxed to Integer, which handleMessage casts back.
			Message msg = mHandler.obtainMessage();
			msg.what = HANDLER_UPDATE_PROGRESS;
			msg.obj = value;
			mHandler.sendMessage(msg);
		}
	}
	
	private void onFinish(File file,int exit)
	{
		Message msg = mHandler.obtainMessage();
		msg.what = HANDLER_UPDATE_FINISH;
		msg.obj = file;
		// run always passes 0 here.
		msg.arg1 = exit;
		mHandler.sendMessage(msg);
	}
	
	private void onStart(int size)
	{
		if(mHandler != null)
		{
			Message msg = mHandler.obtainMessage(HANDLER_UPDATE_START);
			msg.arg1 = size;
			mHandler.sendMessage(msg);
		}
	}
	
	private void onError(String err)
	{
		Message msg = mHandler.obtainMessage();
		msg.what = HANDLER_UPDATE_ERROR;
		msg.obj = err;
		mHandler.sendMessage(msg);
	}

	@Override
	public void run() {
		if (mHandler == null)
		{
			return;
		}
		RandomAccessFile randomFile = null;
        BufferedInputStream reader = null;
        File file = null;
        
        try
        {
            URL url = new URL(mUrl);
            // Open connection to URL.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            file = getFile(connection);
            int length = getFileLength(connection);
            // The start message goes out before the length check, so the handler shows a progress
            // dialog even for a failed request and hides it again on the error that follows.
            onStart(length);
            if (length <= 0)
            {
                onError("\u7f51\u7edc\u6545\u969c");
                return;
            }
            if (file == null){
            	onError("\u6ca1\u6709\u627e\u5230\u5b58\u50a8\u5361");
                return;
            }
            // A partial file from an earlier attempt is resumed: with 400 of 1000 bytes on disk,
            // the request carries Range: bytes=400-.
            if (file.exists())
            	mStart = (int)file.length();
            else 
            	mStart = 0;
            
            // A file at or past the full length is deleted and fetched again from byte 0.
            if (length <= mStart)
            {
            	mStart = 0;
                file.delete();
            }
            
            // resume from the bytes already on disk
            URL resumeUrl = new URL(mUrl);  
            URLConnection resumeConnection = resumeUrl.openConnection();
            resumeConnection.setRequestProperty("Range", "bytes=" + mStart + "-");
            InputStream input = resumeConnection.getInputStream();  
            // a server that ignores the range sends the whole file, which is written from the start
            if (((HttpURLConnection) resumeConnection).getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
            	mStart = 0;
            reader = new BufferedInputStream(input);
            // rwd writes each change of the content synchronously to storage, and seek places the
            // first write after the bytes kept.
            randomFile = new RandomAccessFile(file, "rwd");  
            randomFile.seek(mStart);
            double lastProgress = 0; 
            double progress = 0;
            byte[] buffer = new byte[BUFFER_SIZE];  
            int offset = mStart,last = 1;  
            while (last != 0 && !mAborted)  
            {  
            	int remaining = length-offset; 
   			    // Shrinking the buffer keeps reads from going past the expected length: with
   			    // length 10000 and offset 8192, only 1808 bytes are requested.
   			    if (remaining<BUFFER_SIZE && remaining>0)
   			     buffer = new byte[remaining];
                if ((last = reader.read(buffer)) > 0)  
                {  
                	
                	randomFile.write(buffer, 0, last);  
                	offset += last;
	                progress = offset * 100.0f/length;
                }  
                else last = 0;
                // Progress is posted once per pass in bytes, including the pass that ends the
                // loop.
                onProgress(offset);
                // Reaching exactly the reported length is the only success condition.
                if(offset>0 && offset == length)
                {
	                mFinished = true;
	                break;
                }
                if (progress>lastProgress+1){
                	lastProgress = progress;
                }
            }
            // the connection closed before the whole file came
            if (!mFinished && !mAborted)
            	onError("\u7f51\u7edc\u6545\u969c");
        }
        catch (MalformedURLException ex)
        {
        	onError("\u94fe\u63a5\u4e0d\u5b58\u5728");
        }
        catch (IOException ex)
        {
        	onError("\u4e0b\u8f7d\u5931\u8d25\uff0c\u65e0\u6cd5\u5b58\u50a8\u6587\u4ef6");
        }
        finally
        {
            // A close failure posts a further error, even after a finished download.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException io)
                {
                	onError("\u8bfb\u5199\u5f02\u5e38");
                }
            }

            if (randomFile != null)
            {
                try
                {
                    randomFile.close();
                }
                catch (IOException io)
                {
                	onError("\u65e0\u6cd5\u5b58\u50a8\u6587\u4ef6\u6216\u7f51\u7edc\u5f02\u5e38");
                }
            }
        }
        
        if (mAborted)
        {
        	file.exists();
        }
        // finish is sent after both streams are closed, so the receiver gets a file whose writes
        // have completed.
        if(mFinished){
        	onFinish(file,0);
        }
	}
}
