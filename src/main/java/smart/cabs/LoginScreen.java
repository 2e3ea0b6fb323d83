/*
 * Lets a user enter a password for a mobile number passed in by the previous screen, checks
 * connectivity and input, then hands the credentials and device identifier to DeviceLoginService.
 * On creation it clears the stored open-roster flags and wires the back, toolbar, forgot-password
 * and login buttons. A forgot-password request goes to ForgetPasswordService with the same device
 * identifier. Location updates re-centre a map when one is set and show the speed in km/h. Two
 * back presses within two seconds end the process.
 */
package smart.cabs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class LoginScreen extends AppCompatActivity implements LocationListener{
	ImageView backbutton;
	Context mContext;
	TextView tittleview,forgetPassword;
	EditText mobileEditText,psswdEditText;
	Button loginbutton;
	AlertDialogBoxShown alertdialog;
	CheckInternetConnection checkinternet;
	String mobileno;
	Bundle extras;
	FindIMEI findIMEI;
	/**
	 * Back-press state: 1 means a first press happened within the last 2000 ms, and 0 otherwise; a
	 * delayed runnable in onBackPressed resets it.
	 */
	int shutdown = 0;
	SharedPreferences pref;
	private GoogleMap map;
	SharedPreferences prefs;
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
	TextView addattendent,refreshlocation;
	private TextView km, showspeed;
	public ArrayList<HashMap<String, Object>> attendent;
	CheckInternetConnection checkInternetConnection;
	SharedPreferences.Editor  editor;
	ServiceProviderApp app ;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cab_login);
		setTitle("Login Screen");
		checkinternet = new CheckInternetConnection();
		mContext = this;
		findIMEI = new FindIMEI();
		alertdialog = new AlertDialogBoxShown();
		app = (ServiceProviderApp) this.getApplication();
		backbutton = (ImageView)findViewById(R.id.back);
		tittleview = (TextView)findViewById(R.id.tittleview);
		forgetPassword =(TextView)findViewById(R.id.fgtpassword);
		loginbutton = (Button)findViewById(R.id.verifybutton);
		mobileEditText = (EditText)findViewById(R.id.verifymobile);
		psswdEditText = (EditText)findViewById(R.id.vericode);
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = pref.edit();
		// These values are committed before the rest of setup, so the roster flags are cleared on
		// every visit to this screen; commit writes synchronously.
		editor.putBoolean("isRosterOpened",false);
		editor.putString("startedroster","");
		editor.commit();
		refreshlocation = (TextView)findViewById(R.id.refreshlocation);
		refreshlocation.setText(Html.fromHtml("<font size=8 color='grey'>Powered by</font><font size=9 color='#EF7F1A'> RideDesk</font>"));
		setMapSettings();
		showspeed=(TextView)findViewById(R.id.showspeed);
		extras = getIntent().getExtras();
		psswdEditText.requestFocus();
		// The launching intent must carry extras, because a null bundle makes this line throw; the
		// number is prefilled, which is why the password field takes focus.
		mobileno = extras.getString("mobilenumber");
		mobileEditText.setText(mobileno);
		Toast.makeText(mContext, "Please enter password to Login.", Toast.LENGTH_SHORT).show();
		tittleview.setText("Login");
		addattendent=(TextView)findViewById(R.id.addattendentbutton);
		addattendent.setVisibility(View.GONE);
		addattendent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MovetoAddAttendent();
			}
		});

		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loginbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkinternet.checkNow(LoginScreen.this))
				{
					// Login proceeds only when both the connectivity check and validateInput pass;
					// fixed "0.0" strings fill the two arguments after the device identifier.
					if(validateInput(mobileEditText,psswdEditText))
					{
						DeviceLoginService service=new DeviceLoginService();
						service.onCreate(LoginScreen.this,mobileEditText.getText().toString(), psswdEditText.getText().toString(),findIMEI.getimei(LoginScreen.this),"0.0","0.0", app);
					}
				}
				else
				{
					new AlertDialogBoxShown().messageBoxShown("RideDesk", "Please check your internet connection.",
							LoginScreen.this,"25");
				}
			}
		});
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.backnavi));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() { @Override
		public void onClick(View v) {
			finish();
		}
		});
		forgetPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forgot-password needs exactly 10 characters, which is stricter than
				// validateInput's 10 or more; for example, an 11-digit entry can log in but cannot
				// request a reset.
				if(mobileEditText.getText().toString().length()==10){
					ForgetPasswordService fgtPswd=new ForgetPasswordService();
					fgtPswd.onCreate(findIMEI.getimei(LoginScreen.this), mobileEditText.getText().toString(), LoginScreen.this);
				}
				else
				{
					new AlertDialogBoxShown().messageBoxShown("RideDesk", "Please enter a valid mobile number and then click forget password.", LoginScreen.this, "25");
				}

			}
		});
		prefs = PreferenceManager.getDefaultSharedPreferences (this);
	}
	/**
	 * Checks run in order and stop at the first failure with one alert: a length of at least 10, a
	 * first digit of 6 or higher, then a password of at least 4 characters; "5123456789" fails the
	 * digit rule, and "9123456789" fails with "123" but passes with "1234".
	 */
	Boolean validateInput(EditText mobileField, EditText passwordField){

		String mobileText = mobileField.getText().toString();
		String passwordText = passwordField.getText().toString();
		if(mobileText.length()<10){
			alertdialog.messageBoxShown("SmartCab", "Please enter a valid mobile number to login.",
					LoginScreen.this,"25");
			return false;
		}
		else{
			// mobile numbers must start with a digit of 6 or more
			int numericValue = Character.getNumericValue(mobileText.charAt(0));
			// getNumericValue returns -1 for a character with no numeric value, so a number
			// written with a leading "+" is rejected here.
			if(numericValue<6){
				alertdialog.messageBoxShown("SmartCab", "Please enter a valid mobile number to login.",
						LoginScreen.this,"25");

				return false;
			}
		}
		if(passwordText.length()<4){
			alertdialog.messageBoxShown("SmartCab", "Please enter valid password of minimum 4 digits to login.",
					LoginScreen.this,"25");
			return false;
		}
		else{
			return true;
		}
	}

	@Override
	public void onBackPressed() {
		// A second press while the flag is still 1 finishes the activity and ends the whole
		// process with System.exit.
		if (shutdown == 1) {
			finish();
			System.exit(0);
		}
		shutdown = 1;
		Toast.makeText(LoginScreen.this, "Press again for exit", Toast.LENGTH_SHORT).show();
		// The flag is cleared after 2000 ms, so both presses must fall within that window.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				shutdown = 0;
			}
		}, 2000);
	}
	public void MovetoAddAttendent() {
		Intent intent = new Intent(LoginScreen.this,VerifyMobileNumber.class);
		startActivity(intent);
	}
	@Override
	protected void onResume() {
		// This is paired with unregistering in onPause, so the listener is registered only while
		// the screen is in the foreground.
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		super.onResume();
	}

	@Override
	protected void onPause() {
		prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		return super.onOptionsItemSelected(item);
	}



	private void setMapSettings() {
	}


	@Override
	public void onLocationChanged(Location loc) {
		if(this.map!=null)
		{
			// The camera is centred on the fix at zoom 16 with a 30-degree tilt, which happens
			// only once a map has been assigned.
			CameraPosition cp = new CameraPosition.Builder().target(new LatLng(loc.getLatitude(),loc.getLongitude())).zoom(16.0f) .tilt(30).build();
			this.map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
		}
		if(this.km!=null){
			this.km.setVisibility(View.VISIBLE);
		}
		if(this.showspeed!=null){
			if(this.showspeed.getVisibility()!=View.VISIBLE)
			{
				this.showspeed.setVisibility(View.VISIBLE);
			}
			// m/s to km/h
			float speed = (float)(loc.getSpeed() * 3.6);
			// The "###" pattern drops the fraction with half-even rounding; for example, 8.4 m/s
			// becomes 30.24 km/h and shows "30".
			DecimalFormat myFormatter = new DecimalFormat("###");
			String output = myFormatter.format(speed);
			this.showspeed.setText(output);
		}
	}



}
