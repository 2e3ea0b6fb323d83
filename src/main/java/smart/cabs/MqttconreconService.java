/*
 * Holds the MQTT client taken from SingletonMqtt and drives it from a static Timer created in
 * onCreate. On each tick it looks up the Connection for the handle stored under the "handle"
 * preference and publishes that Connection's state. It resubscribes the roster topic when the one
 * built from "cabnod" differs from "LastSubs", and, when CheckInternetConnection reports a
 * network, refreshes the client and asks the Connection to connect. A single delayed Handler post
 * subscribes the roster topic and both application-update topics. onDestroy stops the timer before
 * closing the client, and onTaskRemoved arms an AlarmManager restart.
 */
package smart.cabs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * Keeps the shared MQTT client connected. Every 5 s it records the state in the "mqtt" preference
 * ("C" or "DC") and broadcasts it, reconnecting when the network is available. It subscribes to
 * the roster and update topics 5 s after creation, to the roster topic again when the cab
 * changes, and schedules its own restart 2 s after the task is removed.
 */
public class MqttconreconService extends Service {
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;

    private static final String TAG = "LocationActivity";
    private static final long INTERVAL = 1000 * 5;
    private static final long FASTEST_INTERVAL = 1000 * 5;
    double total1,total2;
    Date date;
    Calendar cal;
    String mLastUpdateTime;
    Location mCurrentLocation;
    int Speed;
    int justconnect;
    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";
    public static final String ACTION_PAUSE = "ACTION_PAUSE";
    public static final String ACTION_PLAY = "ACTION_PLAY";
    private static final String TAG_FOREGROUND_SERVICE = "FOREGROUND_SERVICE";

    MediaPlayer mp;



    MqttAndroidClient client;

    Connection connection, secondConnection;
    String newclientId,password,username,CLIENTid;
    int keepalive, timeout;
    boolean doConnect;
    boolean alreadyExecuted;
    String imei;
    String handleToConnect;
    private String clientHandle;
    private Context context;
    private Thread  backgroundThread;
    private ArrayAdapter<Connection> arrayAdapter = null;
    DefaultTopicforK3 topicHelper;
    /**
     * Static, so every instance of the service shares it. onCreate cancels any earlier timer
     * before scheduling, which leaves one running schedule per process.
     */
    private static Timer timer = new Timer();
    int counter = 0;
    private  ActionListener callback;

    int port = 1883;

    String clientId = "Rohit";


    boolean sslConnection = false;
    String host = "";
    MqttConnectOptions conOpt;

    static CheckInternetConnection checkconnection;


    private Bundle resultData = null;
    SharedPreferences sharedPrefs;
    String isBattry = "0", data;
    SharedPreferences.Editor edit;
    String args[];
    private boolean isRunning;




    /**
     * clientHandle is still null here, so handleToConnect stays null until onCreate reads the
     * "handle" preference.
     */
    public MqttconreconService() {
        Intent mIntent = new Intent();
        handleToConnect = clientHandle;
    }
        @Override
        public int onStartCommand( Intent intent, int flags, int startId) {

            Timer timer = new Timer();
        // START_STICKY lets the system recreate the service with a null intent, which this check
        // skips. A String switch on a null action throws NullPointerException. The restart intent
        // from onTaskRemoved carries ACTION_START_FOREGROUND_SERVICE, which only returns.
        if (intent != null) {
            String action = intent.getAction();
            switch (action) {
                case ACTION_START_FOREGROUND_SERVICE:
                    break;
                case ACTION_STOP_FOREGROUND_SERVICE:
                    stopForegroundService();
                    break;
                case ACTION_PLAY:
                    Toast.makeText(getApplicationContext(), "You click Play button.", Toast.LENGTH_LONG).show();
                    break;
                case ACTION_PAUSE:
                    Toast.makeText(getApplicationContext(), "You click Pause button.", Toast.LENGTH_LONG).show();
                    break;
            }
        }
            return START_STICKY;
    }


