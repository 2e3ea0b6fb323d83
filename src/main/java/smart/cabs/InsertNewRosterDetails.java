/*
 * Turns a driver roster payload into saved roster summaries and per-roster guest lists, using two
 * SharedPreferences stores. Insert reads the string through MobRosterData, serialises it back, and
 * walks msg.Roster. For each roster it builds a map of route, office, timing and status values and
 * stores its guests under "EMPList" plus RID. It then merges the roster into the stored "ROSList"
 * and adds an accept countdown to "TIME_LIMIT". After the loop, PostExecute sends the merged list
 * as a local broadcast if the saved "LastDriver" phone matches the driver mobile. Many fields are
 * reused as scratch state across iterations, so values left by the last roster or last guest feed
 * later steps.
 */
package smart.cabs;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * There is no constructor with arguments: a caller creates the object and calls Insert, which
 * keeps the Context for preference access, the error toast and PostExecute's broadcast.
 */
public class InsertNewRosterDetails {

	Gson gson, rosgson, empgson, carraygson;
	SharedPreferences prefs, db;
	SharedPreferences.Editor editor, collection;
	String LatLng, EmpLatLng, EPhoto, Eradius, Location, EGender, GuestCount, Emp_Radius, Corp_Radius;
	String D, M, Y, ED, EM, EY, EN, RS, RST, Date, Type, RouteType, Vendor, Tagid, VehicleType, VehicleTag;
	String imei, mobileno, FirstPickTime, IsPnd, DropArea, EMPStatus, DA, DADD;
	String ADD, DriverMob, LC, OTP, ERNo;
	String WnMAutoMins, WnMTimerMins, Longi, AcceptTimerMins, EOID, ERID, ESID;
	String CRID, RID, RDID, SID, Corporate, CorpAddress, OID, PickUpTime, RNo;
    String ETA, ETAX, Vehicle, CorpLoc, Lati, IsVip, Updated_Strt_Time;
    String AutoAccept, pickdate, ETA2, adddate, IsGaurdRoute,ShiftRollover, StartTime;
    String IsPickOTP, IsPnD, VehicleCapacity, imgPath, json;
    JSONObject Employee;
    HashMap<String, Integer> hashCountdown;
    List<String> RIDS, containrids;
    List<Integer> timelimit;
    int i, checkeditemposition, _dyn, _photoid;
    LocalBroadcastManager  BroadManager;
    Context context, mContext;
    ProgressDialog pbarDialog;
    DefaultTopicforK3 K3;
    Persistence P;
    /**
     * Decoded form of the TIME_LIMIT preference: a list whose first map holds each roster RID with
     * its remaining accept time in seconds.
     */
    ArrayList<HashMap<String, Integer>> CountArray;
    HashMap<String, Object> rostermap, checkmap;
    /**
     * rosterlist gathers every roster map built in one Insert call; ROSLIST is the stored ROSList
     * array after merging, and PostExecute broadcasts it.
     */
    ArrayList<HashMap<String, Object>> rosterlist, ROSLIST;
    Type type;
    CountDownTimer[] countDownTimers;
    ArrayList<CountDownTimer> textvarray;
    String SGUID, ManualPick, Mode, Package;
    String HighSpeed, VeryHighSpeed,ExpectedPickTime;
    /**
     * Starts empty; PostExecute tests it for the text "No Roster Assigned" before deciding to
     * broadcast.
     */
    String outputString = "";

    private HashMap<String, String> offlineEnd;
    String cabno;
    String cabID;
    
