/*
 * Base for started services: it fetches the preferences when the service is created and refuses
 * binding by returning null from onBind, so clients can only start it.
 */
package com.zalralor.framework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalralor.helpers.PreferenceManager;

/**
 * Started, unbound service with the app's preferences at hand.
 */
public abstract class AbstractService extends Service {

    protected PreferenceManager prefMan;

    @Override
    public void onCreate() {
        super.onCreate();
        prefMan = PreferenceManager.get();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
