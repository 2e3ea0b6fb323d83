/*
 * Lists deleted attendants in the login-screen layout and lets the user restore one with a tap. A
 * restored entry is inserted back as an attendant and removed from the deleted store by mobile
 * number, and then the list is reloaded. The add button leads to mobile-number verification, and
 * the back image closes the screen.
 */
package smart.cabs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class ArchieveList extends Activity{
	ListView listView;
	SharedPreferences pref;
	ServiceProviderApp app;
	Editor editor;
	Button loginbutton;
	Button addattendent;
	TableLayout tableid ;
	ImageView backbutton;
	public ArrayList<HashMap<String, Object>> attendent ;
	CheckInternetConnection checkInternetConnection;
	AlertDialogBoxShown alertdialog;
	/**
	 * Registration starts with the mobile number, as from LoginList. The activity finishes here, so
	 * Back does not return to it.
	 */
	public void MovetoAddAttendent(){
		startActivity(new Intent(this,VerifyMobileNumber.class));
		this.finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_loginscreen);
		alertdialog=new AlertDialogBoxShown();
		setTitle("Login Screen");
		
		app = (ServiceProviderApp) getApplication();
		tableid =  (TableLayout) findViewById(R.id.tableid);
		backbutton =  (ImageView) findViewById(R.id.backbutton);
		// The login table in this shared layout is hidden, so only the list and buttons remain.
		tableid.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.attendentlist);
		listView.setItemsCanFocus(false);
		String[] from = { "photo", "name" };
		// The click handler indexes this list by position, so it must be swapped together with the
		// adapter whenever the data is reloaded.
		attendent = app.getDataManager().getmydeletedlist();
		SpecialAdapter adapter = new SpecialAdapter(getBaseContext(),
				attendent, R.layout.deleteddriverlisting, from, new int[] { R.id.refreshlocation, R.id.firstname });
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				HashMap<String, Object> m = attendent.get(arg2);
				// Every map must hold name, mobileno, password, photo and serverId, or toString on
				// a missing value throws; the last field is passed as an empty string.
				CheckAttendent attendentdata=new CheckAttendent(m.get("name").toString(), m.get("mobileno").toString(), m.get("password").toString(), m.get("photo").toString(), m.get("serverId").toString(), "");
				app.getDataManager().insertAttendent(attendentdata);
				// The mobile number is the key for removal, so every deleted entry with that
				// number goes.
				app.getDataManager().deletedeletedattendent(m.get("mobileno").toString());
				String[] from = { "photo", "name" };
				// The list is re-read and a new adapter is set, so the positions seen by the next
				// tap match the rows shown.
				attendent = app.getDataManager().getmydeletedlist();
				SpecialAdapter adapter = new SpecialAdapter(getBaseContext(),
						attendent, R.layout.deleteddriverlisting, from, new int[] { R.id.refreshlocation, R.id.firstname });
				listView.setAdapter(adapter);

			}
		});
		addattendent = (Button) findViewById(R.id.addattendentbutton);
		addattendent.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				MovetoAddAttendent();
				
			}
			
		});
		backbutton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}
	@Override    
	public boolean onOptionsItemSelected(MenuItem item) {
		// There are no cases here, so every menu item goes to the default Activity handling.
		switch (item.getItemId()) {
		default:
			return super.onOptionsItemSelected(item);
		}  
	}    
}
