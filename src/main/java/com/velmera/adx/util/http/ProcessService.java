package com.velmera.adx.util.http;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service started by AppHelper.startDownloadService with the ad's DownloadBean under "adInfo";
 * it serves no binding.
 */
public final class ProcessService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes every bindService call on this service fail to bind.
        return null;
    }
}
