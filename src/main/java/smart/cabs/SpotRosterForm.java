/*
 * Collects a type and two values from the driver and reports them as a rejection of a spot roster.
 * Roster identifiers arrive as intent extras. The Type field opens a single-choice dialog of fixed
 * types, and Proceed checks that all three fields are filled. The submission is published as a
 * NotAccept JSON message over the MQTT connection named by the stored "handle" preference. Skip
 * and the toolbar back icon close the form without sending anything.
 */
package smart.cabs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotRosterForm extends AppCompatActivity {
    Context mContext;
    // "" when the form is opened without a roster
    String OID_ = "",SID_ = "",RID_ = "",TYPE_ = "",RTYPE_,PTYPE_;
    DefaultTopicforK3 defaultTopic;
    Bundle bundle;
    Button Proceed,Skip;
    EditText Type,Value1,Value2;
    Spinner typespinner;
    int checkeditemposition;

    ArrayAdapter arrayAdapter;
    /**
     * Message and topic of the latest submission, passed to the publish ActionListener.
     */
    String[] args;
    FindIMEI imeiFinder = new FindIMEI();

    /**
     * Choices shown by ShowTypes; the chosen entry is copied into the Type field.
     */
    String[] typeList={"one","two","three","Five","Other"};

    String selectedType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.spot_form_layout);
        mContext = this;
        defaultTopic = new DefaultTopicforK3(mContext);

        Skip=(Button)findViewById(R.id.skip);
        Type=(EditText) findViewById(R.id.Type);
        Value1=(EditText)findViewById(R.id.values);
        Value2=(EditText)findViewById(R.id.values2);

        Proceed=(Button)findViewById(R.id.proceed);
        bundle=new Bundle();
        // Replaces the empty Bundle created above; getExtras returns null when the intent has no
        // extras, and the ids then keep their initial values.
        bundle = getIntent().getExtras();
        if(bundle != null){
            OID_ = bundle.getString("OID");
            RID_ = bundle.getString("RID");
            SID_ = bundle.getString("SID");
            TYPE_ = bundle.getString("TYPE");
            RTYPE_ = bundle.getString("RTYPE");
            PTYPE_ = bundle.getString("PTYPE");

        }
        Skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three fields must be non-empty; whitespace-only input still passes this
                // check.
                if(!Value1.getText().toString().equals("")&&!Value2.getText().toString().equals("")&&!Type.getText().toString().equals("")) {
                    Proceed(Value1.getText().toString(),Value2.getText().toString(),Type.getText().toString());
                }
                else {
                    Toast.makeText(mContext, "Please fill all the details before proceed!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowTypes(Type);
            }
        });


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.backnavi));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                finish();
            }
        });
    }

    private void ShowTypes(final EditText edtext)
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
        adb.setTitle("Select Type");
        // Item 0 is pre-checked, so pressing Ok without tapping selects "one".
        adb.setSingleChoiceItems(typeList, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // We don't need anything here since we'll
                // retrieve the Checked/CheckedItemPosition
                // when we click Ok.
            }
        })
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ListView lw = ((AlertDialog)dialog).getListView();
                        // The choice is read from the dialog's list when Ok is pressed, not
                        // tracked in the item listener above.
                        checkeditemposition = lw.getCheckedItemPosition();
                        Object checkedItem = lw.getAdapter().getItem(checkeditemposition);

                        // Whatever this comparison finds, the field ends up holding the trimmed
                        // entry text set below.
                        if (!edtext.getText().toString().equals(checkedItem))
                            edtext.setText("");

                        lw.getCheckedItemPosition();
                        String checktext = checkedItem.toString();

                        checktext = checktext.trim();
                        edtext.setText(checktext);

                  }
                });


        adb.show();

    }

    private void Proceed(String value1,String value2,String type)
    {

        // The thanks toast shows once PublishForSubmit returns, whether or not a handle was stored
        // or the publish went through.
        PublishForSubmit(value1, value2, type);
         Toast.makeText(mContext,"Thanks for your response",Toast.LENGTH_SHORT).show();

    }
    private void PublishForSubmit(String value1, String value2, String type){
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String cabnumber=mSharedPrefs.getString("cabnod","");
        // " , " when no fix is stored yet, as MainActivity keeps it
        String LatLng = mSharedPrefs.getString("MyLocation", " , ");
        // Stored as "lat,lng"; the string must contain a comma or loc[1] throws, and with the
        // default " , " both parts are a single space.
        String[] loc = LatLng.split(",");
        String lng = loc[1];
        String lat = loc[0];
        String speed = mSharedPrefs.getString("Myspeed", "");
        Calendar cal = Calendar.getInstance();
        // Twelve digits: day, month, two-digit year, then hour, minute and second.
        String time = new SimpleDateFormat("ddMMyyHHmmss").format(cal.getTime());

        JSONObject nativeJson = new JSONObject();
        JSONObject jsonData = new JSONObject();

        String imei=imeiFinder.getimei(mContext);
        try {

                jsonData.put("Veh", cabnumber);
                jsonData.put("Drv", imei);
                // Every submission is marked AutoRejected with CMD NotAccept and carries the
                // roster ids from the intent and the form values.
                jsonData.put("Status", "AutoRejected");
                jsonData.put("RosterID",RID_);
                jsonData.put("OID",OID_);
                // Sent longitude first, so a stored "12.9,77.5" goes out as "77.5,12.9".
                jsonData.put("LatLng", lng + "," + lat);
                jsonData.put("SID",SID_);
                jsonData.put("Type", type);
                jsonData.put("Value1", value1);
                jsonData.put("Value2", value2);
                jsonData.put("CMD","NotAccept");
                jsonData.put("DateTime", time);
                jsonData.put("Speed", speed);
                nativeJson.put("msg", jsonData);


        } catch (JSONException e) {
            e.printStackTrace();
        }


        String MessageForScan=nativeJson.toString();
        // The topic is derived from the roster id, the OID and the TYPE extra.
        String topic = defaultTopic.topicfornotacceptroster(RID_, OID_, TYPE_);
        args=new String[2];
        args[0]=MessageForScan;
        args[1]=topic;
        String mqtthandle = mSharedPrefs.getString("handle", "");
        if(mqtthandle!= "") {
            try {
                Connection clienthandle_ = Connections.getInstance(mContext).getConnection(mqtthandle);
                // QoS 2 and not retained; with no stored handle nothing is sent, and publish
                // errors are caught and ignored.
                clienthandle_.getClient().publish(topic, MessageForScan.getBytes(), 2, false, null,
                        new ActionListener(mContext, ActionListener.Action.PUBLISH, mqtthandle, args));
            } catch (Exception e) {

            }
        }
    }

}
