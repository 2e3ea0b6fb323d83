/*
 * Checks whether the device has a connected Wi-Fi or mobile link and whether mobile data is
 * switched on, and can publish a mobile-data status message over MQTT. The three connectivity
 * checks ask ConnectivityManager for the Wi-Fi and mobile NetworkInfo and return false on any
 * exception. ifMobileDataIsOn reads the mobile_data setting through the Context that checkNow
 * stored, so checkNow must run first on the same instance. MobileDataOff builds a JSON status from
 * shared preferences and publishes it only when the saved connection handle is connected.
 */
package smart.cabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class CheckInternetConnection {
	ConnectivityManager connectivityManager;
	String isGPS;
	NetworkInfo wifiInfo, mobileInfo;
	SharedPreferences defaultPrefs,pref;
	boolean isDataEnabled = false;
	Context mContext;
	SharedPreferences.Editor edit;
	DefaultTopicforK3 defaultTopic;
	FindIMEI imeiFinder;
	String imei,handleToConnect;
	String[] args;
	MediaPlayer mp;
	Calendar cal;
	Date date;
	String isBatteryConnected = "0";
	String DEfault;
   
	public CheckInternetConnection() {
	}

// check interneet connection using wifi and mobile data
	public Boolean checkNow(Context context) {
		try {
			// Kept in a field because ifMobileDataIsOn takes no Context and reads this one.
			this.mContext = context;

			defaultPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			// getNetworkInfo returns null for a network type the device lacks; calling isConnected
			// on it throws, and the catch turns that into false.
			if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
				return true;
			}

		} catch (Exception e1) {
			System.out.println("CheckConnectivity Exception: " + e1.getMessage());
		}
		return false;

	}
//wheather mobile data on or off (read from settings)

	public boolean ifMobileDataIsOn() {
		// Starts as true, so a SIM that is not ready, a missing setting (default 1 counts as on)
		// or any exception all report data as on; only a ready SIM with mobile_data not equal to 1
		// gives false.
		boolean isenabled = true;
		try {
			TelephonyManager telephonyService = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

			if (telephonyService.getSimState() == TelephonyManager.SIM_STATE_READY) {
				// API 17 and later keep mobile_data in Settings.Global; older releases read it
				// from Settings.Secure.
				if (Build.VERSION.SDK_INT >= 17) {
					if (Settings.Global.getInt(mContext.getContentResolver(), "mobile_data", 1) == 1) {
						// mobile data enabled
					} else {
						// mobile data disabled
						isenabled = false;
					}
				} else {
					if (Settings.Secure.getInt(mContext.getContentResolver(), "mobile_data", 1) == 1) {
						// mobile data enabled
					} else {
						// mobile data disabled
						isenabled = false;
					}

				}
			}
		} catch (Exception e) {
			e.toString();
		}

		return isenabled;
	}
  //check mobile connectivity

	public Boolean checkMobileConnectivity(Context context)
	{
		try{
			connectivityManager=(ConnectivityManager)context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			wifiInfo=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			mobileInfo=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Only the mobile link is tested here; the Wi-Fi result is fetched but not used.
			if(mobileInfo.isConnected())
			{
				return true;
			}
		}catch(Exception e1){
			System.out.println("CheckConnectivity Exception: " + e1.getMessage());
		}
		return false;

	}
	

	
	
	
	//wheather mobile data on or off
	
	public Boolean CheckMobileData(Context context)
	{
		// Calls the hidden getMobileDataEnabled by reflection; if lookup or invoke fails, false is
		// returned, unlike ifMobileDataIsOn, which defaults to true.
		boolean mobileDataEnabled = false; // Assume disabled
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			Class cmClass = Class.forName(cm.getClass().getName());
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true); 
			mobileDataEnabled = (Boolean)method.invoke(cm);
		} catch (Exception e) {
			 e.toString();
		}
		return mobileDataEnabled;
	}
	//check wifi connectivity
	public Boolean checkWiFiConnectivity(Context context)
	{
		try{
			connectivityManager=(ConnectivityManager)context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			wifiInfo=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			mobileInfo=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(wifiInfo.isConnected())
			{
				return true;
			}
		}catch(Exception e1){
			System.out.println("CheckConnectivity Exception: " + e1.getMessage());
		}
		return false;

	}

	//publish mobile data status (on or off)

	private void MobileDataOff(Context context,String type){
		try {
			defaultTopic = new DefaultTopicforK3(context);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			cal = Calendar.getInstance();
			String OID = prefs.getString("openoid","");
			String ROID = prefs.getString("openrid","");
			// Twelve digits: day, month, two-digit year, then 24-hour hours, minutes and seconds.
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
			String dateWithoutTime = sdf.format(cal.getTime());
			JSONObject msgdata = new JSONObject();
			JSONObject rootObj = new JSONObject();
			
			imei = imeiFinder.getimei(context);
			String number = prefs.getString("cabnod", "00000000000");
			// Sends the stored cab number unless it is still the eleven-zero default or empty, in
			// which case the IMEI is sent.
			if(number.equals("00000000000") || number.equals(""))
			{
				msgdata.put("Veh", imei);
			}
			else
			{
				msgdata.put("Veh", number);
			}
			msgdata.put("MobileConnectivity",type);
			msgdata.put("DateTime",dateWithoutTime);
			// Resulting shape: {"msg":{"Veh":..., "MobileConnectivity":type, "DateTime":...}}.
			rootObj.put("msg", msgdata);
			String msgdatas = rootObj.toString();
			String publishingTopic = defaultTopic.mobiledatastatus(OID,ROID);
			args = new String[2];
			args[0] = msgdatas;
			args[1] = publishingTopic;
			handleToConnect=prefs.getString("handle","");
			// Nothing is queued when the connection is down; any exception in this block is
			// swallowed, so a failure sends nothing.
			if(Connections.getInstance(context).getConnection(handleToConnect).isConnected()
					&& handleToConnect!=""){
				String message = msgdatas;
				String topic = publishingTopic;

				// QoS 2 asks for exactly-once delivery; retain false keeps the broker from holding
				// the message for later subscribers.
				int qos =2;
				boolean retain = false;


				Connections.getInstance(context).getConnection(handleToConnect).getClient()
						
				.publish(topic, message.getBytes(), qos, retain, null,
						new ActionListener(context, ActionListener.Action.PUBLISH, handleToConnect,args));
			
			}
		} catch (Exception e) {
		}		
	}	
	
	
}