    /**
     * Fetches the singleton's client for handleToConnect, read in onCreate, whenever the current
     * client reports not connected.
     */
    private void connect(String clientHandle, Context context) {
        // Fetch the shared client again when it is not connected
        if (!client.isConnected()) {
            SingletonMqtt.getInstance(context);
            client = SingletonMqtt.GetMqttClient(context, handleToConnect);
        }
    }


    /**
     * Asks the registered Connection to connect with its stored options only when it reports not
     * connected; ActionListener gets the result later. Exceptions are swallowed so the calling
     * TimerTask returns normally, since an uncaught exception would end the Timer's thread.
     */
    private void reconnect(String clientHandle, Context context){
        Connection connection = Connections.getInstance(this).getConnection(clientHandle);
        if(!connection.isConnected()) {
            try {
                connection.getClient().connect(connection.getConnectionOptions(), null, new ActionListener(this, ActionListener.Action.CONNECT, clientHandle, null));
            } catch (Exception E) {
            }
        }
    }

    private void CheckIfDriverMisbehaving() {

    }

    private void doConnect() {

    }


    @Override
    public void onDestroy() {
        // the checks stop before the client they use is closed
        timer.cancel();

        // client is null when the singleton lookup in onCreate threw.
        if (client != null) {
            client.unregisterResources();
            client.close();
        }
        // The state reads "DC" after the service stops, until a timer tick of a new instance sees
        // a connection.
        sharedPrefs.edit().putString("mqtt", "DC").commit();
        super.onDestroy();
    }




    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            sharedPrefs.edit().putString("mqtt", "DC").commit();
            Intent restartService = new Intent(getApplicationContext(), MqttconreconService.class);
              restartService.setAction("ACTION_START_FOREGROUND_SERVICE");
            // Request code 0 with FLAG_UPDATE_CURRENT means repeated task removals update one
            // pending intent. The alarm wakes the device 2000 ms of elapsed realtime later.
            PendingIntent restartServicePI = PendingIntent.getService(this, 0, restartService, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmService.set(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 2000,
                    restartServicePI);
            super.onTaskRemoved(rootIntent);
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("MyService", "Service Started.");
        this.context = this;
        isRunning = false;
        // Host, port, credentials, SSL, keep-alive and timeout come from ConnectionInfo and
        // replace the field defaults such as port 1883.
        ConnectionInfo connectionInfo = new ConnectionInfo();
        host = connectionInfo.getHost();
        port = connectionInfo.getPort();
        password = connectionInfo.getPASS();
        sslConnection = connectionInfo.getSSL();
        keepalive = connectionInfo.getKeepAlive();
        username = connectionInfo.getUser();
        timeout = connectionInfo.getTimeout();
        checkconnection = new CheckInternetConnection();

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        edit = sharedPrefs.edit();
        // Starts as "DC". The first tick, 2 s later, changes it to "C" if the Connection is up.
        sharedPrefs.edit().putString("mqtt", "DC").commit();

        // An absent preference gives "", and every registry lookup below uses this key.
        handleToConnect = sharedPrefs.getString("handle", "");

        // If this throws, client stays null.
        try {
            SingletonMqtt.getInstance(context);
            client = SingletonMqtt.GetMqttClient(context, handleToConnect);
        } catch (Exception e) {
        }

        // Timer tasks run on the timer's own background thread, not the main thread. The field
        // keeps it, so that onDestroy stops it.
        timer.cancel();
        // A cancelled Timer cannot take new tasks, so a fresh one is created after cancelling the
        // one left by an earlier instance.
        timer = new Timer();

        TimerTask hourlyTask = new TimerTask () {
            @Override
            public void run () {


                // Looper.prepare may run only once per thread. The guard lets every tick after the
                // first reuse the Looper it created on the Timer thread.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                if (Connections.getInstance(context).getConnection(handleToConnect).isConnected()) {
                    Log.d("MyService", "Connected");
                    Log.d("MyService", sharedPrefs.getString("mqtt", ""));
                    sharedPrefs.edit().putString("mqtt", "C").commit();
                    Intent intent = new Intent();
                    intent.setAction("smart.cabs.mqttconnection");
                    intent.putExtra("STATUS", "CONNECTED");
                    context.sendBroadcast(intent);
                    // A driver who goes on duty later gets the roster topic of the new cab.
                    if (!new DefaultTopicforK3(context).GetRoster(sharedPrefs.getString("cabnod", "00000000000"))
                            .equals(sharedPrefs.getString("LastSubs", ""))) {
                        // subscribe saves the new topic as LastSubs, so later ticks do not repeat
                        // it while cabnod stays the same. Example: cabnod changes from unset to a
                        // stored number, GetRoster gives a new topic, and one tick subscribes it.
                        subscribe(handleToConnect, context);
                    }
                } else {
                    sharedPrefs.edit().putString("mqtt", "DC").commit();
                    Intent intent = new Intent();
                    intent.setAction("smart.cabs.mqttconnection");
                    intent.putExtra("STATUS", "DISCONNECTED");
                    context.sendBroadcast(intent);
                }

                // here check for the mobile data connection.
                //If available then we need to connect mobile with MQTT.
                if (checkconnection.checkNow(context)) {
                    // connect runs before reconnect: the client field is refreshed first, then the
                    // registered Connection is asked to connect if it still reports not connected.
                    connect(handleToConnect, context);
                    reconnect(handleToConnect, context);
                }
                CheckIfDriverMisbehaving();
            }
        };

// Runs every 5 seconds after a 2 second delay
        timer.schedule(hourlyTask,2000l,5000l);

