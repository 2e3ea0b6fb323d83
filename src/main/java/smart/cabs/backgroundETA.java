/*
 * Publishes an ETA request for the open roster's route from a foreground service. onStartCommand
 * dispatches on the intent action. The start action posts the handler loops, builds a
 * high-accuracy location request and connects the API client, and its onConnected callback starts
 * the updates. The stop action removes the loops and ends the service. Each trigger calls
 * updateUI. updateUI reads the stored employee list for the open RID and builds a waypoint array
 * that starts with the device position and ends with the CurrentOffLat/CurrentOffLng point.
 * publishforETA then wraps that array with device readings taken from shared preferences and
 * publishes it on the topic for the open OID and RID.
 */
package smart.cabs;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Foreground service that sends an ETA request over the MQTT connection stored under "handle". It
 * runs only while the "isRosterOpened" preference is true. Two paths trigger it: a 30 s handler
 * loop and fused location updates.
 */
public class backgroundETA extends Service implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    /**
     * Both values are 30 000 ms, so fused fixes arrive at the same pace as the handler loop. With
     * two independent triggers, a publish can happen about twice per 30 s.
     */
    private static final long INTERVAL = 1000 * 30;
    private static final long FASTEST_INTERVAL = 1000 * 30;

    SharedPreferences prefrences;
    GoogleApiClient mGoogleApiClient2;
    LocationRequest mLocationRequest2;
    Location mCurrentLocation;
    String mLastUpdateTime;
    MediaPlayer promptsmp;

    private static final String TAG = "LocationActivitybackgroundETA";
    private static final String TAG_FOREGROUND_SERVICE = "FOREGROUND_SERVICE";
    private static Timer timer = new Timer();

    private ArrayAdapter<Connection> arrayAdapter = null;
    float lastdis = (float) 0.0;
    String server = "broker.example";
    int port = 1883;
    boolean sslConnection = false;
    String clientId = "Jordan";
    String host = "broker.example";
    int batteryPct = 0;
    PackageInfo pInfo = null;
    String isBattry = "0";
    GetSGUID GetSGUID_;
    private String clientHandle;
    private Context context;
    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_PAUSE = "ACTION_PAUSE";
    public static final String ACTION_PLAY = "ACTION_PLAY";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";

    /**
     * A service is constructed on the main thread, so this handler and handlerTenMin run their
     * runnables, updateUI and the publish call on that thread.
     */
    Handler handler = new Handler();
    Handler handlerTenMin = new Handler();
    Location locTenMinBefore;
    String DriverMobile_;
    int Speed;
    boolean alreadyExecuted;
    Connection connection;
    Connection backupConnection;
    Calendar calendar;
    Date date;
    double total1;
    double total2;
    FindIMEI imeiFinder;
    String version;
    ArrayList<Integer> options = new ArrayList<Integer>();
    MediaPlayer mediaPlayer;
    MediaPlayer.OnCompletionListener complistener;
    String imei;
    String[] args;
    String handleToConnect;
    SharedPreferences.Editor editor;
    ArrayList<HashMap<String, String>> employeeList;
    boolean firsttym = true;

    SharedPreferences prefs;
    String CLIENTid;
    String newclientId;
    Location firstLocation;
    int justconnect;
    ArrayList<HashMap<String, Object>> ROSLIST;
    static DefaultTopicforK3 k3Topic;


    public backgroundETA() {
        Intent returnIntent = new Intent();

        this.context = context;
        this.clientHandle = clientHandle;
    }

    boolean running = true;

    Runnable runnable;

    Runnable runnableTenMin;


    /**
     * Runs for every startService intent. START_STICKY asks the system to recreate the service
     * after it is killed. In that case the intent arrives as null, the switch is skipped, and the
     * loops are not posted until a new start action arrives.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {

        imeiFinder = new FindIMEI();
        new Gson();
        // imei is read on every command and read again in the start case below.
        imei = imeiFinder.getimei(this);

        // Reposts itself every 30000 ms. It is first posted in startforgroundservice and removed
        // in stopForegroundService, so both runnables are made once: a STOP command must remove
        // the ones that were posted.
        if (runnable == null) {
            runnable = new Runnable(){
                public void run() {

                Log.d("LocationActivitybackgroundETA", "Firing onLocationChanged..............................................");

                    mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());

                    // Preferences are read again on every tick, so a change to "isRosterOpened"
                    // takes effect on the next run without restarting the service.
                    prefrences = PreferenceManager.getDefaultSharedPreferences(backgroundETA.this);
                    if(prefrences.getBoolean("isRosterOpened",false)) {
                        updateUI();

                    }



                    // The repost sits outside the roster check, so the loop keeps ticking while
                    // the flag is false and publishes again as soon as it turns true.
                    handler.postDelayed(this, 30000);
                }
            };

            // This runnable does nothing except repost itself every 5000 ms.
            runnableTenMin = new Runnable() {
                @Override
                public void run() {
                    handlerTenMin.postDelayed(this, 5000);
                }
            };
        }

        // versionName is kept in version and sent as "ver" in each ETA message. If the lookup
        // fails, version keeps its earlier value, which is null on the first start.
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }



        if (intent != null) {
            String action = intent.getAction();
            // Any action string that matches no case only refreshes imei and version.
            switch (action) {
                case ACTION_START_FOREGROUND_SERVICE:

                    imeiFinder = new FindIMEI();
                    imei = imeiFinder.getimei(this);
                    startforgroundservice();
                    Log.d("START", "Started");
                    break;
                case ACTION_PAUSE:
                    Toast.makeText(getApplicationContext(), "You click Pause button.", Toast.LENGTH_LONG).show();

                    break;
                case ACTION_PLAY:
                    Toast.makeText(getApplicationContext(), "You click Play button.", Toast.LENGTH_LONG).show();


                    break;
                case ACTION_STOP_FOREGROUND_SERVICE:
                    stopForegroundService();

                    break;
            }
        }

        return START_STICKY;
    }

    /**
     * The runnables are made in onStartCommand before this is called, so both exist when posted
     * here. startForeground is called last, with notification id 4.
     */
    public void startforgroundservice() {
        Notification notification  = Notify.foreground(this);
        // FLAG_NO_CLEAR stops the user from dismissing the notification while the service runs.
        notification.flags |=  Notification.FLAG_NO_CLEAR;


        handlerTenMin.postDelayed(runnableTenMin, 5000);
        handler.postDelayed(runnable, 30000);

        createLocationRequest();

        mGoogleApiClient2 = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefrences.edit();
        GetSGUID_ = new GetSGUID();

        // connect is asynchronous. Location updates begin only in onConnected, so no
        // onLocationChanged call arrives before that callback.
        mGoogleApiClient2.connect();

        SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(this);
        // handleToConnect is read once here, but publishforETA reads "handle" again on every
        // publish, so a handle saved later is still used.
        handleToConnect = preferenceManager.getString("handle", "");
        preferenceManager.getString("cabnod", "");

        k3Topic = new DefaultTopicforK3(this);

        startForeground(4, notification);
    }

    /**
     * Maps LOCATION_MODE to a short code: "Off", "BS" for battery saving, "HA" for high accuracy,
     * "DO" for sensors only. Unknown modes give "" and a failed read gives "ERR".
     */
    public String getGpsType(Context context) {
        String gps;
        try {
            int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            switch (mode) {
                case Settings.Secure.LOCATION_MODE_OFF:
                    gps = "Off";
                    break;
                case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                    gps = "BS";
                    break;
                case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                    gps = "HA";
                    break;
                case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                    gps = "DO";
                    break;
                default:
                    gps = "";
            }
        } catch (Exception e) {
            gps = "ERR";
        }
        return gps;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Plays a sound resource, or adds its id to the options queue while a player is already
     * playing. The completion listener plays the queue in order.
     */
    protected void PlayMedia(int Resource) {

        if (promptsmp == null) {
            promptsmp = MediaPlayer.create(this, Resource);
        }

        if (promptsmp != null) {

            if (promptsmp.isPlaying()) {

                options.add(Resource);
                promptsmp.setOnCompletionListener(complistener);

            } else {

                // A new player is created for every play, even when promptsmp already exists, so
                // the resource passed on this call is the one that sounds.
                promptsmp = MediaPlayer.create(backgroundETA.this, Resource);
                promptsmp.start();

            }
        }



        complistener = new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Example: while A plays, calls for B and C queue [B, C]. When A ends, B starts
                // and the queue becomes [C]. Because one entry remains, the listener is set on B,
                // so C follows and the queue empties.
                promptsmp = MediaPlayer.create(backgroundETA.this, options.get(0));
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
     * Clears running and removes both handler loops before stopSelf, so neither runnable fires
     * again.
     */
    private void stopForegroundService() {

        Log.d(TAG_FOREGROUND_SERVICE, "Stop foreground service.");

        // Stop foreground service and remove the notification.
        stopForeground(true);

        Log.d("SecvicesStopped", "All Services Stopped");

        running = false;
        handler.removeCallbacks(runnable);
        handlerTenMin.removeCallbacks(runnableTenMin);

        stopSelf();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Retries at once with the same client if it is not connected.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (mGoogleApiClient2 != null) {
            if (!mGoogleApiClient2.isConnected()) {
                mGoogleApiClient2.connect();
            }
        }
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {

        Log.d("LocationActivitybackgroundETA", "onConnected - isConnected ...............: " +
                mGoogleApiClient2.isConnected());

        // Updates are requested only when the client reports a live connection.
        if (mGoogleApiClient2.isConnected()) {
            startLocationUpdates();
            Log.d("LocationActivitybackgroundETA", "Location update resumed .....................");
        }
    }


    protected void startLocationUpdates() {


        // With neither fine nor coarse location granted, it returns without requesting updates,
        // which leaves the handler loop as the only trigger.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient2, mLocationRequest2, this);

        Log.d("LocationActivitybackgroundETA", "Location update started ..............: ");

    }

    @Override
    public void onLocationChanged(Location location) {

        Log.d("LocationActivitybackgroundETA", "Firing onLocationChanged..............................................");

        // The fix is kept in mCurrentLocation, but updateUI builds the route from the "MyLocation"
        // preference rather than from this Location.
        mCurrentLocation = location;

        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());


        prefrences = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefrences.getBoolean("isRosterOpened", false)) {
            updateUI();
        }
        // firsttym is not cleared here, so locTenMinBefore follows every fix.
        if (firsttym) {
            locTenMinBefore = mCurrentLocation;

        }


    }

    /**
     * Reads the employee list stored as JSON under "EMPList" plus the open RID in the "EMPLIST"
     * preferences file. Each employee's "EmpLatLng" becomes one waypoint. An employee whose "DA"
     * is "0", "1", "2" or "3", or whose "EMPStatus" is "0", gets an empty position and so a blank
     * waypoint, which keeps that employee's slot in the array. Any exception is printed and
     * nothing is published on that run.
     */
    private void updateUI() {
        try {

            DriverMobile_ = prefrences.getString("LastDriver", "0000000000");


            employeeList = new ArrayList<>();

            prefs = getSharedPreferences("EMPLIST", Context.MODE_PRIVATE);

            Gson gson = new Gson();
            String openRid = prefrences.getString("openrid", "");
            String json2 = prefs.getString("EMPList" + openRid, null);
            Type type = new TypeToken<ArrayList<HashMap<String, String>>>() {
            }.getType();
            // Gson returns null for a null string, so with no stored list the isEmpty call throws
            // and the outer catch ends the run.
            employeeList = gson.fromJson(json2, type);
            String currentEmployee = new String();
            JSONObject changenodeMessage = new JSONObject();
            HashMap<String, String> map1 = new HashMap<>();
            List<String> employeeLatLngs = new ArrayList<String>();
            List<Object> employeeEntries = new ArrayList<Object>();
            String EMPname = new String();
            String EMPEmpLatLng = new String();

            if (!employeeList.isEmpty()) {


                for (int i = 0; i < employeeList.size(); i++) {

                    HashMap<String, String> entry = new HashMap<>();

                    EMPname = employeeList.get(i).get("DA").toString();
                    EMPEmpLatLng = employeeList.get(i).get("EmpLatLng").toString();
                    String status = employeeList.get(i).get("EMPStatus").toString();

                    // "," alone splits into an empty array, so it becomes "0,0" to give the split
                    // below two parts.
                    if (EMPEmpLatLng.equals(",")) {
                        EMPEmpLatLng = "0,0";
                    }

                    if (EMPname.equals("1") || EMPname.equals("0") || EMPname.equals("2") || EMPname.equals("3") || status.equals("0")) {
                        EMPEmpLatLng = "";
                    }

                    entry.put(EMPname, EMPEmpLatLng);
                    employeeLatLngs.add(EMPEmpLatLng);
                    employeeEntries.add(entry);
                }

                ArrayList<String> waypoints = new ArrayList<>();
                String LatLngToSplit;

                // Swap each "a,b" pair to "b,a"; skipped employees become a blank waypoint
                for (int j = 0; j < employeeLatLngs.size(); j++) {
                    if (employeeLatLngs.get(j).toString().equals("")) {
                        LatLngToSplit = " ";
                    } else {
                        String LatLngToSplit1 = employeeLatLngs.get(j).toString().replace("[", "").replace("]", "");

                        // For "12.9,77.6" the parts are ["12.9","77.6"] and the waypoint is
                        // "77.6,12.9". Brackets are stripped first, so "[12.9,77.6]" gives the
                        // same result. A value with no comma has no parts[1], and that throws into
                        // the outer catch.
                        String[] parts = LatLngToSplit1.split(",");
                        String LatLng = parts[0];
                        String LatLngToplot = parts[1] + "," + LatLng;
                        LatLngToSplit = LatLngToplot;
                    }

                    waypoints.add(LatLngToSplit);
                }

                // Layout: index 0 is MyLocation, then one entry per employee in list order, then
                // CurrentLoc last. Two employees give four entries.
                JSONArray pathPlaces = new JSONArray();
                SharedPreferences prefrences = PreferenceManager.getDefaultSharedPreferences(backgroundETA.this);

                String MyLocation = prefrences.getString("MyLocation", "");
                String CurrentOffLat = prefrences.getString("CurrentOffLat", "");
                String CurrentOffLong = prefrences.getString("CurrentOffLng", "");

                // Longitude comes before latitude here, the same swapped order as the waypoints.
                String CurrentLoc = CurrentOffLong + "," + CurrentOffLat;

                try {
                    int k = 0;
                    pathPlaces.put(k, MyLocation);

                    for (String t : waypoints) {
                        pathPlaces.put(++k, t);
                    }
                    pathPlaces.put(++k, CurrentLoc);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached only for a non-empty list; an empty list publishes nothing.
                publishforETA(backgroundETA.this, pathPlaces);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds {"msg": {...}} from the waypoints and from readings stored as strings in preferences,
     * then publishes it. "Veh" is the "cabnod" preference, or the IMEI when that is empty.
     * DateTime has twelve digits: month, day, four-digit year, hour and minute, with no
     * separators.
     */
    private void publishforETA(Context context, JSONArray pathPlaces) {

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddyyyyHHmm");
        String dateTime = simpleDateFormat.format(calendar.getTime());

        SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(context);
        String getcabnod = preferenceManager.getString("cabnod", "");
        String Mylocation = preferenceManager.getString("MyLocation", "");
        String OID = preferenceManager.getString("openoid", "");
        String RID = preferenceManager.getString("openrid", "");
        String SID = preferenceManager.getString("opensid", "");
        String finalSpeedString = preferenceManager.getString("Myspeed", "");
        String accuracyString = preferenceManager.getString("Acc", "");
        String bearing = preferenceManager.getString("Bearing", "");
        // When "Isbatteryconnected" is unset, the field isBattry, "0", is used.
        String isBatteryConnectedString = preferenceManager.getString("Isbatteryconnected", isBattry);
        int batteryLevel = BatteryLevelReceiver.batteryLevel(context);

        JSONObject jsonObj = new JSONObject();
        JSONObject jsonMsg = new JSONObject();
        JSONObject jsonESTA = new JSONObject();
        JSONObject jsongps = new JSONObject();

        imeiFinder = new FindIMEI();
        String imei = imeiFinder.getimei(context);

        String CurrentOffLat = preferenceManager.getString("CurrentOffLat", "");
        String CurrentOffLong = preferenceManager.getString("CurrentOffLng", "");

        String CurrentLoc = CurrentOffLong + "," + CurrentOffLat;

        try {
            if ("".equals(getcabnod)) {
                jsonMsg.put("Veh", imei);
            } else {
                jsonMsg.put("Veh", getcabnod);
            }


            jsonMsg.put("DateTime", dateTime);
            jsonMsg.put("SID", SID);
            jsonMsg.put("RID", RID);
            jsonMsg.put("waypoints", pathPlaces);
            jsonMsg.put("ETA", "Get");
            jsonMsg.put("Latlng", Mylocation);
            jsonMsg.put("Acc", accuracyString);
            jsonMsg.put("Spd", finalSpeedString);
            jsonMsg.put("Dir", bearing);
            jsonMsg.put("Chg", isBatteryConnectedString);
            jsonMsg.put("Mode", "GPS");
            jsonMsg.put("Bat", batteryLevel);
            jsonMsg.put("ver", version);

            jsongps.put("msg", jsonMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // "msg" is put last, so if any put above throws, the message is the empty object {}.
        String Message = jsongps.toString();
        k3Topic = new DefaultTopicforK3(context);
        // The topic comes from DefaultTopicforK3 for this OID and RID. args carries the message
        // and the topic to the ActionListener.
        String destinationName = k3Topic.getETAtoemployee(OID, RID);
        args = new String[2];
        args[0] = Message;
        args[1] = destinationName;

        SharedPreferences preferenceManager2 = PreferenceManager.getDefaultSharedPreferences(context);
        String handle = preferenceManager2.getString("handle", "");

        // With no stored handle, the message is built but not sent.
        if (!"".equals(handle)) {

            try {

                // QoS 2 asks the broker for exactly-once delivery. retained is false, so the
                // broker keeps no copy for later subscribers. Any exception, such as having no
                // connection under the handle, is caught and the publish is dropped.
                Connections.getInstance(context).getConnection(handle).getClient()
                        .publish(destinationName, Message.getBytes(), 2, false, null
                        , new ActionListener(context, ActionListener.Action.PUBLISH, handle, args));

            } catch (Exception e) {
                e.toString();
            }
        }

    }
    public void connectApi(){
      }

    private void go() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("MyServicebackgroundETA123", "Service Started.");

    }

    /**
     * Callable only after startforgroundservice has built mGoogleApiClient2.
     */
    public boolean isApiConnected() {
        return mGoogleApiClient2.isConnected();
    }

    /**
     * Setting the fastest interval equal to the interval means fixes requested by other apps are
     * not delivered more often than every 30 s.
     */
    protected void createLocationRequest() {

        mLocationRequest2 = new LocationRequest();
        mLocationRequest2.setInterval(INTERVAL);
        mLocationRequest2.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest2.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onDestroy() {
        // Stops the location updates onConnected asked for and releases the client.
        if (mGoogleApiClient2 != null && mGoogleApiClient2.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient2, this);
            mGoogleApiClient2.disconnect();
        }
    }


}
