/*
 * Stand-in for the Google Cast SDK, which no registry here serves: a virtual display on this
 * device stands for the receiver's TV while the service casts.
 */
package com.google.android.gms.cast;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;

public abstract class CastRemoteDisplayLocalService extends Service {

    private static CastRemoteDisplayLocalService sInstance;

    private VirtualDisplay mDisplay;

    public static void startService(Context context,
            Class<? extends CastRemoteDisplayLocalService> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }

    /** The running service, or null while nothing is cast. */
    public static CastRemoteDisplayLocalService getInstance() {
        return sInstance;
    }

    public static void stopService() {
        CastRemoteDisplayLocalService service = sInstance;
        if (service != null) {
            sInstance = null;
            service.onDismissPresentation();
            service.mDisplay.release();
            service.stopSelf();
        }
    }

    public abstract void onCreatePresentation(Display display);

    public abstract void onDismissPresentation();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The subclass's onCreate has run by now.
        if (mDisplay == null) {
            DisplayManager manager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
            mDisplay = manager.createVirtualDisplay("TV", 1280, 720, DisplayMetrics.DENSITY_XHIGH, null, 0);
            sInstance = this;
            onCreatePresentation(mDisplay.getDisplay());
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
