/*
 * Reports one outcome for a push message to the server. doInBackground joins the message database
 * id, installation id and action type with "#pdvs#", then encrypts and URL-encodes them as the
 * data parameter of the configured info page. It sends a GET and reads the reply without using it.
 * Any failure is only printed, and the result is always null.
 */
package com.lanvilia.dmfa.service.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.main.common.Crypt;
import com.lanvilia.dmfa.main.common.Installation;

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

public class SendPushMessageInfoTask extends AsyncTask<String, Long, Long>{
	private Context     sender;
	private int         message_db_id;
	private String      action_type;
	/**
	 * Loaded in doInBackground, so it stays null until the task runs.
	 */
	SharedPreferences   prefs;

	public SendPushMessageInfoTask(Context sender, int message_db_id,
			String action_type) {
		this.sender        = sender;
		this.message_db_id = message_db_id;
		this.action_type   = action_type;
	}
	
	@SuppressLint("NewApi") @Override
	protected Long doInBackground(String... params) {
		
		ApplicationModel.getInstance(sender);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(sender);
		final String installationId = Installation.id(prefs);

		// The report page is separate from the poll page, and the payload goes after "&data="
		// rather than the poll's "&data_v3=".
		final String destinationPage = prefs.getString("pref_app_send_push_message_info_page", " ");
		String getParameter = "";
		
		getParameter += ""               + message_db_id;
		getParameter += "#pdvs#"         + installationId;
		getParameter += "#pdvs#"         + action_type;
		
		// If URL-encoding fails, the unencoded ciphertext is appended as is.
		String encData = Crypt.encrypt(getParameter);
		try {
			encData = URLEncoder.encode(encData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String url = destinationPage + "&data=" + encData;
		
		HttpClient client = new DefaultHttpClient();
		HttpResponse getResponse;
	
		try {
			HttpGet request = new HttpGet(url);
			getResponse = client.execute(request);
			final HttpEntity responseEntity = getResponse.getEntity();
			
			if (responseEntity != null) {
				InputStream inputStream = responseEntity.getContent();
				// The body is read to its end and dropped; nothing from the reply is used.
				convertStreamToString(inputStream);
				inputStream.close();
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null result is what onPostExecute receives.
		return null;
	}	
    
	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
	}
	
	/**
	 * Reads the stream as UTF-8 lines, each ended with '\n'. The stream is closed in finally, read
	 * errors are printed, and null input yields "".
	 */
	public String convertStreamToString(InputStream is) throws IOException {
	    String line = "";
	    StringBuilder total = new StringBuilder();

	    if (is != null) {
	        try {

	            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);
	            while ((line = reader.readLine()) != null) {
	                total.append(line).append('\n');
	            }
	        } catch (Exception e) {
	        	e.printStackTrace();
	        } finally {
	            is.close();
	        }
	        return total.toString();
	    } else {
	        return "";
	    }
	}
}
