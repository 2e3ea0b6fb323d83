package smart.cabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.UUID;

// The device id used as MQTT client id, in topics and as deviceNo of the SOAP calls
public class FindIMEI {

    public String getimei(Context mContext) {
        String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) {
            // no id from the platform: one made once and kept
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            id = prefs.getString("DeviceID", "");
            if (id.length() == 0) {
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                prefs.edit().putString("DeviceID", id).commit();
            }
        }
        return id;
    }
}
