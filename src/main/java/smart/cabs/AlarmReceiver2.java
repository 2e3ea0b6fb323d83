/*
 * On each broadcast, checks whether MqttconreconService is among the running services reported by
 * ActivityManager and, if it is not, starts it with the "ACTION_START_FOREGROUND_SERVICE" action.
 * Any exception during the check or start is swallowed.
 */
package smart.cabs;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AlarmReceiver2 extends BroadcastReceiver {

    SharedPreferences sharedPreferences;
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
            if (!isMyMqttServiceRunning(MqttconreconService.class,context)){
                Intent serviceIntent = new Intent(context, MqttconreconService.class);
                serviceIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
                context.startService(serviceIntent);



            }
        }catch (Exception e){
        }

    }
    /**
     * Matches the service's class name against the component class name of each running service;
     * Integer.MAX_VALUE puts no limit on how many are listed.
     */
    private boolean isMyMqttServiceRunning(Class<?> serviceClass,Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
