/*
 * Sends a report about one download to a page URL kept in preferences, as a background HTTP GET.
 * The publishing-type preference and the file's name, URL, type and size are joined with "#pdvs#",
 * passed through Crypt.encrypt, URL-encoded and appended as a "data" parameter. The response body,
 * if any, is read into httpText, and the task always returns null.
 */
package com.lanvilia.dmfa.downloadmanager.tasks;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.main.common.Crypt;
import com.lanvilia.dmfa.main.structs.ADDef;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public	class SendDownloadInfoTask extends AsyncTask <String, Long, Long> {

	private	ApplicationModel 	appModel;
	private	String 		httpTextCrypted="";
	private	String 		httpText="";
	private	String 		fileName="";
	private	String 		fileUrl="";
	private	String 		fileType="";
	private	String 		fileSize="";

		public SendDownloadInfoTask (ApplicationModel appModel, String fileName, String fileUrl, String fileType, String fileSize)
		{
			super();
			this.appModel = appModel;
			this.fileName = fileName;
			this.fileUrl  = fileUrl;	
			this.fileType = fileType; 	
			this.fileSize = fileSize;
		}

	 @Override

	 @SuppressLint("NewApi")protected Long doInBackground(String... params) {
		
		 // Falls back to a single space when the preference is not set.
		 String httpUrl = appModel.appData.appPrefs.getString( "pref_app_send_download_info_page", " ");
		 String dataSeparator = "#pdvs#";
		 
		 String data = "" + appModel.appData.appPrefs.getString("pref_app_publishing_type", ADDef.DEFLT_APP_PUBLISHING_TYPE);		
		 data= data + dataSeparator + this.fileName;
		 data= data + dataSeparator + this.fileUrl;
		 data= data + dataSeparator + this.fileType;
		 data= data + dataSeparator + this.fileSize;
		data=Crypt.encrypt(data);
		try {
			// UTF-8 is always available in Java, so the catch does not fire in practice; if it
			// did, data would be appended unencoded.
			data = URLEncoder.encode(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Appended with "&", so the stored URL needs to carry its own query string for this to
		// form a parameter.
		httpUrl += "&data=" + data;

			 HttpClient httpClient = new DefaultHttpClient();
			 
	     	 try {
	             HttpResponse response;
	             HttpGet httpGet = new HttpGet(httpUrl);

	             response= httpClient.execute(httpGet);
	              
	    		 HttpEntity entity = response.getEntity();

	             // The entity is null when the response has no body, and httpText then stays
	             // empty.
	             if (entity != null) {
	                 InputStream instream = entity.getContent();
	             	this.httpText =convertStreamToString(instream);
	                
	                 // Closing the input stream will trigger connection release
	                 instream.close();
	                 }
	            } 
	    		catch (Exception e) {
	    			// Network and HTTP errors are only logged; the task still returns null and
	    			// httpText keeps its last value.
	    			e.printStackTrace();
	    		}
	    	 
			return null;
			
					 }
	
	 @Override
	 protected void onPostExecute(Long result) {
		 super.onPostExecute(result);

	 }
	
/**
 * Reads the stream line by line as UTF-8 and adds "\n" after each line, so text without a final
 * newline gains one. A null stream gives "", a read error returns the lines collected so far, and
 * the stream is closed in every case.
 */
public String convertStreamToString(InputStream is) throws IOException{
    if (is != null) {
        StringBuilder sb = new StringBuilder();
        String line;
 
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);
            while ((line = reader.readLine()) != null){
                sb.append(line).append("\n");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            is.close();
        }
        return sb.toString();
    } else {        
        return "";
    }
}
}
