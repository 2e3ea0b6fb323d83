/*
 * Runs as a sticky foreground service that ends or clears stale rosters held as JSON under
 * "ROSList" in the "EMPLIST" preferences. After the start action, a timer task fires every five
 * seconds and posts a message to a Handler, so each check runs on the Handler's thread rather than
 * the timer thread. Started non-SPO rosters more than 240 minutes past their StartTime go to
 * CallAutoEnd, which publishes an end message, resets roster flags, drops the entry and
 * broadcasts. Pending non-SPO rosters more than 60 minutes past their AssignmentTime go to
 * CallClearRoster, which drops the entry, broadcasts and publishes a request for work.
 * startforgroundservice must run first, because it creates the editors, databases and topic helper
 * that the other methods use.
 */
package smart.cabs;

import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckForAutoEndRoster extends Service {

    /**
     * Intent actions handled by onStartCommand; PLAY and PAUSE only show a toast.
     */
    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";
    public static final String ACTION_PLAY  = "ACTION_PLAY";
    public static final String ACTION_PAUSE = "ACTION_PAUSE";

    private static final String TAG_FOREGROUND_SERVICE = "FOREGROUND_SERVICE";

    /**
     * Static, so one timer thread serves every instance. Each instance keeps its one task on it in
     * checkTask, cancelled when the service starts again or is destroyed.
     */
    private static Timer timer;
    private TimerTask checkTask;
    static {
        timer = new Timer();
    }

    String Updated_Strt_Time, handleToConnect;

    Calendar cal;

    String imei;
    FindIMEI imeiFinder;
    SharedPreferences.Editor Edit, Collection;
    SharedPreferences sharedPreferences, sharedPrefs;
    /**
     * Set for each roster as the check loop visits it. publishforofficegeoin and
     * publishforendroster read it back for the kilometre lookup, so it names the roster currently
     * being ended.
     */
    String cabrosterid;

    ArrayList<HashMap<String, Object>> ROSLIST;
    ArrayList<HashMap<String, String>> employeeList;
    Date date;
    String firstpicktime;
    private Context context;
    private ArrayAdapter<Connection> arrayAdapter = null;

    KilometreDatabase kilometreDatabase;

    double total1, total2;
    int Speed;
    float lastdis = 0;

    Dialog dialogscreen;
    MediaPlayer mediaPlayer;
    NotificationDatabase NotifyDB_;

    CheckInternetConnection checkInternetConnection;

    boolean alreadyExecuted;

    String starttime, CLIENTid;

    String start_time;

    Date startDate, nowDate;

    String[] args;

    DefaultTopicforK3 defaultTopic;

    GetSGUID GetGUID_;

    Connection secondConnection;
    Connection dbConnection;

    String host = "broker.example";
    String server = "broker.example";
    int port = 1883;
    /**
     * Taken from the current roster entry in the check loop and passed on to CallAutoEnd.
     */
    String OID, SID;



    public CheckForAutoEndRoster() {
        new Intent();
    }

    /**
     * Returning null means clients cannot bind, so the service is driven only through start
     * intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The device id is looked up again on every start command. publishforofficegeoin and
        // publishforgetroster rely on imeiFinder having been set here.
        imeiFinder = new FindIMEI();
        imei = imeiFinder.getimei(CheckForAutoEndRoster.this);

        // When START_STICKY recreates the service it may deliver a null intent. In that case no
        // action runs and no check task is scheduled until a start action arrives.
        if (intent != null) {
            String action = intent.getAction();

            switch (action) {
                case ACTION_START_FOREGROUND_SERVICE:
                    startforgroundservice();
                    break;

                case ACTION_PLAY:
                    Toast.makeText(getApplicationContext(), "You click Play button.", Toast.LENGTH_LONG).show();
                    break;

                case ACTION_PAUSE:
                    Toast.makeText(getApplicationContext(), "You click Pause button.", Toast.LENGTH_LONG).show();
                    break;

                case ACTION_STOP_FOREGROUND_SERVICE:
                    stopForegroundService();
                    break;
            }

        }

        return Service.START_STICKY;
    }


    /**
     * Removing the notification and calling stopSelf leads to onDestroy, which cancels this
     * instance's check task.
     */
    private void stopForegroundService() {

        Log.d(TAG_FOREGROUND_SERVICE, "Stop foreground service.");

        // Stop foreground service and remove the notification.
        stopForeground(true);

        // Stop the foreground service.
        stopSelf();


    }

    /**
     * Builds every shared object that the check and publish methods use, so it has to run before
     * the first timer tick.
     */
    public void startforgroundservice() {

        Notification notification = Notify.foreground(this);

        // FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all action.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        // context is set in onCreate, which Android runs before onStartCommand, so it is non-null
        // here.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Edit = sharedPreferences.edit();

        handleToConnect = sharedPreferences.getString("handle","");

        sharedPreferences.getString("cabnod","");

        defaultTopic = new DefaultTopicforK3(this);

        // This is the same "EMPLIST" file that the check reads "ROSList" from. The Collection
        // editor writes the shortened list back.
        sharedPrefs = context.getSharedPreferences("EMPLIST", Context.MODE_PRIVATE);

        Collection = sharedPrefs.edit();

        kilometreDatabase = new KilometreDatabase(context);
        NotifyDB_ = new NotificationDatabase(context);

        // Checks the roster list every five seconds
        if (checkTask != null) {
            checkTask.cancel();
        }
        // Cancelling the previous task first means repeated start actions leave a single
        // five-second check rather than several stacked ones.
        checkTask = new mainTask();
        // The first check runs five seconds after start. Because the rate is fixed, ticks that ran
        // late are made up in quick succession.
        timer.scheduleAtFixedRate(checkTask, 5000, 5000);

        // The notification is posted under id 3. stopForeground(true) removes it again.
        startForeground(3, notification);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = CheckForAutoEndRoster.this;
    }

    @Override
    public void onDestroy() {
        // Only this instance's task is cancelled. The static Timer thread keeps running.
        if (checkTask != null) {
            checkTask.cancel();
        }
    }

    /**
     * The Handler is created without a Looper argument while the service is being built, so it
     * binds to that thread's Looper. CheckRosterTobeEnd, and the publishes it triggers, therefore
     * run there one message at a time.
     */
    private final Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CheckRosterTobeEnd();
        }
    };

    private void startService() {

    }


    /**
     * Holds the age in minutes computed for the most recently checked roster.
     */
    int minutes = 0;

    /**
     * Reads the stored roster list and checks each entry's RID, OID, SID, ROSTERTYPE, RST and
     * Status keys. A missing key throws inside toString, and the outer catch then ends the whole
     * pass. The next tick tries again.
     */
    private void CheckRosterTobeEnd() {

        try {

            GetGUID_ = new GetSGUID();

            ROSLIST = new ArrayList<HashMap<String, Object>>();
            SharedPreferences mPrefs = context.getSharedPreferences("EMPLIST", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String json = mPrefs.getString("ROSList", null);
            Type type1 = new TypeToken<ArrayList<HashMap<String, Object>>>() {
            }.getType();
            // Gson returns null for a null string, so when there is no "ROSList" the null check
            // below skips the pass.
            ROSLIST = gson.fromJson(json, type1);

            if (ROSLIST != null) {
                if (!ROSLIST.isEmpty()) {
                    // Ending or clearing a roster stores the list without it and replaces ROSLIST,
                    // so the loop keeps the list it read and goes from the last roster down: the
                    // stored positions below the removed one stay the same.
                    ArrayList<HashMap<String, Object>> rosters = ROSLIST;
                    for (int j = rosters.size() - 1; j >= 0; j--) {
                        HashMap<String, Object> map = rosters.get(j);
                        cabrosterid = map.get("RID").toString();
                        OID = map.get("OID").toString();
                        SID = map.get("SID").toString();

                        String EMpRosterType = map.get("ROSTERTYPE").toString();

                        // Only entries whose RST is "1" are eligible for auto end. All others are
                        // judged by their Status.
                        if (map.get("RST").toString().equals("1")) {

                            if (!map.get("ROSTERTYPE").toString().equals("SPO")) {


                                String format = "dd/MM/yyyy HH:mm";
                                // The current time is formatted to minutes and parsed back with
                                // the same pattern, so seconds are dropped on both sides. A
                                // StartTime in any other pattern throws ParseException, and that
                                // roster is skipped.
                                String now = new SimpleDateFormat(format).format(new Date());

                                try {

                                    starttime = map.get("StartTime").toString();
                                    SimpleDateFormat formatter = new SimpleDateFormat(format);
                                    nowDate = formatter.parse(now);
                                    startDate = formatter.parse(starttime);

                                    // Integer division truncates the result. For example, start
                                    // 08:00 and now 12:01 on the same day gives 241 minutes, which
                                    // is more than 240, so the roster is ended. At 12:00 the age
                                    // is 240 and nothing happens.
                                    minutes = (int) ((nowDate.getTime() - startDate.getTime()) / 1000L) / 60;

                                    // Started rosters are ended automatically after four hours
                                    if (minutes > 240) {

                                        CallAutoEnd(j, cabrosterid, EMpRosterType, OID, SID, "COMMAND");
                                    }

                                } catch (Exception e) {

                                    e.printStackTrace();

                                }
                            }


                        } else {

                            if (map.get("Status").toString().equals("Accepted") && !map.get("RST").toString().equals("1")) {

                                if (!map.get("ROSTERTYPE").toString().equals("SPO")) {

                                    String format = "dd/MM/yyyy HH:mm";
                                    new SimpleDateFormat(format).format(new Date());
                                }


                            } else if (map.get("Status").toString().equals("Pending...")) {


                                if (!map.get("ROSTERTYPE").toString().equals("SPO")) {

                                    String format = "dd/MM/yyyy HH:mm";
                                    String now = new SimpleDateFormat(format).format(new Date());

                                    try {

                                        starttime = map.get("AssignmentTime").toString();
                                        SimpleDateFormat formatter = new SimpleDateFormat(format);
                                        nowDate = formatter.parse(now);
                                        startDate = formatter.parse(starttime);

                                        // For example, assigned at 09:00 and now 10:01 gives 61
                                        // minutes, which is more than 60, so the roster is
                                        // cleared. At 10:00 the age is exactly 60 and the roster
                                        // is kept.
                                        minutes = (int) ((nowDate.getTime() - startDate.getTime()) / 1000L) / 60;

                                        // Pending rosters are cleared after one hour
                                        if (minutes > 60) {

                                            CallClearRoster(j, cabrosterid, EMpRosterType, "COMMAND_2");
                                        }

                                    } catch (Exception e) {

                                        e.printStackTrace();

                                    }

                                }

                            }
                        }

                    }
                }
            }

        } catch (Exception e) {

            // Any exception here, including one thrown from CallClearRoster, ends this pass
            // silently.
            e.toString();

        }
    }

    /**
     * Sends the office geo-in once per roster if it is needed, then the end message. It stores the
     * kilometre reading against the roster and, for "COMMAND", resets the trip flags. Last, it
     * drops entry i from the stored list and broadcasts.
     */
    private void CallAutoEnd(int i, String RID, String EMpRosterType, String OID, String SID, String Command) {

        try {


            // OFFREACHEDIN is set after the geo-in is published, so later auto ends skip this
            // block until something clears the flag. Missing keys default to PICK and ROS, and
            // with those defaults the geo-in is sent.
            if (sharedPreferences.getString("startedPDType", "PICK").equalsIgnoreCase("PICK")
                    && sharedPreferences.getString("TYPE", "ROS").equalsIgnoreCase("ROS") && !sharedPreferences.getBoolean("OFFREACHEDIN", false)) {
                publishforofficegeoin(context);
                Edit.putBoolean("OFFREACHEDIN", true);
                Edit.commit();
            }


            // The end message is sent after the geo-in.
            publishforendroster(SID, OID, RID, EMpRosterType);

            // The distance recorded for this roster in the kilometre database is copied into the
            // notification database's end status.
            String disval = kilometreDatabase.getData(RID);
            NotifyDB_.UpdateEndStatus(RID, disval);

            if (Command.equals("COMMAND")) {

                Edit.putBoolean("IsRosterExecuting", Boolean.FALSE);
                Edit.putBoolean("IsToNotify", Boolean.TRUE);
                Edit.commit();


                CustomizedListView.autoCalled = true;

                GetAllRouteInformation.started = false;

                // Removes the keys that describe the opened and started roster, including the key
                // named by the roster id itself.
                Edit.remove(RID);
                Edit.remove("opensid");
                Edit.remove("openrid");
                Edit.remove("openoid");
                Edit.remove("PRID");
                Edit.remove("GaurdStatus");

                Edit.putBoolean("isRosterOpened", false);
                Edit.remove("startedroster");
                Edit.remove("startedPDType");
                Edit.remove("startedPDType");
                Edit.remove(RID);


                Edit.putBoolean("allrosterjustremoved", true);
                Edit.putBoolean("SMSDROP", false);

                Edit.commit();


                // This is the same default preferences file that Edit writes, updated through a
                // second editor after Edit has committed.
                SharedPreferences defprefs_ = PreferenceManager.getDefaultSharedPreferences(CheckForAutoEndRoster.this);
                SharedPreferences.Editor editor = defprefs_.edit();
                editor.putString("Dabba", "Start");
                editor.putString("AddDis", "Send");
                editor.putString("FREE", "Stop");
                editor.commit();
            }


            // The list is read again from preferences; CheckRosterTobeEnd goes from the last roster
            // down, so index i still names this roster.
            ROSLIST = new ArrayList<HashMap<String, Object>>();
            Gson gson = new Gson();
            String json = sharedPrefs.getString("ROSList", null);
            Type type1 = new TypeToken<ArrayList<HashMap<String, Object>>>() {
            }.getType();
            ROSLIST = gson.fromJson(json, type1);
            ROSLIST.remove(i);
            String json1 = gson.toJson(ROSLIST);
            Collection.putString("ROSList", json1);
            Collection.commit();


            // The per-roster employee list is stored under "EMPList" followed by the roster id. It
            // is deleted together with the roster.
            sharedPrefs.edit().remove("EMPList" + RID).commit();

            Intent intent1 = new Intent("smart.tms.callautoend");
            // The extra's key is the command string: "COMMAND" here and "COMMAND_2" from
            // CallClearRoster. A receiver can tell an auto end from a clear by which key is
            // present.
            intent1.putExtra(Command, "AutoEndRoster");
            context.sendBroadcast(intent1);


        } catch (Exception e) {

            e.toString();

        }

    }

    /**
     * Has no catch of its own, so a failure propagates to CheckRosterTobeEnd's catch and ends that
     * pass.
     */
    private void CallClearRoster(int i, String RID, String EMpRosterType, String Command) {


        ROSLIST = new ArrayList<HashMap<String, Object>>();
        Gson gson = new Gson();
        String json = sharedPrefs.getString("ROSList", null);
        Type type1 = new TypeToken<ArrayList<HashMap<String, Object>>>() {
        }.getType();
        ROSLIST = gson.fromJson(json, type1);
        ROSLIST.remove(i);
        String json1 = gson.toJson(ROSLIST);
        Collection.putString("ROSList", json1);
        Collection.commit();


        Intent intent1 = new Intent("smart.tms.callautoend");
        intent1.putExtra(Command, "AutoEndRoster");
        context.sendBroadcast(intent1);

        String handle = PreferenceManager.getDefaultSharedPreferences(context).getString("handle", "");
        // The get-roster message reads "ROSList" after the removal above, so the cleared roster's
        // id is no longer in its RIDs.
        publishforgetroster(context, handle);
    }

    /**
     * Runs on the Timer thread and only posts an empty message, so the check itself runs on the
     * Handler's thread.
     */
    private class mainTask extends TimerTask

    {

        @Override
        public void run()

        {

            toastHandler.sendEmptyMessage(0);

        }

    }



    /**
     * Publishes an "OfficeGeoIn" message for the roster in cabrosterid, wrapped as {"msg": {...}},
     * using the opened roster's OID and SID from preferences.
     */
    private void publishforofficegeoin(Context Ctx) {

        //-----------------------------------------------TIME-----------------------------------------------
        cal = Calendar.getInstance();
        // Gives twelve digits: day, month, two-digit year, hour, minute, second.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
        String datetime = sdf.format(cal.getTime());

        //-----------------------------------------------------------Shared------------------------------------------------------------
        SharedPreferences affectPrefs = PreferenceManager.getDefaultSharedPreferences(Ctx);
        String Cabnod = affectPrefs.getString("cabnod", "");

        JSONObject jsonObj = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        String oid = affectPrefs.getString("openoid", "");
        String sid = affectPrefs.getString("opensid", "");

        //------------------------------------------------------------LOCATION------------------------------------------------------------
        String currentloc = affectPrefs.getString("MyLocation", "");
        // "MyLocation" holds longitude then latitude. "77.5,12.9", for example, is sent as LatLng
        // "12.9,77.5". A value with no comma throws here, so CallAutoEnd's catch skips the end
        // message as well.
        String MYLOC[] = currentloc.split(",");
        String Latitude = MYLOC[1];
        String longitude = MYLOC[0];

        String Veh = imeiFinder.getimei(Ctx);

        float Lastsavedistance = affectPrefs.getFloat("LastDist",0);
        float CurrentDist = LastDistance.getDistance();

        String CurrentRawDistance = Float.toString(CurrentDist);
        String formatedDist = String.format("%.2f", CurrentDist);

        String distance = kilometreDatabase.getData(cabrosterid);


        String LastDriverMob = sharedPreferences.getString("LastDriver", "0000000000");


        //---------------------------------------------------------GETTING SGUID-----------------------------------------------------------
        String guid = GetGUID_.getSGUID(oid,cabrosterid ,LastDriverMob);

        try {

            // Vehicle id falls back to the device id when no "cabnod" is stored.
            if ("".equals(Cabnod)) {

                jsonObject.put("Veh", Veh);

            } else {

                jsonObject.put("Veh", Cabnod);
            }

            jsonObject.put("SID", sid);
            jsonObject.put("RosterID", cabrosterid);
            jsonObject.put("DateTime", datetime);
            jsonObject.put("Status", "OfficeGeoIn");
            jsonObject.put("SGUID", guid);
            jsonObject.put("OID", oid);
            jsonObject.put("CMD","OfficeGeoIn");
            jsonObject.put("GpsDist", distance);
            jsonObject.put("LatLng", Latitude + "," + longitude);
            jsonObj.put("msg", jsonObject);


        } catch (JSONException e) {

            e.printStackTrace();
        }

        String MsgValue = jsonObj.toString();

        String Topic = defaultTopic.topicforoffGeoIn(cabrosterid,oid);

        // args carries the message and topic into the ActionListener that handles the publish
        // result.
        args = new String[2];
        args[0] = MsgValue;     // Message
        args[1] = Topic;       // Topic

        String handle = PreferenceManager.getDefaultSharedPreferences(context).getString("handle", "");

        // Nothing is published without a stored handle. Any exception from finding the connection
        // or publishing is swallowed.
        if (!"".equals(handle)) {
            try {
                Connections.getInstance(context).getConnection(handle).getClient()
                        .publish(Topic, MsgValue.getBytes(), 2, false, null, new ActionListener(context, ActionListener.Action.PUBLISH, handle, args));

            } catch (Exception e) {
            }
        }
    }


    /**
     * Builds an "End" message for roster rid and publishes it on the end-roster topic for that
     * roster type, if a handle is stored. GpsDist is looked up by cabrosterid, which holds the
     * same id as rid when called from CallAutoEnd.
     */
    private void publishforendroster(String SID, String OID, String rid, String EMpRosterType) {

        SharedPreferences shftprefs = PreferenceManager.getDefaultSharedPreferences(context);
        String handle = shftprefs.getString("handle", "");

        String RosType = shftprefs.getString("ROSTERTYPE","");

        String Cabnod = shftprefs.getString("cabnod","");
        String currentloc = shftprefs.getString("MyLocation","");
        // Splits longitude then latitude, in the same order as in publishforofficegeoin. A value
        // without a comma throws before anything is sent.
        String MYLOC[] = currentloc.split(",");
        String Successlat = MYLOC[1];
        String successlong = MYLOC[0];
        String speed = shftprefs.getString("Myspeed","");

        float lastsentdis = 0.0f;

        if(shftprefs.contains("DIST"))
        {
            lastsentdis = shftprefs.getFloat("DIST", 0);
        }

        float Lastsavedistance = shftprefs.getFloat("LastDist",0);

        String distance = kilometreDatabase.getData(cabrosterid);

        float CurrentDist = LastDistance.getDistance();

        String CurrentRawDistance = Float.toString(CurrentDist);
        String formatedDist = String.format("%.2f", CurrentDist);

        cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
        String datetime = sdf.format(cal.getTime());

        JSONObject jsonObj = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        imei = imeiFinder.getimei(CheckForAutoEndRoster.this);

        String LastDriverMob = sharedPreferences.getString("LastDriver", "0000000000");

        String guid = GetGUID_.getSGUID(OID, rid, LastDriverMob);


        try {



            jsonObject.put("Veh", Cabnod);

            jsonObject.put("Drv", imei);

            jsonObject.put("LatLng", Successlat + "," + successlong);

            jsonObject.put("Speed", speed);

            jsonObject.put("OID", OID);

            jsonObject.put("SGUID", guid);

            jsonObject.put("SID", SID);

            jsonObject.put("Status","End");

            jsonObject.put("RosterID", rid);

            jsonObject.put("CMD", imei);

            jsonObject.put("GpsDist", distance);
            jsonObject.put("DateTime", datetime);



            jsonObj.put("msg", jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String MsgValue = jsonObj.toString();

        String Topic = defaultTopic.topicforendroster(rid, OID, EMpRosterType);

        args = new String[2];
        args[0] = MsgValue;     // Message
        args[1] = Topic;       // Topic

        if (!"".equals(handle)) {
            try {
                Connections.getInstance(context).getConnection(handle).getClient()
                        .publish(Topic, MsgValue.getBytes(), 2, false, null, new ActionListener(context, ActionListener.Action.PUBLISH, handle, args));

            } catch (Exception e) {
            }
        }

    }

    /**
     * Reformats a "dd/MM/yyyy HH:mm" string as "dd MMM HH:mm" with English month abbreviations. It
     * returns null if the input does not parse.
     */
    private String Parsetime(String time) {
        String inputPattern = "dd/MM/yyyy HH:mm";
        String outputPattern = "dd MMM HH:mm";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.ENGLISH);
        SimpleDateFormat parser = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
        parser.setLenient(true);
        String str = null;
        try {
            str = outputFormat.format(inputFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }


    /**
     * Publishes a "GetWork" request carrying every roster id still stored. Vehicle id comes from
     * "cabnod", or from the device id when none is set.
     */
    private void publishforgetroster(Context Ctx, String handle) {

        //-----------------------------------------------TIME-----------------------------------------------
        cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
        String datetime = sdf.format(cal.getTime());

        JSONObject jsonObj = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Ctx);
        String lastdriver = sharedPreferences.getString("LastDriver", "0000000000");

        String Veh = imeiFinder.getimei(Ctx);

        String LastDriverMob = sharedPreferences.getString("LastDriver", "0000000000");


        //-----------------------------------------------------------Shared------------------------------------------------------------
        String Cabnod = sharedPreferences.getString("cabnod", "");

        SharedPreferences lstprefs = Ctx.getSharedPreferences("EMPLIST", Context.MODE_PRIVATE);

        ROSLIST = new ArrayList<HashMap<String, Object>>();
        Gson gson_ = new Gson();
        String json_ = lstprefs.getString("ROSList", null);
        // The list is read with String values here. The RID values are only turned into strings
        // again below.
        Type type_ = new TypeToken<ArrayList<HashMap<String, String>>>() {
        }.getType();
        ROSLIST = gson_.fromJson(json_, type_);

        // Roster ids joined with a leading and a trailing comma
        List<String> names = new ArrayList<String>();
        if (ROSLIST != null) {
            if (!ROSLIST.isEmpty()) {
                for (int j = 0; j < ROSLIST.size(); j++) {
                    // For example, ids 11, 22, 33 become ",11", "22" and "33,". List.toString
                    // gives "[,11, 22, 33,]", and the brackets and spaces are then stripped to
                    // ",11,22,33,". A single id 11 gives ",11,".
                    if (ROSLIST.size() == 1) {
                        names.add("," + ROSLIST.get(j).get("RID").toString() + ",");
                    } else if (j == 0) {
                        names.add("," + ROSLIST.get(j).get("RID").toString());
                    } else if ((j + 1) >= ROSLIST.size()) {
                        names.add(ROSLIST.get(j).get("RID").toString() + ",");
                    } else {
                        names.add(ROSLIST.get(j).get("RID").toString());
                    }
                }
            }
        }

        try {


            if ("".equals(Cabnod)) {

                jsonObject.put("Veh", Veh);

            } else {

                jsonObject.put("Veh", Cabnod);
            }

            if (!names.isEmpty()) {

                jsonObject.put("RIDs", names.toString().replace("[", "").replace("]", "").replaceAll("\\s+", ""));

            } else {

                // With no stored rosters, the field is the literal text "null" rather than a JSON
                // null.
                jsonObject.put("RIDs", "null");
            }

            jsonObject.put("Status", "Free");
            jsonObject.put("CMD", "GetWork");
            jsonObject.put("DriverMob", LastDriverMob);
            jsonObject.put("DateTime", datetime);
            jsonObj.put("msg", jsonObject);

        } catch (NullPointerException e) {

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String MsgValue = jsonObj.toString();

        String Topic = defaultTopic.topicforGetRoster();

        args = new String[2];
        args[0] = MsgValue;     // Message
        args[1] = Topic;       // Topic


        // Unlike the other publishes, an empty handle is not checked first. The lookup or publish
        // failure is caught and ignored.
        try {
            Connections.getInstance(Ctx).getConnection(handle).getClient()
                    .publish(Topic, MsgValue.getBytes(), 2, false, null, new ActionListener(Ctx, ActionListener.Action.PUBLISH, handle, args));

        } catch (Exception e) {
        }


    }


}
