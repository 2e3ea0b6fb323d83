/*
 * Builds slash-separated topic strings that start with "ER/IN/" and carry a vehicle segment and a
 * device (IMEI) segment. Most builders reread "cabnod" from the default SharedPreferences on every
 * call and use it as the vehicle segment; when it equals the "00000000000" default or is empty
 * they put the IMEI there instead, though a few builders skip that check or skip the read. IMEI is
 * fetched once per constructor call into a static field, and Cabno is static as well, so every
 * instance sees the most recent value. Builders that take coordinates put "-1/-1" in their place
 * unless both are non-empty. Each result is also stored in an instance field before it is
 * returned.
 */
package smart.cabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DefaultTopicforK3 {
	
	/**
	 * These fields only cache the string last built into them, and several builders share one
	 * field: battarystatus receives the results of four methods and topicforpick of three. Callers
	 * should use the return value, since a field may hold another builder's output.
	 */
	String gpsStatus;
	String askpandooji;
	String Topictosub;
	String Topictopub;
	/**
	 * Static, so a value loaded by any instance is visible to all of them; it is null until some
	 * method first loads it. Most builders reload it from "cabnod" before use, but topicforbolo
	 * and topicforPanicInRoster read whatever value is already here.
	 */
	public static String Cabno;
	String topicforpick;
	String topicforDrop;
	String topicforCallemp;
	String topicforCallqrt;
	String topicforNoshow;
	String topicforMnM;
	String topicspeedalert;
	String topicforMyGeo;
	String topicforGeoIn;
	String topicforGeoOut;
	String topicforpanic;
	String topicforWaitingMode;
	String topicforviolation;
	String topicforstartroster;
	String topicforacceptroster;
	String topicforrejectroster;
	String topicforfpickup;
	String topicforPanicActivated;
	String topicforetaoffice;
	String topicforetaemp;
	String topicforviolationbulk;
	String topicscreenlock;
	String topicforendroster;
	String battarystatus;
	String topicforAllApplicationUpdate;
	String topicforSingleApplicationUpdate;
	String topicforGetRoster;
	
	
	/**
	 * Static and overwritten by every constructor call with the result of fi.getimei, so creating
	 * a new instance replaces the IMEI seen by every existing one.
	 */
	public static String IMEI ;
	FindIMEI fi=new FindIMEI();
	private Context context;

	SharedPreferences pref;
	SharedPreferences.Editor editor;


	
	/**
	 * pref is assigned only here, so every builder that reads preferences depends on this
	 * constructor having run. The IMEI lookup also happens here, once per instance, rather than on
	 * each build.
	 */
	public DefaultTopicforK3(Context context) {
		pref =PreferenceManager.getDefaultSharedPreferences(context);
		editor = pref.edit();
		IMEI = fi.getimei(context);

	}

	/**
	 * The "00000000000" placeholder and an empty stored value (cleared at logout or off duty)
	 * switch to the IMEI fallback. Example with no cab stored and IMEI "123":
	 * "ER/IN/V/123/MOB/123/Suno".
	 */
	public String topictosub() {
		Cabno = pref.getString("cabnod", "00000000000");
		if (Cabno.equals("00000000000") || Cabno.equals("")) {
			Topictosub = "ER/IN/V/" + IMEI + "/MOB/" + IMEI + "/Suno";
		} else {
			Topictosub = "ER/IN/V/" + Cabno + "/MOB/" + IMEI + "/Suno";
		}
		return Topictosub;
		}
	  /**
	   * Coordinates are used only when both la and lo are non-empty; if either one is empty, both
	   * become -1. Both must be non-null, because equals is called on them. Example: cab "KA01",
	   * IMEI "123", la "12.9", lo "77.5" gives "ER/IN/V/KA01/MOB/123/Kidhar/12.9/77.5", while la
	   * "" gives "ER/IN/V/KA01/MOB/123/Kidhar/-1/-1".
	   */
	  public String topictopub(String la, String lo)
	    {
		  Cabno = pref.getString("cabnod", "00000000000");
		  if (Cabno.equals("00000000000") || Cabno.equals("")) {
			  if (!la.equals("") && !lo.equals("")) {
				  this.Topictopub = ("ER/IN/V/" + IMEI + "/MOB/" + IMEI + "/Kidhar/" + la + "/" + lo);
			  } else {
				  this.Topictopub = ("ER/IN/V/" + IMEI + "/MOB/" + IMEI + "/Kidhar/-1/-1");
			  }

		  }else{
		  if (!la.equals("")&&!lo.equals("")){
			  Topictopub = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Kidhar/"+la+"/"+lo;
		  	}else
		  			{
		  					Topictopub = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Kidhar/-1/-1";
		  			}
		  }
			return Topictopub;

		}
	  /**
	   * Uses no stored state at all: only the employee id fills the path, under the "D" segment
	   * rather than "V".
	   */
	  public String topicfordabba(String empId) {
		  return "ER/IN/D/" + empId + "/Kidhar";

	  }

		/**
		 * Does not reload "cabnod" and has no IMEI fallback, so the vehicle segment is whatever
		 * Cabno holds from the last loading call on any instance.
		 */
		public String topicforbolo() {
			
			return "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo";

		}

		


	  /**
	   * Same cab-or-IMEI choice as topictosub, but under the "P" segment instead of "V".
	   */
	  public String askpandooji()
	    {
		  Cabno = pref.getString("cabnod", "00000000000");
		  if (Cabno.equals("00000000000") || Cabno.equals("")) {
			  this.askpandooji = ("ER/IN/P/" + IMEI + "/MOB/" + IMEI + "/Suno");
		  } else {
			  this.askpandooji = ("ER/IN/P/" + Cabno + "/MOB/" + IMEI + "/Suno");
		  }
			return askpandooji;

		}
		
		
	 /**
	  * Follows the same coordinate rule as topictopub, with "/ROS/Alert/GPS" appended after the
	  * coordinates. Example: no cab, IMEI "123", la "" gives
	  * "ER/IN/V/123/MOB/123/Bolo/-1/-1/ROS/Alert/GPS".
	  */
	 public String gpsstatus(String la, String lo)
	    {
		  Cabno = pref.getString("cabnod", "00000000000");
		  if (Cabno.equals("00000000000") || Cabno.equals("")) {
			  if (!la.equals("") && !lo.equals("")) {
				  this.gpsStatus = ("ER/IN/V/" + IMEI + "/MOB/" + IMEI + "/Bolo/" + la + "/" + lo + "/ROS/Alert/GPS");
			  } else {
				  this.gpsStatus = ("ER/IN/V/" + IMEI + "/MOB/" + IMEI + "/Bolo/-1/-1/ROS/Alert/GPS");
			  }

		  } else {
			  if (!la.equals("") && !lo.equals("")) {
				  gpsStatus = "ER/IN/V/" + Cabno + "/MOB/" + IMEI + "/Bolo/" + la + "/" + lo + "/ROS/Alert/GPS";
			  } else {
				  gpsStatus = "ER/IN/V/" + Cabno + "/MOB/" + IMEI + "/Bolo/-1/-1/ROS/Alert/GPS";
			  }

		  }
			return gpsStatus;

		}
	 
	 
	 
	 /**
	  * No IMEI fallback: the stored cab value, including the "00000000000" default, goes into the
	  * path unchanged. Only driverId is replaced by -1 when empty; Tripid is inserted as given.
	  * Example: cab "KA01", Tripid "T9", driverId "" gives
	  * ".../Bolo/T9/-1/GCM/DRV/UpdateGCMToken".
	  */
	 public String topicforPostTokenId(String driverId,String Tripid) {
		
		 Cabno = pref.getString("cabnod", "00000000000");
	
		 if (driverId.equals("")) {
			 topicforPanicActivated = "ER/IN/V/" + Cabno + "/MOB/" + IMEI + "/Bolo/" + Tripid + "/-1/GCM/DRV/UpdateGCMToken";
		  } else {
			  topicforPanicActivated = "ER/IN/V/" + Cabno + "/MOB/" + IMEI + "/Bolo/" + Tripid + "/" + driverId + "/GCM/DRV/UpdateGCMToken";
		  }
		return topicforPanicActivated;

			}
	 
	 /**
	  * Keyed by branch and extension under the "B" segment, with no vehicle or device segment, so
	  * it needs neither preferences nor the IMEI.
	  */
	 public String topicforCall(String branchId,String extension) {

		return "ER/IN/B/"+branchId+"/PBX/"+extension+"/Bolo/NewCall";

			}
	 
	/**
	 * Same cab fallback and coordinate rule as gpsstatus, but with the tail "/ChargingStatus".
	 */
	public String battarystatus(String la, String lo) {
		Cabno = pref.getString("cabnod", "00000000000");
		if (Cabno.equals("00000000000") || Cabno.equals("")) {

			if (!la.equals("") && !lo.equals("")) {
				battarystatus = "ER/IN/V/" + IMEI + "/MOB/" + IMEI + "/Bolo/"+ la + "/" + lo + "/ChargingStatus";
			} else {
				battarystatus = "ER/IN/V/" + IMEI + "/MOB/" + IMEI + "/Bolo/-1/-1/ChargingStatus";
			}
		} else {
			if (!la.equals("") && !lo.equals("")) {
				battarystatus = "ER/IN/V/" + Cabno + "/MOB/" + IMEI + "/Bolo/"+ la + "/" + lo + "/ChargingStatus";
			} else {
				battarystatus = "ER/IN/V/" + Cabno + "/MOB/" + IMEI + "/Bolo/-1/-1/ChargingStatus";
			}

		}
		return battarystatus;

	}

	/**
	 * Same shape as battarystatus, with the tail "/Alert/IncorrectDateTime"; the result also lands
	 * in the shared battarystatus field.
	 */
	public String incorrectdatetime(String la, String lo) {
		Cabno = pref.getString("cabnod", "00000000000");
		if (Cabno.equals("00000000000") || Cabno.equals("")) {

			if (!la.equals("") && !lo.equals("")) {
				battarystatus = "ER/IN/V/" + IMEI + "/MOB/" + IMEI + "/Bolo/" + la + "/" + lo + "/Alert/IncorrectDateTime";
			} else {
				battarystatus = "ER/IN/V/" + IMEI + "/MOB/" + IMEI + "/Bolo/-1/-1/Alert/IncorrectDateTime";
			}
		} else {
			if (!la.equals("") && !lo.equals("")) {
				battarystatus = "ER/IN/V/" + Cabno + "/MOB/" + IMEI + "/Bolo/" + la + "/" + lo + "/Alert/IncorrectDateTime";
			} else {
				battarystatus = "ER/IN/V/" + Cabno + "/MOB/" + IMEI + "/Bolo/-1/-1/Alert/IncorrectDateTime";
			}

		}
		return battarystatus;

	}

	/**
	 * Same shape again, with the tail "/SqliteData/DRV/Set"; it too overwrites the battarystatus
	 * field.
	 */
	public String postpendingdata(String la, String lo) {
		Cabno = pref.getString("cabnod", "00000000000");
		if (Cabno.equals("00000000000") || Cabno.equals("")) {

			if (!la.equals("") && !lo.equals("")) {

				battarystatus = "ER/IN/V/" + IMEI + "/MOB/" + IMEI + "/Bolo/" + la + "/" + lo + "/SqliteData/DRV/Set";
			} else {
				battarystatus = "ER/IN/V/" + IMEI + "/MOB/" + IMEI + "/Bolo/-1/-1/SqliteData/DRV/Set";
			}
		} else {
			if (!la.equals("") && !lo.equals("")) {
				battarystatus = "ER/IN/V/" + Cabno + "/MOB/" + IMEI + "/Bolo/" + la + "/" + lo + "/SqliteData/DRV/Set";
			} else {
				battarystatus = "ER/IN/V/" + Cabno + "/MOB/" + IMEI + "/Bolo/-1/-1/SqliteData/DRV/Set";
			}

		}
		return battarystatus;

	}
	/**
	 * Same shape, with the tail "/ROS/Alert/MobileData", and it also stores its result in
	 * battarystatus.
	 */
	public String mobiledatastatus(String la, String lo) {
		Cabno = pref.getString("cabnod", "00000000000");
		if (Cabno.equals("00000000000") || Cabno.equals("")) {

			if (!la.equals("") && !lo.equals("")) {


				battarystatus = "ER/IN/V/" + IMEI + "/MOB/" + IMEI + "/Bolo/" + la + "/" + lo + "/ROS/Alert/MobileData";
			} else {
				battarystatus = "ER/IN/V/" + IMEI + "/MOB/" + IMEI + "/Bolo/-1/-1/ROS/Alert/MobileData";
			}
		} else {
			if (!la.equals("") && !lo.equals("")) {


				battarystatus = "ER/IN/V/" + Cabno + "/MOB/" + IMEI + "/Bolo/" + la + "/" + lo + "/ROS/Alert/MobileData";
			} else {
				battarystatus = "ER/IN/V/" + Cabno + "/MOB/" + IMEI + "/Bolo/-1/-1/ROS/Alert/MobileData";
			}

		}
		return battarystatus;

	}
	
	/**
	 * The argument order differs from the path order: tripId comes before rosterid in the topic.
	 * Example: rosterid "R1", tripId "T9", status "S" gives ".../Bolo/T9/R1/S/DRV/End".
	 */
	public String topicforendroster(String rosterid,String tripId,String status) {
		Cabno = pref.getString("cabnod", "00000000000");
		 if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
	    {
			 topicforendroster = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+tripId+"/"+rosterid+"/"+status+"/DRV/End";
	    } else {
	    	topicforendroster = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+tripId+"/"+rosterid+"/"+status+"/DRV/End";
	    }
		return topicforendroster;

			}
	
	 /**
	  * Uses the "B" segment while still putting the cab or IMEI after it, and writes into the
	  * topicforstartroster field. The trip comes before the roster, and the tail is
	  * "/ROS/DRV/Rcvd".
	  */
	 public String topicforDeliverNotify(String Tripid , String  rosterid)
	 {
		 String Type = pref.getString("TYPE", "");
		 Cabno = pref.getString("cabnod", "00000000000");
   		 if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
   	    	{
			 topicforstartroster="ER/IN/B/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+Tripid+"/"+rosterid+"/ROS/DRV/Rcvd"; 
   	        } else {
   	        	topicforstartroster="ER/IN/B/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+Tripid+"/"+rosterid+"/ROS/DRV/Rcvd"; 
   	        }
   		  return topicforstartroster;

	 }
	 /**
	  * Identical to topicforDeliverNotify except that it ends in "/Read"; it shares the same cache
	  * field.
	  */
	 public String topicforReadNotify(String Tripid , String  rosterid)
	 {
		 String Type = pref.getString("TYPE", "");
		 Cabno = pref.getString("cabnod", "00000000000");
   		 if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
  	    	{
			 topicforstartroster="ER/IN/B/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+Tripid+"/"+rosterid+"/ROS/DRV/Read"; 
  	        } else {
  	        	topicforstartroster="ER/IN/B/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+Tripid+"/"+rosterid+"/ROS/DRV/Read"; 
  	        }
  		  return topicforstartroster;

	 }
	 /**
	  * Puts Nodeid before Tripid, then inserts the stored "TYPE" preference, with the caller's
	  * stop value as the last segment. If "TYPE" is absent, the empty default leaves an empty
	  * segment ("//") in the path.
	  */
	 public String topicforscreenlock(String Tripid , String  Nodeid,String stop)
	 {
		 String Type = pref.getString("TYPE", "");
		 Cabno = pref.getString("cabnod", "00000000000");
  		 if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
 	    	{
			 topicscreenlock="ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+Nodeid+"/"+Tripid+"/"+Type+"/DRV/"+stop; 
 	        } else {
 	        	topicscreenlock="ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+Nodeid+"/"+Tripid+"/"+Type+"/DRV/"+stop; 
 	        }
 		  return topicscreenlock;

	 }
	
	 /**
	  * Same layout as topicforendroster (trip, roster, status), but ending in "/DRV/Start".
	  */
	 public String topicforstartroster(String rosterid,String tripId,String status) {
		
		 Cabno = pref.getString("cabnod", "00000000000");
	   	 if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
	    {
	   	topicforstartroster = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+tripId+"/"+rosterid+"/"+status+"/DRV/Start";
	    } else {
	    	topicforstartroster = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+tripId+"/"+rosterid+"/"+status+"/DRV/Start";
	    }
		return topicforstartroster;

			}
	 
	 /**
	  * Same layout as topicforstartroster, but ending in "/DRV/Accept".
	  */
	 public String topicforacceptroster(String rosterid,String tripId,String status) {
			
		 Cabno = pref.getString("cabnod", "00000000000");
  	 if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
  	    {
  	   topicforacceptroster = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+tripId+"/"+rosterid+"/"+status+"/DRV/Accept";
  	    } else {
  	    	topicforacceptroster = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+tripId+"/"+rosterid+"/"+status+"/DRV/Accept";
  	    }
		return topicforacceptroster;

			}
	 
	 /**
	  * Builds the "/DRV/AutoRejected" variant, and stores it in the topicforacceptroster field,
	  * not in a field of its own.
	  */
	 public String topicfornotacceptroster(String rosterid,String tripId,String status) {
			
		 Cabno = pref.getString("cabnod", "00000000000");
 	 if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
 	    {
 	   topicforacceptroster = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+tripId+"/"+rosterid+"/"+status+"/DRV/AutoRejected";
 	    } else {
 	    	topicforacceptroster = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+tripId+"/"+rosterid+"/"+status+"/DRV/AutoRejected";
 	    }
		return topicforacceptroster;

			}
	 
	 /**
	  * Same layout as the other roster builders, ending in "/DRV/Reject".
	  */
	 public String topicforrejectroster(String rosterid,String tripId,String status) {
		 Cabno = pref.getString("cabnod", "00000000000");
 	 if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
 	    {
 	   topicforrejectroster = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+tripId+"/"+rosterid+"/"+status+"/DRV/Reject";
 	    } else {
 	    	topicforrejectroster = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+tripId+"/"+rosterid+"/"+status+"/DRV/Reject";
 	    }
		return topicforrejectroster;

			}
		/**
		 * The coordinate-style rule is applied to the ids: Nodeid then Tripid, or "-1/-1" if
		 * either is empty. Without a stored cab, both ids are dropped altogether. Example: IMEI
		 * "123" and no cab gives "ER/IN/V/123/MOB/123/Bolo/Panic", whatever ids are passed.
		 */
		public String topicforpanic(String Tripid,String Nodeid) {
			Cabno = pref.getString("cabnod", "00000000000");
			if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
			{
				if (!Tripid.equals("")&&!Nodeid.equals("")){
					topicforpanic = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+Nodeid+"/"+Tripid+"/Panic";
				}else
				{
					topicforpanic = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/-1/-1/Panic";
				}

			} else {

				topicforpanic = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/Panic";
			}
			return topicforpanic;
		}

		/**
		 * Neither reloads Cabno nor checks for empty ids. It relies on an earlier loading call
		 * having set the static Cabno, and inserts Nodeid and Tripid as given.
		 */
		public String topicforPanicInRoster(String Tripid,String Nodeid) {
				topicforpanic = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+Nodeid+"/"+Tripid+"/Panic";
			 
			return topicforpanic;
		}

		/**
		 * Returns the string directly instead of caching it in a field.
		 */
		public String topicforConnState() {
		    	 Cabno = pref.getString("cabnod", "00000000000");
		    	 if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
		    	    {
		    	    	return "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/Connectivity";
		    	    } else {
		    	    	return "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/Connectivity";
		    	    }

					}
		/**
		 * Segment order is trip, node, stop, then employee, ending in "/Pick". Example: cab
		 * "KA01", TripId "T9", NodeId "N2", stopId2 "S3", EmpId "E4" gives
		 * ".../Bolo/T9/N2/S3/E4/Pick".
		 */
		public String topicforpick(String EmpId, String NodeId, String TripId,
				String stopId2) {
			Cabno = pref.getString("cabnod", "00000000000");
			if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
	    	{
			topicforpick = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+TripId+"/"+NodeId+"/"+stopId2+"/"+EmpId+"/Pick";
	    	} else {
	    		topicforpick = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+TripId+"/"+NodeId+"/"+stopId2+"/"+EmpId+"/Pick";
	    	}
			return topicforpick;  

				}
		/**
		 * Trip, node and stop are inserted as given, even when empty, with the tail
		 * "/DRV/VIOLATIONS/Bulk".
		 */
		public String topicforViolationBulk(String Tripid,String Nodeid,String Stopid) {
			Cabno = pref.getString("cabnod", "00000000000");
			if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
	    	{
	    		topicforviolationbulk = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+Tripid+"/"+Nodeid+"/"+Stopid+"/DRV/VIOLATIONS/Bulk";
	    	} else {
	    		topicforviolationbulk = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+Tripid+"/"+Nodeid+"/"+Stopid+"/DRV/VIOLATIONS/Bulk";
	    	}
			return topicforviolationbulk;

				}
		
		/**
		 * Same order as topicforViolationBulk, without the "/Bulk" tail.
		 */
		public String topicforviolation(String Tripid,String Nodeid,String stopId) {
			Cabno = pref.getString("cabnod", "00000000000");
			if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
	    	{
				topicforviolation = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+Tripid+"/"+Nodeid+"/"+stopId+"/DRV/VIOLATIONS";
	    	} else {
	    		topicforviolation = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+Tripid+"/"+Nodeid+"/"+stopId+"/DRV/VIOLATIONS";
	    	}
			return topicforviolation;

				}
/**
 * Ids are inserted as given, in the order trip, node, stop, with the tail "/WaitingMode".
 */
public String topicforIamIWaitingMode(String Tripid,String Nodeid,String stopId) {

Cabno = pref.getString("cabnod", "00000000000");

	if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
	{
		topicforWaitingMode = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+Tripid+"/"+Nodeid+"/"+stopId+"/WaitingMode";

	} else {
		topicforWaitingMode = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+Tripid+"/"+Nodeid+"/"+stopId+"/WaitingMode";
	}
return topicforWaitingMode;

	}

	/**
	 * Has no IMEI fallback: the stored cab value, or the "00000000000" default, is always used as
	 * the vehicle segment.
	 */
	public String topicforwaitstart(String Tripid,String Nodeid,String stopId) {

		Cabno = pref.getString("cabnod", "00000000000");

			topicforWaitingMode = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+Tripid+"/"+Nodeid+"/"+stopId+"/WaitStarted";

		return topicforWaitingMode;

	}

	/**
	 * Like topicforwaitstart, with no fallback, but ending in "/WaitEnd"; both share the
	 * topicforWaitingMode field with the waiting-mode builder.
	 */
	public String topicforwaitend(String Tripid,String Nodeid,String stopId) {

		Cabno = pref.getString("cabnod", "00000000000");

			topicforWaitingMode = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+Tripid+"/"+Nodeid+"/"+stopId+"/WaitEnd";

		return topicforWaitingMode;

			}


		/**
		 * Puts Nodeid before Tripid, unlike topicforpick, yet stores its result in the
		 * topicforpick field.
		 */
		public String topicfornavigation(String Tripid,String Nodeid,String stopId) {

			Cabno = pref.getString("cabnod", "00000000000");

		if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
	    	{
			topicforpick = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+Nodeid+"/"+Tripid+"/"+stopId+"/DRV/Navigate";
	    	} else {
	    		topicforpick = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+Nodeid+"/"+Tripid+"/"+stopId+"/DRV/Navigate";
	    	}
			return topicforpick;


			}
 /**
  * Same node, trip, stop order as topicfornavigation, followed by "/Gaurd/" and the guard id; it
  * also overwrites topicforpick.
  */
 public String topicforgaurd(String Tripid,String Nodeid,String stopId,String guardid) {

			Cabno = pref.getString("cabnod", "00000000000");

		if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
	    	{
			topicforpick = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+Nodeid+"/"+Tripid+"/"+stopId+"/Gaurd/"+guardid;
	    	} else {
	    		topicforpick = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+Nodeid+"/"+Tripid+"/"+stopId+"/Gaurd/"+guardid;
	    	}
			return topicforpick;


			}
/**
 * Has no IMEI fallback and no cache field. The otp value goes after the stop and before "/OTP".
 */
public String topicforpickotp(String otp,String Tripid,String Nodeid,String stopId) {

	Cabno = pref.getString("cabnod", "00000000000");

	return "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+Tripid+"/"+Nodeid+"/"+stopId+"/"+otp+"/OTP";


	}
	/**
	 * Mirrors topicforpick segment for segment, except that it ends in "/Drop".
	 */
	public String topicforDrop(String EmpId, String NodeId, String TripId,
			String stopId2) {
		Cabno = pref.getString("cabnod", "00000000000");
		if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
    	{
		topicforDrop = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+TripId+"/"+NodeId+"/"+stopId2+"/"+EmpId+"/Drop";
    	} else {
    		topicforDrop = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+TripId+"/"+NodeId+"/"+stopId2+"/"+EmpId+"/Drop";
    	}
		return topicforDrop;

			}

	 /**
	  * Segment order is stop, node, trip, then "/TPT/Call".
	  */
	 public String topicforCallqrt(String rosterid,String empNodeId,String stopId,String tripId) {

		 Cabno = pref.getString("cabnod", "00000000000");
 	if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
    {
           topicforCallqrt = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+stopId+"/"+empNodeId+"/"+tripId+"/TPT/Call";
    } else {
          topicforCallqrt = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+stopId+"/"+empNodeId+"/"+tripId+"/TPT/Call";
    }
		return topicforCallqrt;

			}
     /**
      * Segment order is stop, roster, trip, employee, then "/Call".
      */
     public String topicforCallemp(String empID,String rosterid,String stopId,String tripId) {

     Cabno = pref.getString("cabnod", "00000000000");
     if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
     {
     topicforCallemp = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+stopId+"/"+rosterid+"/"+tripId+"/"+empID+"/Call";
     } else {
     topicforCallemp = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+stopId+"/"+rosterid+"/"+tripId+"/"+empID+"/Call";
     }
     return topicforCallemp;

     }
     
     /**
      * Both TripId and tripId appear, in that order, between stop and node. Example: stopId2 "S3",
      * TripId "T9", tripId "T10", NodeId "N2" gives ".../Bolo/S3/T9/T10/N2/NoShow".
      */
     public String topicforNoshow(String NodeId, String TripId,
 			String stopId2,String tripId) {
 		Cabno = pref.getString("cabnod", "00000000000");
 		if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
     	{
 		topicforNoshow = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+stopId2+"/"+TripId+"/"+tripId+"/"+NodeId+"/NoShow";
     	} else {
     		topicforNoshow = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+stopId2+"/"+TripId+"/"+tripId+"/"+NodeId+"/NoShow";
     	}
 		return topicforNoshow;

 			}
     /**
      * Inserts the stored "TYPE" preference between trip and node, which leaves an empty segment
      * if it is unset. The tail is "/WnM".
      */
     public String topicforMnM(String NodeId, String TripId,
        String stopId2,String tripId) {
        String Type = pref.getString("TYPE", "");
        Cabno = pref.getString("cabnod", "00000000000");
 		if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
     	{
 		topicforMnM = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+stopId2+"/"+TripId+"/"+Type+"/"+NodeId+"/WnM";
     	} else {
     		topicforMnM = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+stopId2+"/"+TripId+"/"+Type+"/"+NodeId+"/WnM";
     	}
        return topicforMnM;

            }
 /**
  * Same as topicforMnM but ending in "/AutoWnM", and it shares the topicforMnM field.
  */
 public String topicforAutoWnM(String NodeId, String TripId,
        String stopId2,String tripId) {
        String Type = pref.getString("TYPE", "");
        Cabno = pref.getString("cabnod", "00000000000");
        if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
        {
        topicforMnM = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+stopId2+"/"+TripId+"/"+Type+"/"+NodeId+"/AutoWnM";
     	} else {
     		topicforMnM = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+stopId2+"/"+TripId+"/"+Type+"/"+NodeId+"/AutoWnM";
     	}
        return topicforMnM;

            }

			/**
			 * The path contains only the vehicle and device; the employee id does not appear in
			 * it.
			 */
			public String getETAtofpickup(String employeeId) {
 			Cabno = pref.getString("cabnod", "00000000000");
    		if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
     	    	{
            topicforfpickup = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/ETA/Origin/Get";
     	    	} else {
     	    		topicforfpickup = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/ETA/Origin/Get";
     	    	}
     		return topicforfpickup;
     			}
     
     /**
      * Same form as getETAtofpickup, with "Dest" in place of "Origin".
      */
     public String getETAtooffice(String employeeId) {
 		Cabno = pref.getString("cabnod", "00000000000");
		if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
 	    	{
        topicforetaoffice = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/ETA/Dest/Get";
 	    	} else {
 	    		topicforetaoffice = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/ETA/Dest/Get";
 	    	}
 		return topicforetaoffice;
 			}
     
     /**
      * Built under the "P" segment rather than "V", with trip and node inserted before
      * "/ETA/All/Get".
      */
     public String getETAtoemployee(String tripId, String nodeId) {
 		Cabno = pref.getString("cabnod", "00000000000");
		if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
 	    	{
        topicforetaemp = "ER/IN/P/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+tripId+"/"+nodeId+"/ETA/All/Get";
 	    	} else {
 	    		topicforetaemp = "ER/IN/P/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+tripId+"/"+nodeId+"/ETA/All/Get";
 	    	}
 		return topicforetaemp;
 			}


     /**
      * Type becomes "ROS" only when the "TYPE" key is absent; if the key is present with an empty
      * value, the segment is empty. Ids fall back to "-1/-1" if either one is empty. Example: cab
      * "KA01", tripId "", speed "72", no TYPE key gives ".../Bolo/-1/-1/ROS/Speed/72".
      */
     public String topicspeedalert(String speed,String tripId,String nodeId) {

   	   String Type="ROS";
   	       if(pref.contains("TYPE"))
   	           {
   		 Type = pref.getString("TYPE","");
   	   }
   	       Cabno = pref.getString("cabnod", "00000000000");
 		if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
     	{
 			if (!tripId.equals("")&&!nodeId.equals("")){
 				topicspeedalert = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+tripId+"/"+nodeId+"/"+Type+"/Speed/"+speed;
 			}else
 			{
 				topicspeedalert = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/-1/-1/"+Type+"/Speed/"+speed;

 			}
     	} else {

 			if (!tripId.equals("")&&!nodeId.equals("")) {
 				topicspeedalert = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+tripId+"/"+nodeId+"/"+Type+"/Speed/"+speed;

 			}else
 			{
 				topicspeedalert = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/-1/-1/"+Type+"/Speed/"+speed;
 			}
     	}
 		return topicspeedalert;


     }


	
	/**
	 * Built under "P" and "Suno" rather than "V" and "Bolo", and takes no arguments besides the
	 * stored cab.
	 */
	public String topicforMyGeo() {
		Cabno = pref.getString("cabnod", "00000000000");
		if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
    	{
		topicforMyGeo = "ER/IN/P/"+Cabno+ "/MOB/" + IMEI +"/Suno/LOC/Cab/GetLoc";
    	} else {
    		topicforMyGeo = "ER/IN/P/"+IMEI+ "/MOB/" + IMEI +"/Suno/LOC/Cab/GetLoc";
    	}
		return topicforMyGeo;

			}
	

	/**
	 * Writes lo before la, which is the reverse of topictopub. Example: la "12.9", lo "77.5" gives
	 * ".../Kidhar/77.5/12.9/Bulk". Either one empty gives "-1/-1". The result goes into the
	 * topicforMyGeo field.
	 */
	public String topicforKidharBulk(String la, String lo) {
		Cabno = pref.getString("cabnod", "00000000000");
		if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
	    	{
			
			if(! la.equals("") &&! lo.equals(""))
		    	{
				topicforMyGeo = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Kidhar/"+lo+"/"+la+"/Bulk";
		    	} else {
		    		topicforMyGeo = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Kidhar/-1/-1/Bulk";
		    	}
		} else {

			
			if(! la.equals("") &&! lo.equals(""))
		    	{
				topicforMyGeo = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Kidhar/"+lo+"/"+la+"/Bulk";
		    	} else {
		    		topicforMyGeo = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Kidhar/-1/-1/Bulk";
		    	}
		}
		return topicforMyGeo;

			}
	


	/**
	 * Segment order is stop, trip, stored "TYPE", node, then "GeoIN", with uppercase IN.
	 */
	public String topicforGeoIn(String NodeId, String TripId,
		String stopId2) {
		String Type = pref.getString("TYPE", "");
		Cabno = pref.getString("cabnod", "00000000000");
		if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
	    {
		topicforGeoIn = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+stopId2+"/"+TripId+"/"+Type+"/"+NodeId+"/"+"GeoIN";
	    } else {
	    	topicforGeoIn = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+stopId2+"/"+TripId+"/"+Type+"/"+NodeId+"/"+"GeoIN";
	    }
	return topicforGeoIn;

		}
	/**
	 * Same order as topicforGeoIn, ending in "GeoOut".
	 */
	public String topicforGeoOut(String NodeId, String TripId,
			String stopId2) {
			String Type = pref.getString("TYPE", "");
		  	Cabno = pref.getString("cabnod", "00000000000");
		  	if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
		    	{
			topicforGeoOut = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+stopId2+"/"+TripId+"/"+Type+"/"+NodeId+"/"+"GeoOut";
		    	} else {
		    		topicforGeoOut = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+stopId2+"/"+TripId+"/"+Type+"/"+NodeId+"/"+"GeoOut";
		    	}
		return topicforGeoOut;

			}
	/**
	 * Roster comes before trip, then the stored "TYPE", then "/OFC/GeoIn". The result is stored in
	 * the topicforGeoOut field.
	 */
	public String topicforoffGeoIn(String tripId, String roasterId) {
		String Type = pref.getString("TYPE", "");
		Cabno = pref.getString("cabnod", "00000000000");
		if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
	    {
		topicforGeoOut = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+roasterId+"/"+tripId+"/"+Type+"/OFC/GeoIn"; 
	    } else {
	    	topicforGeoOut = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+roasterId+"/"+tripId+"/"+Type+"/OFC/GeoIn"; 
	    }
	return topicforGeoOut;

		}
	
	/**
	 * This overload takes stopId and puts it where the two-argument version puts the stored
	 * "TYPE"; it does not read "TYPE".
	 */
	public String topicforoffGeoIn(String tripId, String roasterId,String stopId) {
		Cabno = pref.getString("cabnod", "00000000000");
		if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
	    {
		topicforGeoOut = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+roasterId+"/"+tripId+"/"+stopId+"/OFC/GeoIn"; 
	    } else {
	    	topicforGeoOut = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+roasterId+"/"+tripId+"/"+stopId+"/OFC/GeoIn"; 
	    }
	return topicforGeoOut;

		}
	
	/**
	 * Same as the two-argument topicforoffGeoIn, with the tail "/OFC/GeoOut".
	 */
	public String topicforoffGeoOut(String tripId, String roasterId) {
		String Type = pref.getString("TYPE", "");
		Cabno = pref.getString("cabnod", "00000000000");
		if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
	    {
		topicforGeoOut = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/"+roasterId+"/"+tripId+"/"+Type+"/OFC/GeoOut"; 
	    } else {
	    	topicforGeoOut = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/"+roasterId+"/"+tripId+"/"+Type+"/OFC/GeoOut"; 
	    }
	return topicforGeoOut;

		}
	/**
	 * Uses only the caller's VId and no preferences or IMEI. It inserts the literal segments "+"
	 * and "#" in place of the device segment and the trailing part, and it overwrites the
	 * Topictopub field.
	 */
	public String GetRoster(String VId) {
		Topictopub = "ER/IN/V/"+VId+ "/MOB/" + "+" +"/Suno/#";
		return Topictopub;

			}
	
	 /**
	  * Takes the vehicle from the VId argument instead of "cabnod", with the static IMEI as the
	  * device segment; it also overwrites Topictopub.
	  */
	 public String GetEmpUpdate(String VId) {
			Topictopub = "ER/IN/V/"+VId+ "/MOB/" + IMEI +"/Suno/UpdateEmp";
			return Topictopub;

				}

	   /**
	    * A fixed string with "+" in both the driver and device positions, so it depends on no
	    * state.
	    */
	   public String topicforAllAppUpdate() {
	 		topicforAllApplicationUpdate = "ER/IN/V/DRV/+/MOB/+/SER/Update/All";
	 		return topicforAllApplicationUpdate;

	 			}
	    /**
	     * The IMEI appears twice, once as the device segment and once as the final segment.
	     */
	    public String topicforSingleAppUpdate() {
	  		topicforSingleApplicationUpdate = "ER/IN/V/DRV/+/MOB/"+ IMEI +"/SER/Update/"+ IMEI;
	  		return topicforSingleApplicationUpdate;

	  			}
	     /**
	      * Same cab-or-IMEI choice as the other builders, with the fixed tail
	      * "/Bolo/FREE/GET/GetWork".
	      */
	     public String topicforGetRoster() {
	   		String Type = pref.getString("TYPE", "");
	   		Cabno = pref.getString("cabnod", "00000000000");
	   		if(! Cabno.equals("00000000000") &&! Cabno.equals(""))
	   	    {
	   		topicforGetRoster = "ER/IN/V/"+Cabno+ "/MOB/" + IMEI +"/Bolo/FREE/GET/GetWork";
	   	    } else {
	   	    	topicforGetRoster = "ER/IN/V/"+IMEI+ "/MOB/" + IMEI +"/Bolo/FREE/GET/GetWork";
	   	    }
	   	return topicforGetRoster;

	   		}

 
}
