/*
 * Startup screen that prepares the driver app and then hands off to the next screen. onCreate
 * stores the broker settings and the device-based client id through Persistence, empties the image
 * cache folder and forces an English locale. It then looks at the saved MQTT connections: if the
 * chosen one is not connected, it writes the connection handle and priority to the default
 * preferences and, after 3 seconds, starts the background services. Two seconds after onCreate,
 * MovetoLogin picks the next activity from saved preferences and finishes this one. onResume and
 * onPause pair the preference-listener registration, and onResume reattaches each connection's
 * client to this activity.
 */
package smart.cabs;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.paho.client.mqttv3.IMqttToken;

public class CabsMainActivity extends AppCompatActivity {
	SharedPreferences pref;
	SharedPreferences prefs;

	/**
	 * Static, so it is shared by every instance of the activity and reachable from other classes
	 * without a reference to this screen.
	 */
	public static RelativeLayout rlInPanic;
	SharedPreferences.Editor editor;
	TextView versionname, km, showspeed;
	ImageView imageView2;
	String server = "broker.example";

	private int LOCATION_REQUEST_SET;

	MediaPlayer promptsmp;
	MediaPlayer mp;
	private static final long INTERVAL = 1000 * 5;
	private static final long FASTEST_INTERVAL = 1000 * 5;
	CheckInternetConnection checkConnection;

	Context mContext;
	TextView totaltime;

	/**
	 * FIFO queue of sound resource ids waiting for the prompt player; PlayMedia appends to it and
	 * the completion listener consumes it from index 0.
	 */
	ArrayList<Integer> options = new ArrayList<Integer>();
	MediaPlayer.OnCompletionListener complistener;

	SimpleDateFormat sdf;
	public SharedPreferences.OnSharedPreferenceChangeListener prefListener;

	boolean sslConnection;

	Intent pandooji;
	private DownloadManager downloadManager;
	private long downloadReference;
	private File cacheDir;

	String handleToConnect;
	/**
	 * Receives connection property changes and refreshes arrayAdapter on the UI thread.
	 */
	private ChangeListener changeListener = new ChangeListener();
	/**
	 * imei is filled in onCreate and then used by CreateMqttClientId; host, port, timeout,
	 * keepalive, username and password come from ConnectionInfo and are reused by ok().
	 */
	String imei, host, username, password, CLIENTid, newclientId;
	int port, timeout, keepalive;
	TextView versionTextView;
	boolean statusOfGPS;
	Calendar c = Calendar.getInstance();
	boolean speedprompt = true;
	IMqttToken token;

	View view;

	@Override
	protected void onStart() {

		super.onStart();

	}

	@Override
	protected void onStop() {

		super.onStop();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {


		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Every step up to CreateMqttClientId shares this try, so one exception skips all the
		// later steps (storing broker settings, clearing PublishAgain, the client id update) and
		// is swallowed; the cache, locale and connection steps below still run.
		try {

			SharedPreferences defaultPrefs = PreferenceManager
					.getDefaultSharedPreferences(CabsMainActivity.this);

			String version = "";
			try {
				PackageInfo pInfo = this.getPackageManager().getPackageInfo(
						getPackageName(), 0);
				version = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {

				e.printStackTrace();
			}


			// The IMEI must be read before CreateMqttClientId runs, because that method builds its
			// client id from this field.
			imei = new FindIMEI().getimei(this);
			String clientId = "DriverAPP" + imei;

			mContext = CabsMainActivity.this;
			// p is created by its field initializer, which runs when the activity object is
			// constructed, so it already exists here.
			p.getWritableDatabase();

			ConnectionInfo ci = new ConnectionInfo();
			host = ci.getHost();
			port = ci.getPort();
			timeout = ci.getTimeout();
			keepalive = ci.getKeepAlive();
			username = ci.getUser();
			password = ci.getPASS();
			p.insert(host, clientId, port, timeout, keepalive, username, password);
			prefs = PreferenceManager
					.getDefaultSharedPreferences(CabsMainActivity.this);

			final SharedPreferences.Editor save = defaultPrefs.edit();
			// Resets PublishAgain to empty on every launch; commit writes it synchronously before
			// the client id step.
			save.putString("PublishAgain", "");
			save.commit();

			CreateMqttClientId();

		} catch (Exception e) {
			String msg = e.getMessage();
		}

		// Uses a LazyList folder on external storage when it is mounted, otherwise the app's
		// private cache directory, and creates the folder if it does not exist yet.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(
					android.os.Environment.getExternalStorageDirectory(),
					"LazyList");
		}

		else
			cacheDir = this.getCacheDir();
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		// Deletes only the folder's direct entries; File.delete fails on a subfolder that still
		// has files, and such a subfolder is left in place.
		if (cacheDir.isDirectory()) {

			String[] children = cacheDir.list();
			// list gives null when the folder cannot be read
			for (int i = 0; children != null && i < children.length; i++) {
				new File(cacheDir, children[i]).delete();
			}
		}
		// Sets English as the JVM default locale and in the base context's resource configuration,
		// so formatted text and resources use English whatever the device language is.
		Locale locale = new Locale("en");
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());


