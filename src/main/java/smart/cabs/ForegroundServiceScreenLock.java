/*
 * Registers a screen on/off receiver for as long as this service lives. When the service is
 * started with its own action, it also runs in the foreground with a notification that cannot be
 * cleared.
 */
package smart.cabs;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps ScreenReceiver registered for screen on and off: those broadcasts reach only receivers
 * that a running component registers.
 */
public class ForegroundServiceScreenLock extends Service {

    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    ScreenReceiver screenReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can arrive with a null intent; in that case, and for any other action,
        // the service runs without going foreground.
        if (intent != null && ACTION_START_FOREGROUND_SERVICE.equals(intent.getAction())) {
            Notification notification = Notify.foreground(this);
            notification.flags |= Notification.FLAG_NO_CLEAR;
            startForeground(6, notification);
        }
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        return null;
    }
}
