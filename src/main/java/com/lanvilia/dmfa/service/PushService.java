package com.lanvilia.dmfa.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanvilia.dmfa.service.tasks.MessageControllerThread;

/**
 * Polls the server for push messages. It starts one MessageControllerThread when created; each
 * poll schedules the next one itself.
 */
public class PushService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		// Started in onCreate, so starting the running service again adds no second thread.
		new MessageControllerThread(this).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
