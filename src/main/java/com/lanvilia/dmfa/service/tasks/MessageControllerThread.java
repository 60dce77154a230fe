/*
 * Polls a server for a push message and then reschedules itself. run() reads usage counters and
 * device details from the default shared preferences, joins them with "#pdvs#" separators, and
 * encrypts and URL-encodes them into the query of the configured page. It sends a GET only when
 * Wi-Fi is up or connecting, or when mobile data is allowed and active. The decrypted JSON reply
 * is checked against the stored message id and type, and each outcome is reported through
 * SendPushMessageInfoTask. The message is saved to preferences and may be shown as a notification,
 * whose dismissal MessageStatusUpdateBroadcastReciever reports. Whatever happens, a new instance
 * with requestCounter one higher runs after the refresh rate.
 */
package com.lanvilia.dmfa.service.tasks;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.ads.GooglePlayServicesChecker;
import com.lanvilia.dmfa.main.common.Crypt;
import com.lanvilia.dmfa.main.common.Installation;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;
import com.lanvilia.dmfa.service.PushService;
import com.lanvilia.dmfa.service.structs.PushMessageInfoTypes;
import com.lanvilia.dmfa.service.structs.PushMessageTypes;

import idm.full.downloader.download.manager.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MessageControllerThread extends Thread {
	
	/**
	 * Service that supplies the context for preferences, connectivity, the package manager,
	 * notifications and receiver registration.
	 */
	private PushService sender;
	/**
	 * Holds the last server reply, first raw and then decrypted; only run() reads it.
	 */
	private String httpText = "";
	
	SharedPreferences prefs;
	/**
	 * Assigned only when a notification is posted, and registered on sender so that dismissing
	 * that notification can be reported.
	 */
	public MessageStatusUpdateBroadcastReciever receiver;
	/**
	 * Sent as the last payload field; each rescheduled instance gets the previous value plus one,
	 * so the first poll sends 0, the next 1, and so on.
	 */
	public long requestCounter = 0;
	
	private static final String NOTIFICATION_DELETED_ACTION = "NOTIFICATION_DELETED";
	
	public MessageControllerThread(PushService sender) {
		this.sender = sender;
	}
	
	@Override
	public void run() {
		
		// Its appPrefs decide below whether mobile data may be used for the request.
		ApplicationModel appModel = ApplicationModel.getInstance(sender);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(sender);
		final String installationId = Installation.id(prefs);
		
		final int appOpenCount = prefs.getInt("pref_app_open_count", ADDef.DEFLT_APP_OPEN_COUNT);
		final int downloadCount = prefs.getInt("pref_download_downloaded_item_count", ADDef.DEFLT_DOWNLOAD_DOWNLOADED_ITEM_COUNT);
		final int browserCount = prefs.getInt("pref_browser_browsed_page_count", ADDef.DEFLT_BROWSER_BROWSED_PAGE_COUNT);
		final int musicCount = prefs.getInt("pref_music_played_music_count", ADDef.DEFLT_MUSIC_PLAYED_MUSIC_COUNT);		
		
		final String destinationPage = prefs.getString("pref_app_push_service_page", " ");
		String getParameter = "";
		
		// The field order is the payload format: version, publishing name, publishing type, last
		// stored message id, installation id, device name, serial, refresh rate, the download,
		// browser, music and app-open counts, last open time, Play services status, and request
		// counter; reordering changes what each position carries.
		getParameter += "" + getVersion();
		getParameter += "#pdvs#" + prefs.getString("pref_app_publishing_name", ADDef.DEFLT_APP_PUBLISHING_NAME);
		getParameter += "#pdvs#" + prefs.getString("pref_app_publishing_type", ADDef.DEFLT_APP_PUBLISHING_TYPE);
		getParameter += "#pdvs#" + prefs.getInt("pref_push_message_id", ADDef.DEFLT_PUSH_MESSAGE_ID);
		getParameter += "#pdvs#" + installationId;
		getParameter += "#pdvs#" + getMyDeviceName();
		getParameter += "#pdvs#" + getDeviceSerial();
		getParameter += "#pdvs#" + prefs.getLong("pref_push_message_refresh_rate", ADDef.DEFLT_PUSH_MESSAGE_REFRESH_RATE);	
		getParameter += "#pdvs#" + downloadCount;
		getParameter += "#pdvs#" + browserCount;
		getParameter += "#pdvs#" + musicCount;
		getParameter += "#pdvs#" + appOpenCount;
		getParameter += "#pdvs#" + prefs.getLong("pref_app_last_open_time", ADDef.DEFLT_APP_LAST_OPEN_TIME);
		getParameter += "#pdvs#" + GooglePlayServicesChecker.getGooglePlayServicesStatus(sender);		
		
		getParameter += "#pdvs#" + requestCounter;
		
		// URL-encoding keeps any reserved characters in the ciphertext intact inside the query; if
		// UTF-8 were unsupported, the unencoded ciphertext would be sent.
		String encData = Crypt.encrypt(getParameter);
		try {
			encData = URLEncoder.encode(encData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String url = destinationPage + "&data_v3=" + encData;
	
		try {
			ConnectivityManager cm = (ConnectivityManager) sender.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			NetworkInfo.State mobile = null;
			NetworkInfo.State wifi = null;
			
			// getNetworkInfo returns null for network types the device lacks, so that state stays
			// null and counts as not connected.
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
				wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			}
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
				mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			}
			
			// The outer test is the policy gate (Wi-Fi up or connecting, or mobile use allowed);
			// the inner test then needs a real link. Example: Wi-Fi off, mobile connected,
			// preference false gives no request.
			if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING || 
				(appModel.appData.appPrefs.getBoolean("pref_download_is_mobile_network_enabled", ADDef.DEFLT_DOWNLOAD_IS_MOBILE_NETWORK_ENABLED))){
				if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING
						|| mobile == NetworkInfo.State.CONNECTED	|| mobile == NetworkInfo.State.CONNECTING) {

					HttpClient client = new DefaultHttpClient();
					HttpGet request = new HttpGet(url);
					HttpResponse getResponse;
					
					getResponse = client.execute(request);
					
					final HttpEntity responseEntity = getResponse.getEntity();
		
					if (responseEntity != null) {
						InputStream inputStream = responseEntity.getContent();
						// Trimming removes the '\n' that convertStreamToString adds after every
						// line, including the last.
						httpText = convertStreamToString(inputStream).trim();
						
						// This exact reply is left undecrypted and then skips all JSON handling,
						// so it leads straight to rescheduling.
						if(!httpText.equals("No input file specified.")) {
							httpText = Crypt.decrypt(httpText);
						}
						
						inputStream.close();
						
						if(!httpText.equals("No input file specified.")) {
							JSONObject jsonObj = new JSONObject(httpText);
							
							// Every branch that reports another outcome clears this flag. It stays
							// true only for a new id whose type is not none, whose install check
							// passes, and whose notifications are enabled.
							boolean notify = true;
				
							// All four keys must be present, since optString returns "NULL" for
							// missing ones; otherwise the reply is dropped without saving or
							// reporting.
							if (!jsonObj.optString("pref_push_message_id", "NULL").equals("NULL") &&
							    !jsonObj.optString("pref_push_message_type", "NULL").equals("NULL") &&
							    !jsonObj.optString("pref_push_message_text", "NULL").equals("NULL") && 
							    !jsonObj.optString("pref_push_message_url", "NULL").equals("NULL")) {
								
								SharedPreferences.Editor editor = prefs.edit();
								
								// An id equal to the stored one is reported as a duplicate. A
								// non-numeric id throws, is caught at the end of run(), and skips
								// the save below.
								if (prefs.getInt("pref_push_message_id", ADDef.DEFLT_PUSH_MESSAGE_ID) != 
										Integer.parseInt(jsonObj.getString("pref_push_message_id"))){
									
									if (!jsonObj.optString("pref_push_message_type", "NULL").equals(PushMessageTypes.none)){
										
										// For an installNewApp message whose package is already
										// installed, the notification is suppressed and the server
										// is told so.
										if (!controlInstallNewApp(jsonObj.optString("pref_push_message_type", "NULL"),
																  jsonObj.optString("pref_push_message_url", "NULL"))){
											notify = false;
											sendPushMessageInfo(Integer.parseInt(jsonObj.getString("pref_push_message_database_id")), PushMessageInfoTypes.applicationAlreadyInstalled);
										}else{
											
											if (!prefs.getBoolean("pref_push_message_id_enabled", ADDef.DEFLT_PUSH_MESSAGE_IS_ENABLED)){
												notify = false;
												sendPushMessageInfo(Integer.parseInt(jsonObj.getString("pref_push_message_database_id")), PushMessageInfoTypes.clientDisabledNotifications);											
											}
										}
									}else{
										notify = false;
										sendPushMessageInfo(Integer.parseInt(jsonObj.getString("pref_push_message_database_id")), PushMessageInfoTypes.noActionRequired);
									}
								}else{
									notify = false;
									sendPushMessageInfo(Integer.parseInt(jsonObj.getString("pref_push_message_database_id")), PushMessageInfoTypes.dublicatedMessageID);
								}
								
								// These writes run in every branch, including duplicates and
								// disabled notifications, so the next poll sends this id as the
								// last one seen.
								editor.putInt("pref_push_message_database_id", Integer.parseInt	(jsonObj.getString("pref_push_message_database_id"	)));							
								editor.putInt("pref_push_message_id", Integer.parseInt               (jsonObj.getString("pref_push_message_id"          	)));							
								editor.putString("pref_push_message_type", jsonObj.getString		("pref_push_message_type"         ));
								editor.putString("pref_push_message_text", jsonObj.getString		("pref_push_message_text"    		));
								editor.putString("pref_push_message_url", jsonObj.getString		("pref_push_message_url"		    	));
								
								AD.applyPrefs(editor);
								
							}else{
								notify = false;
							}
							
							if (notify) {
								Intent notificationIntent = new Intent(sender, MainActivity.class);
								// Tapping the notification opens MainActivity.
								PendingIntent contentIntent = PendingIntent.getActivity(sender, 0, notificationIntent, 0);
								
								// Dismissing the notification broadcasts this action, which the
								// receiver registered just below turns into a notificationDeleted
								// report.
								Intent deleteIntent = new Intent(NOTIFICATION_DELETED_ACTION);
								PendingIntent broadcastDeleteIntent = PendingIntent.getBroadcast(sender, 0, deleteIntent, 0);
								
								// A fresh receiver is registered for each posted notification, and
								// it unregisters itself after its first broadcast.
								receiver = new MessageStatusUpdateBroadcastReciever();
								sender.registerReceiver(receiver, new IntentFilter(NOTIFICATION_DELETED_ACTION));
								
								NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(sender)
						        .setContentTitle(sender.getResources().getString(R.string.app_name))
						        .setContentText(prefs.getString("pref_push_message_text", "pref_push_message_text"))
						        .setContentIntent(contentIntent)
						        .setDeleteIntent(broadcastDeleteIntent)
						        .setSmallIcon(R.drawable.ic_launcher)
						        .extend(new NotificationCompat.WearableExtender().setContentIcon(R.drawable.ic_launcher));	    
								Notification notif = notificationBuilder.build();
					
								// This plain assignment replaces whatever flags the builder set
								// with FLAG_AUTO_CANCEL alone, so tapping removes the
								// notification.
								notif.flags = Notification.FLAG_AUTO_CANCEL;
								
								NotificationManagerCompat notificationManager = NotificationManagerCompat.from(sender);
									// Notification id 0 is fixed, so a newer message replaces the
									// previous notification instead of stacking beside it.
									notificationManager.notify(0, notif);
								sendPushMessageInfo(Integer.parseInt(jsonObj.getString("pref_push_message_database_id")), PushMessageInfoTypes.notificationCreated);
								
								// Remembers which message is on screen, so the deletion receiver
								// can report against its database id.
								AD.applyPrefs(prefs.edit().putInt("pref_push_message_natoficated_database_id", Integer.parseInt	(jsonObj.getString("pref_push_message_database_id"	))));
							}
						}			
					}
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Schedule the next poll after the configured refresh rate (in seconds)
		try {
			// This runs after both successful and failed polls. The next instance is never started
			// as a thread; its run() executes on the Timer's own thread. A stored rate of 300
			// becomes a delay of 300000 ms, and every poll creates its own Timer.
			final MessageControllerThread nextThread = new MessageControllerThread(this.sender); 
									  nextThread.requestCounter = this.requestCounter + 1;
			
			final Timer nextTimer = new Timer();
				  nextTimer.schedule(new TimerTask() {public void run() {nextThread.run();}},
				 	prefs.getLong("pref_push_message_refresh_rate", ADDef.DEFLT_PUSH_MESSAGE_REFRESH_RATE) * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void interrupt() {
		super.interrupt();
	}


	/**
	 * Reads the stream as UTF-8 line by line and ends every line with '\n', so "a\r\nb" becomes
	 * "a\nb\n". Read errors are printed and the text read so far is returned. The stream is closed
	 * here in every case, and null input yields "".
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

	/**
	 * Returns the installed versionCode, or the built-in fallback when the package lookup throws
	 * NameNotFoundException.
	 */
	public int getVersion(){
	 int versionCode = 431;
	  try {
	   versionCode = sender.getPackageManager().getPackageInfo(sender.getPackageName(), 0).versionCode;
	  } catch (PackageManager.NameNotFoundException e) {
	  }
	   return versionCode;
 	}
	
	/**
	 * Joins manufacturer, brand, model and product in lower case with underscores, then
	 * URL-encodes the result, so spaces become '+'. If encoding throws, spaces become '_' instead.
	 */
	public String getMyDeviceName() {
		String manufacturer = Build.MANUFACTURER;
	    String brand        = Build.BRAND;
	    String model        = Build.MODEL;
	    String product      = Build.PRODUCT;
	    
	    String param = manufacturer.toLowerCase() + "_" + brand.toLowerCase() + "_" + model.toLowerCase() + "_" + product.toLowerCase() ;
	    
	    try {
			param = URLEncoder.encode(param, "UTF-8");
		} catch (Exception e) {
			param = param.replace(" ", "_");
			e.printStackTrace();
		} 
	    
		return param;
	}
	
	/**
	 * Returns false only for an installNewApp message whose URL splits into at least two "#pdvs#"
	 * parts and whose first part matches an installed package; all other cases return true.
	 * Example: "pkg#pdvs#" splits to one part, since trailing empty strings are dropped, so it
	 * returns true.
	 */
	private boolean controlInstallNewApp(String messageType, String messageURL){
	    boolean result = true;
	    
	    if (messageURL.contains("#pdvs#")){
	    	String[] packageInfo = messageURL.split("#pdvs#");
	    	if (packageInfo.length >= 2){
	    		String packageName = packageInfo[0];
	    		String packageAdress = packageInfo[1]; 
	    		
	    		if (messageType.equals(PushMessageTypes.installNewApp)) {
	    			
	    			List<ApplicationInfo> packages = sender.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
	    			
	    			for (int i = 0 ; i < packages.size() ; i++){
	    				if (packages.get(i).packageName.equals(packageName)){
	    					result = false;
	    				}
	    			}
	    		}
	    	}		
	    }
	    
	    return result;
	}
	
	public String getDeviceSerial() {
        // Build.SERIAL exists from Gingerbread onward; older devices send the literal "NULL".
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return android.os.Build.SERIAL.toLowerCase();
        } else {
            return "NULL";
        }
	}
	
	/**
	 * Starts the report without waiting for it. On Honeycomb and later, the thread-pool executor
	 * lets reports run side by side instead of queuing on the serial executor. Failures to start
	 * are only printed.
	 */
	private void sendPushMessageInfo(int message_db_id, String action_type){
		try {
			SendPushMessageInfoTask sendPushMessageInfoTask = new SendPushMessageInfoTask(sender, message_db_id, action_type);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				sendPushMessageInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[])null);
			}else{
				sendPushMessageInfoTask.execute(new String[]{null});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
