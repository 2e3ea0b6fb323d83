/*
 * Runs as a sticky foreground service that follows the device's location and reports it as JSON
 * messages. Each fix is turned into km/h speed alerts while a roster is open, saved to default
 * preferences and to a local database, and published through the Connection found under the stored
 * "handle" to a route topic and a grid-cell topic. After a fix, DROP roster entries are checked
 * against their office radius, and a one-time geo-in event is published for each. A Timer posts to
 * a main-thread Handler every 5 s to rebuild or reconnect the GoogleApiClient, and a START intent
 * must create that Timer before startforgroundservice schedules on it.
 */
package smart.cabs;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ReceiverCallNotAllowedException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service is its own fused-location listener and its own GoogleApiClient connection callback,
 * so onConnected, onLocationChanged and the failure hooks all arrive on this one instance and
 * share its fields.
 */
public class background extends Service implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";
    public static final String ACTION_PLAY = "ACTION_PLAY";
    public static final String ACTION_PAUSE = "ACTION_PAUSE";
    private static final String TAG = "LocationActivitybackground";
    private static final String TAG_FOREGROUND_SERVICE = "FOREGROUND_SERVICE";
    /**
     * 5000 ms period of the Timer task, also used as the delay when pollTask is posted to handler.
     */
    private static final long INTERVAL = 1000 * 5;
    private static final long FASTEST_INTERVAL = 1000 * 5; //5 sec
    /**
     * Static, so it belongs to the class and not to one service instance; START replaces it, and
     * STOP and onDestroy cancel it and set it to null.
     */
    private static Timer timer;
    float lastdis=0;
    String server = "broker.example";
    int port = 1883;
    String clientId = "demoClient";
    boolean sslConnection = false;
    String host = "broker.example";
    Connection newConnection;
    Connection connection;
    int justconnect;
    GoogleApiClient mGoogleApiClient;
    Location mCurrentLocation;
    String newclientId;
    String CLIENTid;
    Location fLoc;
    String handleToConnect;
    double total1, total2;
    private Context context;
    private String clientHandle;
    boolean alreadyExecuted, alreadyexecuted;
    FindIMEI imeiFinder;
    String imei;
    String Emp_Radius,RID_,OID_,SID_,TYPE_;
    int Radius;
    NewKidharDatabase KidharDB;
    GetSGUID sguidFetcher;
    GetSGUID sguidProvider;
    KilometreDatabase kilometreDatabase;
    DefaultTopicforK3 topicHelper;
    private String lat_bundle;
    private String lng_bundle;
    private String radius_bundle;
    Date date;
    boolean[] geostart;
    boolean[] geostop;
    MediaPlayer mp;
    Runnable pollTask;
    /**
     * Holds the roster entries parsed from the "ROSList" JSON in the EMPLIST preferences; it is
     * refilled on every office geo-in check.
     */
    ArrayList<HashMap<String, Object>> rosterlist;
    int officeradius;
    String mLastUpdateTime;
    Float Speed;
    private String DriverMobile_;
    SharedPreferences prefs;
    private String pickOrdrop;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the service, which for a
     * Service is the main thread, so the reconnect runs there and not on the Timer thread.
     */
    private final Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            CheckIfGoogleApiConnected();
        }
    };
    SharedPreferences sP;
    String[] args;
    Calendar calendar;
    int batteryPct = 0;
    String isBattry = "0";
    SharedPreferences.Editor editor;
    Dialog dialogscreen;

    ArrayList<HashMap<String, String>> employeeList;
    private ArrayAdapter<Connection> arrayAdapter = null;
    LocationRequest mLocationRequest;

    public background() {
        Intent intent = new Intent();
        this.context = context;
        this.clientHandle = clientHandle;
    }


    /**
     * Returns the position of the first map whose values contain the given string, found with
     * equals, or -1 when none does or the list is empty; a map holding the number 5 does not match
     * "5".
     */
    public static int getIndexOFValue(String value, ArrayList<HashMap<String, Object>> list) {
        int i = 0;
        for (HashMap m : list) {
            if (m.containsValue(value)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        imeiFinder = new FindIMEI();
        imei = imeiFinder.getimei(this);

        if (intent != null) {
            String action = intent.getAction();

            switch (action) {
                case ACTION_START_FOREGROUND_SERVICE:
                    // A cancelled Timer cannot schedule again, and STOP sets the field to null. A
                    // fresh Timer is therefore created on every START, before
                    // startforgroundservice schedules on it; the one of an earlier START stops.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    imeiFinder = new FindIMEI();
                    imei = imeiFinder.getimei(this);
                    startforgroundservice();
                    break;

                case ACTION_PLAY:
                    Toast.makeText(getApplicationContext(), "You click Play button.", Toast.LENGTH_LONG).show();
                    break;

                case ACTION_PAUSE:
                    Toast.makeText(getApplicationContext(), "You click Pause button.", Toast.LENGTH_LONG).show();
                    break;

                // The timer is cancelled and then set to null so that a later START builds a new
                // one. It is null already after an earlier STOP.
                case ACTION_STOP_FOREGROUND_SERVICE:
                    // Use this procedure whenever we need to stop the service
                    handler.removeCallbacks(pollTask);
                    if (timer != null) {
                        timer.purge();
                        timer.cancel();
                    }
                    timer=null;
                    stopForeground(true);
                    stopSelf();
                    break;
           }
        }
        return START_STICKY;
    }
    /**
     * It calls purge and cancel with no null check, so it must only be called while timer holds a
     * live Timer.
     */
    private void stopForegroundService() {
        timer.purge();
        timer.cancel();
        timer=null;
        stopForeground(true);
        stopSelf();
    }
    /**
     * The order matters: preferences and the editor are set up first, because callbacks use sP,
     * editor and context; the API client is built only when none exists; handleToConnect and
     * topicHelper are set before the Timer starts; startForeground comes last. The caller must
     * already have placed a Timer in timer.
     */
    public void startforgroundservice() {
        // Do some foreground process

        Notification notification = Notify.foreground(this);
        // FLAG_NO_CLEAR stops the user from clearing the ongoing notification.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        context = this;
        sP = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sP.edit();
        sguidFetcher = new GetSGUID();
        KidharDB = new NewKidharDatabase(context);
        sP.getString("openoid", "");
        sP.getString("openrid", "");
        handler.postDelayed(pollTask, INTERVAL);
        // The client is built once per service instance, so a repeated START reuses the existing
        // client and its location request.
        if(mGoogleApiClient==null) {
            // 30000 ms with "L" gives low-power priority, because any accuracy code other than "H"
            // falls to PRIORITY_LOW_POWER.
            createLocationRequest(30000, "L");
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            checkInternetConnection = new CheckInternetConnection();
            mGoogleApiClient.connect();
        }
        // Read once per START; updateUI and the route and grid publishes all use this handle, so a
        // later change to the preference takes effect only on the next START.
        handleToConnect = sP.getString("handle", "");
        sP.getString("cabnod", "");
        topicHelper = new DefaultTopicforK3(this);
        // The first run comes after 5000 ms and then every INTERVAL, measured from the start
        // times, not from the end of the last run.
        timer.scheduleAtFixedRate(new mainTask(), 5000, INTERVAL);
        // Notification id 1 ties this notification to the foreground state that
        // stopForeground(true) removes.
        startForeground(1, notification);

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            startagain(rootIntent);
        } catch (Exception e) {
            e.toString();
        }

    }

    private void startagain(Intent rootIntent) {
        try {
            // Schedule a restart of the service shortly after the task is removed
            Intent i = new Intent(getApplicationContext(), background.class);
            i.setAction(ACTION_START_FOREGROUND_SERVICE);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a second
            // removal replaces the pending alarm instead of adding another.
            PendingIntent service = PendingIntent.getService(
                    this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
            // ELAPSED_REALTIME_WAKEUP fires 2 s from now even if the device sleeps, and delivers
            // the START action, which builds a fresh Timer.
            alarmService.set(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 2000,
                    service);
            super.onTaskRemoved(rootIntent);
        } catch (Exception e) {
            e.toString();
        }
    }

    CheckInternetConnection checkInternetConnection;
    Handler handler = new Handler();

    @Override
    public void onDestroy() {
        try {
            if(!sP.getBoolean("isRosterOpened",false))
            {
                mGoogleApiClient.disconnect();
                timer.cancel();
                timer.purge();
                timer = null;
            }else{
                mGoogleApiClient.connect();
            }
        } catch (Exception e) {
           e.toString();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Updates start only if the client reports connected; a suspended or failed connection is
        // retried by the 5 s Timer check.
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    protected void startLocationUpdates() {
        // If neither fine nor coarse location is granted, no updates are requested, and nothing
        // retries until the next onConnected.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Speed converts m/s to km/h by multiplying by 3600 and dividing by 1000; for example, 25
        // m/s becomes 90.0 km/h.
        mCurrentLocation = location;
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        Speed = ((mCurrentLocation.getSpeed())*3600) / 1000;
        String oid = sP.getString("openoid", "");
        String sid = sP.getString("openrid", "");

        // Alerts fire only while a roster is open, with thresholds from preferences (defaults 70
        // and 80). With the defaults, 75 gives "High" and 90 gives "VeryHigh", while exactly 70 or
        // exactly 80 gives no alert, since both comparisons are strict.
        if (sP.getBoolean("isRosterOpened",false)) {
            float highspeed = sP.getFloat("HighSpeed",70f);
            float veryhighspeed = sP.getFloat("VeryHighSpeed",80f);
            if (Speed > highspeed && Speed < veryhighspeed) {
                playMedia2(this);
                publishforoverspeed(this, Speed, "High", oid, sid);
                Toast.makeText(this, "Dangerous OverSpeed Alert,  please slow down!!", Toast.LENGTH_SHORT).show();
            }
            else if (Speed > veryhighspeed) {
                playMedia1(this);
                publishforoverspeed(this, Speed, "VeryHigh", oid, sid);
                Toast.makeText(this, "OverSpeed Alert,  please slow down!!", Toast.LENGTH_SHORT).show();
            }
        }

        String bea = String.valueOf(location.getBearing());
        String lati = String.valueOf(mCurrentLocation.getLatitude());
        String longi = String.valueOf(mCurrentLocation.getLongitude());
        String accu = String.valueOf(location.getAccuracy());
        // total1 and total2 keep the latest latitude and longitude as doubles; updateUI writes
        // them again from the same location.
        total1 = Double.parseDouble(lati);
        total2 = Double.parseDouble(longi);
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedPreferencesEditor = preferences.edit();

        // "MyLocation" is stored as longitude first, then latitude. CheckOfficeGeoInForDropRoute
        // and publishforofficegeoin split it in that order, and commit writes synchronously, so
        // the geo check later in this call sees the new value.
        sharedPreferencesEditor.putString("MyLocation", longi + "," + lati);
        sharedPreferencesEditor.putString("Acc", accu);
        sharedPreferencesEditor.putString("Bearing", bea);
        String spedd = String.valueOf(Speed);
        sharedPreferencesEditor.putString("Myspeed", spedd);
        sharedPreferencesEditor.commit();
        LastLocationObject.SetLocation(longi + "," + lati, accu, bea, spedd);
        // FORMAT_MINUTES gives "degrees:minutes.fraction" (whole minutes have no fraction, and
        // some locales write a comma). Dropping the colon and cutting at the decimal mark leaves
        // degrees and whole minutes as one number. For example, longitude 77.5946 becomes
        // "77:35.676", then "7735" and 7735, and latitude 12.9716 becomes 1258.
        String lng = Location.convert(mCurrentLocation.getLongitude(), Location.FORMAT_MINUTES);
        String lat = Location.convert(mCurrentLocation.getLatitude(), Location.FORMAT_MINUTES);
        String lngDigits = lng.replaceAll(":", "");
        String latDigits = lat.replaceAll(":", "");
        String lngMinutes = lngDigits.split("[.,]")[0];
        String latMinutes = latDigits.split("[.,]")[0];
        // Both parts are parsed as whole integers so the neighbour cell can be formed by adding 1.
        int lngValue = Integer.parseInt(lngMinutes);
        int latValue = Integer.parseInt(latMinutes);
        String lngNext = Integer.toString(lngValue + 1);
        // The key joins latitude and longitude cells, then "_", then both cells plus one. Using
        // the values above, this gives "12587735_12597736". The +1 is plain integer addition, so
        // 1259 becomes 1260, not the next degree, and a negative "-7735" becomes -7734.
        String gridKey = latMinutes+lngMinutes + "_" + Integer.toString(latValue + 1) + lngNext;
        updateUI(gridKey);
    }

    /**
     * Reorders a "ddMMyyHHmmss" stamp into hour, minute, second and day, and drops month and year.
     * It returns null if the input cannot be parsed.
     */
    private String parsetime(String date) {
        String inputPattern = "ddMMyyHHmmss";
        String outputPattern = "HHmmssdd";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        String str = null;
        try {
            Date date2 = inputFormat.parse(date);
            str = outputFormat.format(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Publishes {"msg":{Veh,Speed,Status,CMD:"Speed",DateTime}} to the speed-alert topic for the
     * level and roster ids. Veh falls back to the IMEI when "cabnod" is missing, empty or eleven
     * zeros. Any publish failure, including a missing connection, is swallowed.
     */
    private void publishforoverspeed(Context con, float spd, String dangerlevel, String OID, String SID) {

        String bearing_ = String.valueOf(spd);
        calendar = Calendar.getInstance();

        // A SimpleDateFormat built from a pattern alone uses the device's default time zone, so
        // the stamp is local time.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat toGMT = new SimpleDateFormat(
                "ddMMyyHHmmss");
        String speeddt = toGMT.format(calendar.getTime());

        JSONObject jsonObjMsg = new JSONObject();
        JSONObject jsonObjLocation = new JSONObject();
        try {
            SharedPreferences preferences_ = PreferenceManager
                    .getDefaultSharedPreferences(this);
            String cabno = preferences_.getString("cabnod", "00000000000");
            if (cabno.equals("00000000000") || cabno.equals("")) {
                jsonObjLocation.put("Veh", imei);
            } else {
                jsonObjLocation.put("Veh", cabno);
            }
            jsonObjLocation.put("Speed", bearing_);
            jsonObjLocation.put("Status", dangerlevel);
            jsonObjLocation.put("CMD", "Speed");
            jsonObjLocation.put("DateTime", speeddt);
            jsonObjMsg.putOpt("msg", jsonObjLocation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String msg = jsonObjMsg.toString();
        String topic = topicHelper.topicspeedalert(dangerlevel, OID, SID);
        // args is a shared field that each publish method replaces; the ActionListener gets the
        // message and topic of this call.
        args = new String[2];
        args[0] = msg;
        args[1] = topic;
        try {
            Connection newConnection;
            newConnection = Connections.getInstance(con).getConnection(handleToConnect);
            // The publish uses QoS 2 and is not retained, the same settings as the other publishes
            // in this service.
            newConnection.getClient().publish(topic, msg.getBytes(), 2, false, null,
                    new ActionListener(con, ActionListener.Action.PUBLISH, handleToConnect, args));
        } catch (Exception e) {
        }
    }

    private void playMedia1(Context context) {
        // MediaPlayer.create is static, so calling it through a null mp still works; it makes the
        // first player here.
        if (mp == null)
            mp = mp.create(context, R.raw.speed80);
        mp.setVolume(1.0f, 1.0f);
        // A new speed80 player is created only when nothing is playing and CustomizedListView
        // reports the UI in foreground, so alerts do not overlap.
        if (!mp.isPlaying()) {
            if (CustomizedListView.inForeground) {
                mp = mp.create(context, R.raw.speed80);
                mp.setVolume(1.0f, 1.0f);
                mp.start();
            }
        }
    }

    private void playMedia2(Context context) {
        // Same flow as playMedia1, but with the speed65 sound used for the "High" band.
        if (mp == null)
            mp = mp.create(context, R.raw.speed65);
        mp.setVolume(1.0f, 1.0f);
        if (!mp.isPlaying()) {
            if (CustomizedListView.inForeground) {
                mp = mp.create(context, R.raw.speed65);
                mp.setVolume(1.0f, 1.0f);
                mp.start();
            }
        }
    }

    /**
     * Runs once per fix: it reconnects the publishing client if needed, builds the location JSON,
     * stores it locally when a roster is open, publishes it, then checks office geo-in. Without a
     * location or a handle, it does nothing.
     */
    private void updateUI(String gridKey) {
        if (mCurrentLocation != null) {
            String bea = String.valueOf(mCurrentLocation.getBearing());
            String spd = String.valueOf((mCurrentLocation.getSpeed()*3600) / 1000);
            String lati = String.valueOf(mCurrentLocation.getLatitude());
            String longi = String.valueOf(mCurrentLocation.getLongitude());
            String accu = String.valueOf(mCurrentLocation.getAccuracy());
            total1 = Double.parseDouble(lati);
            total2 = Double.parseDouble(longi);
            // alreadyExecuted makes go() run only on the first fix of this service instance.
            if (alreadyExecuted == false) {
                go();
                alreadyExecuted = true;
            }
            // justconnect records whether a connect was started in this call: 0 publishes at once,
            // 1 waits 3 s.
            justconnect = 0;
            connection = Connections.getInstance(this).getConnection(handleToConnect);

            if (connection.isConnected() == false) {
                /**
                 * Connect with same clientHandle.
                 */
                try {
                    // The location client is also nudged to reconnect here, so one fix repairs
                    // both connections.
                    if (mGoogleApiClient != null) {
                        if (!mGoogleApiClient.isConnected()) {
                            mGoogleApiClient.connect();
                        }
                    }
                    connection.getClient().connect(connection.getConnectionOptions(), null,
                            new ActionListener(this, ActionListener.Action.CONNECT, handleToConnect, null));
                    justconnect = 1;
                } catch (Exception e) {
                }
            }

            if (handleToConnect != null) {
                // The id is the text after the last "3" in the handle; for example, "ab3cd" gives
                // "cd", and with no "3" the index is -1, so the whole handle is kept.
                int i = handleToConnect.lastIndexOf("3");
                String id = handleToConnect.substring(i + 1);

                calendar = Calendar.getInstance();

                @SuppressLint("SimpleDateFormat") SimpleDateFormat toGMT = new SimpleDateFormat(
                        "ddMMyyHHmmss");
                String speeddt = toGMT.format(calendar.getTime());

                JSONObject jsonObjMsg = new JSONObject();
                JSONObject jsonObjLocation = new JSONObject();
                String checkinternet = "0";
                // "Chg" comes from the "Isbatteryconnected" preference, defaulting to isBattry,
                // which is "0", and becomes "1" whenever the battery reads 100.
                checkinternet = sP.getString("Isbatteryconnected", isBattry);
                String OID = sP.getString("openoid", "");
                String SID = sP.getString("openrid", "");
                String DriverMobile = sP.getString("LastDriver","0000000000");
                kilometreDatabase = new KilometreDatabase(context);
                String sguid = sguidFetcher.getSGUID(OID, SID,DriverMobile);
                try {
                    // If the receiver call is not allowed, batteryPct keeps its previous value, 0
                    // until a read succeeds.
                    batteryPct = BatteryLevelReceiver.batteryLevel(this);

                } catch (ReceiverCallNotAllowedException e) {
                }

                if (batteryPct == 100) {
                    checkinternet = "1";
                }
                String val_bty = String.valueOf(batteryPct);
                try {

                    String phoneManufacture = Build.MANUFACTURER;
                    String name = Build.MODEL;
                    String os = Build.VERSION.BASE_OS;
                    String dev = Build.DEVICE;
                    String brand = Build.BRAND;
                    SharedPreferences preferences_ = PreferenceManager
                            .getDefaultSharedPreferences(this);
                    preferences_.getString("handle", "");
                    String cabno = preferences_.getString("cabnod", "00000000000");
                    if (cabno.equals("00000000000") || cabno.equals("")) {
                        jsonObjMsg.put("Veh", imei);
                    } else {
                        jsonObjMsg.put("Veh", cabno);
                    }
                    // Loc is attached before it is filled; JSONObject keeps the reference, so the
                    // fields put afterwards still appear in the output.
                    jsonObjMsg.put("Loc", jsonObjLocation);
                    jsonObjLocation.put("Latlng", lati + "," + longi);
                    jsonObjLocation.put("Acc", accu);
                    jsonObjLocation.put("Spd", spd);
                    jsonObjLocation.put("DateTime", speeddt);
                    jsonObjLocation.put("SGUID", sguid);
                    jsonObjLocation.put("Dir", bea);
                    jsonObjLocation.put("Chg", checkinternet);
                    jsonObjLocation.put("Mode", "GPS");
                    jsonObjLocation.put("Bat", val_bty);
                    // Distance is looked up by the open roster id, SID, read from "openrid".
                    jsonObjLocation.put("distance", kilometreDatabase.getData(SID));
                    jsonObjLocation.put("androidinfo", os + "|" + brand);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The final shape is {"msg":{"Veh":...,"Loc":{...}}}, which is the string sent to
                // both topics.
                JSONObject jo = new JSONObject();
                try {
                    jo.put("msg", jsonObjMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String msgtobesend = jo.toString();
                parsetime(speeddt);
                // A row is inserted only when both the open OID and the roster id are set; both
                // status columns start as "Pending".
                if(!OID.equals("") && !SID.equals("") ) {
                    System.out.println("OIDRID  " +OID+ " ?? " +SID + "InserTed");
                    KidharDB.insert((lati + "," + longi), val_bty, bea, "GPS",
                            spd, accu, speeddt + "," + SID + "," + OID, sguid,
                            "Pending", "Pending", "",getInsetionTime());
                }
                else{
                    System.out.println("OIDRID  " +OID+ " ?? " +SID);

                }
                if (justconnect == 0) {
                    publishkidhar(handleToConnect, this, msgtobesend, id);
                    // The grid publish is skipped whenever the "Dabba" preference contains "Stop";
                    // the route publish always runs.
                    if (!PreferenceManager.getDefaultSharedPreferences(this).getString("Dabba","").contains("Stop") ) {
                            publishdabba(gridKey, handleToConnect, this, msgtobesend, id);
                    }
                } else {
                    // A connect was just started; give it time before publishing
                    final String clientid = id;
                    // gridKey and msgtobesend are effectively final, so the Runnable sends the
                    // same payload 3 s later, after the connect has had time to finish.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            publishkidhar(handleToConnect, background.this, msgtobesend, clientid);
                            if (!PreferenceManager.getDefaultSharedPreferences(background.this).getString("Dabba", "").contains("Stop")) {
                                publishdabba(gridKey, handleToConnect, background.this, msgtobesend, clientid);
                            }
                        }
                    }, 3000);
                }
                // Runs on every fix with a handle, whether or not the publish succeeded.
                CheckOfficeGeoInForDropRoute();



            }

        }

    }

    /**
     * Current local time in the same "ddMMyyHHmmss" form as the message DateTime.
     */
    private String getInsetionTime() {
        Calendar calendar=Calendar.getInstance();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat toGMT = new SimpleDateFormat(
                "ddMMyyHHmmss");
        return toGMT.format(calendar.getTime());
    }

    /**
     * For each roster entry that is not "Rejected" and is a DROP, it measures metres from the
     * stored "MyLocation" to the entry's coordinates. When that is within Radius and the entry's
     * "OFFREACHEDIN" flag is unset, it publishes geo-in once and sets the flag. For example, 120 m
     * with Radius "150" fires. Any missing key or bad number throws, and the catch ends the loop
     * for the remaining entries.
     */
    private void CheckOfficeGeoInForDropRoute() {
        try{

            Gson gson = new Gson();
            prefs = context.getSharedPreferences(
                    "EMPLIST", Context.MODE_PRIVATE);
            String text = prefs.getString("ROSList", null);
            Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
            }.getType();
            rosterlist = new ArrayList<HashMap<String, Object>>();
            // Gson returns null for a null string, so with no stored "ROSList" the null check
            // below skips everything.
            rosterlist = gson.fromJson(text, type);

            if(rosterlist!=null) {
                if (!rosterlist.isEmpty()) {
                    for (int i = 0; i < rosterlist.size(); i++) {
                        // These fields are set for each entry before the radius test, because
                        // publishforofficegeoin reads RID_ from the field, not from a parameter.
                        RID_ = rosterlist.get(i).get("RID").toString();
                        OID_ = rosterlist.get(i).get("OID").toString();
                        SID_ = rosterlist.get(i).get("SID").toString();
                        TYPE_ = rosterlist.get(i).get("ROSTERTYPE").toString();
                        if (!rosterlist.get(i).get("Status").toString().equals("Rejected")) {
                            if (rosterlist.get(i).get("PickOrDrop").toString().equalsIgnoreCase("DROP")) {
                                HashMap<String, Object> map = rosterlist.get(i);
                                lat_bundle = map.get("Latitude").toString();
                                lng_bundle = map.get("Longitude").toString();
                                radius_bundle = map.get("Radius").toString();
                                SharedPreferences sharedpreferences = PreferenceManager
                                        .getDefaultSharedPreferences(this);

                                // The stored value is longitude first, so cord[0] is longitude;
                                // the "0,0" default still parses.
                                String[] cord = sharedpreferences.getString(
                                        "MyLocation", "0,0").split(",");
                                Double long1 = Double.parseDouble(cord[0]);
                                Double lat1 = Double.parseDouble(cord[1]);

                                Location loc1 = new Location("");
                                loc1.setLatitude(lat1);
                                loc1.setLongitude(long1);

                                Location loc2 = new Location("");
                                loc2.setLatitude(Double.parseDouble(lat_bundle));
                                loc2.setLongitude(Double.parseDouble(lng_bundle));

                                final float distanceInMeters = loc1.distanceTo(loc2);
                                officeradius = Integer.parseInt(radius_bundle);

                                if (distanceInMeters <= officeradius) {
                                    // The flag key is the roster id plus "OFFREACHEDIN", read from
                                    // sP and written through editor on the same preferences, so
                                    // each roster id fires at most once until the flag is cleared.
                                    if (!sP.getBoolean(RID_ + "OFFREACHEDIN", false)) {
                                        publishforofficegeoin(context, OID_, SID_, TYPE_);
                                        editor.putBoolean(RID_ + "OFFREACHEDIN", true);
                                        editor.commit();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e){e.toString();}
    }


    /**
     * Sends an OfficeGeoIn event with SID, roster id, SGUID, distance travelled and "lat,lng". The
     * roster id comes from the RID_ field set by the caller's loop. Unlike the other payloads, Veh
     * falls back to the IMEI only when "cabnod" is empty. It publishes only if the "handle"
     * preference is non-empty.
     */
    public void publishforofficegeoin(Context context,String OID,String SID,String TYPE) {
        calendar = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat toGMT = new SimpleDateFormat(
                "ddMMyyHHmmss");
        String speeddt = toGMT.format(calendar.getTime());

        SharedPreferences preferences_ = PreferenceManager
                .getDefaultSharedPreferences(context);
        String cabno = preferences_.getString("cabnod", "");
        JSONObject jsonObjMsg = new JSONObject();
        JSONObject jsonObjLocation = new JSONObject();
        kilometreDatabase = new KilometreDatabase(context);
        String location=preferences_.getString("MyLocation",
                "");

        // "MyLocation" must already hold "lng,lat"; with the empty default, split gives one
        // element and loc[1] throws, and nothing in this method catches it.
        String[] loc = location.split(",");
        String latitude = loc[1];
        String longitude = loc[0];
        // This local imei hides the field and is read fresh through imeiFinder, which
        // onStartCommand must already have created.
        String imei= imeiFinder.getimei(context);

        String distance_TRAVELLED = kilometreDatabase.getData(RID_);
        DriverMobile_ = sP.getString("LastDriver","0000000000");

        sguidProvider = new GetSGUID();
        String sguis = sguidProvider.getSGUID(OID,RID_,DriverMobile_);

        try {
            if (cabno.equals("")) {
                jsonObjLocation.put("Veh", imei);
            } else {
                jsonObjLocation.put("Veh", cabno);
            }
            jsonObjLocation.put("SID", SID);
            jsonObjLocation.put("RosterID", RID_);
            jsonObjLocation.put("DateTime", speeddt);
            jsonObjLocation.put("Status", "OfficeGeoIn");
            jsonObjLocation.put("SGUID",sguis);
            jsonObjLocation.put("OID",OID);
            jsonObjLocation.put("CMD","OfficeGeoIn");
            jsonObjLocation.put("GpsDist",distance_TRAVELLED);
            jsonObjLocation.put("LatLng",latitude+","+longitude);

            jsonObjMsg.put("msg", jsonObjLocation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String msg = jsonObjMsg.toString();
        // Topic comes from the roster id, the OID and the roster type of the matched entry.
        String topic = topicHelper.topicforoffGeoIn(RID_, OID, TYPE);
        args = new String[2];
        args[0] = msg;
        args[1] = topic;
        String clientHand = PreferenceManager
                .getDefaultSharedPreferences(context).getString(
                        "handle", "");
        if (!clientHand.equals("")) {
            try {
                Connection connection = Connections.getInstance(context)
                        .getConnection(clientHand);

                connection.getClient().publish(topic, msg.getBytes(), 2,
                        false, null,
                        new ActionListener(context,
                                ActionListener.Action.PUBLISH, clientHand, args));

            } catch (Exception e) {
            }
        }
    }

    /**
     * The topic comes from the open roster ids in preferences at send time, which may differ from
     * those used when the message was built if they changed during the 3 s delay.
     */
    private void publishkidhar(String clientHandle, Context con, String msg, String id) {
        String OID = sP.getString("openoid", "");
        String SID = sP.getString("openrid", "");
        System.out.println("OIDRID " +OID+ " ?? " +SID+ "topic");
        calendar = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat toGMT = new SimpleDateFormat(
                "HHmmss");
        String publishtime = toGMT.format(calendar.getTime());
        String topic = topicHelper.topictopub(OID, SID);
        args = new String[3];
        args[0] = msg;
        args[1] = topic;
        // The third args element is the send time in "HHmmss", which only this publish passes to
        // the ActionListener.
        args[2] = publishtime;
        int clientRequest = 2;
        try {
            Connection newConnection = Connections.getInstance(con).getConnection(clientHandle);
            newConnection.getClient().publish(topic, msg.getBytes(), clientRequest, false, null,
                    new ActionListener(con, ActionListener.Action.PUBLISH, clientHandle, args));

        } catch (Exception e) {
        }
    }

    /**
     * Sends the same location message to a topic derived from the grid-cell key, so it reaches
     * whichever topic covers the device's current cell.
     */
    private void publishdabba(String gridKey, String clientHandle, Context con, String msg, String id) {
        String topic = topicHelper.topicfordabba(gridKey);
        args = new String[2];
        args[0] = msg;
        args[1] = topic;
        try {
            Connection newConnection = Connections.getInstance(con).getConnection(clientHandle);
            newConnection.getClient().publish(topic, msg.getBytes(), 2, false, null,
                    new ActionListener(con, ActionListener.Action.PUBLISH, clientHandle, args));
        } catch (Exception e) {
        }
    }

    /**
     * Called every 5 s through toastHandler. It rebuilds the location request (30 s, low power)
     * before each reconnect, and builds a new client if none exists.
     */
    private void CheckIfGoogleApiConnected() {
        if (mGoogleApiClient != null) {
            if (!mGoogleApiClient.isConnected()) {
                createLocationRequest(30000, "L");
                mGoogleApiClient.connect();
            }
        } else {
            createLocationRequest(30000, "L");
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            mGoogleApiClient.connect();
        }
    }

    /**
     * Schedules the same repeating task as startforgroundservice, and likewise needs timer to be
     * non-null.
     */
    private void startService() {
        timer.scheduleAtFixedRate(new mainTask(), 5000, INTERVAL);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private void ConnectGoogleAPI() {
    }

    /**
     * Only the exact, case-sensitive code "H" selects high accuracy; every other string, including
     * "h", selects low power.
     */
    protected void createLocationRequest(int interval, String Accuracy) {
        mLocationRequest = new LocationRequest();
        // Interval and fastest interval are set to the same value, so updates are requested at one
        // fixed pace of interval milliseconds.
        mLocationRequest.setInterval(interval);
        mLocationRequest.setFastestInterval(interval);
        if (Accuracy.equals("H")) {
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        } else {
            mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        }
    }

    private void go() {
    }

    /**
     * Runs on the Timer's own thread and only posts a message, so all GoogleApiClient work happens
     * on toastHandler's thread.
     */
    private class mainTask extends TimerTask {
        public void run() {
            toastHandler.sendEmptyMessage(0);
        }
    }

}
