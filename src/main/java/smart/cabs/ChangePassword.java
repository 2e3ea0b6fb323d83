/*
 * Screen for changing the driver's password, which must be exactly four characters. onCreate reads
 * name, uid, mobile number and language from the intent extras and fetches the stored password and
 * photo address through the app's data manager, keyed by mobile number. Pressing the update button
 * runs the checks in order and shows a message for the first one that fails. Only when every check
 * passes and a connection is available does it pass the new password, with the other details
 * unchanged, to UpdateCabDriverDetails. The toolbar arrow finishes the screen; the hardware back
 * key does nothing.
 */
package smart.cabs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

public class ChangePassword extends AppCompatActivity implements View.OnClickListener{
	ImageView back;
	TextView tittleview;
	ServiceProviderApp app;
	String name,uid,password,photograph,mobilenumber;
	Bundle _Bundle;
	Button updtbutn;
	CheckInternetConnection checkinternet;
	EditText oldpswd,newpswd,cnewpswd;

	private TextView km;
	private GoogleMap map;
	
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
	private SharedPreferences prefs;
	String languagetouse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password);
		checkinternet = new CheckInternetConnection();
		app = (ServiceProviderApp) getApplication();
		oldpswd = (EditText) findViewById(R.id.et_old_pswrd);
		newpswd = (EditText) findViewById(R.id.password);
		cnewpswd = (EditText) findViewById(R.id.confirmpassword);
		updtbutn = (Button) findViewById(R.id.registerbutton);
		updtbutn.setText(R.string.update);
		tittleview = (TextView) findViewById(R.id.tittleview);
		tittleview.setText("Update Password");
		
		// getExtras returns null when the activity is started without extras, and the next line
		// then throws, so callers must supply them.
		_Bundle = getIntent().getExtras();
		name = _Bundle.getString("name");
		uid = _Bundle.getString("uid");
		mobilenumber = _Bundle.getString("mobilenumber");
		languagetouse = _Bundle.getString("languagetouse");
		// The stored password is read once here; the old-password check compares against this
		// snapshot.
		password = app.getDataManager().getIdforUpdate(mobilenumber, "PASSWORD");
		photograph = app.getDataManager().getIdforUpdate(mobilenumber, "PIC_ADDRESS");
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.backnavi));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		updtbutn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String oldpasword = oldpswd.getText().toString();
				String newpassword = newpswd.getText().toString();
				String confirmpassword = cnewpswd.getText().toString();
				AlertDialogBoxShown messageDialog = new AlertDialogBoxShown();
				// Only the length is checked, not the content: "12345" is rejected, "abcd" passes.
				if(oldpasword.length() != 4 )
				{
					messageDialog.messageBoxShown(getString(R.string.smart),
							getString(R.string.validold), ChangePassword.this,
							"");
				}
				else if(newpassword.length() != 4 )
				{
					messageDialog.messageBoxShown(getString(R.string.smart),
							getString(R.string.validnew), ChangePassword.this,
							"");
				}
				else if(confirmpassword.length() != 4 )
				{
					messageDialog.messageBoxShown(getString(R.string.smart),
							getString(R.string.validconfirm), ChangePassword.this,
							"");
				}
				else if(!(oldpasword.equals(password)))
				{
					messageDialog.messageBoxShown(getString(R.string.smart),
							getString(R.string.oldnotmatch), ChangePassword.this,
							"");
				}else if(!newpassword.equals(confirmpassword))
				{
					messageDialog.messageBoxShown(getString(R.string.smart),
							getString(R.string.oldnewnotmatch), ChangePassword.this,
							"");
				}
				else 
				{
					// No update is attempted without a connection; the user only gets a message.
					if (checkinternet.checkNow(ChangePassword.this))
					{
						UpdateCabDriverDetails UpdateDriverDetails = new UpdateCabDriverDetails();
						UpdateDriverDetails.onCreate(uid, name, newpassword, mobilenumber, photograph, ChangePassword.this, app, null, languagetouse);
					}
					else 
					{
						messageDialog.messageBoxShown(getString(R.string.smart),
								getString(R.string.checkinternet), ChangePassword.this,
								"");
					}
					
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The empty body suppresses the default back action, so the toolbar arrow is the only way out.
	 */
	@Override
	public void onBackPressed() {

	}

	private void setMapSettings(){
		
		
	   
	}
	

	/**
	 * The update button uses its own listener, so this handler receives no clicks in the shown
	 * code.
	 */
	@Override
	public void onClick(View arg0) {
		
		
	}

}