		checkConnection = new CheckInternetConnection();

        arrayAdapter = new ArrayAdapter<Connection>(this, 0);

        Connections connections = Connections.getInstance(this);
		Map<String, Connection> conList = connections.getConnections();
		String listofCon = conList.toString();
		// An empty map prints as "{}", so the whole connection block is skipped when no connection
		// has been saved.
		if (!listofCon.equals("{}")) {

		String connectionsEntry = null;
		// Each pass overwrites connection and handleToConnect, so after the loop both refer to the
		// last key the map iterates; every connection is still added to the adapter.
		for (String key : conList.keySet()) {
			 this.connection = connections.getConnection(key);
			Log.d("MQTTConnectionS: ", key);
			connectionsEntry = key;
			handleToConnect = connectionsEntry;
			arrayAdapter.add(conList.get(key));
		}

		// The services below are prepared and started only when the selected connection is not
		// connected; otherwise only a toast is shown.
		if (!this.connection.isConnected())
		{

			SharedPreferences prefs1 = PreferenceManager
					.getDefaultSharedPreferences(CabsMainActivity.this);
			SharedPreferences.Editor editor1 = prefs1.edit();
			// Saves the handle so code that reads the handle preference can find the same
			// connection; FREE is reset to empty.
			editor1.putString("handle", handleToConnect);
			editor1.putString("FREE", "");
			editor1.commit();

			final Intent serviceIntent = new Intent(this,
					background.class);
			serviceIntent
					.setAction("ACTION_START_FOREGROUND_SERVICE");

			serviceIntent.putExtra("Handle", handleToConnect);

			serviceIntent.putExtra("Priority", "LOW");

			// Priority is High when an openrid value is stored and LOW when it is empty or absent.
			// The same check runs again further down, so both writes store the same value.
			if ( prefs1
					.getString("openrid", "")
					.equals("") ) {
				editor1.putString("Priority", "LOW");
			} else {
				editor1.putString("Priority", "High");
			}

			editor1.commit();

			// CLIENTid is not assigned anywhere in this class, so the id extra carries whatever
			// the field holds.
			serviceIntent.putExtra("id", CLIENTid);

			// eta
			final Intent serviceeta = new Intent(this, backgroundETA.class);
			serviceeta.setAction("ACTION_START_FOREGROUND_SERVICE");
			serviceeta.putExtra("Handle", handleToConnect);
			serviceeta.putExtra("id", CLIENTid);
			// pickup drop
			final Intent kidharwithservice = new Intent(this,
					KidharwithAdddistanceService.class);
			kidharwithservice.setAction("ACTION_START_FOREGROUND_SERVICE");

			final Intent autoend = new Intent(this,
					CheckForAutoEndRoster.class);
			autoend.setAction("ACTION_START_FOREGROUND_SERVICE");

			final Intent screenlock = new Intent(this,
					ForegroundServiceScreenLock.class);
			screenlock.setAction("ACTION_START_FOREGROUND_SERVICE");


			final Intent backgroundmqtt = new Intent(this,
					MqttconreconService.class);
			backgroundmqtt.setAction("ACTION_START_FOREGROUND_SERVICE");


			if ( prefs1
					.getString("openrid", "")
					.equals("") ) {
				editor1.putString("Priority", "LOW");
			} else {
				editor1.putString("Priority", "High");
			}

			editor1.commit();

			Handler mHandler = new Handler();
			// The 3-second delay postpones the service starts until after this launch has
			// finished. Each start is guarded by a running check except backgroundmqtt, which is
			// started every time; starting a service that is already running sends it another
			// start command.
			mHandler.postDelayed(new Runnable() {
				public void run() {


					if (!isServiceRunning(MqttconreconService.class)) {
						startService(serviceIntent);
					}
				if (!isServiceRunning(KidharwithAdddistanceService.class)) {
						startService(kidharwithservice);
					}
					if (!isServiceRunning(backgroundETA.class)) {
						startService(serviceeta);
					}
					if (!isServiceRunning(CheckForAutoEndRoster.class)) {
						startService(autoend);
					}

					if (!isServiceRunning(ForegroundServiceScreenLock.class)) {
						startService(screenlock);
					}

                    startService(backgroundmqtt);

				}
			}, 3000);



		} else{

			Toast.makeText(CabsMainActivity.this, "Mqtt Connected", Toast.LENGTH_SHORT).show();

        }
		}
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = pref.edit();

