/*
 * Handles a pushed roster message in JSON and, when it reports a cancellation, marks the matching
 * employee as cancelled in the stored list. The constructor reads RID, OID, Seq, Status and RDID
 * from the "msg" object. It then loads the employee list saved under "EMPList" plus the RID in the
 * EMPLIST preferences. For a "Cancelled" status, FetchRosterDetails looks up the roster in ROSList
 * and then calls UpdateEmployeeStatus. That method sets the employee's EMPStatus to "0", saves and
 * broadcasts the list, posts a notification and plays a sound.
 */
package smart.cabs;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetEmployeeStatus {

	Context mContext;

	String EN, ED, EM, EY, EOID, ERID, ESID, ERNo, MOB_, EMPStatus, RID_,
			DriverMob, CAB_, SID_, Type, Empname_, OID_, SEQ_, ACTION_,RDID, ADD,
			DA, DADD, LC, Location, SID, EPhoto, Eradius, OTP;
	String IsPickOTP, PickUpTime,EGender, ExpectedPickTime, IsPnD;
	SharedPreferences prefrences;

	String Tagid;
	 SharedPreferences.Editor editor;
	 ArrayList<HashMap<String, Object>> rosterlist;
	

	ArrayList<HashMap<String, String>> employeeList ;
	HashMap<String, String> employeemap;
	HashMap<String, Object> rostermap;
	String CorpAddress,EmpLatLng , adddate, AcceptTimerMins, IsPnd;
	int Sequence;
	List<String> time;
	String LatLng;
	 MediaPlayer MPlayer;

	public SetEmployeeStatus(Context mContext, String message) {
		this.mContext = mContext;
		// Prepared up front so PlaySound can start it at once; if creation fails, MPlayer is null
		// and PlaySound does nothing.
		MPlayer = MediaPlayer.create(mContext, R.raw.refuse_pickup);
		try {
			JSONObject REASONDATA = new JSONObject(message);
			JSONObject smjson = new JSONObject();
			JSONObject resjson = new JSONObject();
			JSONArray subarray = new JSONArray();
			JSONObject msg_object = REASONDATA.getJSONObject("msg");
			
			RID_ = msg_object.getString("RID");
			RID_ = msg_object.getString("RID");
			OID_ = msg_object.getString("OID");
			SEQ_ = msg_object.getString("Seq");
			ACTION_ = msg_object.getString("Status");
			RDID=msg_object.getString("RDID");

			employeeList = new ArrayList<HashMap<String, String>>();
			
			prefrences = mContext.getSharedPreferences("EMPLIST", Context.MODE_PRIVATE);
 			Gson gson = new Gson();
			
 			java.lang.reflect.Type type = new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType();
 			// Gson returns null when nothing is stored for this RID, and a null list skips all
 			// further work.
 			employeeList = gson.fromJson(prefrences.getString("EMPList" + RID_, null),type);
		
		
			// Messages with any other status are ignored.
			if (employeeList != null &&ACTION_.equals("Cancelled")) {
			 
				FetchRosterDetails(RID_);
		}}catch (Exception e) {
			e.toString();
		}}

	private void FetchRosterDetails(String RID) {
		try {
			Gson gson = new Gson();
			SharedPreferences sharedPreferences=this.mContext.getSharedPreferences("EMPLIST", Context.MODE_PRIVATE);
			String jsn = sharedPreferences.getString("ROSList", null);
			java.lang.reflect.Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType();
			rosterlist = new ArrayList<HashMap<String, Object>>();
			// With no ROSList stored, rosterlist is null and the lookup below throws, so the catch
			// skips UpdateEmployeeStatus.
			rosterlist = gson.fromJson(jsn, type);
			
int index=getIndexOFValue(RID, rosterlist);
			
if(index !=-1){
// Fields are copied only for a roster not marked Rejected, but UpdateEmployeeStatus runs whether
// or not a roster was found.
if (!rosterlist.get(index).get("Status").toString().equals("Rejected")) {
	HashMap<String, Object> rostermap = rosterlist.get(index);
	ED = rostermap.get("D").toString();
	EM = rostermap.get("M").toString();
	EY = rostermap.get("Y").toString();
	EOID = rostermap.get("OID").toString();
	ERID = rostermap.get("RID").toString();
	ESID = rostermap.get("SID").toString();
	ERNo = rostermap.get("RouteNo").toString();
	Type = rostermap.get("ROSTERTYPE").toString();
	
}}
			UpdateEmployeeStatus();
			
		} catch (Exception e) {
			e.toString();
		}
	}

	private void UpdateEmployeeStatus() {
		try {
			int index = getIndexOFValueemp(RDID, employeeList);
		if (index != -1) {
				// The map is changed in place, so the JSON written back and broadcast carries
				// EMPStatus "0".
				HashMap<String, String> employeemap =employeeList.get(index);
				employeemap.put("EMPStatus", "0");
				Empname_=employeemap.get("EN");
				SharedPreferences.Editor pref = prefrences.edit();
				Gson gson = new Gson(); 
				String json = gson.toJson(employeeList);
				pref.putString("EMPList" + RID_, json);
				pref.commit();

				// Receivers registered for this action get the updated list, the RID and the
				// employee name.
				Intent intent = new Intent("smart.webservices.updateemployeestatus");
				
				intent.putExtra("Roster2", json);
				intent.putExtra("RID", RID_);
				intent.putExtra("Text", Empname_);
				mContext.sendBroadcast(intent);

				notifcation(mContext, "Employee " 
				
						+ Empname_.toUpperCase()
						+ " has cancelled the trip.",R.string.emp_cancelation);
				PlaySound();
			}
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * containsValue matches the value in any field of a roster map, not under a particular key,
	 * and compares with equals. A field that Gson read as a number therefore never equals the RID
	 * string. Returns the first matching index, or -1 if none matches.
	 */
	public static int getIndexOFValue(String value,ArrayList<HashMap<String, Object>> list) {
		int index = 0;
		for (HashMap<String, Object> rect : list) {
			if (rect.containsValue(value)) {
				return index;
			}
			index++;
		}
		return -1;
	}
	
	
	/**
	 * Returns the index of the first employee whose RDID equals value, or -1; maps with no RDID
	 * never match.
	 */
	public static int getIndexOFValueemp(String value ,ArrayList<HashMap<String, String>> list) {
		int index = 0;
		for (HashMap<String, String> rect : list) {
			if (value.equals(rect.get("RDID"))) {
				return index;
			}
			index++;
		}
		return -1;
	}
//for notification

	private void notifcation(Context context, String data, int type) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Calendar c = Calendar.getInstance();
		String formattedDate = c.getTime().toString();
		long when = System.currentTimeMillis();
		String title = context.getString(type);
		String tickerText = title + " " + data;
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);
		mBuilder.setAutoCancel(true)
				.setContentTitle(title)
				.setContentText(data)
				.setNumber(1)
				.setTicker(tickerText)
				.setWhen(when)
				.setSmallIcon(R.drawable.ic_launcher);
		// The id is fixed at 1001, so each new notification replaces the previous one.
		mNotificationManager.notify(1001, mBuilder.build());

	
	}
	
	private void PlaySound() {
		if (MPlayer != null) {
			MPlayer.start();
		}
	}
	
}
