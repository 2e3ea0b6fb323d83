/*
 * Takes a driver's roster assignments from a broadcast, flattens each roster and its guests into
 * string maps, and saves them in two SharedPreferences files. onCreate starts LongOperation. Its
 * doInBackground registers the BroadcastReceiver and its onPostExecute unregisters it, so rosters
 * are only processed while that receiver is registered. For each roster the receiver fills the
 * outer class's shared fields, builds a roster map and a guest list, and stores the guest list
 * under a per-RID key. It then merges the roster into the stored roster list, along with an accept
 * countdown in seconds. After the last roster, PostExecute sends the merged list to local
 * listeners when the roster's driver mobile matches the last stored driver; GetRoster publishes a
 * GetWork request, and getOfflineEndList with checkForOfflineStatus read roster end flags from a
 * delimited preference string.
 */
package smart.cabs;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRoasterByDriverService  {

	/**
	 * Scratch fields overwritten for every roster and guest that the receiver parses. After a run
	 * they hold the last roster's or last guest's values, which the DROP and SPO branches after
	 * the guest loop and PostExecute read.
	 */
	String Vehicle,Emp_Radius;
	String ERNo,ESID,EOID,ETA,LC,EPhoto,DA,pickdate,ETA2,ETAX,ED,EM,EY,Eradius,Package;
	String D,M,Y,ShiftRollover,Updated_Strt_Time,GuestCount,CorpAddress,AutoAccept,Date,Type,RouteType,RNo,imgPath,EMPStatus,EGender;
	String CRID,DADD,WnMAutoMins,WnMTimerMins,ERID,EmpLatLng,DriverMob,OTP,DropArea,
	Tagid,SGUID,IsPnD,RDID,PickUpTime,
	IsVip,IsGaurdRoute,Corporate,SID,OID,RID,StartTime,LatLng,ADD,ManualPick,Mode,VehicleTag,VeryHighSpeed,HighSpeed;

	String CorpLoc,VehicleCapacity,Vendor,Lati,Longi,Corp_Radius,EN,RS,RST,VehicleType,IsPnd,Location,IsPickOTP,AcceptTimerMins,ExpectedPickTime,FirstPickTime,adddate;
	/**
	 * Current guest object; after the guest loop it still refers to the last guest, which the SPO
	 * branch reads.
	 */
	JSONObject Employee;
	String json;
	DefaultTopicforK3 defaultTopic;
	LocalBroadcastManager BroadManager;
	BroadcastReceiver receiver;

	/**
	 * Guest maps of the roster being parsed, rebuilt for each roster and saved under EMPList plus
	 * the RID.
	 */
	ArrayList<HashMap<String,String>> employeeList ;

	/**
	 * Roster maps from the current broadcast only, rebuilt on each receive.
	 */
	ArrayList<HashMap<String, Object>> rosterlist;
	
	/**
	 * Stored roster list read back from the ROSList key, merged with new rosters and written back;
	 * PostExecute broadcasts it.
	 */
	ArrayList<HashMap<String, Object>> ROSLIST;
	HashMap<String, Object> rostermap,checkmap;

	public String[] rwarray;
	
	Gson gson;

	// --------------Shared preference ---------------

	SharedPreferences db;

	/**
	 * Editor for the EMPLIST file, which holds ROSList and the per-RID EMPList entries; the
	 * default preferences hold TIME_LIMIT and the status flags.
	 */
	SharedPreferences.Editor collection;

	public String[] items = null;

	// -----------------------------------------------;

	ArrayList<CountDownTimer> textvarray;

	CountDownTimer[] countDownTimers;

	List<String> RIDS;
	
	List<Integer> timelimit;
	 
	Type type ;
	
	/**
	 * Parsed TIME_LIMIT value: a list whose first map links each roster RID to its accept
	 * countdown in seconds. Each write keeps only that first map.
	 */
	ArrayList<HashMap<String,Integer>>CountArray;
	
	HashMap<String,Integer>hashCountdown;
	
	 /**
	  * Maps RID to the seventh field of each RosterStartEndDetails record; null until
	  * getOfflineEndList runs.
	  */
	 private HashMap<String,String> offlineEnd;

	List<String> containrids;

	/**
	 * From API 11 the task runs on the shared thread pool rather than the serial default executor;
	 * older releases lack executeOnExecutor and use execute.
	 */
	public void onCreate(Context context,String mobileno) {

		if (Build.VERSION.SDK_INT >= 11) {
			new LongOperation(context, mobileno).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else{
			new LongOperation(context, mobileno).execute("");}

	}

	class LongOperation extends AsyncTask<String, Void, String> {

		IntentFilter filter;

		int i, checkeditemposition, _photoid, _dyn;

		String cabno,  mobileno;

		ProgressDialog pbarDialog;

		Persistence P;

		String version,isActive;

		String cabID, outputString = "",imei,gcmid;

		FindIMEI imeiFinder = new FindIMEI();

		Calendar cal;
		
		Context mContext;

		SharedPreferences prefs;

		SharedPreferences.Editor editor;


		Gson empgson,rosgson,carraygson;

		String[] args;


		/**
		 * Gathers what the receiver needs: the app version name, the local broadcast manager, the
		 * default preferences with their editor, and the private EMPLIST preferences with their
		 * editor. The filter built here carries its own action string, while ProcessXML registers
		 * the receiver with a new IntentFilter.
		 */
		public LongOperation(Context mContext,String mobileno) {

			
			this.mobileno  = mobileno;
			this.mContext  = mContext;

			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = null;
			try {
				info = manager.getPackageInfo(mContext.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			version = info.versionName;

			BroadManager = LocalBroadcastManager.getInstance(mContext);

			prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

			editor = prefs.edit();

			db = mContext.getSharedPreferences("EMPLIST", Context.MODE_PRIVATE);


			filter = new IntentFilter();

			filter.addAction("smart.webservice.GetRoasterByDriverService");

			collection = db.edit();

		}




		/**
		 * Only registers the receiver and returns null. The roster work happens later in
		 * onReceive, which runs on the main thread, and the null result reaches onPostExecute,
		 * which unregisters that receiver.
		 */
		@Override
		protected String  doInBackground(String... params) {
			ProcessXML();


			return null;
		}

		/**
		 * Creates the receiver and registers it for the smart.webservices action; all parsing and
		 * storage happen in its onReceive.
		 */
		private void ProcessXML(){

			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					String json =intent.getStringExtra("Roster2");
					Gson gson = new Gson();
					MobRosterData MR = gson.fromJson(json,MobRosterData.class);
					String jsonString = new Gson().toJson(MR);

					try {

						JSONObject jsonObject_ROS = new JSONObject(jsonString);

						JSONObject jsonObject = new JSONObject();
						JSONArray jsonArray = new JSONArray();
						JSONArray Guests = new JSONArray();
						JSONArray array = jsonObject_ROS.getJSONObject("msg").getJSONArray("Roster");
						rosterlist = new ArrayList<HashMap<String,Object>>();


						for(int k=0; k<array.length(); k++){
							String PickUpTime;
							// The local PickUpTime is this device's current time in dd/MM/yyyy
							// HH:mm, stored as AssignmentTime; it shadows the field of the same
							// name.
							DateFormat DF = new SimpleDateFormat("dd/MM/yyyy HH:mm");

							PickUpTime = DF.format(new Date());

							jsonObject = array.getJSONObject(k);
							Log.d("ROSTERS::::::::",jsonObject.toString());

							Type  =  jsonObject.getString("Type");
							Date  =  jsonObject.getString("Date");
							RouteType  =  jsonObject.getString("RouteType");
							D  =  jsonObject.getString("D");
							M  =  jsonObject.getString("M");
							Y  =  jsonObject.getString("Y");
							
							if(jsonObject.has("Emp_Radius")){
							
							Emp_Radius  =  jsonObject.getString("Emp_Radius");
							
							}else{
								
								Emp_Radius  =  "2000";
							}

							OID  =  jsonObject.getString("OID");
							RID  =  jsonObject.getString("RID");
							CRID   =  jsonObject.getString("CRID");
							SID  =  jsonObject.getString("SID");
							WnMAutoMins   =  jsonObject.getString("WnMAutoMins");
							WnMTimerMins  =  jsonObject.getString("WnMTimerMins");
							RNo   =  jsonObject.getString("RNo");
							StartTime  =  jsonObject.getString("StartTime");
							Corporate   =  jsonObject.getString("Corporate");

							
							DriverMob   =  jsonObject.getString("DriverMob");
							
							
							// A roster without IsPickOTP falls back to empty, which later maps to
							// N.
							if(jsonObject.has("IsPickOTP")){
								
								IsPickOTP   =  jsonObject.getString("IsPickOTP");
								
								
							}else{
								
								IsPickOTP  =  "";
							}

							
							ShiftRollover = jsonObject.getString("ShiftRollover");

							CorpLoc   =  jsonObject.getString("CorpLoc"); ////// ----- Office Location
							// CorpLoc is latitude and longitude as comma text; only the first two
							// parts are kept, so 1.5,2.5 gives Lati 1.5 and Longi 2.5.
							if(!(CorpLoc.equals("")) && !(CorpLoc.equals(","))){
								String[] CorpArrays  = CorpLoc.split(",");

								Lati  = CorpArrays[0];
								Longi = CorpArrays[1];
							} else {
								// no office location: none, rather than the previous roster's
								Lati  = "0";
								Longi = "0";
							}

							Vendor   =  jsonObject.getString("Vendor");
							AcceptTimerMins   =  jsonObject.getString("AcceptTimerMins");
							Vehicle    =  jsonObject.getString("Vehicle");
							VehicleCapacity  =  jsonObject.getString("VehicleCapacity");
							VehicleType   =  jsonObject.getString("VehicleType");
							VehicleTag    =  jsonObject.getString("VehicleTag");
							IsGaurdRoute  =  jsonObject.getString("IsGaurdRoute");
							
							// Without SGUID the key is OID and RID joined with no separator, e.g.
							// OID 7 and RID 12 give 712.
							if(jsonObject.has("SGUID")){
							SGUID  =  jsonObject.getString("SGUID");
							}else{SGUID = OID+RID;}
							
							ETA2   =  jsonObject.getString("ETA");

							// adddate gets the ETA as day plus short month with no separator, or
							// null if ETA does not match the pattern in parsetime.
							adddate = parsetime(ETA2);

							new Date();

							Calendar.getInstance();

							GuestCount  =  jsonObject.getString("GuestCount");

							ManualPick  =  jsonObject.getString("ManualPick");
							Mode  =  jsonObject.getString("Mode");

							Corp_Radius  =  jsonObject.getString("Corp_Radius");
							RS  =  jsonObject.getString("RS");
							RST  =  jsonObject.getString("RST");

							// Speed limits are saved as floats in the default preferences only
							// when the key is present and not JSON null; otherwise the values
							// stored earlier stay.
							if(jsonObject.has("HighSpeed") ) {
								if(!jsonObject.isNull("HighSpeed")){
									editor.putFloat("HighSpeed",Float.parseFloat(jsonObject.getString("HighSpeed"))) ;

									editor.commit();
								}}

							if(jsonObject.has("VeryHighSpeed") ) {
								if(!jsonObject.isNull("VeryHighSpeed")){
									editor.putFloat("VeryHighSpeed",Float.parseFloat(jsonObject.getString("VeryHighSpeed"))) ;
									editor.commit();}}
							rostermap = new HashMap<String,Object>();
							
							// Any Type other than ROS, SHU or SPO is rewritten to ROS. Because the
							// field itself changes, the rewrite also reaches each guest map's
							// ROSTERTYPE and the PICK and SPO checks below.
							if( Type.equals("ROS")){
								
								rostermap.put("ROSTERTYPE", "ROS");
							}else if( Type.equals("SHU")){
								
								rostermap.put("ROSTERTYPE", "SHU");
							}
							else if( Type.equals("SPO")){
								
								rostermap.put("ROSTERTYPE", "SPO");
							}else{
								Type = "ROS";
								rostermap.put("ROSTERTYPE", "ROS");
							}
							
							if(IsPickOTP.equals("Y")){
								
								rostermap.put("IsPickOTP", "Y");
								
							}else{
								
								rostermap.put("IsPickOTP", "N");
								
								
							}
							
							rostermap.put("CRID",CRID);
							

							rostermap.put("OID",OID);
							rostermap.put("SGUID", SGUID);
							rostermap.put("RouteNo",RNo);
							rostermap.put("CabNo",Vehicle);
							rostermap.put("PickOrDrop",RouteType);
							rostermap.put("CorporateName",Corporate);
							rostermap.put("CabRosterDate",Date);
							rostermap.put("RID",RID);
							rostermap.put("AssignmentTime",PickUpTime);
							rostermap.put("Vendor",Vendor);
							rostermap.put("SID",SID);
							
							// A DROP roster flagged ShiftRollover Y starts one day later. Calendar
							// rolls the month and year, so the last day of a month becomes the
							// first of the next. If StartTime does not parse as dd/MM/yyyy HH:mm,
							// the original text is stored.
							if(RouteType.equalsIgnoreCase("DROP")){
								try {
									if(ShiftRollover.equalsIgnoreCase("Y") ){

										DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
										java.util.Date date = df.parse(StartTime); 
										Calendar c = Calendar.getInstance();
										c.setTime(date);
										c.add(Calendar.DATE, 1);
										Updated_Strt_Time = df.format(c.getTime());
										rostermap.put("StartTime",Updated_Strt_Time);

									}else{
										rostermap.put("StartTime",StartTime);

									}
								} catch (ParseException e) {
									e.printStackTrace();
									rostermap.put("StartTime",StartTime);
								}

							}else{
								rostermap.put("StartTime",StartTime);
							}
							rostermap.put("IsGaurdRoute", IsGaurdRoute);
							rostermap.put("EMPRadius", Emp_Radius);
							rostermap.put("Y", Y);
							rostermap.put("TimerMins", AcceptTimerMins);
							rostermap.put("WnMAutoMins", WnMAutoMins);
							rostermap.put("WnMTimerMins", WnMTimerMins);
							rostermap.put("M", M);
							rostermap.put("D", D);
							rostermap.put("RST",RST);
							rostermap.put("Latitude",Lati);
							rostermap.put("Longitude",Longi);
							rostermap.put("Radius",Corp_Radius);
							// Records this roster as started in the default preferences; a later
							// roster with RST 1 in the same batch overwrites both keys.
							if(RST.equals("1")){
								editor.putString("startedroster", RID);
								editor.putString("startedPDType", RouteType );
								editor.commit();}

							/* RST = 1 RID's 
							 * "startedroster" put --> rid
							 * "startedPDType" put --> RouteType "PICK/DROP"
							 */


							if(RS.equals("2")){

								// RS maps 2 to Pending..., 0 to Rejected, and any other value,
								// including empty, to Accepted.
								rostermap.put("Status", "Pending...");
							} else
							if(RS.equals("0")){
								rostermap.put("Status", "Rejected");
							}
							else{

								rostermap.put("Status", "Accepted");
							}


							// The guest list is rebuilt for each roster. Guests is a required key,
							// so a roster without it stops the batch.
							employeeList = new ArrayList<HashMap<String,String>>();
							Guests = jsonObject.getJSONArray("Guests");


							// Every value read here lands in shared fields, so after the loop they
							// describe the last guest.
							for(int j=0; j<Guests.length(); j++){

								JSONObject Guestobject = Guests.getJSONObject(j);


								DropArea   =  Guestobject.getString("Add"); ////// Employee Dropping Area


								ETA   =  Guestobject.getString("ExpectedPickTime");
								ETAX   =  Guestobject.getString("ExpectedPickTime");
								pickdate   =  Guestobject.getString("PickDate");

								// ETA becomes the first six characters of PickDate, a comma, then
								// the pick time; PickDate must have at least six characters.
								ETA  = pickdate.substring(0, 6)+","+ETA;

								Employee = Guests.getJSONObject(j); 

								// RID is re-read from the roster, so the guest maps and the
								// EMPList key use the roster's RID.
								RID   = jsonObject.getString("RID");
								
								
								RDID  =  Employee.getString("RDID");
								EN  =  Employee.getString("EN");
								// DADD taken from the DADD key is replaced right after by the DAdd
								// key, which is required.
								if(!(Employee.isNull("DADD"))){
								DADD  =  Employee.getString("DADD");
								}
								EPhoto  =  Employee.getString("EPhoto");
								Eradius  =  Employee.getString("ERadius");
								DADD  =  Employee.getString("DAdd");
								EGender  =  Employee.getString("EGender");
								LatLng   =  Employee.getString("EmpLatLng");
								Location   =  Employee.getString("Location");

								// Blank or bare-comma coordinates become 0,0. Otherwise only the
								// first two comma parts are kept, e.g. 1.5,2.5,9 gives 1.5,2.5,
								// through locals that shadow the Lati and Longi fields.
								if((LatLng.equals(","))||(LatLng.equals(""))){

									EmpLatLng = "0,0";

								}else{
									
									String[] LatLngarr = LatLng.split(",");
									
									String Lati = LatLngarr[0];
									
									String Longi = LatLngarr[1];
									
								
								EmpLatLng = Lati+","+Longi;
								}

								// LC is fixed at 1, and a guest without DA gets -1.
								LC  = "1";
								EMPStatus   =  Employee.getString("EMPStatus");
								if(Employee.has("DA")){
									DA   =  Employee.getString("DA");
								}else{DA = "-1";}
								IsPnd = "0";

								ADD  =  Employee.getString("Add");

								ED  =  jsonObject.getString("D");
								EM   =  jsonObject.getString("M");
								EY   =  jsonObject.getString("Y");
								EOID  =  jsonObject.getString("OID");
								ERID  =  jsonObject.getString("RID");
								ESID  =  jsonObject.getString("SID");
								ERNo  =  jsonObject.getString("RNo");
								Tagid =  Employee.getString("TagID");
								OTP    =  Employee.getString("OTP");

							ExpectedPickTime = 	Employee.getString("ExpectedPickTime");

							

							// Each guest map joins roster-level ids with guest fields; PDGap 60
							// and both geofence flags 0 are fixed values.
							HashMap<String, String> map = new HashMap<String,String>();
							map.put("RID", RID);
							map.put("OTP",OTP);
							map.put("RDID",RDID);
							map.put("RNo",ERNo);
							map.put("ROSTERTYPE",Type);
							map.put("SID",ESID);
							map.put("OID",EOID);
							map.put("Y",EY);
							map.put("D",ED);
							map.put("M",EM);
							map.put("Add",ADD);
							map.put("pickdate",pickdate);
							map.put("PickUpTime",ExpectedPickTime);
							
							map.put("IsPnD",IsPnD);
							map.put("EPhoto",EPhoto);
							map.put("DA",DA);
							map.put("EN",EN);
							map.put("EmpLatLng",EmpLatLng);
							map.put("EMPStatus",EMPStatus);
							map.put("LC",LC);
							map.put("ERadius",Eradius);
							map.put("EGender",EGender);
							map.put("TagID",Tagid);
							map.put("PDGap","60");
							map.put("EmpGeoin","0");
							map.put("EmpGeoOut","0");

								employeeList.add(map);


								// IsVIP is written to the roster map once per guest, so the last
								// guest's flag wins. isNull is also true for a missing key, which
								// therefore gives N.
								if(!(Employee.isNull("IsVIP"))){
									IsVip   = Employee.getString("IsVIP");

									rostermap.put("IsVIP", IsVip);
								}
								else{

									rostermap.put("IsVIP", "N");
									
								}

								// For PICK rosters other than SPO, the office and residence pickup
								// times join the current guest's PickDate prefix to the first
								// guest's time. The block reruns for every guest, always with
								// first-guest data, and only the prefix can change.
								if(RouteType.equals("PICK")){
									if(!Type.equals("SPO")){
									// first guest's pickup is the route's first pickup
									JSONObject GO = Guests.getJSONObject(0);

									String Add = GO.getString("Add");

									String loc = GO.getString("Location");
									String Exptime = GO.getString("ExpectedPickTime");

									String PuTime = pickdate.substring(0, 6)+","+Exptime;
									rostermap.put("Address",Add);
									rostermap.put("Pick_Address",Add);
									rostermap.put("Drop_Address",Corporate);
									rostermap.put("PickUpTimeOffice",PuTime);


									rostermap.put("LLocation",loc);
									
									rostermap.put("OffGeoIn","0");
									rostermap.put("OffGeoOut","0");


									rostermap.put("PickUpTimeResidence",PuTime);
									// Date is expected as dd MMM yy and becomes dd/MM/yyyy; if it
									// does not parse, FirstPickTime starts with null.
									String FormattedDate =	parsetimenew(Date);
									rostermap.put("FirstPickTime",FormattedDate+" "+Exptime);
									}
								}
							}



							// DROP rosters take the address, location and times from the last
							// guest's fields, which the loop left in place. With no guests, these
							// keep values from earlier parsing or stay null.
							if(RouteType.equals("DROP")){

								rostermap.put("Address",DropArea);
								rostermap.put("Pick_Address",Corporate);
								rostermap.put("Drop_Address",DropArea);
								rostermap.put("PickUpTimeOffice",ETA);
								rostermap.put("LLocation",Location);
								
								rostermap.put("PickUpTimeResidence",ETA);
								
								String DropformattedDate =	parsetimenew(Date);
                                     
								rostermap.put("FirstPickTime",DropformattedDate+" "+ETAX);

							}
							
							// SPO rosters replace the pickup times with the last guest's
							// DrvReportingTime behind the PickDate prefix, and take Package, the
							// pick address and the last DAdd from that guest.
							if(Type.equals("SPO")){
								
								String DrvReportingTime =  Employee.getString("DrvReportingTime");
								
								
								 String PDdate = pickdate.substring(0, 6)+","+DrvReportingTime;
								 
								rostermap.put("PickUpTimeOffice",PDdate);
								rostermap.put("PickUpTimeResidence",PDdate);
								
								 Package =  Employee.getString("Package");
								
								 String Address = Employee.getString("Add");
								 
								rostermap.put("Package", Package);
								rostermap.put("Pick_Address", Address);
								rostermap.put("Drop_Address", DADD);
								
								
							} 
							
							// rosterlist collects every roster of this broadcast, but only ROSLIST
							// is broadcast afterwards.
							rosterlist.add(rostermap);




							// The guest list is saved as JSON under EMPList plus RID in EMPLIST,
							// replacing any earlier list for that roster.
							empgson = new Gson();
							json = empgson.toJson(employeeList);
							collection.putString("EMPList"+RID, json);
							collection.commit();


							CountArray = new ArrayList<HashMap<String, Integer>>();
							hashCountdown = new HashMap<String, Integer>();
							

							// countdown seconds per roster RID
							Gson countGson = new Gson();                                                          
							// TIME_LIMIT is read fresh for each roster, so countdowns written for
							// earlier rosters in this batch are seen.
							String storedHashMapItems =prefs.getString("TIME_LIMIT", null);
							 
							 type = new TypeToken<ArrayList<HashMap<String,Integer>>>(){}.getType();
							CountArray = countGson.fromJson(storedHashMapItems, type);	
							
							
							ROSLIST = new ArrayList<HashMap<String,Object>>();
							Gson rgson = new Gson();
							// ROSList is also read fresh for each roster, so it includes the entry
							// written for the previous roster.
							String rjson = db.getString("ROSList", null);      
							
							type = new TypeToken<ArrayList<HashMap<String,Object>>>(){}.getType();
							ROSLIST = rgson.fromJson(rjson, type);

							
							if(ROSLIST!=null){
								
								// Emptiness is checked before rejected entries are pruned, so a
								// list emptied by pruning still takes the RID-comparison path.
								if(!ROSLIST.isEmpty()){

									for(int i = 0 ; i < ROSLIST.size() ; i ++){

										String str = ROSLIST.get(i).get("Status").toString();

									// Rejected or AutoRejected rosters are dropped and the list is
									// saved after each removal; their TIME_LIMIT entries are left
									// untouched.
									if(str.equals("AutoRejected")  || str.equals("Rejected")){

											ROSLIST.remove(i);
											// the next entry moved into slot i
											i--;
											rjson = rgson.toJson(ROSLIST);
											collection.putString("ROSList",rjson);
											collection.commit();


										}
								
									}

									// A roster whose RID is already stored is left as it is, so
									// the stored map is not replaced by the newly parsed one.
									RIDS = new ArrayList<String>();
									for(int i = 0 ; i < ROSLIST.size() ; i ++){

										String rjson1 = ROSLIST.get(i).get("RID").toString();

										RIDS.add(rjson1);

									}

									String uuid = rostermap.get("RID").toString();

									if(RIDS.contains(uuid)){

										//do nothing

									}else{
										// New RID: TimerMins minutes become seconds, e.g. 5 gives
										// 300, stored under the RID in the first map of
										// CountArray. The list is then rebuilt holding only that
										// map.
										String AndroidTime2 = rostermap.get("TimerMins").toString();

										
										
										if(CountArray == null || CountArray.isEmpty()){
											
											CountArray = new ArrayList<HashMap<String,Integer>>();
											CountArray.add(new HashMap<String,Integer>());

										}
										
										
										
										int TimeSec =Integer.parseInt(AndroidTime2)*60;

										HashMap <String,Integer> hmp = CountArray.get(0);
										
										hmp.put(rostermap.get("RID").toString(), TimeSec);
										
									    CountArray = new ArrayList<HashMap<String,Integer>>();

										CountArray.add(0,hmp);
										
										carraygson = new Gson();                                                          
										String storedArrayHashMapItems =carraygson.toJson(CountArray);
										ROSLIST.add(rostermap);
										Gson ggson = new Gson();                                                          
										String storedHashMapItems1 =ggson.toJson(ROSLIST);
										
										editor.putString("TIME_LIMIT", storedArrayHashMapItems);
										// NOTIFYSTATUS is set to NOTIFY whenever a new roster is
										// added.
										editor.putString("NOTIFYSTATUS", "NOTIFY");
										editor.commit();
										collection.putString("ROSList",storedHashMapItems1);
										collection.commit();
									}


								}else{

									// Reached when a stored ROSList exists but is empty.
									// CountArray is taken as-is from TIME_LIMIT, which must then
									// hold at least one map.
									String AndroidTime = rostermap.get("TimerMins").toString();
									int liveT =Integer.parseInt(AndroidTime)*60;
									HashMap <String,Integer> hmap = CountArray.get(0);
									hmap.put(rostermap.get("RID").toString(), liveT);
									
								    CountArray = new ArrayList<HashMap<String,Integer>>();

									CountArray.add(0,hmap);
									ROSLIST.add(rostermap);
									Gson ggson = new Gson();                                                          
									String storedHashMapItems2 =ggson.toJson(ROSLIST);
									
								Gson gsonH = new Gson();                                                          
								String storedHashMapItems1 =gsonH.toJson(CountArray);
										   	
								
								editor.putString("NOTIFYSTATUS", "NOTIFY");		
								editor.putString("TIME_LIMIT",storedHashMapItems1);
								collection.putString("ROSList",storedHashMapItems2);
								collection.commit();
								editor.commit();

								}
								
							}else{

								// No ROSList stored yet: both the roster list and the countdown
								// list start from this roster alone, and whatever TIME_LIMIT held
								// is replaced.
								ROSLIST = new ArrayList<HashMap<String,Object>>();
								CountArray = new ArrayList<HashMap<String,Integer>>();
								
								HashMap <String,Integer> hmapproxy= new HashMap<String,Integer>();
								String AndroidTime = rostermap.get("TimerMins").toString();
								int liveT =Integer.parseInt(AndroidTime)*60;

								hmapproxy.put(rostermap.get("RID").toString(),liveT);

								CountArray.add(0, hmapproxy);
								ROSLIST.add(rostermap);

								carraygson = new Gson();
								String json1 =carraygson.toJson(CountArray);
								editor.putString("TIME_LIMIT",json1);
								Gson roslistGson = new Gson();                                                          
								String storedHashMapItems1 =roslistGson.toJson(ROSLIST);
								editor.putString("NOTIFYSTATUS", "NOTIFY");
								editor.commit();
								collection.putString("ROSList",storedHashMapItems1);
								collection.commit();

							}
							

						}	
						// PostExecute runs once after all rosters and uses the DriverMob of the
						// last roster parsed.
						PostExecute();
					} 
					catch (JSONException e) {
						e.printStackTrace();
						// Turns a missing-key message into the key name. For example,
						// org.json.JSONException: No value for RID gives " RID not found!!", and
						// any other message shows just " not found!!".
						String err = "";
						if(e.toString().contains("org.json.JSONException: No value for"))
						{
							err = e.toString().replace("org.json.JSONException: No value for", "");
							 
						}Toast.makeText(context, err+" not found!!", Toast.LENGTH_SHORT).show();
					}

				}

				// Linear search comparing each entry to SGUID with equals; returns false for an
				// empty list.
				private boolean Check(ArrayList<String> rwarray2,String SGUID) {


					for(int i = 0 ; i < rwarray2.size() ; i ++){

						if(rwarray2.get(i).equals(SGUID)){

							return true;

						}

					}


					return false;
				}

				// Parses month/day/year with a 12-hour clock, seconds and an English AM/PM marker.
				// Returns the day without a leading zero followed by the three-letter month, with
				// no separator, or null when the text does not match.
				private String parsetime(String AdDate){
					
					SimpleDateFormat curFormater = new SimpleDateFormat("MM/dd/yyyy h:mm:ss aa",Locale.ENGLISH);   
					SimpleDateFormat postFormater = new SimpleDateFormat("dMMM",Locale.ENGLISH);   
					Date dateObj;   
					String newDateStr = null;   
					try {   
						dateObj = curFormater.parse(AdDate);   
						newDateStr = postFormater.format(dateObj);   
					} catch (ParseException e) {   
                        e.printStackTrace();   
					}   
					return newDateStr;


				}

				// Converts a space-separated day, three-letter English month and two-digit year to
				// dd/MM/yyyy, or returns null when the text does not match. SimpleDateFormat
				// places two-digit years within 80 years before and 20 after the current time.
				private String parsetimenew(String AdDate){
					
					
					SimpleDateFormat curFormater = new SimpleDateFormat("dd MMM yy",Locale.ENGLISH);   
					SimpleDateFormat postFormater = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH);	
					
					Date dateObj;   
					String newDateStr = null;   
					try {   
						dateObj = curFormater.parse(AdDate);   
						newDateStr = postFormater.format(dateObj);   
					} catch (ParseException e) {   
                        e.printStackTrace();   
					}   
					return newDateStr;


				}
			};mContext.registerReceiver(receiver, new IntentFilter("smart.webservices.GetRoasterByDriverService"));

		}

		/**
		 * Builds a GetWork request with the vehicle, Free status, last driver mobile and the
		 * current time as MMddyyyyHHmm. It publishes the request with QoS 2, not retained, on the
		 * roster topic over the connection keyed by the stored handle; any exception from
		 * publishing is discarded.
		 */
		private void GetRoster() {
			P = new Persistence(mContext);
			P.getReadableDatabase();
			// The handle text has its brackets removed, e.g. [abc] becomes abc, to serve as the
			// connection key.
			String msgID = P.getHandle().toString();
			msgID = msgID.replace("[", "").replace("]", "");



			String deviceIdkey = "Veh";


			cal = Calendar.getInstance();

			SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyyHHmm");

			String strDate = sdf.format(cal.getTime());

			JSONObject jsonObject = new JSONObject();

			JSONObject MsgObject = new JSONObject();

			String DRMoB = PreferenceManager.getDefaultSharedPreferences(mContext).getString("LastDriver","0000000000");

			String cabNumber = PreferenceManager.getDefaultSharedPreferences(mContext)
					.getString("cabnod", "");

			try {
				// With no stored cab number, the Veh field carries imei instead.
				if(cabNumber == ""){
					MsgObject.put(deviceIdkey, imei);
				}else{
					MsgObject.put(deviceIdkey, cabNumber);
				}
				MsgObject.put("Status", "Free");
				MsgObject.put("CMD", "GetWork");
				MsgObject.put("DriverMob", DRMoB);
				MsgObject.put("DateTime",strDate);

				jsonObject.put("msg", MsgObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String data = jsonObject.toString();
			
			defaultTopic = new DefaultTopicforK3(mContext);
			
			String stringTopic =  defaultTopic.topicforGetRoster();

			// args pairs the payload with the topic and delivery options for ActionListener.
			args = new String[]{data,stringTopic+";qos:2;retained:false"};

			try
			{
				Connections.getInstance(mContext).getConnection(msgID).getClient().publish(stringTopic,data.getBytes(),2,false, null, new ActionListener(mContext,ActionListener.Action.PUBLISH, msgID, args));
			}
			catch ( Exception e)
			{}

		}

		/**
		 * Broadcasts ROSLIST under output only when outputString lacks No Roster Assigned and the
		 * stored LastDriver equals the parsed DriverMob; COUNTER is set to RESET just before. The
		 * default 0000000000 matches only a DriverMob with that exact value.
		 */
		private void PostExecute() {

			try {

				if(!(outputString.contains("No Roster Assigned"))){
					String driverNumber = prefs.getString("LastDriver","0000000000");

					if(driverNumber.equals(DriverMob)){

						editor.putString("COUNTER", "RESET");


						editor.commit();

						Intent completeroster = new Intent();



						Bundle bundle = new Bundle();

						bundle.putSerializable("output", ROSLIST);

						completeroster.putExtras(bundle);

						LocalBroadcastManager localbrodcast = LocalBroadcastManager.getInstance(mContext);

						completeroster.setAction("smart.cab.provider.completeroasterdrivernumber");

						localbrodcast.sendBroadcast(completeroster);

					}

				}

				else if(outputString.contains("No Roster Assigned")){

				}

			}
			catch (Exception e) {
				System.out.print(e);
			}

		}

		/**
		 * Unregisters the receiver registered in doInBackground; this runs right after
		 * doInBackground returns.
		 */
		@Override
		protected void onPostExecute(String result) {
			mContext.unregisterReceiver(receiver);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}


		/**
		 * Records are split on ~, each record's name and body on $, and for RosterStartEndDetails
		 * records the body's comma fields map field 0 to field 6. For example,
		 * RosterStartEndDetails$R1,a,b,c,d,e,0 maps R1 to 0. The angle-bracket replacement runs
		 * before splitting and leaves ~, $ and commas unchanged.
		 */
		private void getOfflineEndList() {


			offlineEnd = new HashMap<String, String>();


			String savedData = prefs.getString("xmlinsharedPreference","");

			if(!savedData.equals(""))
			{
				String xmlData = savedData.replace("<", "&gt;").replace(">", "&lt;");

				String[] RES = null;

				if( xmlData.contains("RosterStartEndDetails")){

					RES = xmlData.split("~");

					for(int a=0;a<RES.length;a++)
					{
						String[] RRS = RES[a].split("\\$");
						if(RRS[0].contains("RosterStartEndDetails")){


							String[] rossres = RRS[1].split(",");

							offlineEnd.put(rossres[0], rossres[6]);

						}
					}	
				}
			}


		}

		/**
		 * True only when the RID's seventh field is exactly 0; getOfflineEndList must run first,
		 * since offlineEnd starts null.
		 */
		private boolean checkForOfflineStatus(String rid) {

			if(!offlineEnd.isEmpty())
			{
				if(offlineEnd.containsKey(rid))
				{
					if(offlineEnd.get(rid).equals("0"))
					{
						return true;
					}
				}
			}

			return false;
		}

	}

}
