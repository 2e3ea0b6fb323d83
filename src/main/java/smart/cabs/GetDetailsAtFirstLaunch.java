/*
 * Collects the driver's mobile number on first launch, checks it, and passes it with this device's
 * id and the stored regId to AddUpdateCabMasterService.
 */
package smart.cabs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * First launch: registers this device with its mobile number (AddUpdateCabMasterService), which
 * then opens the driver list.
 */
public class GetDetailsAtFirstLaunch extends AppCompatActivity {

    EditText mobile;
    Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_details_at_first_launch);
        mobile = (EditText) findViewById(R.id.mobilenumber);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on each tap, so a regId stored after this screen opened is still sent.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GetDetailsAtFirstLaunch.this);
                String number = mobile.getText().toString().trim();
                // The number needs at least 10 characters and a first digit of 6 to 9: 9876543210
                // passes, 5876543210 fails on its first digit and 98765 on length. Surrounding
                // spaces are trimmed first.
                if (number.length() < 10 || Character.getNumericValue(number.charAt(0)) < 6) {
                    new AlertDialogBoxShown().messageBoxShown(getString(R.string.smart),
                            "Please enter a valid mobile number.", GetDetailsAtFirstLaunch.this, "25");
                    // An invalid number sends nothing.
                    return;
                }
                new AddUpdateCabMasterService().onCreate(GetDetailsAtFirstLaunch.this,
                        new FindIMEI().getimei(GetDetailsAtFirstLaunch.this), "", number, "",
                        prefs.getString("regId", ""), "1");
            }
        });
    }
}
