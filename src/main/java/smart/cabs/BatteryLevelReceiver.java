/*
 * Reacts to power broadcasts by saving the charger state under "Isbatteryconnected" and showing a
 * toast. It also sounds an alert when the device is neither charging nor full, and publishes an ON
 * or OFF charging message over the MQTT connection whose handle is stored in preferences.
 * batteryLevel is a separate static helper that reads the current charge percentage.
 */
package smart.cabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class BatteryLevelReceiver extends BroadcastReceiver{
	/**
	 * Only ever set to "1" here, never back to "0", so the stored value is "0" only when this
	 * instance has not yet seen charging.
	 */
	String isBatteryConnected="0";
	SharedPreferences pref;
	MediaPlayer mp;
	SharedPreferences.Editor edit;
	FindIMEI fi;
	Calendar cal; 
	String imei;
	String handleToConnect;
	Date date;
	DefaultTopicforK3 K3;
	String DEfault;
	String[] args;	
	String isGPS;
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		try{

			// A missing status extra yields -1, which counts as not charging.
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||status == BatteryManager.BATTERY_STATUS_FULL;
			pref = PreferenceManager.getDefaultSharedPreferences(context);
			fi=new FindIMEI();
			// Any action other than power connected is treated as an unplug, including its toast
			// and the OFF message.
			if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) 
			{
				isBatteryConnected="1";
				Toast.makeText(context,"Charging",Toast.LENGTH_SHORT).show();	
				devicecharging(context,"ON");
			}
			else
			{	
				// A device still charging or full is marked connected without the alert, yet it
				// still gets the unplugged toast and the OFF publish.
				if(isCharging!=false)
				{
					isBatteryConnected="1";
				}
				else
				{
					playMedia(context);
				}
				Toast.makeText(context,"Charger Unplugged",Toast.LENGTH_SHORT).show();
				devicecharging(context,"OFF");
			}			
			// Reached only if nothing above threw; the empty catch drops any failure without
			// saving.
			edit.putString("Isbatteryconnected",isBatteryConnected);
			edit.commit();
		}
		catch(Exception e)
		{
		}
	}

	/**
	 *  Mqtt Publish of the charger on or off state.
	 */
	private void devicecharging(Context context,String charge) {
		try {
			K3 = new DefaultTopicforK3(context);
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);
			cal = Calendar.getInstance();
			// Missing open order or ride ids fall back to empty strings, which are passed as they
			// are to build the topic.
			String CurrentOID = pref.getString("openoid", "");
			String rideID = pref.getString("openrid", "");
			// Gives twelve digits: day, month, two-digit year, 24-hour hour, minutes, seconds.
			SimpleDateFormat fmt = new SimpleDateFormat("ddMMyyHHmmss");
			String Time = fmt.format(cal.getTime());
			JSONObject data = new JSONObject();	
			JSONObject msg = new JSONObject();
			imei=fi.getimei(context);
			msg.put("Veh",imei);
			msg.put("Charging",charge);
			msg.put("DateTime",Time);
			// The payload is shaped {"msg":{"Veh":imei,"Charging":"ON" or "OFF","DateTime":time}}.
			data.put("msg",msg);		
			String message = data.toString();
			String topic=K3.battarystatus(CurrentOID, rideID);
			args = new String[2];
			args[0] = message;
			args[1] = topic;
			handleToConnect=pref.getString("handle", "");
			// The publish happens only over a live connection. It is sent at QoS 2 and not
			// retained, and the message and topic go to the listener for the result.
			if(Connections.getInstance(context).getConnection(handleToConnect).isConnected() && handleToConnect!="")
			{
				Connections.getInstance(context).getConnection(handleToConnect).getClient().
				publish(topic, message.getBytes()

						,2, false, null,
						new ActionListener(context,ActionListener.Action.PUBLISH, handleToConnect, args));

			}

		} catch (Exception e) {
		}
	}
	
		public static int batteryLevel(Context context)
		{
	    	int batteryLevel = 0;
	    	try
	    	{
	    		Intent batteryIntentForLevel = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	    	    int level = batteryIntentForLevel.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	    	    int scale = batteryIntentForLevel.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
	    	    // Multiplying before dividing keeps integer precision: level 3 on scale 5 gives
	    	    // 300 / 5 = 60. Any failure leaves 0.
	    	    batteryLevel = (level * 100) / scale;
	    	} catch(Exception e){}
	    	return batteryLevel;
	    }

	/*
	 * Playing the alert sound here.
	 */
	private void playMedia(Context context) {
		// The player is built once per receiver instance. The "Kannad" prompt language picks its
		// own clip, and pref is already set by onReceive before this runs.
		if(mp==null)
		{   if(pref.getString("PromptsLang", "").equals("Kannad")){
			mp = MediaPlayer.create(context,R.raw.kconnectcharger);
		}else{
			mp = MediaPlayer.create(context,R.raw.woop_woop);
		}
		}
		// An alert that is still sounding is not restarted.
		if(!mp.isPlaying())
			mp.start();
	}
}
