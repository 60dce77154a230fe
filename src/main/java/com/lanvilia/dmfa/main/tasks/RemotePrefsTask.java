/*
 * Runs on a background thread: it sends the app version, publishing type, four caller values, a
 * fixed "unregistered" field and the installation id to a remote page, then applies the reply to
 * shared preferences. The fields are joined with "#pdvs#", passed through Crypt.encrypt and
 * URL-encoded into a data parameter on the stored page URL. A reply other than the text "No input
 * file specified." is decrypted and parsed as JSON, and the known keys it carries are copied into
 * one preferences editor, which is handed to AD.applyPrefs. Search-site icons are then reloaded,
 * either from cached thumbnail files or by downloading them, and onPostExecute notifies the
 * ApplicationModel.
 */
package com.lanvilia.dmfa.main.tasks;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.lanvilia.dmfa.home.structs.DomainDetails;
import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.main.common.BitmapOperations;
import com.lanvilia.dmfa.main.common.Crypt;
import com.lanvilia.dmfa.main.common.Installation;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class RemotePrefsTask extends AsyncTask<String, Long, Long> {
	private ApplicationModel appModel;
	/**
	 * Raw reply body, trimmed; it stays empty if the request fails or returns no entity.
	 */
	private String httpTextCrypted = "";
	/**
	 * Decrypted reply; it keeps its empty string when the raw reply is the "No input file
	 * specified." text, because decryption is skipped then.
	 */
	private String httpText = "";

    /**
     * The model's appData supplies the prefs, search sites, icon list and thumbnail folder that
     * doInBackground reads and changes.
     */
    public RemotePrefsTask(ApplicationModel appModel) { 
    	this.appModel = appModel;
    }
    
    @SuppressLint("NewApi")
	@Override 
    protected Long doInBackground(String... params) { 	
    	String installationId = Installation.id(this.appModel.appData.appPrefs);
		// The data parameter is joined with "&", so it only forms a proper query parameter when
		// the stored URL already contains a query.
		String urlString = this.appModel.appData.appPrefs.getString("pref_app_remote_pref_page", " ");

		String message = "";
		// With version 50, type "x" and params a, b, c, d, the plain text is
		// "50#pdvs#x#pdvs#a#pdvs#b#pdvs#c#pdvs#d#pdvs#unregistered#pdvs#" followed by the
		// installation id. That makes eight fields, with no trailing separator.
		message = message + this.getVersion() + "#pdvs#";
		message = message + this.appModel.appData.appPrefs.getString("pref_app_publishing_type", ADDef.DEFLT_APP_PUBLISHING_TYPE) + "#pdvs#";
		message = message + params[0] + "#pdvs#";
		message = message + params[1] + "#pdvs#";
		message = message + params[2] + "#pdvs#";
		message = message + params[3] + "#pdvs#";
		message = message + "unregistered" + "#pdvs#";
		message = message + installationId;
		message = Crypt.encrypt(message);
		try {
			// Makes the text fit inside a query parameter; UTF-8 is always supported by Java, so
			// this catch does not run in practice.
			message = URLEncoder.encode(message, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
			
		String urlFinal = urlString + "&data=" + message;
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet request = new HttpGet(urlFinal);
		HttpResponse response;
		HttpEntity entity;
		
		try {
			// Network, stream and runtime errors from here on, such as a bad integer below, reach
			// the outer catch, and the task simply finishes.
			response = httpclient.execute(request);
			entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				this.httpTextCrypted = convertStreamToString(instream).trim();
				// The literal "No input file specified." reply is not passed to Crypt.decrypt.
				if(this.httpTextCrypted.equals("No input file specified.") == false){
					this.httpText = Crypt.decrypt(this.httpTextCrypted);
				}
				instream.close();			
			
				// Signals 0 once the body has been read and before any preference is touched;
				// AsyncTask delivers it on the UI thread.
				publishProgress((long) 0);
					
				// Both texts are checked, so the marker is rejected whether it arrives plain or
				// comes out of decryption.
				if(this.httpTextCrypted.equals("No input file specified.") == false && this.httpText.equals("No input file specified.") == false){			
			
					JSONObject json = null;
				    try {
				        json = new JSONObject(this.httpText);
					
						SharedPreferences.Editor mEditor = this.appModel.appData.appPrefs.edit();
				
						// Because of the "NULL" default, only keys present in the reply are
						// copied, and a value that is literally "NULL" is skipped, leaving the
						// stored value unchanged. getString then returns that value as text,
						// including non-string JSON values.
						if(json.optString("pref_app_market_url", "NULL").equals("NULL") == false){
							mEditor.putString("pref_app_market_url", json.getString("pref_app_market_url"));
						}
					
						if(json.optString("pref_app_feedback_page_url", "NULL").equals("NULL") == false){
							mEditor.putString("pref_app_feedback_page_url", json.getString("pref_app_feedback_page_url"));
						}
					
						if(json.optString("pref_app_rate_us_page_url", "NULL").equals("NULL") == false){
							mEditor.putString("pref_app_rate_us_page_url", json.getString("pref_app_rate_us_page_url"));
						}
					
						if(json.optString("pref_app_help_page_url", "NULL").equals("NULL") == false){
							mEditor.putString("pref_app_help_page_url", json.getString("pref_app_help_page_url"));
						}
					
						if(json.optString("pref_app_privacy_policy_page_url", "NULL").equals("NULL") == false){
							mEditor.putString("pref_app_privacy_policy_page_url", json.getString("pref_app_privacy_policy_page_url"));
						}
					
						if(json.optString("pref_app_remote_pref_page", "NULL").equals("NULL") == false){
							mEditor.putString("pref_app_remote_pref_page", json.getString("pref_app_remote_pref_page"));
						}
					
						if(json.optString("pref_browser_user_agent_addition", "NULL").equals("NULL") == false){
							mEditor.putString("pref_browser_user_agent_addition", json.getString("pref_browser_user_agent_addition"));
						}
					
						if(json.optString("pref_browser_video_catcher_javascript", "NULL").equals("NULL") == false){
							mEditor.putString("pref_browser_video_catcher_javascript", json.getString("pref_browser_video_catcher_javascript"));
						}
					
						if(json.optString("pref_browser_domain_details", "NULL").equals("NULL") == false){
							mEditor.putString("pref_browser_domain_details", json.getString("pref_browser_domain_details"));
						}
					
						if(json.optString("pref_download_dialog_video_search_site_url", "NULL").equals("NULL") == false){
							mEditor.putString("pref_download_dialog_video_search_site_url", json.getString("pref_download_dialog_video_search_site_url"));
						}
					
						if(json.optString("pref_ads_banner_selected_network", "NULL").equals("NULL") == false){
							mEditor.putString("pref_ads_banner_selected_network", json.getString("pref_ads_banner_selected_network"));
						}
					
						if(json.optString("pref_ads_banner_admob_id", "NULL").equals("NULL") == false){
							mEditor.putString("pref_ads_banner_admob_id", json.getString("pref_ads_banner_admob_id"));
						}
					
						if(json.optString("pref_ads_banner_inmobi_id", "NULL").equals("NULL") == false){
							mEditor.putString("pref_ads_banner_inmobi_id", json.getString("pref_ads_banner_inmobi_id"));
						}
					
						if(json.optString("pref_ads_banner_web_url", "NULL").equals("NULL") == false){
							mEditor.putString("pref_ads_banner_web_url", json.getString("pref_ads_banner_web_url"));
						}
					
						if(json.optString("pref_ads_fullscreen_selected_network", "NULL").equals("NULL") == false){
							mEditor.putString("pref_ads_fullscreen_selected_network", json.getString("pref_ads_fullscreen_selected_network"));
						}
					
						if(json.optString("pref_ads_fullscreen_admob_id", "NULL").equals("NULL") == false){
							mEditor.putString("pref_ads_fullscreen_admob_id", json.getString("pref_ads_fullscreen_admob_id"));
						}
					
						if(json.optString("pref_ads_fullscreen_inmobi_id", "NULL").equals("NULL") == false){
							mEditor.putString("pref_ads_fullscreen_inmobi_id", json.getString("pref_ads_fullscreen_inmobi_id"));
						}
					
						if(json.optString("pref_ads_fullscreen_adcolony_appid", "NULL").equals("NULL") == false){
							mEditor.putString("pref_ads_fullscreen_adcolony_appid", json.getString("pref_ads_fullscreen_adcolony_appid"));
						}
					
						if(json.optString("pref_ads_fullscreen_adcolony_options", "NULL").equals("NULL") == false){
							mEditor.putString("pref_ads_fullscreen_adcolony_options", json.getString("pref_ads_fullscreen_adcolony_options"));
						}
					
						if(json.optString("pref_ads_fullscreen_adcolony_zoneids", "NULL").equals("NULL") == false){
							mEditor.putString("pref_ads_fullscreen_adcolony_zoneids", json.getString("pref_ads_fullscreen_adcolony_zoneids"));
						}
					
						if(json.optString("pref_ads_fullscreen_facebook", "NULL").equals("NULL") == false){
							mEditor.putString("pref_ads_fullscreen_facebook", json.getString("pref_ads_fullscreen_facebook"));
						}
					
						if(json.optString("pref_ads_banner_facebook", "NULL").equals("NULL") == false){
							mEditor.putString("pref_ads_banner_facebook", json.getString("pref_ads_banner_facebook"));
						}
					
						if(json.optString("pref_ads_fullscreen_web_url", "NULL").equals("NULL") == false){
							mEditor.putString("pref_ads_fullscreen_web_url", json.getString("pref_ads_fullscreen_web_url"));
						}
					
						// The value is parsed from its text form, so "30" or 30 both store 30.
						// Something like "30s" throws NumberFormatException into the outer catch,
						// which skips the domain details, applyPrefs and the icon refresh.
						if(json.optString("pref_ads_fullscreen_refresh_rate", "NULL").equals("NULL") == false){
							mEditor.putInt("pref_ads_fullscreen_refresh_rate", Integer.parseInt(json.getString("pref_ads_fullscreen_refresh_rate")));
						}
					
						// The app keeps the domain details in memory and every writePrefs stores those, so they
						// are replaced before the prefs are written.
						if(json.optString("pref_browser_domain_details", "NULL").equals("NULL") == false){
							this.appModel.appData.domainDetails = DomainDetails.MassDeSerialize(json.getString("pref_browser_domain_details"));
						}
						// Every edit above sits in this single editor; nothing in this method
						// commits or applies it itself.
						AD.applyPrefs(mEditor);
					
						// Icons are matched to sites by index, so searchEngineDrawables must hold
						// at least as many entries as searchSites; otherwise set(i) throws into
						// the outer catch and the remaining sites are skipped.
						for(int i = 0; i < this.appModel.appData.searchSites.size(); i++){
							try {
								Bitmap domainIcon;
								// The file name is the site URL's domain hash with the "search"
								// tag plus ".png", so a given site always maps to the same name.
								String iconFileName = ApplicationModel.getDomainHash(this.appModel.appData.searchSites.get(i).url, "search") + ".png";
								File iconFile = new File(this.appModel.appData.folderPathImageThumbs, iconFileName);
								if(iconFile.exists()){
									domainIcon = BitmapOperations.decodeBitmapThumb(iconFile.getAbsolutePath());
									this.appModel.appData.searchEngineDrawables.set(i, new BitmapDrawable(this.appModel.appData.appRes, domainIcon));
									if(domainIcon != null){
										domainIcon.isRecycled();
									}
								}else{
									// When the download fails, null is stored in the list and the
									// loop moves to the next site without writing a file.
									Drawable iconDrawable = ImageLoader(this.appModel.appData.searchSites.get(i).iconUrl);
									this.appModel.appData.searchEngineDrawables.set(i, iconDrawable);
									if(iconDrawable == null) continue;
									domainIcon = ((BitmapDrawable)this.appModel.appData.searchEngineDrawables.get(i)).getBitmap();
									FileOutputStream iconOut = new FileOutputStream(this.appModel.appData.folderPathImageThumbs + ApplicationModel.getDomainHash(this.appModel.appData.searchSites.get(i).url, "search") + ".png");
									// The quality argument is ignored for PNG, which is lossless.
									domainIcon.compress(Bitmap.CompressFormat.PNG, 100, iconOut);
									iconOut.close();
									if(domainIcon != null){
										domainIcon.isRecycled();
									}							
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}							 
						}
				    } catch (JSONException e) {
						e.printStackTrace();
					}		
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
    	
		return null;
    }  
    
    @Override
    protected void onPostExecute(Long result) { 
    	// Runs on the UI thread after doInBackground returns, including after it caught an error,
    	// so the model hears about each completed run.
    	this.appModel.remotePrefFinished();
         super.onPostExecute(result);
    }
    
    /**
     * Reads the stream as UTF-8 line by line and ends every line with "\n", so "a\r\nb" becomes
     * "a\nb\n"; the caller trims the final newline. A read error is only printed, and the text
     * read so far is returned. The stream is closed in every case, and null input yields an empty
     * string.
     */
    public String convertStreamToString(InputStream is) throws IOException {
    	if (is != null) {
			StringBuilder sb = new StringBuilder();
	
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"), 8192);
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
					sb.append("\n");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				is.close();
			}
			return sb.toString();
    	}else {        
			return "";
    	}
    }  
    
    /**
     * Opens addr and decodes it with Drawable.createFromStream on the calling thread, so it is
     * only called from doInBackground here. Any exception, including a malformed address, yields
     * null.
     */
    public static Drawable ImageLoader(String addr) { 
	     try { 
	         InputStream is = new URL(addr).openStream(); 
	         Drawable drawable = Drawable.createFromStream(is, "src"); 
	         is.close();
	         return drawable; 
	     }catch (Exception e) { 
	         e.printStackTrace();
	         return null; 
	     } 
    } 
    
    /**
     * Reads versionCode for this app's own package; 431 is returned only when the lookup throws
     * NameNotFoundException.
     */
    public int getVersion(){
		int versionCode = 431;
		try {
			versionCode = this.appModel.appData.appContext.getPackageManager()
					.getPackageInfo(this.appModel.appData.appContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = 431;
		}
	    
		return versionCode;
   }   
}
