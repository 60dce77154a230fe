/*
 * Handles the notification-deleted broadcast for which MessageControllerThread registers it at
 * runtime. On receipt it reports notificationDeleted for the message database id last stored as
 * notified, then unregisters itself, so each registration handles one dismissal.
 */
package com.lanvilia.dmfa.service.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.main.structs.ADDef;
import com.lanvilia.dmfa.service.structs.PushMessageInfoTypes;

public class MessageStatusUpdateBroadcastReciever extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		ApplicationModel.getInstance(context);
		
		// The id comes from preferences, not from the intent, so it always names the most recently
		// notified message.
		sendPushMessageInfo(context, 
				PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_push_message_natoficated_database_id", ADDef.DEFLT_PUSH_MESSAGE_NOTIFICATED_DATABASE_ID),
				PushMessageInfoTypes.notificationDeleted);
		
		// Must use the same context that registered the receiver; the controller registers a new
		// one for each notification.
		context.unregisterReceiver(this);
	}
	
	private void sendPushMessageInfo(Context context, int message_db_id, String action_type){
		try {
			SendPushMessageInfoTask sendPushMessageInfoTask = new SendPushMessageInfoTask(context, message_db_id, action_type);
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
