/*
 * The logged-in driver's menu: one click handler routes each of seven buttons to a screen or a
 * service call, using values kept in the default preferences. The duty button shows and toggles
 * the duty state stored as OFFDUTY, and the logout button hands off to DeviceLogoutService. An
 * update receiver listens only while the screen is started.
 */
package smart.cabs;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The logged-in driver's home: duty, rosters, get work, spot roster, history, password and logout.
 */
public class HomeScreenActivity extends AppCompatActivity implements View.OnClickListener {

    SharedPreferences prefs;
    Button duty;
    ApplicationUpdateBroadcastReceiver updatereceiver = new ApplicationUpdateBroadcastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ((TextView) findViewById(R.id.drivername)).setText(prefs.getString("dname", ""));
        duty = (Button) findViewById(R.id.duty);
        // OFFDUTY defaults to YES, so only a stored NO shows the driver as on duty, with the green
        // off-duty button.
        if (prefs.getString("OFFDUTY", "YES").equals("NO")) {
            duty.setBackgroundResource(R.drawable.green_button);
            duty.setText(R.string.offduty);
        }
        // All seven buttons share onClick, which tells them apart by view id.
        for (int id : new int[]{R.id.duty, R.id.rosters, R.id.getwork, R.id.spotroster, R.id.history,
                R.id.changepassword, R.id.logout}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onStart() {
        // Registered in onStart and removed in onStop, so it is active only while the screen is
        // visible.
        registerReceiver(updatereceiver, new IntentFilter("smart.cabs.updateapplication"));
        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(updatereceiver);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.duty) {
            // On duty sends 0 with the cabnod number; off duty sends 1 with cabno. For example,
            // OFFDUTY NO sends 0. The button is passed along to the call.
            boolean onDuty = prefs.getString("OFFDUTY", "YES").equals("NO");
            String cabno = onDuty ? prefs.getString("cabnod", "") : prefs.getString("cabno", "");
            new SetDriverDuty().onCreate(this, new FindIMEI().getimei(this),
                    prefs.getString("Drivercurrentlylogin", ""), cabno, onDuty ? "0" : "1", duty);
        } else if (id == R.id.rosters) {
            startActivity(new Intent(this, GetAllRouteInformation.class));
        } else if (id == R.id.getwork) {
            startActivity(new Intent(this, ShowRoster.class).putExtra("msg", prefs.getString("dname", "")));
        } else if (id == R.id.spotroster) {
            startActivity(new Intent(this, SpotRosterForm.class));
        } else if (id == R.id.history) {
            startActivity(new Intent(this, NotificationHistory.class));
        } else if (id == R.id.changepassword) {
            // LastDriver is the mobile number passed to the password screen, along with the name,
            // the login id and the language, which is English when none is stored.
            String mobile = prefs.getString("LastDriver", "");
            Intent intent = new Intent(this, ChangePassword.class);
            intent.putExtra("name", prefs.getString("dname", ""));
            intent.putExtra("uid", prefs.getString("Drivercurrentlylogin", ""));
            intent.putExtra("mobilenumber", mobile);
            intent.putExtra("languagetouse", prefs.getString("langnow", "English"));
            startActivity(intent);
        } else if (id == R.id.logout) {
            new DeviceLogoutService().onCreate(this);
        }
    }
}
