/*
 * Handles screen-off and screen-on broadcasts. It reads the cached roster list from the EMPLIST
 * preferences and, for each entry whose RST is "1", records the event in a local database and
 * publishes a status message over a stored connection handle. On screen off it also plays a spoken
 * prompt unless a call is in progress. onReceive fills the static RID, OID, SGUID_, imeiFinder and
 * defaultTopic fields from preferences before the static publishforScreenLock reads them, so that
 * method depends on onReceive having run first.
 */
package smart.cabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenReceiver extends BroadcastReceiver {

	/**
	 * Set to false after screen-off handling and to true after screen-on handling. Both
	 * assignments sit outside the try blocks, so the flag changes even when roster processing
	 * throws.
	 */
	public static boolean wasScreenOn = true;
	String CID, CRID;
	NewInterConnectivityLostDatabse ActionsDB;
	static FindIMEI imeiFinder;
	Calendar cal;
	ArrayList<HashMap<String, Object>> ROSLIST;
	/**
	 * These statics are overwritten on every broadcast. publishforScreenLock takes SGUID_ and
	 * imeiFinder only from here, not from its parameters.
	 */
	static String RID, OID;
	static String DriverMobile_, SGUID_;
	static DefaultTopicforK3 defaultTopic;
	SharedPreferences prefs;
	BroadcastReceiver phoneStateReceiver;
	static String CabNO;
	MediaPlayer promptsmp;
	ArrayList<Integer> options = new ArrayList<Integer>();
	MediaPlayer.OnCompletionListener complistener;
	Handler handler = new Handler();
	GetSGUID sguidGetter;

	@Override
	public void onReceive(Context context, Intent intent) {

		ActionsDB = new NewInterConnectivityLostDatabse(context);
		imeiFinder = new FindIMEI();

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		CID = prefs.getString("CID", "");
		CRID = prefs.getString("CRID", "");

		Gson gson = new Gson();
		String json;

		sguidGetter = new GetSGUID();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		CabNO = prefs.getString("cabnod", "");

		// "-1" is used when no open ids are stored. It is passed unchanged to getSGUID, to the
		// database rows and to the published message.
		OID = prefs.getString("openoid", "-1");
		RID = prefs.getString("openrid", "-1");

		SharedPreferences defaultPrefs;
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		DriverMobile_ = defaultPrefs.getString("LastDriver", "0000000000");
		// The SGUID is worked out once, before the action check, so the screen-off and screen-on
		// paths record the same value.
		SGUID_ = sguidGetter.getSGUID(OID, RID, DriverMobile_);

		defaultTopic = new DefaultTopicforK3(context);

		// Actions other than screen off and screen on run only the setup above and record nothing.
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			try {

				SharedPreferences prefs1;
				prefs1 = context.getSharedPreferences("EMPLIST", context.MODE_PRIVATE);
				// If no ROSList is stored, json is null and Gson returns null. ROSLIST.size() then
				// throws, the catch below absorbs it, and nothing is recorded or published.
				json = prefs1.getString("ROSList", null);

				gson = new Gson();
				Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
				}.getType();
				ROSLIST = gson.fromJson(json, type);

				if (ROSLIST.size() > 0) {

					for (int i = 0; i < ROSLIST.size(); i++) {
						// An entry without a "Status" key throws here, which ends the loop for
						// every later entry as well.
						Log.d("RRR", ROSLIST.get(i).get("Status").toString());

						// The match is against the String "1". Gson turns JSON numbers into Double
						// when the target type is Object, so a stored numeric 1 becomes 1.0 and
						// does not match.
						if ((ROSLIST.get(i).get("RST").equals("1"))) {

							SimpleDateFormat timestampformat = new SimpleDateFormat("ddMMyyHHmmss");
							cal = Calendar.getInstance();
							String currTimestamp = timestampformat.format(cal.getTime());

							parsetime(currTimestamp);

							// Each matching entry adds one row and one publish, all with the same
							// RID and OID taken from preferences. Two matching entries therefore
							// produce two identical-looking records.
							ActionsDB.insert("Screen Locked", "charge", "dir", "speed", "accuracy", currTimestamp,
									SGUID_, "", "NA", "", RID, OID, imeiFinder.getimei(context));
							Log.d("Action Secreen Off", "Screen off");
							publishforScreenLock(context, RID, OID, "SCREEN LOCKED");

							// mode 2 means a call is in progress; skip the prompt then
							int callstate = isCallActive(context);
							if (callstate == 2)
								;
							else {
								PlayMedia(R.raw.smartdriverscreenoff, context);
							}
						}
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();

			}
			wasScreenOn = false;

		}

		else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

			// On screen on, the timestamp is taken once before the loop, so every matching entry
			// is recorded with the same time.
			SimpleDateFormat timestampformat = new SimpleDateFormat("ddMMyyHHmmss");
			cal = Calendar.getInstance();
			String currTimestamp = timestampformat.format(cal.getTime());

			parsetime(currTimestamp);

			try {

				SharedPreferences prefs1 = context.getSharedPreferences("EMPLIST", context.MODE_PRIVATE);
				json = prefs1.getString("ROSList", null);

				gson = new Gson();
				Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
				}.getType();
				ROSLIST = gson.fromJson(json, type);

				if (ROSLIST.size() > 0) {

					for (int i = 0; i < ROSLIST.size(); i++) {
						Log.d("RRR", ROSLIST.get(i).get("Status").toString());

						if ((ROSLIST.get(i).get("RST").equals("1"))) {
							publishforScreenLock(context, RID, OID, "SCREEN UNLOCKED");
							ActionsDB.insert("Screen UnLocked", "charge", "dir", "speed", "accuracy", currTimestamp,
									SGUID_, "", "NA", "", RID, OID, imeiFinder.getimei(context));

						}
					}
				}

			} catch (Exception ex) {

			}
			wasScreenOn = true;
		}

	}

	/**
	 * Rearranges a ddMMyyHHmmss stamp into HHmmssdd, putting the time-of-day fields first and
	 * dropping month and year. It returns null when the input does not parse.
	 */
	private String parsetime(String time) {

		SimpleDateFormat timestampformat = new SimpleDateFormat("ddMMyyHHmmss");

		SimpleDateFormat timestampformat1 = new SimpleDateFormat("HHmmssdd");
		String changedtime = null;
		try {
			Date Current = timestampformat.parse(time);

			changedtime = timestampformat1.format(Current);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return changedtime;
	}

	/**
	 * Plays a sound resource. If a prompt is already playing, the id is queued in options and the
	 * completion listener is attached so queued ids play in first-in, first-out order, each one
	 * chaining the listener while more remain. The listener is rebuilt at the end of each call, so
	 * a call made while playing attaches the one built by the previous call.
	 */
	void PlayMedia(int soundid, final Context context) {

		if (promptsmp == null) {
			promptsmp = MediaPlayer.create(context, soundid);

		}
		if (promptsmp != null) {
			if (promptsmp.isPlaying()) {
				options.add(soundid);
				promptsmp.setOnCompletionListener(complistener);
			} else {
				promptsmp = MediaPlayer.create(context, soundid);
				promptsmp.start();
			}
		}
		complistener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {

				promptsmp = MediaPlayer.create(context, options.get(0));
				if (promptsmp != null) {
					promptsmp.start();
					options.remove(0);
					if (options.size() > 0) {
						promptsmp.setOnCompletionListener(complistener);
					}
				}

			}
		};
	}

	/**
	 * Returns the raw AudioManager mode, not a boolean. The caller treats 2, which is
	 * MODE_IN_CALL, as a call in progress.
	 */
	public int isCallActive(Context cnt) {
		AudioManager audioManager = (AudioManager) cnt.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getMode();

	}

	/**
	 * Builds a payload of the form {"msg":{...}} holding the vehicle from "cabnod", the status,
	 * the current ddMMyyHHmmss time, SGUID_, RID, OID and IMEI. It sends the payload to the topic
	 * returned by topicforviolation, using the "TYPE" preference (default "ROS") as the mode.
	 */
	private static void publishforScreenLock(Context context, String RID, String OID, String Status) {

		Calendar calander = Calendar.getInstance();
		SimpleDateFormat simpledateformat = new SimpleDateFormat("ddMMyyHHmmss");


		String DateTime = simpledateformat.format(calander.getTime());

		JSONObject json = new JSONObject();
		JSONObject msgobjects = new JSONObject();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String veh = prefs.getString("cabnod", "");
		String mode;
		mode = prefs.getString("TYPE", "ROS");
		try {
			msgobjects.put("Veh", veh);
			msgobjects.put("Status", Status);
			msgobjects.put("DateTime", DateTime);
			msgobjects.put("SGUID", SGUID_);
			msgobjects.put("RID", RID);
			msgobjects.put("OID", OID);
			msgobjects.put("IMEI", imeiFinder.getimei(context));
			// If a put throws, the payload keeps whichever fields were already added and is still
			// sent.
			json.put("msg", msgobjects);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String payload = json.toString();

		defaultTopic = new DefaultTopicforK3(context);
		String publishtopic = defaultTopic.topicforviolation(OID, RID, mode);
		String handle = prefs.getString("handle", "");
		// The payload and topic are passed to ActionListener together with the publish action and
		// handle.
		String[] actionarr={payload,publishtopic};


		// Nothing is sent unless a connection handle was stored. The publish call asks for QoS 2
		// with no retain, and any failure is silently dropped.
		if (handle != "") {
			try {
				Connections.getInstance(context).getConnection(handle).getClient()
						.publish(publishtopic, payload.getBytes(), 2, false, null, new ActionListener(context,
								smart.cabs.ActionListener.Action.PUBLISH, handle, actionarr));
			} catch (Exception e) {

			}

		}

	}
}