		String myPrefStr = pref.getString("xmlinsharedPreference", "");

		// The internet check runs, but MovetoLogin is scheduled without regard to its result.
		boolean outcome = checkConnection.checkNow(CabsMainActivity.this);


			// After 2 seconds the user is sent to the next screen and this activity finishes; this
			// fires before the 3-second service start above.
			new Handler().postDelayed(new Runnable() {
				public void run() {

					MovetoLogin(true);
				}
			}, 2000);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		String myLocation = pref.getString("MyLocation", "");
		// Stores " , " as the default location when none is saved yet, so code reading MyLocation
		// gets that string instead of an empty one.
		if (myLocation.equals("")) {
			editor.putString("MyLocation", " , ");
			editor.commit();
		}

//gpsstatus
		Intent gpsinten = new Intent();
		// Sends a broadcast with the gpsstatus action; receivers registered for that action handle
		// it.
		gpsinten.setAction("smart.cabs.gpsstatus");
		sendBroadcast(gpsinten);

	}

	/**
	 * Matches a service by fully qualified class name against the running services listed by
	 * ActivityManager; returns false when none of them match.
	 */
	private boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses its own Persistence instance. When a client id is already stored and differs from
	 * "SampleAppDriver" plus the IMEI, it calls createclient with the stored id and the new one.
	 * Nothing is written when the list is empty or contains a null.
	 */
	private void CreateMqttClientId() {

		Persistence p;
		p = new Persistence(CabsMainActivity.this);
		p.getWritableDatabase();

		String clientId = "SampleAppDriver" + imei;
		List<String> res = p.getClient();
		if (res.isEmpty() || res.contains(null)) {
		} else {
			String myString = res.get(0);
			if (myString != null) {
				if (!myString.equals(clientId)) {
					p.createclient(myString, clientId);

				}
			}
		}
	}

	private void setRecurringAlarm() {

	}

	private void setMapSettings() {

	}


	private CabsMainActivity mainactivity = this;

	private Bundle resultData = null;
	private Connection connection = null;
	private ArrayAdapter<Connection> arrayAdapter = null;
	/**
	 * Field initializers run during construction, so Persistence receives the activity before
	 * onCreate, when the activity has no base context yet.
	 */
	Persistence p = new Persistence(this);


	/**
	 * Returns the connection settings to the calling activity as the RESULT_OK result. When
	 * resultData was never set, it first fills in defaults: empty message and topic, QoS 2,
	 * retained true. The activity is not finished here.
	 */
	public void ok() {

		Intent i = new Intent();

		if (resultData == null){

			resultData = new Bundle();
			resultData = new Bundle();
			resultData.putString("message", ActivityConstants.empty);
			resultData.putString("topic", ActivityConstants.empty);
			resultData.putInt("qos", 2);
			resultData.putBoolean("retained", true);
		}

		i.putExtras(resultData);
		i.putExtra("username", username);
		System.out.println(username);

		i.putExtra("password", password);
		i.putExtra("timeout", timeout);
		i.putExtra("keepalive", keepalive);
		i.putExtra("ssl", false);
		i.putExtra("ssl_key", (String) null);
		setResult(RESULT_OK, i);


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){

		// LOCATION_REQUEST_SET is never assigned, so it stays 0 and this branch runs for request
		// code 0. A cancelled result there closes the activity and ends the whole process.
		if(requestCode == LOCATION_REQUEST_SET){

			switch(resultCode){

				case RESULT_OK:
					break;
				case RESULT_CANCELED:

					CabsMainActivity.super.finish();
					System.exit(0);
					break;
			}
		}

		if(resultCode == RESULT_CANCELED){
			return;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Registered before super.onResume and removed in onPause, so the listener is active only
		// while the screen is in the foreground.
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		super.onResume();

		arrayAdapter.notifyDataSetChanged();
		Map<String, Connection> conList =  Connections.getInstance(this).getConnections();
		// Each saved connection's client gets this activity's resources and a fresh callback
		// handler whose key joins the server URI and client id, so its callbacks use the resumed
		// activity.
		for (Connection c : conList.values()) {
			c.getClient().registerResources(this);
			c.getClient().setCallback(new MqttCallbackHandler(this, c
							.getClient().getServerURI() + c.getClient().getClientId()));

		}

    }

	@Override
	protected void onPause() {
		prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
		super.onPause();

	}



	/**
	 * Schedules a daily broadcast with the com.smart.action action at 11:00 AM local time. If that
	 * time has already passed today, the first alarm moves to tomorrow; for example, at 14:30
	 * today's 11:00 compares earlier than now, so one day is added. RTC does not wake the device,
	 * so a delivery missed during sleep waits until the device wakes.
	 */
	private void updateApp() {

		Intent alarm = new Intent("com.smart.action");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, alarm, 0);

		Calendar calendar = Calendar.getInstance();
		Calendar current = (Calendar) calendar.clone();
		calendar.set(Calendar.HOUR_OF_DAY, 11);
		calendar.set(Calendar.MINUTE, 00);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.AM_PM, Calendar.AM );


		if (calendar.compareTo(current) <= 0){

			calendar.add(Calendar.DATE,1);
		}

		AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);

		alarms.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, sender);

	}

	public void MovetoLogin(Boolean GooglePlayAvailable) {
		// Routing: if firstdetailssent was never stored as true, the first-launch details screen
		// opens; otherwise an empty Drivercurrentlylogin value leads to LoginList and any other
		// value to HomeScreenActivity. Each branch finishes this activity so Back does not return
		// here.
		boolean isfirstdetailssent = pref.getBoolean("firstdetailssent", false);
		if (!isfirstdetailssent) {
			Intent i = new Intent(CabsMainActivity.this,
					GetDetailsAtFirstLaunch.class);
			startActivity(i);
			finish();


		} else {
			String LoginState = pref.getString("Drivercurrentlylogin", "");


			if (LoginState.equals("")) {

				Intent i = new Intent(CabsMainActivity.this, LoginList.class);
				startActivity(i);
				finish();

			} else {

				Intent i = new Intent(CabsMainActivity.this,
						HomeScreenActivity.class);
				startActivity(i);
				finish();

			}
		}

	}

	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

			if (serviceClass.getName().equals(service.service.getClassName()))
				return true;

		}

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Queues prompts so they play one after another. While a prompt is playing, the new id is
	 * added to options; otherwise a new player starts it at once. complistener is rebuilt at the
	 * end of each call, so the listener attached while playing is the one built by the previous
	 * call.
	 */
	protected void PlayMedia(final int SoundId) {

		if (promptsmp == null) {
			promptsmp = MediaPlayer.create(CabsMainActivity.this, SoundId);
		}

		if (promptsmp.isPlaying()) {

			options.add(SoundId);
			promptsmp.setOnCompletionListener(complistener);
		} else {
			promptsmp = MediaPlayer.create(CabsMainActivity.this, SoundId);
			promptsmp.start();

		}

		complistener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				promptsmp = MediaPlayer.create(CabsMainActivity.this,
						options.get(0));
				promptsmp.start();
				options.remove(0);
				if (options.size() > 0) {
					promptsmp.setOnCompletionListener(complistener);
				}

			}
		};
	}



	public class ChangeListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent event){
			// Only connectionStatus events refresh the list; all other property names are ignored.
			if (!event.getPropertyName().equals("connectionStatus")) {
				return;
			}
			// Property events can arrive off the main thread, and adapter changes must run on the
			// UI thread, so the refresh is posted there.
			mainactivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mainactivity.arrayAdapter.notifyDataSetChanged();
				}
			});
		}
	}




}
