/*
 * Lists the rosters stored as JSON under ROSList in the EMPLIST preferences, and rebuilds the list
 * from that store on resume and on four broadcasts. A timer broadcast first marks its roster
 * AutoRejected and saves the list; a tap opens the roster by sending status 1 through
 * AddUpdateDriverRoasterStatusService. ROSLIST holds the last list read, the same one handed to
 * the adapter, so a tapped position indexes the row shown.
 */
package smart.cabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The driver's rosters (ROSList in the EMPLIST prefs), refreshed when a roster arrives, changes or
 * ends; a tap opens the roster.
 */
public class GetAllRouteInformation extends AppCompatActivity {

    public static boolean started = false;
    ArrayList<HashMap<String, Object>> ROSLIST;
    NewRosterAdapter adapter;
    SharedPreferences sharedPrefs;

    BroadcastReceiver refresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the timer action carries a roster to reject; every action then reloads the
            // list.
            if ("smart.cabs.timercounter".equals(intent.getAction())) {
                markAutoRejected(intent.getStringExtra("ROSTERID"));
            }
            adapter.updateList(load());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_information);
        sharedPrefs = getSharedPreferences("EMPLIST", Context.MODE_PRIVATE);
        TextView rosta = (TextView) findViewById(R.id.rosta);
        String text = getIntent().getStringExtra("Rosta");
        rosta.setText(text);
        // The banner is hidden when no Rosta extra was passed.
        rosta.setVisibility(text == null ? View.GONE : View.VISIBLE);

        RecyclerView list = (RecyclerView) findViewById(R.id.rosterlist);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NewRosterAdapter(load());
        list.setAdapter(adapter);
        list.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                open(position);
            }
        }));

        LocalBroadcastManager.getInstance(this).registerReceiver(refresh,
                new IntentFilter("smart.cab.provider.completeroasterdrivernumber"));
        IntentFilter filter = new IntentFilter("smart.webservices.updateroster");
        filter.addAction("smart.tms.callautoend");
        filter.addAction("smart.cabs.timercounter");
        registerReceiver(refresh, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Other screens change ROSList, so returning here reloads it.
        adapter.updateList(load());
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refresh);
        unregisterReceiver(refresh);
        super.onDestroy();
    }

    ArrayList<HashMap<String, Object>> load() {
        // A missing key gives [] and so an empty list.
        ROSLIST = new Gson().fromJson(sharedPrefs.getString("ROSList", "[]"),
                new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType());
        return ROSLIST;
    }

    // The accept countdown of this roster ran out
    void markAutoRejected(String rid) {
        // load replaces ROSLIST and returns it, so the edits below land in ROSLIST, which is then
        // written back.
        for (HashMap<String, Object> roster : load()) {
            // Every roster with this RID is marked; values are compared as text because Gson gives
            // Object values.
            if (roster.get("RID").toString().equals(rid)) {
                roster.put("Status", "AutoRejected");
            }
        }
        // commit writes synchronously, so the reload that follows in the receiver sees the new
        // status.
        sharedPrefs.edit().putString("ROSList", new Gson().toJson(ROSLIST)).commit();
        // The matching notification record is updated as well.
        new NotificationDatabase(this).UpdateRejectStatus(rid);
    }

    // Opens the roster at this row: its status becomes "1" and its employees show
    void open(int pos) {
        // pos is a row of the adapter, which was given this same list by the last load.
        HashMap<String, Object> roster = ROSLIST.get(pos);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Example: RID 42 is sent both as the roster id and, in the Bundle, under the key RID.
        String rid = roster.get("RID").toString();
        Bundle b = new Bundle();
        b.putString("RID", rid);
        // the open path labels the employee list's drop-all button; that screen sets its own
        new AddUpdateDriverRoasterStatusService().onCreate(rid, "1", this, new Button(this), pos,
                roster.get("OID").toString(), rid, roster.get("SID").toString(), prefs.getString("LastDriver", ""),
                prefs.getString("cabnod", ""), new FindIMEI().getimei(this), b, roster.get("Y").toString(),
                roster.get("D").toString(), roster.get("M").toString());
    }
}
