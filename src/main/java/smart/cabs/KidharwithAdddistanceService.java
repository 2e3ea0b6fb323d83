/*
 * Runs as a sticky foreground service that, while a roster is open, takes fused location fixes
 * every 5 s, keeps a running driven distance per roster, publishes each fix as JSON to a topic,
 * and sets one-time arrival and departure flags for the roster's office point. A START intent
 * creates a Timer whose task posts every 5 s to toastHandler, which connects or disconnects the
 * Google API client according to "isRosterOpened"; once connected, onConnected requests updates
 * and each fix enters onLocationChanged. That method stores the fix in default preferences, adds
 * distance through Adddistance when AddDis is "Add" and WAIT is 0, then calls updateUI to publish
 * and CheckGeoOffice to test the office radius. The methods share state through fields set in
 * startforegroundservice and through preference keys such as MyLocation, openrid, openoid and
 * handle, so START must be handled before any fix is. Removing the app's task schedules START
 * again through an alarm.
 */
package smart.cabs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ReceiverCallNotAllowedException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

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
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service is its own fused-location listener and its own Google API connection callback, so
 * the client built in startforegroundservice or CheckIfGoogleApiConnected reports back to
 * onConnected and onLocationChanged on this instance.
 */
public class KidharwithAdddistanceService extends Service implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

        private static final String TAG_FOREGROUND_SERVICE = "FOREGROUND_SERVICE 22";
        private static final String TAG = "LocationActivityKidharwithadddistanceservice";

        public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
        public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";
        public static final String ACTION_PLAY = "ACTION_PLAY";
        public static final String ACTION_PAUSE = "ACTION_PAUSE";

        /**
         * Both values go into createLocationRequest, so fixes arrive at most about every 5 s; the
         * 5 s timer period in startforegroundservice is written separately and does not read
         * these.
         */
        private static final long INTERVAL = 5000;
        private static final long FASTEST_INTERVAL = 5000;

        /**
         * Anchor for distance counting: the fix that the next step is measured from. Null means
         * the next counted fix only sets the anchor; it is cleared on STOP and on the "Send"
         * request.
         */
        Location fLoc;


        /**
         * Drives mainTask every 5 s. A cancelled Timer cannot take new tasks, which is why each
         * START builds a new one rather than reusing this.
         */
        private static Timer timer;

        String OID_;
        String RID_;
        private String DriverMobile_;
        String SID_;
        String CAB_;
        String MOB_;
        String SEQ_;
        String ACTION_;
        private Context context;
        FindIMEI imeiFinder;
        String imei;
        private String clientHandle;
        /**
         * Set to 1 by updateUI when it has just asked the messaging client to connect, which
         * delays that update's publish by 3 s; reset to 0 at the start of each update.
         */
        int justconnect;
        int batteryPct = 0;
        String isBattry = "0";
        Calendar cal;
        Date date;
        Connection c;
        /**
         * Key read from the "handle" preference; it looks up the shared connection in Connections
         * and is passed to every publish from updateUI.
         */
        String handleToConnect;
        SharedPreferences.Editor editor;
        String CLIENTid;
        String args[];
        /**
         * Per-roster running distance store keyed by roster id; Adddistance writes it and the
         * publish methods read it.
         */
        KilometreDatabase KMDB;
        GetSGUID GetSGUID_;
        DefaultTopicforK3 defaultTopic;
        int locationMode;
        /**
         * Default preferences, loaded in startforegroundservice; most methods read through this
         * field, so they need START to have been handled first.
         */
        SharedPreferences sP;
        Connection cc;
        boolean alreadyexecuted;
        int Radius;
        String Emp_Radius;
        double total1;
        double total2;
        protected LocationManager locationManager;
        SharedPreferences prefrences;
        GetSGUID getSGUID_;
        ArrayList<HashMap<String, String>> employeeList;
        ArrayList<HashMap<String, Object>> rosterlist;
        /**
         * Office target copied from the matched roster entry in CheckGeoOffice; these keep their
         * previous values whenever no usable entry is found on a later call.
         */
        private String lat_bundle;
        private String radius_bundle;
        private String lng_bundle;
        /**
         * Preferences file "Wait"; its WAIT int decides in onLocationChanged whether distance is
         * counted (0) or the anchor just follows the cab.
         */
        SharedPreferences waitpref;
        private String pickOrdrop;
        int officeradius;
        SharedPreferences.Editor waiteditor;


        /**
         * Latest fix, set in onLocationChanged before updateUI reads it; updateUI builds nothing
         * until the first fix has arrived.
         */
        Location mCurrentLocation;
        Location mPreviousLocation;

        String mLastUpdateTime;

        /**
         * Replaced by createLocationRequest before every connect, and read by startLocationUpdates
         * once the client reports connected.
         */
        LocationRequest mLocationRequest;
        float lastdis =0;


        String server = "broker.example";
        int port = 1883;

        boolean sslConnection = false;

        String host="broker.example";

        /**
         * Guards the one-time go() call in updateUI.
         */
        boolean alreadyExecuted =false;
        boolean[] geostart,geostop;
        /**
         * Whole km/h from the latest fix, set in onLocationChanged; only a value above zero lets
         * the distance anchor move and lets Adddistance add anything.
         */
        int Speed;

        /**
         * Returns the position of the first map that holds val among its values, or -1. The match
         * uses equals on each value, so only an equal String counts; a JSON number that Gson read
         * into an Object map becomes a Double and never matches. A null list throws.
         */
        public static int getIndexOFValue(String val, ArrayList<HashMap<String, Object>> itemList) {
                // if found
                int i = 0;
                for (HashMap<String, Object> h : itemList) {
                        if (h.containsValue(val))
                                return i;
                        else
                                i++;
                }
                // if not found
                return -1;
        }


        /**
         * Dispatches on the intent action. START rebuilds the timer and sets the service up; STOP
         * drops the distance anchor, stops the timer and removes the notification before stopping.
         * A null intent, which a sticky restart can deliver, only refreshes the device id.
         * START_STICKY asks the system to recreate the service after it is killed.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {

                imeiFinder = new FindIMEI();
                // updateUI uses this device id as the vehicle id when no cab number is stored.
                imei = imeiFinder.getimei(this);
                if (intent != null) {

                        String action = intent.getAction();
                        switch (action) {
                                case ACTION_START_FOREGROUND_SERVICE:

                                        Log.d(TAG, "Started");
                                        // The timer must exist before startforegroundservice(),
                                        // which schedules the periodic task on it. It is static,
                                        // so a second start stops the earlier one first.
                                        if (timer != null) {
                                                timer.cancel();
                                        }
                                        timer = new Timer();
                                        startforegroundservice();
                                        break;

                                case ACTION_PLAY:
                                        break;
                                case ACTION_PAUSE:
                                        break;
                                case ACTION_STOP_FOREGROUND_SERVICE:
                                        Log.d("OIDRIDTesting    kwai", "Service Started");
                                        Log.d(TAG, "Service Stopped");
                                        // Clearing the anchor makes a later START measure from a
                                        // fresh fix instead of bridging the stopped period in one
                                        // step.
                                        fLoc =null;
                                        if(timer!=null){
                                                timer.purge();
                                                timer.cancel();
                                                // Nulling the static field leaves no cancelled timer
                                                // behind for a later start to find.
                                                timer = null;
                                        }

                                        Log.d(TAG_FOREGROUND_SERVICE, "Stop foreground service.");
                                        // Stop foreground service and remove the notification.
                                        stopForeground(true);
                                        // Stop the foreground service.
                                        stopSelf();
                                        break;
                        }
                }
                return Service.START_STICKY;
        }

        private void stopForegroundService() {
        }

        private void startService() {
        }


        /**
         * Called when the user removes the app's task; a restart is scheduled so tracking carries
         * on.
         */
        @Override
        public void onTaskRemoved(Intent rootIntent) {
                try{

                        startagain(rootIntent);

                }
                catch (Exception e)
                {

                        e.toString();
                }

        }
        private void startagain(Intent rootIntent)
        {
                try{

                        // The alarm fires a START intent 2 s of elapsed time later, waking the
                        // device if needed. Request code 0 with FLAG_UPDATE_CURRENT reuses one
                        // PendingIntent, so repeated removals leave a single pending restart
                        // rather than several.
                        Intent restartServiceIntent = new Intent(getApplicationContext(),this.getClass());
                        restartServiceIntent.setAction(ACTION_START_FOREGROUND_SERVICE);
                        PendingIntent restartServicePendingIntent = PendingIntent.getService(this, 0, restartServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
                        alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 2000, restartServicePendingIntent);
                        super.onTaskRemoved(rootIntent);
                }
                catch (Exception e)
                {
                        e.toString();
                }
        }

        /**
         * Returning null means the service can only be started, never bound.
         */
        @Nullable
        @Override

        public IBinder onBind(Intent arg0) {
                return null;

        }
        /**
         * With no roster open, the location client is disconnected and the timer stopped; with one
         * open, the client is reconnected instead and the timer keeps running. An exception, for
         * example when START never ran and sP is still null, is swallowed.
         */
        @Override
        public void onDestroy() {
                try{
                        boolean rosterOpened = sP.getBoolean("isRosterOpened", false);

                        if(rosterOpened==false) {
                                tGoogleApiClient.disconnect();
                                if(null!=timer){
                                        timer.cancel();
                                        timer.purge();
                                }
                        }
                        else
                                tGoogleApiClient.connect();

                }
                catch(Exception e)
                {
                        e.toString();
                }

        }

        @SuppressLint("LongLogTag")
        @Override
        public void onConnected(@Nullable Bundle bundle) {
                // Updates start only if the client still reports connected when this callback
                // runs.
                Log.d(TAG, "onConnected - isConnected ...............: " + tGoogleApiClient.isConnected());

                    if (tGoogleApiClient.isConnected()) {
                        startLocationUpdates();
                        Log.d(TAG, "Location update resumed .....................");
                    }

        }
        /**
         * Without either location permission it returns silently and no fixes arrive; it never
         * asks for permission. Fixes go to onLocationChanged on this service using
         * mLocationRequest, so createLocationRequest must have run before the connect.
         */
        protected void startLocationUpdates() {
                // Request location updates only when a location permission is granted

                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        return;

                }
                LocationServices.FusedLocationApi.requestLocationUpdates(
                      tGoogleApiClient, mLocationRequest, this);

                Log.d(TAG, "Location update started ..............: ");

        }
        @Override
        public void onConnectionSuspended(int i) {
        }
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        }

        /**
         * Handles each fix: saves it to default preferences, may add distance, publishes through
         * updateUI, and may run the office check. WAIT in the "Wait" file chooses counting (0) or
         * not. Any exception ends this fix's handling and is dropped.
         */
        @Override
        public void onLocationChanged(Location mCurrentLocation)
        {

                Log.d(TAG, "Your Location Changed");
                Log.d(TAG, String.valueOf(waitpref.getInt("WAIT",0)));
                try {
                        this.mCurrentLocation = mCurrentLocation;
                        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());

                        String Currentbearing = String.valueOf(mCurrentLocation.getBearing());
                        String CurrentLat = String.valueOf(this.mCurrentLocation.getLatitude());
                        String CurrentLong = String.valueOf(this.mCurrentLocation.getLongitude());
                        String CurrentAccuracy = String.valueOf(mCurrentLocation.getAccuracy());
                        total1 = Double.parseDouble(CurrentLat);
                        total2 = Double.parseDouble(CurrentLong);


                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = prefs.edit();
                        // MyLocation is stored longitude first, as "lng,lat"; CheckGeoOffice and
                        // the publish methods split it in that order.
                        editor.putString("MyLocation", CurrentLong + "," + CurrentLat);
                        editor.putString("Acc", CurrentAccuracy);
                        editor.putString("Bearing", Currentbearing);


                        try {
                                // The cast binds to getSpeed() before the multiply, so speed is
                                // cut to whole m/s first and the rest is integer arithmetic: 4.9
                                // m/s becomes 4, then 4*3600/1000 = 14 km/h. Anything under 1 m/s
                                // gives 0.
                                Speed = Integer.valueOf((int)this.mCurrentLocation.getSpeed() * 3600/1000);
                                editor.putString("Myspeed", String.valueOf(Speed));
                        }
                        catch (Exception e)
                        {
                                e.toString();
                        }


                        // commit writes synchronously, so CheckGeoOffice later in this call reads
                        // this fix from MyLocation.
                        editor.commit();
                        if (waitpref.getInt("WAIT",0) == 0 ) {

                                Log.d(TAG,"I am Counting");

                                String loc = CurrentLong + "," + CurrentLat;
                                String DEGREE = Currentbearing;
                                String SPEED = String.valueOf(Speed);
                                String ACCURACY = CurrentAccuracy;


                                // LastLocationObject receives the latest counted fix:
                                // longitude-first location, accuracy, bearing and whole km/h.
                                LastLocationObject.SetLocation(loc, ACCURACY, DEGREE, SPEED);

                                // AddDis is a mode kept in preferences: "Add" accumulates distance
                                // and "Send" hands the total over and resets; any other value, or
                                // no key, skips distance work.
                                if (prefs.contains("AddDis")) {
                                        String openrid = prefs.getString("openrid", "");
                                        if (prefs.getString("AddDis", "").equals("Add")) {
                                                // With an anchor, the straight-line metres from it
                                                // are stored as Dis. The anchor moves only while
                                                // Speed is above zero, so while stopped the jitter
                                                // is measured but not added; once moving, the whole
                                                // displacement from the last moving fix is added at
                                                // once.
                                                if (fLoc != null) {
                                                        double distance = distanceBetweenTwoPoint(fLoc.getLatitude(), fLoc.getLongitude(), mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                                                        CurrentAccuracy = String.valueOf(this.mCurrentLocation.getAccuracy());
                                                        editor.putString("Dis", String.valueOf(distance));
                                                        editor.commit();

                                                        if (Speed > 0) {
                                                                fLoc = mCurrentLocation;
                                                        }
                                                        Adddistance(Speed, distance,openrid);
                                                } else {
                                                        // The first counted fix after a reset only sets the
                                                        // anchor; nothing is added.
                                                        fLoc = mCurrentLocation;
                                                }
                                        }

                                        // "Send" copies the float LastDist into DIST, sets the
                                        // mode to "NO" so this runs once, drops the anchor and
                                        // zeroes LastDist. Both editors write the same default
                                        // preferences.
                                        if (prefs.getString("AddDis", "").equals("Send")) {
                                                float dis = prefs.getFloat("LastDist", 0);
                                                editor.putString("AddDis", "NO");
                                                editor.putFloat("DIST", dis);
                                                editor.commit();
                                                fLoc = null;
                                                this.editor.putFloat("LastDist", 0);
                                                this.editor.commit();
                                        }


                                }

                                // A counted fix is published whether or not distance is being
                                // added.
                                updateUI();

                                SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(KidharwithAdddistanceService.this);
                                boolean test = prefs2.getBoolean("isRosterOpened", false);
                        // The office check runs only while a roster is open.
                        if (test == true) {
                                CheckGeoOffice();
                        }
                        Log.d(TAG, "Firing onLocationChanged..............................................");
                }
                else{
                        // Not counting: the fix is still published, and the anchor follows the cab
                        // while it moves, so distance covered now is never added when counting
                        // resumes.
                        updateUI();
                        if (Speed > 0) {
                                fLoc = mCurrentLocation;
                        }
                        Log.d(TAG,"I am not Counting");
                }

                }
                catch(Exception e)
                {
                e.toString();
                }


        }
        /**
         * Haversine great-circle distance. The radius of 3958.75 miles times 1609 m per mile is
         * about 6,369,629 m, and the result is truncated to whole metres. Example: points 0.001
         * degrees of latitude apart give c ≈ 1.745e-5 rad, so 6,369,629 × 1.745e-5 ≈ 111.2,
         * returned as 111.0.
         */
        double distanceBetweenTwoPoint(double lat1, double lon1, double lat2, double lon2) {

                double latD = Math.toRadians(lat2 - lat1);
                double lonD = Math.toRadians(lon2 - lon1);

                double a = Math.sin(latD/2) * Math.sin(latD/2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(lonD/2) * Math.sin(lonD/2);
                double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
                int distance = (int) (3958.75 * c * 1609); // in meters
                return distance;
        }

        /**
         * Adds the step in metres to the roster's stored total, and only when Speed is above zero.
         * The stored string is parsed, summed, kept in LastDistance as a float and written back
         * with two decimals: "120.50" plus 37 gives "157.50". A stored value that does not parse
         * throws, and the caller's catch drops this step.
         */
        private void Adddistance(int Speed,double distance,String Lastrid) {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                if(Speed>0) {
                        // Lastrid is the open roster id taken from the openrid preference by
                        // onLocationChanged.
                        String KMRID = KMDB.getData(Lastrid);
                        System.out.println("@@@@@@@@@@@ 396   Kilometer All Data  : " + KMDB.getAllData());
                        System.out.println("@@@@@@@@@@@ 397  KMRID +:" + KMRID);
                        lastdis = Float.parseFloat(KMRID);
                        System.out.println("@@@@@@@@@@@ 400   LastDis +:" + lastdis);
                        double DistanceWithnewadded = lastdis + distance;
                        Log.d("@@@@@@@@@@@ 402 ", "All Distance  \n"   + KMRID  +  "  new  \n" +  distance  + "  Added  \n"  + DistanceWithnewadded);
                        String DIST = String.valueOf(DistanceWithnewadded);
                        LastDistance.setDistance(Float.parseFloat(DIST));
                        DIST = Float.toString(Float.parseFloat(DIST));
                        DIST = String.format("%.2f", Double.valueOf(DistanceWithnewadded));
                        KMDB.insert(Lastrid,DIST);
                        System.out.println("@@@@@@@@@@@ 408 Kilometer All Data  : " + KMDB.getAllData());
                }
        }
        /**
         * Builds and publishes one location message from mCurrentLocation. It first checks the
         * messaging connection: if it is down, it reconnects the location client when one exists,
         * starts the connect, and delays this publish by 3 s. Nothing happens before the first
         * fix, and any exception ends the update silently.
         */
        private void updateUI() {
                try
                       {
                               Log.d(TAG, "UI update initiated .............");
                               if (null != mCurrentLocation) {
                                       String Currentbearing = String.valueOf(mCurrentLocation.getBearing());
                                       // Unlike Speed, this is float arithmetic, so 4.9 m/s is
                                       // sent as 17.64 rather than 14.
                                       String speed = String.valueOf(mCurrentLocation.getSpeed() * 3600 / 1000);
                                       String CurrentLat = String.valueOf(mCurrentLocation.getLatitude());
                                       String CurrentLong = String.valueOf(mCurrentLocation.getLongitude());
                                       String CurrentAccuracy = String.valueOf(mCurrentLocation.getAccuracy());
                                       total1 = Double.parseDouble(CurrentLat);
                                       total2 = Double.parseDouble(CurrentLong);

                                       if (!alreadyExecuted) {
                                               go();
                                               alreadyExecuted = true;
                                       }


                                       //location data to send
                                       justconnect = 0;
                                       c = Connections.getInstance(this).getConnection(handleToConnect);
                                       if (!c.isConnected()) {
                                               try {
                                                       if ((tGoogleApiClient != null) && !tGoogleApiClient.isConnected()) {
                                                               tGoogleApiClient.connect();
                                                       }

                                                       // The connect is asynchronous and ActionListener
                                                       // gets its outcome. Marking justconnect makes the
                                                       // publish below wait instead of going out on a
                                                       // client still connecting; a failed connect call is
                                                       // ignored and the publish is still tried after the
                                                       // delay.
                                                       c.getClient().connect(c.getConnectionOptions(), null,
                                                               new ActionListener(this, ActionListener.Action.CONNECT, handleToConnect, null));
                                                       justconnect = 1;
                                               } catch (Exception e) {
                                               }
                                       }
                                       //established connection check ends here now the publish part starts
                                       if (handleToConnect != null) {

                                               // The client id is the text after the last '3' in
                                               // the handle: "ab3cd" gives "cd", and a handle
                                               // without a '3' is used whole because lastIndexOf
                                               // returns -1.
                                               final String clientId = handleToConnect.substring(handleToConnect.lastIndexOf("3") + 1);
                                               cal = Calendar.getInstance();
                                               SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
                                               // DateTime is day, month, two-digit year, hours,
                                               // minutes and seconds with no separators.
                                               String ltime = sdf.format(cal.getTime());

                                               JSONObject json = new JSONObject();
                                               JSONObject locationJson = new JSONObject();

                                               try {
                                                               SharedPreferences sprefer = PreferenceManager.getDefaultSharedPreferences(this);
                                                         // This local shadows the field; the preference value
                                                         // wins, and the field's "0" is used only as its
                                                         // default.
                                                         String isBattry = sprefer.getString("Isbatteryconnected", this.isBattry);
                                             String LoginId = sprefer.getString("handle", "");
                                                         String OpenedOID = sprefer.getString("openoid","");
                                                         String OpenedRID = sprefer.getString("openrid","");
                                                         String DriverMobile = sprefer.getString("LastDriver","0000000000");

                                                                 // SGUID is derived from the open area, roster and
                                                                 // last driver ids; the driver falls back to ten
                                                                 // zeros.
                                                                 String SGUID =getSGUID_.getSGUID(OpenedOID,OpenedRID,DriverMobile);

                                                         String VEH = sprefer.getString("cabnod", "00000000000");
                                                         // Without a real cab number, meaning the default or
                                                         // an empty value, the vehicle is identified by the
                                                         // device id.
                                                         if(VEH.equals("00000000000")||VEH.equals("")){

                                                                 json.put("Veh",imei);

                                                         }
                                                         else{
                                                                 json.put("Veh",VEH);
                                                         }
                                                         String LAT = CurrentLat;
                                                         String LONG = CurrentLong;

                                                         String SPEED = speed;
                                                         String DT = ltime;
                                                         String DEGREE = Currentbearing;
                                                         try{
                                                                 // Catching ReceiverCallNotAllowedException makes a
                                                                 // failed battery read keep the previous batteryPct,
                                                                 // which starts at 0.
                                                                 int batteryLevel = BatteryLevelReceiver.batteryLevel(this);
                                                                 batteryPct = batteryLevel;
                                                         }
                                                         catch(ReceiverCallNotAllowedException ex){
                                                         }

                                                         // The inner object is attached before it is filled.
                                                         // The fields put into locationJson below still appear in the
                                                         // message because json holds the same object.
                                                         json.put("Loc", locationJson);
                                                         // Full charge forces the charging flag to "1"
                                                         // whatever the preference said.
                                                         if (batteryPct == 100) {
                                                                 isBattry = "1";
                                                         }
                                                         // distance is the roster's running total in metres
                                                         // from KMDB as a string, not this fix's step.
                                                         String DIST = KMDB.getData(OpenedRID);
                                                         String bat = String.valueOf(batteryPct);
                                                         // Latlng here is latitude first, the reverse of the
                                                         // MyLocation preference.
                                                         locationJson.put("Latlng", LAT + "," + LONG);
                                                         locationJson.put("Acc", CurrentAccuracy);
                                                         locationJson.put("Spd", SPEED);
                                                         locationJson.put("DateTime", DT);
                                                         locationJson.put("SGUID", SGUID);
                                                         locationJson.put("Dir", DEGREE);
                                                         locationJson.put("Chg", isBattry);
                                                         locationJson.put("Mode", "GPS");

                                                         locationJson.put("distance", DIST);
                                                         locationJson.put("Bat", bat);

                                                 } catch (JSONException e) {
                                                 e.printStackTrace();
                                               }
                                                JSONObject body_json = new JSONObject();
                                                try {
                                                        // The message sent is
                                                        // {"msg":{"Veh":...,"Loc":{...}}}.
                                                        body_json.put("msg", json);
                                                } catch (JSONException e) {
                                                        e.printStackTrace();
                                                }


                                                String message  = body_json.toString();
                                               if (justconnect == 0) {
                                                        // The connection was already up, so the message goes
                                                        // out at once.
                                                        publishkidhar(handleToConnect, this, message, clientId);

                                               SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                                               String dabba = prefs.getString("Dabba", "");
                                               dabba.contains("Stop");

                                               } else {
                                                       final String msgtobesend = message;
                                                       final Context context = this;
                                                       // client was just asked to connect, so publish after a short delay
                                                       Handler mHandler = new Handler();
                                                       // The Runnable runs on the looper of the thread that
                                                       // made this Handler and sends the message captured
                                                       // now, so a newer fix arriving during the 3000 ms
                                                       // does not replace it.
                                                       mHandler.postDelayed(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                       publishkidhar(handleToConnect, context, msgtobesend, clientId);
                                                                       SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                                                                       String dabba = prefs.getString("Dabba", "");
                                                                       dabba.contains("Stop");

                                                               }
                                                       }, 3000);


                                               }


                                       } else {
                                               // Reached only when handleToConnect is null; nothing
                                               // is built or sent.
                                               Log.d(TAG, "location is null ...............");
                                       }

                               }



                       }catch (Exception e) {
                               e.toString();
                       }
        }

        /**
         * Publishes message to the topic DefaultTopicforK3 builds from the open area and roster
         * ids, with QoS 2 and no retain. args hands the message, topic and an HHmmss entry time to
         * the ActionListener that sees the publish outcome. Errors thrown by the lookup or the
         * publish call are dropped.
         */
        private void publishkidhar(String client,Context context,String message,String CLIENTid) {
                String AreaID = sP.getString("openoid", "");
                String RosterID = sP.getString("openrid","");
                cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
                String entryTime = sdf.format(cal.getTime());
                String topic = defaultTopic.topictopub(AreaID,RosterID);
                // A new array is made for each publish, so the listener of an earlier publish
                // keeps its own arguments even though the field now points elsewhere.
                args=new String[3];
                args[0] = message;
                args[1]=topic;
                args[2]=entryTime;
                try {
                        Connections.getInstance(context).getConnection(client).getClient().publish(topic, message.getBytes(), 2, false, null,
                                new ActionListener(context, ActionListener.Action.PUBLISH, client, args));
                }catch (Exception e)
                {

                }

        }
        /**
         * Built only while a roster is open, so it can be null; startforegroundservice and
         * CheckIfGoogleApiConnected create it.
         */
        GoogleApiClient tGoogleApiClient;
        /**
         * Bound to the looper of the thread that constructs the service, so
         * CheckIfGoogleApiConnected runs there rather than on the Timer thread that sends the
         * message.
         */
        private final Handler toastHandler = new Handler() {

                @Override
                public void handleMessage(android.os.Message msg) {

                        CheckIfGoogleApiConnected();
                }


        };
        /**
         * Keeps the location client in step with "isRosterOpened". While a roster runs, the
         * client is built on first need or reconnected if dropped, with a fresh request each time.
         * Otherwise an existing client is disconnected.
         */
        private void CheckIfGoogleApiConnected()
        {
                boolean rosterOpened = sP.getBoolean("isRosterOpened", false);
                if (rosterOpened) {

                        if (null != tGoogleApiClient) {
                                if (!tGoogleApiClient.isConnected()) {
                                        createLocationRequest();
                                        tGoogleApiClient.connect();
                                }

                        } else {
                                createLocationRequest();
                                tGoogleApiClient = new GoogleApiClient.Builder(this)
                                        .addApi(LocationServices.API)
                                        .addConnectionCallbacks(this)
                                        .addOnConnectionFailedListener(this)
                                        .build();
                                tGoogleApiClient.connect();

                        }
                } else {
                        if (tGoogleApiClient != null)
                                tGoogleApiClient.disconnect();
                }


        }

        /**
         * Sets up shared state, then schedules the periodic check and enters the foreground. It
         * needs the timer made by onStartCommand, and it sets sP, editor, waitpref, KMDB,
         * getSGUID_, defaultTopic and handleToConnect, which the location path reads. A location
         * client is built now only if a roster is already open; otherwise the periodic check
         * builds one later.
         */
        public void startforegroundservice() {
                Log.d("OIDRIDTesting    kwai", "Service Started");
                Notification notification = Notify.foreground(this);
                // FLAG_NO_CLEAR keeps the notification from being removed by clear-all.
                notification.flags |= Notification.FLAG_NO_CLEAR;

                // context is this service; CheckGeoOffice and publishfordistanceandlocation read
                // the field, so they rely on this having run.
                this.context = this;

                sP = PreferenceManager.getDefaultSharedPreferences(this);
                editor = sP.edit();
                waitpref =  getSharedPreferences("Wait", Context.MODE_PRIVATE);

                boolean rosterOpened = sP.getBoolean("isRosterOpened", false);
                if (rosterOpened) {
                        createLocationRequest();
                        tGoogleApiClient = new GoogleApiClient.Builder(this)
                                .addApi(LocationServices.API)
                                .addConnectionCallbacks(this)
                                .addOnConnectionFailedListener(this)
                                .build();
                        tGoogleApiClient.connect();
                }


                getSGUID_ = new GetSGUID();
                KMDB = new KilometreDatabase(context);

                handleToConnect = sP.getString("handle","");
                String cabnod = sP.getString("cabnod","");
                defaultTopic = new DefaultTopicforK3(this);
                String UOID = sP.getString("openoid", "");
                String RID = sP.getString("openrid","");


                // The first check comes after 5 s and then every 5 s at a fixed rate; each tick
                // only posts to toastHandler.
                timer.scheduleAtFixedRate(new mainTask(), 5000, 5000);

                // Notification id 2 keeps the service in the foreground until STOP calls
                // stopForeground(true).
                startForeground(2, notification);
        }


        /**
         * Periodically asks the handler to check the Google API client connection.
         */
        private class mainTask extends TimerTask
        {
                @Override
                public void run()
                {
                        toastHandler.sendEmptyMessage(0);
                }
        }
        MediaPlayer mp;
        @Override
        public void onCreate() {
                super.onCreate();


        }
        /**
         * Each call makes a new high-accuracy request with 5 s normal and fastest intervals,
         * replacing the one in mLocationRequest.
         */
        protected void createLocationRequest() {
                mLocationRequest = new LocationRequest();
                mLocationRequest.setInterval(INTERVAL);
                mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }

        /**
         * Tests whether the stored fix lies within the open roster's office radius and sets
         * one-time arrival and departure flags. Office point, radius and PICK/DROP type come from
         * the roster's ROSList entry; its employees come from EMPList plus the roster id. Flags
         * live in default preferences, so they survive restarts. Any exception, such as a missing
         * list or a non-integer radius, ends the check quietly.
         */
        public void CheckGeoOffice() {
                try {

                        RID_ = sP.getString("openrid", "");

                        employeeList = new ArrayList<HashMap<String, String>>();
                        prefrences = context.getSharedPreferences("EMPLIST", Context.MODE_PRIVATE);

                        // Gson returns null when the stored JSON is absent, so employeeList may be
                        // null; the PICK branch treats that as a match.
                        employeeList = (new Gson()).fromJson(
                                prefrences.getString("EMPList" + RID_, null),
                                new TypeToken<ArrayList<HashMap<String, String>>>() {
                                }.getType());
                        Gson gson = new Gson();
                        final String json = prefrences.getString("ROSList", null);
                        Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                        }.getType();
                        rosterlist = new ArrayList<HashMap<String, Object>>();
                        rosterlist = gson.fromJson(json, type);
                        // Only a non-Rejected entry updates the office fields; otherwise the
                        // values from an earlier call, or null on the first, are used, and a null
                        // makes the parse below throw.
                        int index= getIndexOFValue(RID_,rosterlist);
                        if(index!=-1) {
                                if (!rosterlist.get(index).get("Status").toString().equals("Rejected")) {
                                        HashMap item = rosterlist.get(index);
                                        lat_bundle = item.get("Latitude").toString();
                                        lng_bundle = item.get("Longitude").toString();
                                        radius_bundle = item.get("Radius").toString();
                                        pickOrdrop = item.get("PickOrDrop").toString();
                                }
                        }

                        // MyLocation is "lng,lat", so index 0 is longitude and index 1 latitude;
                        // the "0,0" default parses to the point at zero latitude and longitude.
                        String loc = sP.getString("MyLocation", "0,0");
                        String[] latlong = loc.split(",");
                        double tot1 = 0,tot2=0;
                        tot2 = Double.parseDouble(latlong[0]);
                        tot1 = Double.parseDouble(latlong[1]);
                        Location currentlocation = new Location("");
                        currentlocation.setLatitude(tot1);
                        currentlocation.setLongitude(tot2);
                        Location destination = new Location("");
                        destination.setLatitude(Double.parseDouble(lat_bundle));
                        destination.setLongitude(Double.parseDouble(lng_bundle));
                        // distanceTo gives metres, compared with the radius as an int: a radius of
                        // "200" and 180.3 m counts as inside, while a radius such as "200.5" makes
                        // parseInt throw.
                        float ddistance = currentlocation.distanceTo(destination);

                        officeradius = Integer.parseInt(radius_bundle);
                        if ((ddistance <= officeradius)) {
                                // For PICK the arrival flag is global, not per roster; opening a
                                // roster clears "OFFREACHEDIN".
                                if(!sP.getBoolean("OFFREACHEDIN",false)) {
                                        // For PICK, arrival is published only if some employee's
                                        // DA is 0, 1, 2 or 3, or there is no employee list; the
                                        // global flag then blocks repeats.
                                        if (pickOrdrop.equalsIgnoreCase("PICK")) {

                                                List<String> listOfIDs = new ArrayList<String>();
                                                if (employeeList != null) {
                                                        for (int i = 0; i < employeeList.size(); i++) {
                                                                listOfIDs.add(employeeList.get(i).get("DA"));
                                                        }
                                                } else {
                                                        listOfIDs.add("1");
                                                }


                                                if (listOfIDs.contains("1") || listOfIDs.contains("0") || listOfIDs.contains("3") || listOfIDs.contains("2")) {
                                                        publishforofficegeoin(context);
                                                        this.editor.putBoolean("OFFREACHEDIN", true);
                                                        this.editor.commit();
                                                }
                                        }else{
                                                // Other roster types use a per-roster flag, so each
                                                // roster id publishes arrival once; this branch also
                                                // needs the global flag to be false.
                                                if(!sP.getBoolean(RID_+"OFFREACHEDIN",false)) {
                                                        publishforofficegeoin(context);
                                                        this.editor.putBoolean(RID_+"OFFREACHEDIN", true);
                                                        this.editor.commit();
                                                }
                                        }
                                }
                                if(pickOrdrop.equalsIgnoreCase("PICK")){
                                if (sP.getBoolean("AUTOENDONPICK",false)) {
                                        String TYPE = sP.getString("TYPE","ROS");
                                        TYPE.equals("ROS");
                                }
                                }

                        } else {
                                // Departure applies only after arrival was flagged and
                                // OFFREACHEDOUT is stored as false; an absent OFFREACHEDOUT reads
                                // as true and blocks it. This DROP test is case-sensitive, unlike
                                // the PICK test above.
                                if(pickOrdrop.equals("DROP")) {

                                        if (sP.getBoolean("OFFREACHEDIN",false)) {
                                                if(!sP.getBoolean("OFFREACHEDOUT",true)){
                                                        this.editor.putBoolean("OFFREACHEDIN", true);
                                                        publishforofficegeoout(context);

                                                        this.editor.putBoolean("OFFREACHEDOUT", true);
                                                        this.editor.commit();
                                                }

                                        }
                                }else{
                                        if (sP.getBoolean(RID_+"OFFREACHEDIN",false)) {
                                                if(!sP.getBoolean("OFFREACHEDOUT",true)){
                                                        this.editor.putBoolean(RID_+"OFFREACHEDIN", true);
                                                        publishforofficegeoout(context);
                                                        this.editor.putBoolean("OFFREACHEDOUT", true);
                                                        this.editor.commit();
                                                }
                                        }
                                }
                                // While outside the radius on a DROP roster, LETITDROP is set on
                                // every check.
                                if(pickOrdrop.equals("DROP")) {
                                        this.editor.putBoolean("LETITDROP",true);
                                        this.editor.commit();
                                        if (sP.getBoolean("AUTOENDONDROP",false)) {
                                                String TYPE = sP.getString("TYPE","ROS");
                                                TYPE.equals("ROS");
                                        }
                                }
                        }
                }catch (Exception e)
                {
                        e.toString();
                }
        }



        /**
         * Publishes an OfficeGeoIn status for roster RID_, with the roster's stored distance as
         * GpsDist and the stored fix as "lat,lng". It needs CheckGeoOffice to have set RID_ and
         * MyLocation to contain a comma; an empty value makes temp[1] throw, which the caller's
         * catch absorbs. Nothing is sent when the handle preference is empty.
         */
        public void publishforofficegeoin(Context context)
        {
                cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
                String ltime= sdf.format(cal.getTime());
                SharedPreferences sprefer = PreferenceManager.getDefaultSharedPreferences(context);
                String VEH = sprefer.getString("cabnod","");
                JSONObject json = new JSONObject();
                JSONObject locationJson = new JSONObject();

                String SID = sprefer.getString("opensid","");
                String OID = sprefer.getString("openoid","");
                String LL = sprefer.getString("MyLocation","");
                String[] temp;
                String delimiter = ",";
                temp = LL.split(delimiter);
                String LAT = temp[1];
                String LONG = temp[0];

                // This device id is used as the vehicle id when cabnod is empty.
                String imei = imeiFinder.getimei(context);

                Float LastDis = sprefer.getFloat("LastDist", 0);
                LastDis  = LastDistance.getDistance();
                String Dist = Float.toString(LastDis);
                Dist = String.format("%.2f", LastDis);

                String km = KMDB.getData(RID_);
                DriverMobile_ = sP.getString("LastDriver", "0000000000");

                GetSGUID_ = new GetSGUID();
                String SGUID = GetSGUID_.getSGUID(OID,RID_,DriverMobile_);
                try {
                        if(VEH.equals("")){

                                locationJson.put("Veh",imei);

                        }
                        else{
                                locationJson.put("Veh",VEH);
                        }

                        locationJson.put("SID", SID);
                        locationJson.put("RosterID", RID_);
                        locationJson.put("DateTime",ltime);
                        locationJson.put("Status","OfficeGeoIn");
                        locationJson.put("SGUID",SGUID);
                        locationJson.put("OID",OID);
                        locationJson.put("CMD","OfficeGeoIn");
                        locationJson.put("GpsDist",km);
                        locationJson.put("LatLng",LAT + "," +LONG);
                        json.put("msg",locationJson);

                } catch (JSONException e) {
                        e.printStackTrace();
                }

                String msg  = json.toString();

                // DefaultTopicforK3 takes the roster id first and the area id second here, the
                // reverse of the order passed to topictopub.
                String topic = defaultTopic.topicforoffGeoIn(RID_,OID);

                args=new String[2];
                args[0] = msg;
                args[1]=topic;
                SharedPreferences sprefer2 = PreferenceManager.getDefaultSharedPreferences(context);
                String startPublishingNow = sprefer2.getString("handle","");
                if(!startPublishingNow.equals("")){
                        try{
                        // Sent with QoS 2 and no retain; failures in the lookup or the publish are
                        // dropped.
                        Connections.getInstance(context).getConnection(startPublishingNow).getClient().publish(topic, msg.getBytes(), 2, false, null,
                                new ActionListener(context, ActionListener.Action.PUBLISH, startPublishingNow, args));
                    }catch(Exception e){}
                        }

        }

        private void go() {}
        public void publishforofficegeoout(Context context)
        {

        }

        /**
         * Publishes one distance step for roster RID_: the previous and new location strings as
         * given, the step distance, and every KMDB row. It reads the context field, so
         * startforegroundservice must have run, and like publishforofficegeoin it needs MyLocation
         * to contain a comma.
         */
        public void publishfordistanceandlocation(double distance1,String prelatlong,String currentlatlong)
        {
                cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
                String ltime= sdf.format(cal.getTime());
                SharedPreferences sprefer = PreferenceManager.getDefaultSharedPreferences(context);
                String VEH = sprefer.getString("cabnod","");
                JSONObject json = new JSONObject();
                JSONObject locationJson = new JSONObject();

                String SID = sprefer.getString("opensid","");
                String OID = sprefer.getString("openoid","");
                String LL = sprefer.getString("MyLocation","");
                String[] temp;
                String delimiter = ",";
                temp = LL.split(delimiter);
                String LAT = temp[1];
                String LONG = temp[0];

                String imei = imeiFinder.getimei(context);

                Float LastDis = sprefer.getFloat("LastDist", 0);
                LastDis  = LastDistance.getDistance();
                String Dist = Float.toString(LastDis);
                Dist = String.format("%.2f", LastDis);

                String km = KMDB.getData(RID_);
                DriverMobile_ = sP.getString("LastDriver", "0000000000");

                GetSGUID_ = new GetSGUID();
                String SGUID = GetSGUID_.getSGUID(OID,RID_,DriverMobile_);
                try {
                        if(VEH.equals("")){

                                locationJson.put("Veh",imei);

                        }
                        else{
                                locationJson.put("Veh",VEH);
                        }

                        locationJson.put("SID", SID);
                        locationJson.put("RosterID", RID_);
                        locationJson.put("DateTime",ltime);
                        locationJson.put("SGUID",SGUID);
                        // previosDist carries every stored roster total, not only this roster's.
                        locationJson.put("previosDist",KMDB.getAllData());
                        locationJson.put("previousLatLng",prelatlong);
                        locationJson.put("newLoc",currentlatlong);
                        locationJson.put("NewDistance",distance1);
                        json.put("msg",locationJson);

                } catch (JSONException e) {
                        e.printStackTrace();
                }

                String msg  = json.toString();

                // The topic is a fixed prefix followed by the roster id.
                String topic = "ER/IN/TT/LocationWithDistance/"+RID_;

                args=new String[2];
                args[0] = msg;
                args[1]=topic;
                SharedPreferences sprefer2 = PreferenceManager.getDefaultSharedPreferences(context);
                String startPublishingNow = sprefer2.getString("handle","");
                if(!startPublishingNow.equals("")){
                        try{
                                Connections.getInstance(context).getConnection(startPublishingNow).getClient().publish(topic, msg.getBytes(), 2, false, null,
                                        new ActionListener(context, ActionListener.Action.PUBLISH, startPublishingNow, args));
                        }catch(Exception e){}
                }

        }
}
