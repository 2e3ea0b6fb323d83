/*
 * Shows a roster screen whose title comes from the launching intent, reconnects the MQTT
 * connection named by the stored "handle" preference when it is down, and lets the driver ask for
 * work. The accept button builds a GetWork JSON message from stored preferences, the device IMEI
 * and the current time, then publishes it on the roster topic through the shared Connections
 * registry. As a location listener it recentres the map when one is set and shows the current
 * speed in km/h. Text-to-speech is set to the "hi" (Hindi) locale once the engine reports it is
 * ready.
 */
package smart.cabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the TTS init callback and the my-location callback, so this one instance is
 * passed to the TextToSpeech constructor and serves as the location listener.
 */
public class ShowRoster extends FragmentActivity implements TextToSpeech.OnInitListener, GoogleMap.OnMyLocationChangeListener{
    String CLIENTid;
    DefaultTopicforK3 defaultTopic;
    CheckInternetConnection checknow;
    TextView nameTextView;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor edit;
    Button acceptButton;
    FindIMEI imeiFinder;
    Calendar cal;
    String cabID;
    private GoogleMap map;
    /**
     * Read once in onCreate; used as the vehicle id in GetWork when no cab number is stored.
     */
    String imei;
    private SharedPreferences prefs;
    MediaPlayer promptsmp;
    private Vibrator vib;
    private TextView showspeed;
    private TextView km;
    private MediaPlayer mp;
    MediaPlayer.OnCompletionListener complistener;
    ArrayList<Integer> options = new ArrayList<Integer>();
    private TextToSpeech tts;
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_rosterview);
        Bundle bundle = getIntent().getExtras();
        // Expects the launching intent to carry extras with a "msg" string; getExtras returns null
        // when the intent has no extras, and this call then throws.
        String layouttitle = bundle.getString("msg");
        imei = new FindIMEI().getimei(this);
        checknow=new CheckInternetConnection();
        showspeed=(TextView)findViewById(R.id.showspeed);
        setMapSettings();
        defaultTopic = new DefaultTopicforK3(ShowRoster.this);
        // Passing this as the listener means onInit runs only after the engine is bound, so tts is
        // not ready for speech before then.
        tts=new TextToSpeech(this, this);
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getBaseContext().getApplicationContext());
        edit = sharedPreferences.edit();
        // Set to true every time this screen is created; commit writes it synchronously before
        // setup continues.
        edit.putBoolean("downloadoffline",true);
        edit.commit();
        nameTextView=(TextView)findViewById(R.id.nameedittext);
        String mqtthandle_=sharedPreferences.getString("handle", "");
        Connection clienthandle=Connections.getInstance(ShowRoster.this).getConnection(mqtthandle_);
        // Reconnects only when a handle is stored and its connection reports not connected; the
        // handle test comes first, so isConnected is called only for a non-empty handle.
        if(mqtthandle_!= ""&&!clienthandle.isConnected())
        {
            connect(ShowRoster.this, mqtthandle_);
        }
        acceptButton=(Button)findViewById(R.id.accepttext);
        nameTextView.setText(layouttitle);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            // Builds the GetWork request and publishes it; nothing is sent when no handle is
            // stored, and publish errors are caught and ignored.
            private void publishtogetroster(Context context) {
                // Twelve digits: month, day, four-digit year, then 24-hour hour and minute, in the
                // device's default time zone.
                SimpleDateFormat simpl = new SimpleDateFormat("MMddyyyyHHmm");
                cal = Calendar.getInstance();
                String cabTime = simpl.format(cal.getTime());
                JSONObject nativeJson = new JSONObject();
                JSONObject jsonData = new JSONObject();
                // Fallback used when no "LastDriver" value is stored; it is sent as DriverMob.
                String lastDriver=PreferenceManager.getDefaultSharedPreferences(context).getString("LastDriver","0000000000");
                SharedPreferences sp_fr_cabnum= PreferenceManager.getDefaultSharedPreferences(context);
                String cabnumber=sp_fr_cabnum.getString("cabnod","");
                try {
                    // The stored cab number identifies the vehicle; when none is saved, the device
                    // IMEI is sent in its place.
                    if (cabnumber.equals("")){
                            jsonData.put("Veh", imei);
                        }
                    else{
                        jsonData.put("Veh", cabnumber);}
                    jsonData.put("Status","Free");
                    jsonData.put("CMD", "GetWork");
                    jsonData.put("DriverMob", lastDriver);
                    jsonData.put("DateTime", cabTime);
                    // Nests the fields under "msg", giving
                    // {"msg":{"Veh":...,"Status":"Free","CMD":"GetWork",...}}.
                    nativeJson.put("msg", jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                String MessageForScan=nativeJson.toString();
                String topic2 = defaultTopic.topicforGetRoster();
                // Message and topic are handed to the ActionListener along with the publish call.
                final String args[]={MessageForScan,topic2};
                String mqtthandle = sp_fr_cabnum.getString("handle", "");
                if(mqtthandle!= "") {
                    try {
                        Connection clienthandle_get = Connections.getInstance(context).getConnection(mqtthandle);
                        // QoS 2 asks for exactly-once delivery; the message is not retained by the
                        // broker.
                        clienthandle_get.getClient().publish(topic2, MessageForScan.getBytes(), 2, false, null,
                                new ActionListener(context, ActionListener.Action.PUBLISH, mqtthandle, args));
                    } catch (Exception e) {

                    }
                }

            }

            @Override
            public void onClick(View v) {
                publishtogetroster(ShowRoster.this);
            }
        });
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }
    private void connect(Context context,String handle)
    {
        // The status is set to CONNECTED before the asynchronous connect is issued, so it reflects
        // the request rather than a confirmed link; the ActionListener receives the outcome.
        Connections.getInstance(context).getConnection(handle).changeConnectionStatus(Connection.ConnectionStatus.CONNECTED);
        Connection c = Connections.getInstance(context).getConnection(handle);
        try {
            // Exceptions thrown while starting the connect are swallowed, leaving the status as
            // set above.
            c.getClient()
                    .connect(c.getConnectionOptions(), null,
                            new ActionListener(context, ActionListener.Action.CONNECT, handle, null));
        }
        catch(Exception e)
        {

        }
    }
    @Override
    protected void onResume() {
        // Registering here and removing in onPause keep the listener attached only while the
        // activity is resumed.
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        super.onResume();
    }
    @Override
    protected void onPause() {
        prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
        super.onPause();
    }

    /**
     * Creates a new MediaPlayer from the given raw resource id on each call and starts it;
     * promptsmp refers to the latest one.
     */
    protected void PlayMedia(int url) {
        promptsmp = MediaPlayer.create(ShowRoster.this, url);
        promptsmp.start();

    }



    @Override
    public void onInit(int i) {
        if (i == TextToSpeech.SUCCESS) {

            // Requests the "hi" locale; missing or unsupported language data is only logged, and
            // nothing else is changed.
            int result =tts.setLanguage(new Locale("hi"));
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");


            }


        } else {
            Log.e("TTS", "Initilization Failed!");
        }
    }

    @Override
    public void onMyLocationChange(Location location) {

        // Camera moves are skipped while no map is set; zoom 16 with a 30-degree tilt frames the
        // streets around the new fix.
        if (map != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude())) // Sets the center of the map to location user
                    .zoom(16) // Sets the zoom
                    .tilt(30)
                    .build();
            // Creates a CameraPosition from the builder
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        if(km!=null)
            km.setVisibility(View.VISIBLE);
        if(showspeed!=null) {
            if (showspeed.getVisibility() != View.VISIBLE)

                showspeed.setVisibility(View.VISIBLE);

            float speed;
            // getSpeed is in metres per second, and multiplying by 3.6 gives km/h; for example,
            // 12.5 m/s becomes 45.0.
            speed = (float) (location.getSpeed() * 3.6);
            // The pattern has no decimals, so 45.0 prints as "45" and fractions are rounded
            // half-even to a whole number.
            DecimalFormat df = new DecimalFormat("###");
            String STR_ = df.format(speed);
            showspeed.setText(STR_);
        }
    }


    private void setMapSettings()
    {
   }


}
