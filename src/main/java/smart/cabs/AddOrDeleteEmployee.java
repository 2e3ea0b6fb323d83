/*
 * Applies a server update that adds or removes guests on one stored roster's employee list. The
 * constructor parses the JSON and loads the list saved under "EMPList" plus the roster id in the
 * EMPLIST preferences. It then hands the Guests array to AddEmployee or DeleteEmployee. For adds
 * it first calls FetchRosterDetails, which puts the roster's date, ids, route number and type into
 * fields that AddEmployee copies into each new entry. Both branches write the whole list back and
 * broadcast it after every guest they change.
 */
package smart.cabs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOrDeleteEmployee {
    SharedPreferences prefrences;
    Context mContext;
    SharedPreferences.Editor editor;
    HashMap<String, String> employeemap;
    ArrayList<HashMap<String, String>> employeeList;
    ArrayList<HashMap<String, Object>> rosterlist;
    HashMap<String, Object> rostermap;
    String SID_;
    String RID_;
    String OID_;
    String SEQ_;
    String ACTION_;
    String EN;
    /**
     * ERID, ESID, EOID, ED, EM, EY, ERNo and Type are set only by FetchRosterDetails. They stay
     * null when the roster is not found or is Rejected, and AddEmployee then stores those nulls in
     * the new entries.
     */
    String ERID;
    String ESID;
    String EOID;
    String ED;
    String EM;
    String EY;
    String AcceptTimerMins;
    String ADD;
    String IsPnD;
    String EPhoto;
    String LC;
    String DA;
    String IsPickOTP;
    String Eradius;
    String EGender;
    String MOB_;
    String PickUpTime;
    String CAB_;
    String EmpLatLng;
    String LatLng;
    String ERNo;
    String Location;
    String IsPnd;
    String Tagid;
    String OTP;
    String ExpectedPickTime;
    List<String> time;
    String RDID;
    String EMPStatus;
    String Type;
    String adddate;
    String CorpAddress;
    /**
     * Zero-based insert position derived from the message's 1-based Sequence.
     */
    int Sequence;
    String DriverMob;
    String DADD;
    String SID;
    public AddOrDeleteEmployee(Context mContext, String updateJson) {
        this.mContext = mContext;
        try {

            // Expected shape is an updateempmsg object holding a Roster with RID, OID, Sequence,
            // Action and a Guests array. Any missing key throws, and the catch below ends the
            // whole update with nothing changed.
            JSONObject obj = new JSONObject(updateJson);
            JSONArray guestarray = new JSONArray();
            JSONObject message = new JSONObject();
            JSONObject updateEmpMsg = obj.getJSONObject("updateempmsg");
            JSONObject msg = updateEmpMsg.getJSONObject("Roster");
            RID_ = msg.getString("RID");
            OID_ = msg.getString("OID");
            SEQ_ = msg.getString("Sequence");
            ACTION_ = msg.getString("Action");

            guestarray = msg.getJSONArray("Guests");
            employeeList = new ArrayList<HashMap<String, String>>();
            prefrences = this.mContext.getSharedPreferences("EMPLIST", Context.MODE_PRIVATE);
            Gson gson1 = new Gson();
            String data1 = prefrences.getString("EMPList" + RID_, null);
            Type type1 = new TypeToken<ArrayList<HashMap<String, String>>>() {
            }.getType();
            // fromJson yields null when nothing is saved under this key, so updates for a roster
            // with no stored list are ignored.
            employeeList = gson1.fromJson(data1, type1);
            if (employeeList != null) {
                // Any Action other than exactly "Add" is handled as a delete.
                if (ACTION_.equals("Add")) {
                    // Must run before AddEmployee, which copies the roster fields this call sets.
                    FetchRosterDetails(RID_);
                    AddEmployee(guestarray, msg);
                } else {
                    DeleteEmployee(guestarray);
                }

            }

        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Reads the saved roster list under ROSList and finds the entry for the id. If its Status is
     * not Rejected, it copies day, month, year, ids, route number and type into fields. Any
     * exception, including a null list or a missing key, is swallowed and leaves the fields as
     * they were.
     */
    private void FetchRosterDetails(String RID_) {
        try {
            Gson gson = new Gson();
            SharedPreferences prefs = mContext.getSharedPreferences(
                    "EMPLIST", Context.MODE_PRIVATE);
            String rosterl = prefs.getString("ROSList", null);
            Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
            }.getType();
            rosterlist = new ArrayList<HashMap<String, Object>>();
            rosterlist = gson.fromJson(rosterl, type);
            // getIndexOFValue accepts an entry when any of its values equals the id, not only its
            // RID.
            int pos = getIndexOFValue(RID_, rosterlist);
            if (pos != -1 && !rosterlist.get(pos).get("Status").toString().equals("Rejected")) {
                HashMap map = rosterlist.get(pos);
                ED = map.get("D").toString();
                EM = map.get("M").toString();
                EY = map.get("Y").toString();
                EOID = map.get("OID").toString();
                ERID = map.get("RID").toString();
                ESID = map.get("SID").toString();
                ERNo = map.get("RouteNo").toString();
                Type = map.get("ROSTERTYPE").toString();
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    private void AddEmployee(JSONArray guestarray, JSONObject msg) {

        try {
            // The message's Sequence is 1-based, so "3" gives index 2 and the new guest goes
            // before the current third entry. Every guest in the array uses the same index, so
            // several new guests end up in reverse array order.
            Sequence = Integer.parseInt(SEQ_);
            Sequence = Sequence - 1;
            for (int i = 0; i < guestarray.length(); i++) {
                JSONObject guest2 = guestarray.getJSONObject(i);
                EN = guest2.getString("EN");
                EPhoto = guest2.getString("EPhoto");
                Eradius = guest2.getString("ERadius");
                ADD = guest2.getString("Add");
                EGender = guest2.getString("EGender");
                RDID = guest2.getString("RDID");
                LatLng = guest2.getString("EmpLatLng");
                Location = guest2.getString("Location");
                // "" or a bare "," means no coordinates and is stored as "0,0". Otherwise only the
                // first two comma parts are kept.
                if (LatLng.equals(",") || LatLng.equals("")) {
                    EmpLatLng = "0,0";
                } else {
                    String[] lat = LatLng.split(",");
                    EmpLatLng = lat[0] + "," + lat[1];
                }
                // LC, IsPnD and PDGap are the same fixed values for every added entry. DA falls
                // back to "-1" when the guest has no DA.
                LC = "1";
                EMPStatus = guest2.getString("EMPStatus");
                if (guest2.has("DA"))
                    DA = guest2.getString("DA");
                else
                    DA = "-1";
                IsPnD = "0";
                ADD = guest2.getString("Add");
                Tagid = guest2.getString("TagID");
                OTP = guest2.getString("OTP");
                ExpectedPickTime = guest2.getString("ExpectedPickTime");
                HashMap<String, String> empmap = new HashMap<String, String>();
                empmap.put("RID", RID_);
                empmap.put("OTP", OTP);
                empmap.put("RDID", RDID);
                empmap.put("RNo", ERNo);
                empmap.put("ROSTERTYPE", Type);
                empmap.put("SID", ESID);
                empmap.put("OID", EOID);
                empmap.put("Y", EY);
                empmap.put("D", ED);
                empmap.put("M", EM);
                empmap.put("Add", ADD);
                // The guest's ExpectedPickTime is stored under the key PickUpTime.
                empmap.put("PickUpTime", ExpectedPickTime);
                empmap.put("IsPnD", IsPnD);
                empmap.put("EPhoto", EPhoto);
                empmap.put("DA", DA);
                empmap.put("EN", EN);
                empmap.put("EmpLatLng", EmpLatLng);
                empmap.put("EMPStatus", EMPStatus);
                empmap.put("LC", LC);
                empmap.put("ERadius", Eradius);
                empmap.put("EGender", EGender);
                empmap.put("TagID", Tagid);
                empmap.put("PDGap", "60");

                // Only guests whose RDID is not yet in the list are inserted, so a repeated add
                // message leaves the list unchanged and sends no broadcast.
                int pos = getIndexOFValueemp(RDID, employeeList);
                if (pos == -1) {
                    // An index beyond the list size throws IndexOutOfBoundsException, which the
                    // JSONException catch does not take. It reaches the constructor's catch, later
                    // guests are skipped, and earlier guests stay saved.
                    employeeList.add(Sequence, empmap);
                    SharedPreferences.Editor editor = prefrences.edit();
                    Gson gson = new Gson();
                    String json = gson.toJson(employeeList);
                    // The full list is saved after each insert. commit writes synchronously, so
                    // the preference holds the new list before the broadcast goes out.
                    editor.putString("EMPList" + RID_, json);
                    editor.commit();
                    // Receivers of this action get the whole list JSON in Roster2, the roster id
                    // in RID, and Text "Added" here or "Deleted" in DeleteEmployee.
                    Intent sendintent = new Intent("smart.webservices.updateemployee");
                    sendintent.putExtra("Roster2", json);
                    sendintent.putExtra("RID", RID_);
                    sendintent.putExtra("Text", "Added");
                    mContext.sendBroadcast(sendintent);
                }


            }
        } catch (
                JSONException e
                )

        {
            e.printStackTrace();
        }

    }


    /**
     * Removes each listed guest found by RDID, saving and broadcasting after each removal. Guests
     * not in the list are skipped without notice, and any exception ends the loop silently.
     */
    private void DeleteEmployee(JSONArray ELISTarray) {
        try {
            Sequence = Integer.parseInt(SEQ_);
            // Each guest in the array is looked up by RDID and removed.
            for (int i = 0; i < ELISTarray.length(); i++) {
                JSONObject guest2 = ELISTarray.getJSONObject(i);
                RDID = guest2.getString("RDID");
                int pos = getIndexOFValueemp(RDID, employeeList);
                if (pos != -1) {
                    employeeList.remove(pos);
                    SharedPreferences.Editor editor = prefrences.edit();
                    Gson gson = new Gson();
                    String json = gson.toJson(employeeList);
                    editor.putString("EMPList" + RID_, json);
                    editor.commit();
                    Intent sendintent = new Intent("smart.webservices.updateemployee");
                    sendintent.putExtra("Roster2", json);
                    sendintent.putExtra("RID", RID_);
                    sendintent.putExtra("Text", "Deleted");
                    mContext.sendBroadcast(sendintent);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Returns the index of the first map holding the value under any key, or -1. For example, with
     * maps {RID:"5"} and {RID:"7"} and the value "7", it returns 1.
     */
    public static int getIndexOFValue(String value, ArrayList<HashMap<String, Object>> map) {
        int pos = 0;
        for (HashMap<String, Object> map2 : map) {
            if (map2.containsValue(value))
                return pos;
            pos++;
        }
        return -1;
    }

    /**
     * The position of the employee whose RDID is the value, or -1.
     */
    public static int getIndexOFValueemp(String value, ArrayList<HashMap<String, String>> map) {
        int pos = 0;
        for (HashMap<String, String> map2 : map) {
            // An entry without RDID gives null here and never matches.
            if (value.equals(map2.get("RDID")))
                return pos;
            pos++;
        }
        return -1;
    }
}
