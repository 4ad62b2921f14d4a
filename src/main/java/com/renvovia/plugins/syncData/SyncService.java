/*
 * An Android service that clients cannot bind to, since onBind returns null.
 */
package com.renvovia.plugins.syncData;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