    public  String[] rwarray;
    public String[] items = null;
    BroadcastReceiver receiver;
    IntentFilter filter;
    ArrayList<HashMap<String, String>> employeeList;

    
	public void Insert(Context context,String RosterArr)
	{
		
		this.context = context;
		
		// Default preferences (editor) hold TIME_LIMIT, NOTIFYSTATUS, the speed limits and the
		// started roster, while the private "EMPLIST" file (collection) holds ROSList and each
		// EMPList+RID entry.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		editor = prefs.edit();
		db = context.getSharedPreferences("EMPLIST", Context.MODE_PRIVATE);
		
		filter = new IntentFilter();
		filter.addAction("smart.webservice.GetRoasterByDriverService");
		
		collection = db.edit();

		try {
		   // Gson fills MobRosterData and the object is serialised again, so the org.json objects
		   // read below contain only what that class maps. If getMsg returns null, the log call
		   // throws and the catch block reports it.
		   MobRosterData  mbroster = new Gson().fromJson(RosterArr, MobRosterData.class);
		   Gson rosterGson=new Gson();
		  
		   Log.d("ROSTER  mob ",mbroster.getMsg().toString());
		
		    String jsonStr = rosterGson.toJson(mbroster);
		
		
		      
		      JSONObject rosterArr = new JSONObject(jsonStr); // fresh extract of roster
		      Log.d("ROSTER 1  ",rosterArr.toString());
			
			JSONArray arr = new JSONArray();
			JSONObject objarray = new JSONObject();
			objarray= rosterArr.getJSONObject("msg");
			
			      Log.d("ROSTER 2 ",objarray.toString());
			
			arr= objarray.getJSONArray("Roster");
			       Log.d("ROSTER  3",arr.toString());
			
            rosterlist = new ArrayList<HashMap<String, Object>>();
            
			// Any getString on a missing key throws JSONException, which ends the whole loop.
			// Rosters that were already processed stay saved, and PostExecute is skipped.
			for (int rs = 0; rs < arr.length(); rs++) {
				// Records when this device processed the roster, in the same dd/MM/yyyy HH:mm
				// pattern used for StartTime.
				String assignment = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new java.util.Date());
				JSONObject arr1 = arr.getJSONObject(rs);
				Log.d("ROSTERS::1::::::", arr1.toString());
				Date = arr1.getString("Date");
				Type = arr1.getString("Type");
				RouteType = arr1.getString("RouteType");
				D = arr1.getString("D");
				M = arr1.getString("M");
				Y = arr1.getString("Y");
				// Emp_Radius, IsPickOTP, SGUID, HighSpeed, VeryHighSpeed and DA have defaults or
				// are optional. Every other key read with getString must be present.
				if(arr1.has("Emp_Radius")){
					Emp_Radius= arr1.getString("Emp_Radius");
				}else{
					Emp_Radius= "2000";
				}
				OID = arr1.getString("OID");
				RID = arr1.getString("RID");
				CRID = arr1.getString("CRID");
				SID = arr1.getString("SID");
				WnMAutoMins = arr1.getString("WnMAutoMins");
				WnMTimerMins = arr1.getString("WnMTimerMins");
				RNo = arr1.getString("RNo");
				StartTime = arr1.getString("StartTime");
				Corporate = arr1.getString("Corporate");
                DriverMob = arr1.getString("DriverMob");
                if(arr1.has("IsPickOTP")){
                    IsPickOTP = arr1.getString("IsPickOTP");
                }else{
                    IsPickOTP = "";
                }
				ShiftRollover = arr1.getString("ShiftRollover");
				CorpLoc = arr1.getString("CorpLoc");
				// CorpLoc is expected as "lat,lng". When it is empty or just ",", the office is
				// stored as "0,0", like an employee without coordinates.
				if(!CorpLoc.equals("") && !CorpLoc.equals(",")) {
					// A value such as "12.97,77.59" gives Lati "12.97" and Longi "77.59".
					String[] cols = CorpLoc.split(",");
					Lati=cols[0];
                    Longi=cols[1];
				} else {
					Lati = "0";
					Longi = "0";
				}
				
				Vendor = arr1.getString("Vendor");
				AcceptTimerMins = arr1.getString("AcceptTimerMins");
				Vehicle =arr1.getString("Vehicle");
				VehicleCapacity = arr1.getString("VehicleCapacity");
				VehicleType = arr1.getString("VehicleType");
				VehicleTag =arr1.getString("VehicleTag");
				IsGaurdRoute = arr1.getString("IsGaurdRoute");
				if (arr1.has("SGUID")) {
					SGUID = arr1.getString("SGUID");
				} else {
					// Without SGUID the key is OID and RID joined as text, for example OID "45"
					// and RID "7" give "457".
					SGUID = OID + RID;
				}
				ETA2 = arr1.getString("ETA");
				adddate = parsetime(ETA2);
				java.util.Date pickup = new java.util.Date();
				Calendar calendar = Calendar.getInstance();
				GuestCount = arr1.getString("GuestCount");
				ManualPick = arr1.getString("ManualPick");
				Mode = arr1.getString("Mode");
				Corp_Radius =  arr1.getString("Corp_Radius");
				RS = arr1.getString("RS");
				RST = arr1.getString("RST");
                // The speed limits are stored only when present and not JSON null. A value that is
                // not numeric throws NumberFormatException, which ends Insert in the catch block.
                if (arr1.has("HighSpeed")) {
					if (!arr1.isNull("HighSpeed")) {
						editor.putFloat("HighSpeed", Float.parseFloat(arr1.getString("HighSpeed")));
						editor.commit();
					}
                }
                if (arr1.has("VeryHighSpeed")) {
					if (!arr1.isNull("VeryHighSpeed")) {
						editor.putFloat("VeryHighSpeed", Float.parseFloat(arr1.getString("VeryHighSpeed")));
						editor.commit();
					}
                }
				rostermap = new HashMap<String, Object>();
				// Only ROS, SHU and SPO are kept. Any other Type is rewritten to ROS, and every
				// guest map below receives that rewritten value as ROSTERTYPE.
				if (Type.equals("ROS")) {
					rostermap.put("ROSTERTYPE", "ROS");
				} else if (Type.equals("SHU")) {
					rostermap.put("ROSTERTYPE", "SHU");
				} else if (Type.equals("SPO")) {
					rostermap.put("ROSTERTYPE", "SPO");
				} else {
					Type = "ROS";
					rostermap.put("ROSTERTYPE", "ROS");
				}

                // Only an exact "Y" turns on pickup OTP; a missing key has become "" above and so
                // maps to "N".
                if (IsPickOTP.equals("Y")) {
                    rostermap.put("IsPickOTP", "Y");
                } else {
                    rostermap.put("IsPickOTP", "N");
                }
                
				rostermap.put("CRID", CRID);
				rostermap.put("OID", OID);
				rostermap.put("SGUID", SGUID);
				rostermap.put("RouteNo", RNo);
				rostermap.put("CabNo", Vehicle);
				rostermap.put("PickOrDrop", RouteType);
				rostermap.put("CorporateName", Corporate);
				rostermap.put("CabRosterDate", Date);
				String RID_ = RID;
				rostermap.put("RID", RID_);
				rostermap.put("AssignmentTime",assignment);
				rostermap.put("Vendor",Vendor);
				rostermap.put("SID", SID);

                // For a DROP route with ShiftRollover "Y", StartTime moves one day later.
                // Calendar.add carries into the next month or year, so the 31st of a 31-day month
                // becomes the 1st. If parsing fails, the raw StartTime is stored.
                if (RouteType.equalsIgnoreCase("DROP")) {
                    try {
                        if (ShiftRollover.equalsIgnoreCase("Y")) {
                            DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                            java.util.Date dt = sdf.parse(StartTime);
                            System.out.println("alerttime test ::::: " + StartTime);
                            Calendar c = Calendar.getInstance();
                            c.setTime(dt);
                            c.add(Calendar.DATE, 1);
                            Updated_Strt_Time = sdf.format(c.getTime());
                            System.out.println("alerttime test ::::: " + Updated_Strt_Time);

                            rostermap.put("StartTime", Updated_Strt_Time);

                        } else {
                            rostermap.put("StartTime", StartTime);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();

                        rostermap.put("StartTime", StartTime);
                    }
                }
                else {

                    rostermap.put("StartTime", StartTime);
                }

				rostermap.put("IsGaurdRoute", IsGaurdRoute);
				rostermap.put("EMPRadius", Emp_Radius);

                rostermap.put("Y", Y);
                rostermap.put("TimerMins", AcceptTimerMins);
                rostermap.put("WnMAutoMins", WnMAutoMins);
                rostermap.put("WnMTimerMins", WnMTimerMins);
                rostermap.put("M", M);
                rostermap.put("D", D);
                rostermap.put("RST", RST);
                rostermap.put("Latitude", Lati);
                rostermap.put("Longitude",Longi);
                rostermap.put("Radius",Corp_Radius);

				// RST "1" marks this roster as started in default preferences; a later roster in
				// the same payload with RST "1" replaces it.
				if (RST.equals("1")) {
					editor.putString("startedroster", RID);
					editor.putString("startedPDType", RouteType);
					editor.commit();
				}
				// RS "2" means Pending..., "0" means Rejected, and any other value, including an
				// unexpected one, is stored as Accepted.
				if (RS.equals("2")) {
					rostermap.put("Status", "Pending...");
				} else if (RS.equals("0")) {
					rostermap.put("Status", "Rejected");
				} else {
					rostermap.put("Status", "Accepted");
				}

                 // A new list for each roster, so each EMPList+RID entry holds only that roster's
                 // guests.
                 employeeList = new ArrayList<HashMap<String, String>>();

                JSONArray ar = arr1.getJSONArray("Guests");

				for (int i = 0; i < ar.length(); i++) {
					JSONObject obj = ar.getJSONObject(i);
					DropArea = obj.getString("Add");
					ETA = obj.getString("ExpectedPickTime");
					ETAX = obj.getString("ExpectedPickTime");
					pickdate = obj.getString("PickDate");
					// ETA becomes the first six characters of PickDate, a comma, then the pickup
					// time. For a PickDate of the form "dd MMM yy", the prefix is "dd MMM". A
					// PickDate shorter than six characters throws StringIndexOutOfBoundsException.
					ETA = pickdate.substring(0, 6) + "," + ETA;
					Employee = ar.getJSONObject(i);
					RID = arr1.getString("RID");
					RDID = Employee.getString("RDID");
					EN = Employee.getString("EN");
					if (!Employee.isNull("DADD")) {
						DADD = Employee.getString("DADD");
					}
					EPhoto = Employee.getString("EPhoto");
					Eradius = Employee.getString("ERadius");
					DADD = Employee.getString("DAdd");
					EGender = Employee.getString("EGender");
					LatLng = Employee.getString("EmpLatLng");
					Location = Employee.getString("Location");
					// Only the first two comma parts are kept, so "12.9,77.5,x" gives "12.9,77.5";
					// "" or "," become "0,0". A non-empty value with no comma throws
					// ArrayIndexOutOfBoundsException.
					if (!LatLng.equals(",") && !LatLng.equals("")) {
						String EmpLatLngR[] = LatLng.split(",");
						EmpLatLng = EmpLatLngR[0] + "," + EmpLatLngR[1];
					} else {
						EmpLatLng = "0,0";
					}
					LC = "1";
					EMPStatus = Employee.getString("EMPStatus");
					// A guest without DA gets "-1".
					if (Employee.has("DA")) {
						DA = Employee.getString("DA");
					} else {
						DA = "-1";
					}
					IsPnD = "0";

					ADD = Employee.getString("Add");
					ED = arr1.getString("D");
					EM = arr1.getString("M");
					EY = arr1.getString("Y");
					EOID = arr1.getString("OID");
					ERID = arr1.getString("RID");
					ESID = arr1.getString("SID");
					ERNo = arr1.getString("RNo");
					Tagid = Employee.getString("TagID");
					OTP = Employee.getString("OTP");
				    ExpectedPickTime = Employee.getString("ExpectedPickTime");
					// Each guest map copies the roster's identifiers and date parts (RID, RNo,
					// SID, OID, D, M, Y), so a stored guest list can be read without its roster
					// map. PDGap, EmpGeoin and EmpGeoOut always start at "60", "0" and "0".
					HashMap<String, String> EmployeeMap = new HashMap<String, String>();

                    EmployeeMap.put("RID", RID);
                    EmployeeMap.put("OTP", OTP);
					EmployeeMap.put("RDID", RDID);
					EmployeeMap.put("RNo", ERNo);
					EmployeeMap.put("ROSTERTYPE", Type);
					EmployeeMap.put("SID", ESID);
					EmployeeMap.put("OID", EOID);
					EmployeeMap.put("Y", EY);
					EmployeeMap.put("D", ED);
					EmployeeMap.put("M", EM);
					EmployeeMap.put("Add", ADD);
					EmployeeMap.put("pickdate", pickdate);
					EmployeeMap.put("PickUpTime", ExpectedPickTime);
					EmployeeMap.put("IsPnD", IsPnD);
					EmployeeMap.put("EPhoto", EPhoto);
					EmployeeMap.put("DA", DA);
					EmployeeMap.put("EN", EN);
					EmployeeMap.put("EmpLatLng", EmpLatLng);
					EmployeeMap.put("EMPStatus", EMPStatus);
					EmployeeMap.put("LC", LC);
					EmployeeMap.put("ERadius", Eradius);
					EmployeeMap.put("EGender", EGender);
					EmployeeMap.put("TagID", Tagid);
					EmployeeMap.put("PDGap", "60");
					EmployeeMap.put("EmpGeoin", "0");
					EmployeeMap.put("EmpGeoOut", "0");

                    employeeList.add(EmployeeMap);

					// rostermap is overwritten on each guest, so the last guest decides the
					// roster's IsVIP value.
					if (!Employee.isNull("IsVIP")) {
						IsVip = Employee.getString("IsVIP");
						rostermap.put("IsVIP", IsVip);
					} else {
						rostermap.put("IsVIP", "N");
					}
					
					
					// For non-SPO PICK routes, the office-side fields always come from guest index
					// 0, so every iteration writes the same values. FirstPickTime is
					// parsetimenew(Date), a space, and that guest's pickup time, giving the form
					// dd/MM/yyyy HH:mm.
					if (RouteType.equals("PICK")) {
	                      
                        if(!Type.equals("SPO")){
	                    JSONObject firstpickup = ar.getJSONObject(0);
	                    String Add = firstpickup.getString("Add");
	                    String FirstLatLng = firstpickup.getString("Location");
						String FTTime = firstpickup.getString("ExpectedPickTime");
						String FTime = pickdate.substring(0, 6) + "," + FTTime;
						ETA = pickdate.substring(0, 6) + "," + ETA;
						rostermap.put("Address", Add);
					    rostermap.put("Pick_Address", Add);
					    rostermap.put("Drop_Address", Corporate);
						rostermap.put("PickUpTimeOffice", FTime);
						rostermap.put("LLocation", FirstLatLng);
						rostermap.put("OffGeoIn", "0");
						rostermap.put("OffGeoOut", "0");
						rostermap.put("PickUpTimeResidence", FTime);
						String getdate = parsetimenew(Date);
						rostermap.put("FirstPickTime", getdate+ " "+FTTime);
                        }
					}

                  }
				
				// After the guest loop, DropArea, ETA, ETAX and Location still hold the last
				// guest's values, so a DROP roster takes its address and times from its final
				// guest.
				if (RouteType.equals("DROP")) {
					rostermap.put("Address", DropArea);
					rostermap.put("Pick_Address", Corporate);
					rostermap.put("Drop_Address", DropArea);
					rostermap.put("PickUpTimeOffice", ETA);	
					rostermap.put("LLocation", Location);
					rostermap.put("PickUpTimeResidence", ETA);
					String getdate = parsetimenew(Date);
					rostermap.put("FirstPickTime", getdate+ " "+ETAX);
				}
				
                 // SPO rosters read Employee, the last guest object. Its DrvReportingTime replaces
                 // both pickup times set above, and its Package and Add fill the remaining fields.
                 if(Type.equals("SPO")){

				      String SPOPICKTIME = Employee.getString("DrvReportingTime");
					  String SPOFTIME = pickdate.substring(0, 6) + "," + SPOPICKTIME;
					  rostermap.put("PickUpTimeOffice", SPOFTIME);	
					  rostermap.put("PickUpTimeResidence", SPOFTIME);
					 
					  Package = Employee.getString("Package");
					  String Add = Employee.getString("Add");
					  rostermap.put("Package", Package);
					  rostermap.put("Pick_Address", Add);
					  rostermap.put("Drop_Address", DADD);
				
				}

				rosterlist.add(rostermap);
				
				empgson = new Gson();
				String empjson = empgson.toJson(employeeList);
				
				// RID was reassigned in the guest loop from the same roster object, so the key
				// matches rostermap's RID.
				collection.putString("EMPList" + RID, empjson);
				collection.commit();
				
				
				CountArray = new ArrayList<HashMap<String, Integer>>();
				// Gson returns null for an absent preference, so CountArray may be null in the
				// branches below.
				String rosterTimer = prefs.getString("TIME_LIMIT", null);
				hashCountdown = new HashMap<String, Integer>();
				Gson gsontimer = new Gson();

				CountArray = gsontimer.fromJson(rosterTimer,
						new TypeToken<ArrayList<HashMap<String, Integer>>>() {
						}.getType());
					ROSLIST = new ArrayList<HashMap<String, Object>>();

					Gson gson = new Gson();
					// ROSList decides the path. If it is absent, this is the first roster. If it
					// is an empty list, the roster is appended. If it is non-empty, rejected
					// entries are removed first and the roster is appended only when its RID is
					// new.
					String rslist = db.getString("ROSList", null);
					type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
					}.getType();
					ROSLIST = gson.fromJson(rslist, type);
					if (ROSLIST != null) {
						if (!ROSLIST.isEmpty()) { // multiple roster
							// After remove, the next entry shifts into index r, so r-- makes the
							// loop check that index again. The shortened list is saved after each
							// removal.
							for (int r = 0; r < ROSLIST.size(); r++) {
								String RType = ROSLIST.get(r).get("Status")
										.toString();
								if (RType.equals("AutoRejected")|| RType.equals("Rejected")) {
									ROSLIST.remove(r);
									String newroasterslist = gson.toJson(ROSLIST);
									collection.putString("ROSList",newroasterslist);
									collection.commit();
									r--;
								}
							}
							RIDS = new ArrayList<String>();
							for (int i = 0; i < ROSLIST.size(); i++) {
								String RID = ROSLIST.get(i).get("RID")
										.toString();
								RIDS.add(RID);
							}
							// A RID that is already stored is skipped, so reprocessing the same
							// roster neither restarts its timer nor adds a duplicate entry.
							if (!RIDS.contains(rostermap.get("RID").toString())) {

								// add new roster with its accept timer
								String timer = rostermap.get("TimerMins")
										.toString();
								HashMap<String, Integer> gethashmap;

								if (CountArray == null) {
									CountArray = new ArrayList<HashMap<String, Integer>>();
								}

								// Accept timer minutes are converted to seconds, for example "5"
								// gives 300. A non-numeric TimerMins throws NumberFormatException.
								int finaltimeinsec = (1 * Integer
										.parseInt(timer)) * 60;
								// Only the first map of the timer list is carried forward. The
								// list is rebuilt with that single map, so any later maps in the
								// stored list are dropped.
								gethashmap = CountArray.isEmpty() ? new HashMap<String, Integer>() : CountArray.get(0);
								gethashmap.put(rostermap.get("RID").toString(),
										finaltimeinsec);
								CountArray = new ArrayList<HashMap<String, Integer>>();
								CountArray.add(0, gethashmap);
								carraygson = new Gson();
								String strtimer = carraygson.toJson(CountArray);
								ROSLIST.add(rostermap);
								String newroasterslist = gson
										.toJson(ROSLIST);
								editor.putString("TIME_LIMIT", strtimer);
								// NOTIFYSTATUS is set to NOTIFY whenever a roster is added to
								// ROSList, in all three branches.
								editor.putString("NOTIFYSTATUS", "NOTIFY");
								editor.commit();
								collection.putString("ROSList",
										newroasterslist);
								collection.commit();

							}
						} else {

							String timer = rostermap.get("TimerMins")
									.toString();
							HashMap<String, Integer> gethashmap;

							int finaltimeinsec = (1 * Integer.parseInt(timer)) * 60;
							// Unlike the branch above, CountArray may still be null here, so null
							// and empty both start a new map.
							gethashmap = CountArray == null || CountArray.isEmpty() ? new HashMap<String, Integer>() : CountArray.get(0);
							gethashmap.put(rostermap.get("RID").toString(),finaltimeinsec);
							CountArray = new ArrayList<HashMap<String, Integer>>();
							CountArray.add(0, gethashmap);

							ROSLIST.add(rostermap);
							String newroasterslist = gson.toJson(ROSLIST);
							carraygson = new Gson();
							String strtimer = carraygson.toJson(CountArray);
							editor.putString("NOTIFYSTATUS", "NOTIFY");
							editor.putString("TIME_LIMIT", strtimer);
							collection.putString("ROSList", newroasterslist);
							collection.commit();
							editor.commit();
						}
					} else { // first roster
						// On the first roster the timer map starts empty, so any existing
						// TIME_LIMIT entries are replaced by this roster's single countdown.
						ROSLIST = new ArrayList<HashMap<String, Object>>();
						CountArray = new ArrayList<HashMap<String, Integer>>();
						HashMap<String, Integer> gethashmap = new HashMap<String, Integer>();
						int finaltimeinsec = (1 * Integer.parseInt(rostermap
								.get("TimerMins").toString())) * 60;
						gethashmap.put(rostermap.get("RID").toString(),
								finaltimeinsec);
						CountArray.add(0, gethashmap);
						ROSLIST.add(rostermap);
						carraygson = new Gson();
						String strtimer = carraygson.toJson(CountArray);
						editor.putString("TIME_LIMIT", strtimer);

						String newroasterslist = gson.toJson(ROSLIST);
						editor.putString("NOTIFYSTATUS", "NOTIFY");
						editor.commit();
						collection.putString("ROSList", newroasterslist);
						collection.commit();

				}
			}

			// Runs once, after every roster has been merged, and only if no exception occurred.
			PostExecute();
		} catch (Exception e) {
			e.printStackTrace();
			 String errs="";
			 if(e.toString().contains("org.json.JSONException: No value for")){
				 errs = e.toString().replace("org.json.JSONException: No value for", "");
			 }
			 Toast.makeText(context, errs+ " not found!!", Toast.LENGTH_SHORT).show();	
		}
	}
	/**
	 * Broadcasts only when the saved "LastDriver" (default "0000000000") equals DriverMob from the
	 * last roster parsed. It first sets COUNTER to RESET, then sends ROSLIST under "output" in a
	 * local broadcast. Any exception is printed and ignored.
	 */
	private void PostExecute() {
		try {
			if (!outputString.contains("No Roster Assigned")) {
				String LastDrivePhone = prefs.getString("LastDriver", "0000000000");
				if (LastDrivePhone.equals(DriverMob)) {
					editor.putString("COUNTER", "RESET");
					editor.commit();
					Intent roscounter = new Intent();
					Bundle roscompile = new Bundle();
					roscompile.putSerializable("output", ROSLIST);
					LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
					roscounter.putExtras(roscompile);
					roscounter.setAction("smart.cab.provider.completeroasterdrivernumber");
					broadcastManager.sendBroadcast(roscounter);

				}
			} else {
				if (outputString.contains("No Roster Assigned")) {	
				}
			}
		} catch (Exception e) {
			System.out.print(e);
		}
		
	}
	/**
	 * Converts an ETA from "MM/dd/yyyy h:mm:ss aa" to day and short month name with no separator.
	 * Month 03 and day 12 give "12Mar". Returns null when parsing fails.
	 */
	private String parsetime(String ETA) {

		SimpleDateFormat inputFormat = new SimpleDateFormat(
				"MM/dd/yyyy h:mm:ss aa", Locale.ENGLISH);
		SimpleDateFormat outputFormat = new SimpleDateFormat("dMMM",
				Locale.ENGLISH);

		String date = null;
		try {
			date = outputFormat
					.format(inputFormat.parse(ETA));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}
	
	/**
	 * Converts a "dd MMM yy" date to "dd/MM/yyyy". The month name becomes its two-digit number,
	 * and the two-digit year is widened by SimpleDateFormat's century window, for example yy 24 to
	 * 2024. Returns null when parsing fails, which makes callers build "null " plus the time.
	 */
	private String parsetimenew(String ETA) {

		SimpleDateFormat inputFormat = new SimpleDateFormat(
				"dd MMM yy", Locale.ENGLISH);
		SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy",
				Locale.ENGLISH);

		String date = null;
		try {
			date = outputFormat
					.format(inputFormat.parse(ETA));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}
}
