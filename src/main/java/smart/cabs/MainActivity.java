/*
 * Acts as the launch screen: it stores MQTT connection settings under a client id built from the
 * device identifier, schedules a daily broadcast alarm, empties an image cache and forces an
 * English locale. If a stored MQTT connection is not connected, it saves that connection's handle
 * and a ride priority to preferences and, three seconds later, starts each background service that
 * is not yet running. Two seconds after creation it moves to first-launch setup, the driver login
 * list or the home screen, depending on stored preferences, and finishes itself. While alive, it
 * attaches MQTT callbacks to every connection on resume, keeps an update receiver registered
 * between onStart and onStop, and can queue audio prompts.
 */
package smart.cabs;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttToken;

public class MainActivity extends FragmentActivity
{
    boolean statusOfGPS;
    GoogleApiClient mGoogleApiClient; ImageView imageView2;
    LocationRequest mLocationRequest; TextView totaltime;
    /**
     * Both location intervals are 5000 ms.
     */
    private static final long INTERVAL = 1000 * 5;
    private static final long FASTEST_INTERVAL = 1000 * 5;
    /**
     * This is never assigned in the class, so it keeps the int default of 0, which
     * onActivityResult compares with the request code.
     */
    private int LOCATION_REQUEST_SET;
    String  imei;
    TextView showspeed,km,versionname;
    TextView versionTextView;
    private File cacheDir;
    KilometreDatabase KMDB;
    PublishSqlite PDB;
    private DownloadManager downloadManager; private long downloadReference;
    GoogleMap map;
    View view;
    public static RelativeLayout rlInPanic;
    public SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    FindIMEI imeiFinder;
    boolean sslConnection;
    IMqttToken token;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    private ChangeListener changeListener = new ChangeListener();
    MediaPlayer.OnCompletionListener complistener;
    CheckInternetConnection checkConnection;
    Calendar calendar = Calendar.getInstance();
    SimpleDateFormat sdf ;
    boolean speedprompt=true;
    SharedPreferences prefs,defaultPrefs;
    /**
     * Resource ids wait here while a prompt is playing; PlayMedia's completion listener plays and
     * removes the head of the list.
     */
    ArrayList<Integer> options = new ArrayList<Integer>();
    Intent pandooji;
    MediaPlayer promptsmp;
    String CLIENTid,host,username,password,handleToConnect;
    String server="broker.ridedesk.example";
    int port,timeout,keepalive;
    MediaPlayer player;
    Context mContext;
    String newclientId;
    DefaultTopicforK3 k3Topic;
    ApplicationUpdateBroadcastReceiver updatereceiver;





    // Code to run register the receiver while app is running
    @Override
    protected void onStart() {


        // The receiver is registered in onStart and removed in onStop, so update broadcasts are
        // handled only while the activity is visible; onCreate, which runs first, creates the
        // receiver.
        IntentFilter filter2 = new IntentFilter("smart.cabs.updateapplication");
        registerReceiver(updatereceiver, filter2);
        super.onStart();
    }

