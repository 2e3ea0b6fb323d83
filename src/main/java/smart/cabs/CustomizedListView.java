/*
 * Shows the employees of the roster whose id is stored as openrid, reading them as JSON from the
 * EMPLIST preferences under EMPList plus that id. A tap offers three status actions, sent through
 * SendDriverActionService, and two calls through the bridging services; the drop-all button sends
 * status 0 for the open roster found in ROSList. Several broadcasts re-run load, which rebuilds
 * the employees field and the list together when the stored data changes. The receivers registered
 * in onCreate are removed in onDestroy.
 */
package smart.cabs;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import brareria.ReceiptListScreen;

/**
 * The open roster's employees (EMPList<openrid>): mark each Picked, No Show or Dropped, call the
 * employee or the QRT, open the receipts, and drop all to close the roster.
 */
public class CustomizedListView extends AppCompatActivity {

    public static boolean autoCalled = false;
    /**
     * Set only while this screen is resumed: onResume sets it and onPause clears it.
     */
    public static boolean inForeground = false;
    SharedPreferences prefs, sharedPrefs;
    ArrayList<HashMap<String, String>> employees;
    ListView list;
    Button dropall;
    String rid;
    CallingModuleIPBX callingModule;

    /**
     * Registered both with LocalBroadcastManager and with the context in onCreate; the two
     * registrations are separate, so onDestroy removes each of them.
     */
    BroadcastReceiver refresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customized_list);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPrefs = getSharedPreferences("EMPLIST", Context.MODE_PRIVATE);
        // Read once here; with no openrid stored, the key becomes plain EMPList.
        rid = prefs.getString("openrid", "");
        list = (ListView) findViewById(R.id.employeelist);
        dropall = (Button) findViewById(R.id.dropall);
        load();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                employeeActions(position);
            }
        });
        dropall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropAll();
            }
        });
        findViewById(R.id.receipts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the list as last loaded, so it reflects any refresh that has run.
                startActivity(new Intent(CustomizedListView.this, ReceiptListScreen.class)
                        .putExtra("employeeDetails", employees));
            }
        });

        callingModule = new CallingModuleIPBX(this);
        registerReceiver(callingModule.Callingbroadcastreceiver, new IntentFilter("smart.cabs.callingmodule"));
        LocalBroadcastManager.getInstance(this).registerReceiver(refresh, new IntentFilter("smart.cab.provider.completeroaster"));
        IntentFilter filter = new IntentFilter("smart.webservices.updateemployeestatus");
        filter.addAction("smart.webservices.updateemployee");
        registerReceiver(refresh, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
    }

    @Override
    protected void onPause() {
        inForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(callingModule.Callingbroadcastreceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refresh);
        unregisterReceiver(refresh);
        super.onDestroy();
    }

    void load() {
        // Example: openrid 42 reads the key EMPList42; a missing key gives an empty list and an
        // empty adapter.
        employees = new Gson().fromJson(sharedPrefs.getString("EMPList" + rid, "[]"),
                new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType());
        // A new adapter is built each time, so the rows match the employees field that item taps
        // index into.
        list.setAdapter(new LazyAdapter(this, employees));
    }

    void employeeActions(final int position) {
        final String[] actions = {getString(R.string.picked), getString(R.string.noshow), getString(R.string.dropped),
                getString(R.string.callemployee), getString(R.string.callqrt)};
        // the DA codes LazyAdapter shows: 1 Picked, 3 No Show, 0 Dropped
        final String[] codes = {"1", "3", "0"};
        new AlertDialog.Builder(this).setTitle(employees.get(position).get("EN"))
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String imei = new FindIMEI().getimei(CustomizedListView.this);
                        // Choices 0 to 2 are the status actions and send codes[which], e.g. No
                        // Show is choice 1 and sends 3; choice 3 calls the employee and choice 4
                        // the QRT.
                        if (which < codes.length) {
                            // The action carries the last driver, the employee's RNo and the
                            // stored openoid together with this roster's id.
                            new SendDriverActionService().onCreate(CustomizedListView.this, imei,
                                    prefs.getString("LastDriver", ""), codes[which], employees.get(position).get("RNo"),
                                    prefs.getString("openoid", ""), rid, employees, position, 0.0, 0.0, "");
                        } else if (which == 3) {
                            new CallBridgingService().onCreate(imei, CustomizedListView.this, employees, position);
                        } else {
                            new CallQrtBridgingService().onCreate(imei, CustomizedListView.this, employees, position);
                        }
                    }
                }).show();
    }

    // Closes the open roster
    void dropAll() {
        // ROSList holds every roster of the driver; only the one whose RID equals the open id is
        // closed.
        ArrayList<HashMap<String, Object>> rosters = new Gson().fromJson(sharedPrefs.getString("ROSList", "[]"),
                new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType());
        for (int pos = 0; pos < rosters.size(); pos++) {
            HashMap<String, Object> roster = rosters.get(pos);
            // Values are compared as text because Gson maps them to Object.
            if (roster.get("RID").toString().equals(rid)) {
                // Status 0 closes the roster. Along with it go the row position, the roster's OID,
                // SID and its Y, D and M fields, the driver, the cab number, the device id and
                // this screen's extras, and the drop-all button is passed in too.
                new AddUpdateDriverRoasterStatusService().onCreate(rid, "0", this, dropall, pos,
                        roster.get("OID").toString(), rid, roster.get("SID").toString(), prefs.getString("LastDriver", ""),
                        prefs.getString("cabnod", ""), new FindIMEI().getimei(this), getIntent().getExtras(),
                        roster.get("Y").toString(), roster.get("D").toString(), roster.get("M").toString());
                // Stops at the first match; with no matching roster, nothing is sent.
                return;
            }
        }
    }
}