        topicHelper = new DefaultTopicforK3(context);
        // Posted on the thread running onCreate, after the first timer tick at 2 s has had a
        // chance to connect. ActionListener tries a failed subscription again after 3 s.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The roster topic goes first, through subscribe, which also records LastSubs.
                subscribe(handleToConnect, context);
                try {
                    System.out.println("ACTION:: " + "Subscribed Topic " + topicHelper.topicforAllAppUpdate());
                    System.out.println("ACTION:: " + "Subscribed Topic " + topicHelper.topicforSingleAppUpdate());
                    // Both update topics are subscribed at QoS 2. If either call throws, the
                    // exception is swallowed, and this class does not subscribe them again; the
                    // timer re-checks only the roster topic.
                    Connections.getInstance(context).getConnection(handleToConnect).getClient().subscribe(topicHelper.topicforAllApplicationUpdate, 2,
                            null, new ActionListener(context, ActionListener.Action.SUBSCRIBE, handleToConnect, topicHelper.topicforAllApplicationUpdate));
                    Connections.getInstance(context).getConnection(handleToConnect).getClient().subscribe(topicHelper.topicforSingleApplicationUpdate, 2,
                            null, new ActionListener(context, ActionListener.Action.SUBSCRIBE, handleToConnect, topicHelper.topicforSingleApplicationUpdate));
                } catch (Exception e) {
                }
            }
        }, 5000L);


    }


    /**
     * The roster topic is built from the cab number, "00000000000" when none is stored, and saved
     * under "LastSubs". It is subscribed with QoS 2; ActionListener tries a failed subscription
     * again after 3 s.
     */
    private void subscribe(String clientHandle, Context context) {
        String CabMobile = sharedPrefs.getString("cabnod", "00000000000");
        topicHelper = new DefaultTopicforK3(context);
        String topic = topicHelper.GetRoster(CabMobile);
        // LastSubs is written before the subscribe call, so it holds the new topic even when that
        // call throws.
        edit.putString("LastSubs", topic);
        edit.commit();
        String[] subscribeTopic = {topic};
        try {
            Connections.getInstance(context).getConnection(clientHandle).getClient().subscribe(topic, 2, null,
                    new ActionListener(context, ActionListener.Action.SUBSCRIBE, clientHandle, subscribeTopic));

        } catch (Exception e) {
        }
    }



    private void go() {

    }


    /**
     * Removes the foreground notification and stops the service, after which onDestroy cancels the
     * timer and closes the client.
     */
    private void stopForegroundService() {
        Log.d(TAG_FOREGROUND_SERVICE, "Stop foreground service.");
        stopForeground(true);
        stopSelf();
    }

}