    // Code to unregister the receiver when app is exiting
    @Override
    protected void onStop() {

        unregisterReceiver(updatereceiver);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Any exception in this block skips its remaining steps, but onCreate still goes on to the
        // cache, locale, connection and navigation steps below.
        try
        {
            SharedPreferences editor = PreferenceManager.getDefaultSharedPreferences(this);
            imeiFinder = new FindIMEI();
            versionname = (TextView)findViewById(R.id.version);

            try {
                String versionName = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
                versionname.setText("v "+versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            updatereceiver = new ApplicationUpdateBroadcastReceiver();

            imei=imeiFinder.getimei(this);
            // CreateMqttClientId builds the same "DriverAPP" plus device identifier string again
            // to compare it with the stored client.
            String clientId="DriverAPP"+imei;



            mContext=this;
            // The persistence field is built with this activity when the object is constructed;
            // getWritableDatabase opens or creates its database before the insert below.
            persistence.getWritableDatabase();
            KMDB=new KilometreDatabase(mContext);
            PDB=new PublishSqlite(mContext);

            ConnectionInfo cnfo=new ConnectionInfo();
            host=cnfo.getHost();
            port=cnfo.getPort();
            timeout=cnfo.getTimeout();
            keepalive=cnfo.getKeepAlive();
            username=cnfo.getUser();
            password=cnfo.getPASS();
            persistence.insert(host,clientId,port,timeout,keepalive,username,password);





            prefs = PreferenceManager.getDefaultSharedPreferences (this);
            SharedPreferences.Editor editor1 = editor.edit();
            // PublishAgain is cleared on each launch before PublishBack runs.
            editor1.putString("PublishAgain","");
            editor1.commit();




            CreateMqttClientId();
            PublishBack publishBack = new PublishBack();
            publishBack.onCreate(this,false);
            // the daily com.smart.action alarm that restarts the MQTT service (AlarmReceiver2)
            updateApp();

            setMapSettings();
            k3Topic=new DefaultTopicforK3(MainActivity.this);
            createLocationRequest();



            List<String> rosterResult = new ArrayList<>();
             rosterResult = PDB.getAllData();

            System.out.println("###########################################################################");
            System.out.println(rosterResult);
            System.out.println("###########################################################################");





        }
        catch (Exception e)
        {
            e.getMessage();
        }

        // Find the dir to save cached images

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), "LazyList");
        else
            cacheDir = this.getCacheDir();
        if (!cacheDir.exists())
            cacheDir.mkdirs();

        // Clear out any previously cached files
        if (cacheDir.isDirectory()) {
            String[] children = cacheDir.list();
            // list gives null when the folder cannot be read
            for (int i = 0; children != null && i < children.length; i++) {
                // File.delete removes only files and empty folders, so a non-empty subfolder
                // survives this pass.
                new File(cacheDir, children[i]).delete();
            }
        }




        // English is set as the default locale, and the base context's resource configuration is
        // updated to match it, whatever the device setting is.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());



        checkConnection=new CheckInternetConnection();
        // Set up the array adapter used to show the MQTT connections

        arrayAdapter = new ArrayAdapter<Connection>(this, 0);
        // The check below compares the map's text with "{}", which is how an empty map prints, so
        // the block runs only when at least one connection is stored.
        final Map <String, Connection> connections = Connections.getInstance(this).getConnections();


        // If the connections have some data within them add them to the ArrayAdapter

        if (!connections.toString().equals("{}")) {
            handleToConnect=null;
            // Cycle through the connections in the connections object

            for (final String handle : connections.keySet()) {
                // After the loop, connection and handleToConnect hold the last handle the key set
                // yields; only that connection is checked and used below, while every connection
                // goes into the adapter.
                connection = Connections.getInstance(this).getConnection(handle);
                Log.d("MQTTConnectionS: ", handle);
                this.handleToConnect=handle;
                arrayAdapter.add(connections.get(handle));
            }

            if(!connection.isConnected())
            {

                defaultPrefs = PreferenceManager.getDefaultSharedPreferences (this);
                SharedPreferences.Editor editor1 = defaultPrefs.edit();
                // The chosen handle is stored and FREE is cleared before any service is started.
                editor1.putString("handle",handleToConnect);
                editor1.putString("FREE","");
                editor1.commit();
                String id = Connections.getInstance(this).getConnection(handleToConnect).getId();
                final Intent serviceIntent = new Intent(MainActivity.this, background.class);
                serviceIntent.setAction("ACTION_START_FOREGROUND_SERVICE");

                final Intent backgroundmqtt = new Intent(MainActivity.this, MqttconreconService.class);
                backgroundmqtt.setAction("ACTION_START_FOREGROUND_SERVICE");


                serviceIntent.putExtra("Handle",handleToConnect);
                // The intent always carries "LOW", while the stored Priority below becomes "High"
                // whenever an id is saved under openrid.
                serviceIntent.putExtra("Priority", "LOW");


                String ridsharedpref = defaultPrefs.getString("openrid", "");
                if(ridsharedpref.equals(""))
                {
                    editor1.putString("Priority", "LOW");
                }
                else
                {
                    editor1.putString("Priority", "High");
                }
                // This second commit writes the Priority chosen from openrid.
                editor1.commit();

                serviceIntent.putExtra("id",id);

                final Intent serviceIntent2 = new Intent(MainActivity.this, backgroundETA.class);
                serviceIntent2.setAction("ACTION_START_FOREGROUND_SERVICE");
                serviceIntent2.putExtra("Handle",handleToConnect);
                serviceIntent2.putExtra("id",id);

                final Intent serviceIntent3 = new Intent(MainActivity.this, KidharwithAdddistanceService.class);
                serviceIntent3.setAction("ACTION_START_FOREGROUND_SERVICE");



                Intent serviceIntent4 = new Intent(MainActivity.this, CheckForAutoEndRoster.class);
                serviceIntent4.setAction("ACTION_START_FOREGROUND_SERVICE");


                Intent serviceIntent5 = new Intent(MainActivity.this, ForegroundServiceScreenLock.class);
                serviceIntent5.setAction("ACTION_START_FOREGROUND_SERVICE");


                Handler handler = new Handler();
                // After a 3000 ms delay, each of the six services is started only if
                // isServiceRunning does not find it already running.
                handler.postDelayed(new Runnable() {
                    public void run() {


                        if (!isServiceRunning(background.class)) {
                            startService(serviceIntent);

                        }

                        if (!isServiceRunning(KidharwithAdddistanceService.class)) {

                            startService(serviceIntent3);
                        }

                        if (!isServiceRunning(backgroundETA.class)) {
                            startService(serviceIntent2);
                        }

                        if (!isServiceRunning(CheckForAutoEndRoster.class)) {
                            startService(serviceIntent4);
                        }

                        if (!isServiceRunning(ForegroundServiceScreenLock.class)) {
                            startService(serviceIntent5);
                        }

                        if (!isServiceRunning(MqttconreconService.class)) {
                            startService(backgroundmqtt);
                        }
                    }
                }, 3000);

            }
        }


        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = pref.edit();
        String savedXml ="";
        savedXml=(pref.getString("xmlinsharedPreference",""));
        checkConnection.checkNow(MainActivity.this);


                // Navigation fires 2000 ms after creation whether or not the connection branch
                // ran, which is earlier than the 3000 ms service start.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        MovetoLogin(true);
                    }
                }, 2000);

        prefs = PreferenceManager.getDefaultSharedPreferences (this);
        // MyLocation is seeded with " , " only when nothing is stored, so an existing value is
        // kept.
        if(pref.getString("MyLocation","").equals("")){
            editor.putString("MyLocation", " , ");
            editor.commit();
        }



        Intent intent1 =new Intent();
        // A smart.cabs.gpsstatus broadcast with no extras is sent once per creation.
        intent1.setAction("smart.cabs.gpsstatus");
        sendBroadcast(intent1);



    }

    /**
     * The lookup matches the fully qualified class name against each running service the
     * ActivityManager reports, with no cap on the list length.
     */
    private boolean isServiceRunning(Class<?> serviceClass)
    {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first stored client id is compared with "DriverAPP" plus the device identifier, and
     * createclient gets the old and new ids when they differ; nothing happens when the list is
     * empty, holds a null or already matches.
     */
    private void CreateMqttClientId() {
        Persistence  persistence = new Persistence(this);
        persistence.getWritableDatabase();
        String clientId="DriverAPP"+imei;
        List<String> exisClient= persistence.getClient();
        if(!exisClient.isEmpty()){
            if(!exisClient.contains(null)){
                String clientid1 =exisClient.get(0);

                if(clientid1!=null){
                    if(!clientid1.equals(clientId)){

                        persistence.createclient(clientid1,clientId);
                    }
                }
            }
        }

    }

    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        // PRIORITY_NO_POWER makes no location work of its own, so fixes arrive only when other
        // requests on the device produce them.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_NO_POWER);

    }


    private Bundle resultData = null;

    private MainActivity mainactivity = this;

    private Connection connection = null;

    private ArrayAdapter<Connection> arrayAdapter = null;

    Persistence persistence =new Persistence(this);

    /**
     * When no resultData was set, a default bundle with an empty message and topic, QoS 2 and
     * retained true is used; the stored credentials, timeout, keepalive and ssl off are then
     * added, and the result is marked RESULT_OK.
     */
    public void ok() {

        Intent resultIntent = new Intent();

        if (resultData == null) {
            // return an empty result
            resultData = new Bundle();
            resultData = new Bundle();
            resultData.putString("message", ActivityConstants.empty);
            resultData.putString("topic", ActivityConstants.empty);
            resultData.putInt("qos", 2);
            resultData.putBoolean("retained", true);

        }
        // return the result
        resultIntent.putExtras(resultData);

        resultIntent.putExtra("username", username);
        System.out.println(username);
        resultIntent.putExtra("password", password);
        resultIntent.putExtra("timeout", timeout);
        resultIntent.putExtra("keepalive", keepalive);
        resultIntent.putExtra("ssl", false);
        resultIntent.putExtra("ssl_key", (String) null);
        setResult(RESULT_OK, resultIntent);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // With request code 0, a cancelled result finishes the activity and exits the process; any
        // other code or result falls through without action.
        if(requestCode==LOCATION_REQUEST_SET) {
            switch (resultCode) {
                case RESULT_CANCELED: {
                    super.finish();
                    System.exit(0);

                    break;
                }
                default: {

                    break;
                }
            }
        }
        if (resultCode == RESULT_CANCELED) {
            return;
        }
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
    @Override
    protected void onResume() {
        prefs.registerOnSharedPreferenceChangeListener(prefListener);

        super.onResume();

        // arrayAdapter is created in onCreate, which runs before onResume.
        arrayAdapter.notifyDataSetChanged();
        // On each resume, every stored connection's client re-registers its resources with this
        // activity and gets a fresh callback handler labelled with its server URI plus client id.
        for (Connection c : Connections.getInstance(this).getConnections().values()) {
            c.getClient().registerResources(this);

            c.getClient().setCallback(new MqttCallbackHandler(this, c.getClient().getServerURI() + c.getClient().getClientId()));
        }


    }
    @Override
    protected void onPause() {
        prefs.unregisterOnSharedPreferenceChangeListener(prefListener);

        super.onPause();
    }


    private void setRecurringAlarm() {
    }



    private void updateApp() {

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.smart.action"), 0);
        Calendar calendar = Calendar.getInstance();
        Calendar runtime =  (Calendar)calendar.clone();

        // Next 11:00 AM, today or tomorrow
        runtime.set(Calendar.HOUR_OF_DAY, 11);
        runtime.set(Calendar.MINUTE, 00);
        runtime.set(Calendar.SECOND, 00);
        runtime.set(Calendar.MILLISECOND,0);

        // A time at or before now moves to the next day: launched at 10:30, the alarm first fires
        // at 11:00 today, and launched at 11:00 or 14:00, at 11:00 tomorrow. It then repeats every
        // 86,400,000 ms, and RTC does not wake a sleeping device.
        if (runtime.compareTo(calendar) <= 0){
            runtime.add(Calendar.DATE, 1);
        }

        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC, runtime.getTimeInMillis(), 1000*60*60*24, pendingIntent);


    }


    /**
     * One of three screens is chosen in order: first-launch details when firstdetailssent is
     * false, the login list when Drivercurrentlylogin is empty, and otherwise the home screen;
     * each path finishes this activity, so back does not return here.
     */
    public void MovetoLogin(Boolean splash) {

        if(!pref.getBoolean("firstdetailssent",false)) {
            Intent firstlaunchIntent = new Intent(MainActivity.this,
                    GetDetailsAtFirstLaunch.class);
            startActivity(firstlaunchIntent);
            finish();
        }
        else if(pref.getString("Drivercurrentlylogin","").equals("")){
            Intent registerIntent = new Intent(MainActivity.this,LoginList.class);
            startActivity(registerIntent);
            finish();


        }
        else
        {
            Intent registerIntent = new Intent(MainActivity.this,HomeScreenActivity.class);
            startActivity(registerIntent);
            finish();
        }
    }

    /**
     * This is the same lookup as isServiceRunning.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // It returns true without adding items, so the menu has no entries.
        return true;
    }




    public class ChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(final PropertyChangeEvent event) {
            // Only connectionStatus changes refresh the list, and the refresh is posted to the UI
            // thread because the adapter must be touched there.
            if (!event.getPropertyName().equals("connectionStatus"))
                return;

            mainactivity.runOnUiThread(new Runnable() {
                public void run() {
                    mainactivity.arrayAdapter.notifyDataSetChanged();
                }
            });
        }
    }
    /**
     * If a prompt is playing, the new id is appended to options and the listener held at that
     * moment is attached; otherwise the resource plays at once. Each call then replaces
     * complistener with one that plays and removes the head of options, reattaching itself while
     * entries remain.
     */
    protected void PlayMedia(final int res)
    {

        if(promptsmp==null)
        {
            promptsmp=MediaPlayer.create(this, res);
        }

        if(promptsmp.isPlaying())

        {

            // queue the prompt until the current one finishes
            options.add(res);
            promptsmp.setOnCompletionListener(complistener);



        }
        else
        {

            promptsmp= MediaPlayer.create(this, res);
            promptsmp.start(); }

        complistener = new MediaPlayer.OnCompletionListener()
        {

            public void onCompletion(MediaPlayer mp)
            {

                promptsmp= MediaPlayer.create(MainActivity.this, options.get(0));
                promptsmp.start();
                options.remove(0);
                if(options.size()>0)

                {   promptsmp.setOnCompletionListener(complistener); }

            }
        };
    }


    private void setMapSettings() {
    }
}
