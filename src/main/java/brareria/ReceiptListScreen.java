/*
 * Lists the receipts of the open roster, launches the forms that add or edit them, and collects
 * the driver's end meter reading. onCreate reads preferences, registers a connectivity receiver
 * that reapplies the chosen language and colours the title, and wires row taps. onResume
 * re-registers that receiver, rebuilds the list from the data manager for RouteId, and finishes
 * the screen when a stored roster's composite key equals RouteId. receiptIntent is the shared
 * builder of the extras both forms read. showMeterReading checks the end reading against the
 * stored drop and dispatch counts before saving it to preferences.
 */
package brareria;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;

import smart.cabs.AlertDialogBoxShown;
import smart.cabs.CheckInternetConnection;
import smart.cabs.FindIMEI;
import smart.cabs.NewReciptformDatabse;
import smart.cabs.ObjectSerializer;
import smart.cabs.R;
import smart.cabs.ServiceProviderApp;

@SuppressWarnings({ "ConstantConditions", "unused" })
public class ReceiptListScreen extends Activity {

	ArrayList<HashMap<String, String>> employeeList;
	ListView receiptList;
	TextView receiptListTitle;
	BroadcastReceiver connectionbroadcast;
	CheckInternetConnection checkInternetConnection;
	SharedPreferences pref;
	SharedPreferences.Editor edit;
	FindIMEI fi;
	// Static map from type codes "1" to "6" to type labels, filled in onCreate. getTypeID reads
	// it, so it is null until an instance has been created.
	static HashMap<String, String> idmap;
	// Roster key read from the "openrid" preference and compared against the OID-SID-RID-Y-M-D
	// string built from each roster entry.
	String RouteId;
	// Set in onResume, which runs before any row can be tapped, so the item listener finds it.
	private ReceiptListViewAdapter adapter;
	ArrayList<HashMap<String, String>> emplList;
	int pos = 0;
	protected CheckInternetConnection checkconnection;
	protected boolean connectivity;
	// The meter-reading dialog, kept in a field so that the onShow and changeDrop listeners can
	// reach it.
	AlertDialog alert;
	ArrayList<HashMap<String, Object>> rosterlist;
	// Becomes true once a roster entry's key matches RouteId; no code here sets it back to false.
	Boolean status = false;
	ServiceProviderApp app;

	@Override
	protected void onResume() {
		try {
			// Unregistering first keeps a single registration when onResume runs again.
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, and the catch then simply registers it.
			unregisterReceiver(connectionbroadcast);
			registerReceiver(connectionbroadcast , new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		} catch (Exception e) {
			registerReceiver(connectionbroadcast , new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}//end catch
		super.onResume();
		  ArrayList<HashMap<String, String>> receiptRows = new ArrayList<HashMap<String, String>>();
		  ArrayList<HashMap<String, String>> billList = new ArrayList<HashMap<String, String>>();
		   // The database rows are loaded and their count printed; the list itself comes from the
		   // data manager.
		   NewReciptformDatabse receiptDatabase = new NewReciptformDatabse(this);
		  Object[] reciptarrylst=  receiptDatabase.getallreciptdata(); 
		   List<HashMap<String, String>> allrceiptdata = (List<HashMap<String, String>>) reciptarrylst[0];
		   System.out.println(allrceiptdata.size());
		 // Rebuilt on every resume, so receipts added or edited in the forms appear on return.
		 ArrayList<ReceiptList> receiptListInfo=app.getDataManager().getReceiptListAccordingRoute(RouteId);
		   
		  
		   adapter = new ReceiptListViewAdapter(this,
					R.layout.receipt_list_row, receiptListInfo);
		   receiptList.setAdapter(adapter);

		try {
			 // The roster list is stored serialized under "D" plus the logged-in driver's id, with
			 // "0000000000" used when no driver is recorded.
			 rosterlist = (ArrayList<HashMap<String, Object>>) ObjectSerializer
					.deserialize(pref.getString("D" + pref.getString("Drivercurrentlylogin", "0000000000"), ""));
			for(int i=0;i<rosterlist.size();i++){
			// Each entry's key is OID, SID, RID, Y, M and D joined by hyphens and compared
			// ignoring case. For example, values 7, 4, 19, 1, 2 and 3 give "7-4-19-1-2-3".
			if((rosterlist.get(i).get("OID").toString()+"-"+rosterlist.get(i).get("SID").toString()+"-"+rosterlist.get(i).get("RID").toString()+"-"+rosterlist.get(i).get("Y").toString()+"-"+rosterlist.get(i).get("M").toString()+"-"+rosterlist.get(i).get("D").toString())
					.equalsIgnoreCase(RouteId)){
				status=true;
			}
			}
			// A matching roster closes the screen.
			if(status){
				finish();
			}
		}catch(IOException e){
			e.printStackTrace();
		}catch(ClassNotFoundException e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_receipt_list);

		receiptList = (ListView) findViewById(R.id.lv_receipt_exist);

		receiptListTitle = (TextView) findViewById(R.id.receiptListTitle);
		app = (ServiceProviderApp) getApplicationContext();
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		edit = pref.edit();
		// Stores "addReceipts" as "true"; commit writes it synchronously.
		edit.putString("addReceipts", "true");
		edit.commit();

		checkInternetConnection = new CheckInternetConnection();
		employeeList = new ArrayList<HashMap<String, String>>();
		checkconnection= new CheckInternetConnection();

		try {
			 rosterlist = (ArrayList<HashMap<String, Object>>) ObjectSerializer
					.deserialize(pref.getString("D" + pref.getString("Drivercurrentlylogin", "0000000000"), ""));
			for(int i=0;i<rosterlist.size();i++){
				if((rosterlist.get(i).get("OID").toString()+"-"+rosterlist.get(i).get("SID").toString()+"-"+rosterlist.get(i).get("RID").toString()+"-"+rosterlist.get(i).get("Y").toString()+"-"+rosterlist.get(i).get("M").toString()+"-"+rosterlist.get(i).get("D").toString())
						.equalsIgnoreCase(RouteId)){
					status=true;
				}
			}
			if(status){
				finish();
			}
		}catch(IOException e){
			e.printStackTrace();
		}catch(ClassNotFoundException e){
			e.printStackTrace();
		}
		// This list must hold at least one map, since receiptIntent copies the roster keys from
		// its first entry.
		employeeList = (ArrayList<HashMap<String, String>>) getIntent()
				.getSerializableExtra("employeeDetails");
		// the receipts of the open roster; a row opens the receipt to edit it
		RouteId = pref.getString("openrid", "");
		// A tapped row opens the edit form for that row's receipt id.
		receiptList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(receiptIntent(ReceiptFormEdit.class, adapter.getItem(position).getReceiptId()));
			}
		});

		fi = new FindIMEI();
		// Type codes and their labels; getTypeID looks up this map in reverse.
		idmap = new HashMap<String, String>();
		idmap.put("1", "Toll");
		idmap.put("2", "Parking");
		idmap.put("3", "Challan");
		idmap.put("4", "Waiting Time");
		idmap.put("5", "Inter state tax");
		idmap.put("6", "Individual Rate");
		
		// Runs on every connectivity change: it reapplies the language, then recolours the title
		// bar.
		connectionbroadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
				System.out.print("Just Testing");

				String previousLanguage = pref.getString("xmlinsharedPreference", "");

				String currentlang = pref.getString("langnow", "Hindi");
				
				
				// Applies Hindi when "langnow" is Hindi or unset, and English for any other value,
				// by updating this activity's resource configuration.
				if(currentlang.equals("Hindi"))
				  {
				   Locale locale = new Locale("hi");
				   Locale.setDefault(locale);
				   Configuration config = new Configuration();
				   config.locale = locale;
				   ReceiptListScreen.this.getResources().updateConfiguration(config, ReceiptListScreen.this.getResources().getDisplayMetrics());
				  }
				  else
				  {
				   Locale locale = new Locale("en");
				   Locale.setDefault(locale);
				   Configuration config = new Configuration();
				   config.locale = locale;
				   ReceiptListScreen.this.getResources().updateConfiguration(config, ReceiptListScreen.this.getResources().getDisplayMetrics());
				  }

				// The title turns green when connected and red when not, so the bar shows the
				// connection state after each change.
				if (checkInternetConnection.checkNow(arg0)) {
					

					receiptListTitle.setBackgroundColor(Color.rgb(51,222,62));

				} else {
					
					receiptListTitle.setBackgroundColor(Color.rgb(235,47,88));

				}

			}//end onReceive
		};//end brodacastReceiver
		
		
				// Registered here on creation; each onResume replaces this registration with a
				// fresh one.
				registerReceiver(connectionbroadcast,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		

		String previousLanguage = pref.getString("xmlinsharedPreference", "");
		
	}//end onCreate
	 
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// Reverse lookup by exact, case-sensitive label: "Parking" returns "2", and an unknown label
	// returns null. The labels are unique, so the HashMap's iteration order does not change the
	// result.
	static String getTypeID(String name) {
		Iterator<Entry<String, String>> entries = idmap.entrySet().iterator();
		Entry<String, String> entry;

		while (entries.hasNext()) {
			entry = entries.next();
			if (entry.getValue().equals(name)) {
				return entry.getKey();
			}
		}
		return null;
	}

	// The receipt id is the device id followed by the current millis.
	public void addNewReceipt(View view) {
		startActivity(receiptIntent(ReceiptForm.class, fi.getimei(this) + Calendar.getInstance().getTimeInMillis()));
	}

	// A receipt form for this roster: the receipt's id and the roster's keys, which each of its
	// employees holds.
	Intent receiptIntent(Class<?> form, String receiptId) {
		Intent intent = new Intent(ReceiptListScreen.this, form);
		Bundle bundle = new Bundle();
		bundle.putString("ReceiptID", receiptId);
		bundle.putString("RouteID", RouteId);
		// Copies the roster keys from the first employee only. ReceiptFormEdit reads "ReceiptID",
		// "RID", "OID", "SID", "Y", "M" and "D" from these extras, while "RouteID" carries the
		// open roster's key.
		for (String key : new String[]{"RID", "OID", "SID", "Y", "M", "D"}) {
			bundle.putString(key, employeeList.get(0).get(key));
		}
		intent.putExtras(bundle);
		return intent;
	}

	public void Done(){
		// Only warns when offline, through AlertDialogBoxShown; with a connection it does nothing.
		if (!checkInternetConnection.checkNow(this)) {
			new AlertDialogBoxShown().messageBoxShown(getString(R.string.connection_check), getString(R.string.checkinternet), ReceiptListScreen.this, "");	
		}//connection		
	}
	
	private boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    // Compares the class name against every service ActivityManager reports as running;
	    // Integer.MAX_VALUE asks for all of them.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	
	public void showMeterReading(View v){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(ReceiptListScreen.this);
			
			
			if(!pref.getString("driverDropCount", "0").equalsIgnoreCase("0")){ // agr nhi hai toh iska matlb hai ki readinf bhari hai alg se
				// The title carries the initial dispatch reading only when no drop count is
				// stored, that is when driverDropCount is "0".
				builder.setTitle(getString(R.string.bukinEnd_reading));
			}else{
				builder.setTitle(getString(R.string.bukinEnd_reading)+"("+pref.getString("initialDispatch", "0")+")");
			}
			builder.setMessage(getString(R.string.meter_reading)+" "+getString(R.string.drop_reading)+"("+pref.getString("driverDropCount", "0")+")");
			
			// The layout is built in code: the reading field (id 1), the change-drop link below it
			// (id 2), then a hidden error line below that. The ids are set before the BELOW rules
			// that refer to them.
			RelativeLayout ll = new RelativeLayout(this);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			ll.setLayoutParams(rlp);

			final EditText input = new EditText(this);
			 rlp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			input.setId(1);
			final TextView changeDrop = new TextView(this);
			final RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rlp1.addRule(RelativeLayout.BELOW, input.getId());
			rlp1.setMargins(5, 0, 5, 0);

			changeDrop.setLayoutParams(rlp1);
			changeDrop.setText(R.string.chngdrop);
			changeDrop.setTextColor(Color.GREEN);
			changeDrop.setTextSize(15);
			changeDrop.setId(2);

			final TextView inValid = new TextView(this);
			final RelativeLayout.LayoutParams rlpinvalid = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlpinvalid.addRule(RelativeLayout.BELOW, changeDrop.getId());
			rlpinvalid.setMargins(5, 0, 5, 0);
			rlp.setMargins(5, 0, 5, 0);

			inValid.setLayoutParams(rlpinvalid);
			input.setLayoutParams(rlp);

			inValid.setText(R.string.endGreater);
			inValid.setVisibility(View.GONE);
			ll.addView(input);
			ll.addView(changeDrop);
			ll.addView(inValid);
			inValid.setTextColor(Color.YELLOW);
			inValid.setTextSize(15);
			builder.setView(ll);

			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Seven digits at most keeps the value under 10,000,000, so the Integer.parseInt calls
			// below stay within int range. TYPE_CLASS_NUMBER limits the text to digits.
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });
			builder.setCancelable(false);
			 
	        input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
	        Locale locale = null;
			 // English is made the default while the field is prefilled, so String.format uses
			 // English number formatting. The language from langnow is set again afterwards.
			 locale = new Locale("en");
			    Locale.setDefault(locale);
			    Configuration config = new Configuration();
			    config.locale = locale;
			    ReceiptListScreen.this.getResources().updateConfiguration(config, ReceiptListScreen.this.getResources().getDisplayMetrics());
	        
			if(!pref.getString("roasterDist", "0.0").equalsIgnoreCase("")){
				
				// The prefill is the route distance rounded to a whole number, so "123.6" gives
				// "124". The initial dispatch reading is used instead when the stored distance is
				// an empty string.
				input.setText(String.format("%.0f", Double.parseDouble(pref.getString("roasterDist", "0.0"))));
			}else{
				input.setText(String.format("%.0f", Double.parseDouble(pref.getString("initialDispatch", "0.0"))));
			}

			changeDrop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The link calls changeReading and then closes the reading dialog.
					changeReading();
					alert.dismiss();

				}
			});
			Locale locale1;
			if(pref.getString("langnow", "Hindi").equals("Hindi")){
				 locale1 = new Locale("hi");
				    Locale.setDefault(locale1);
				    Configuration config1 = new Configuration();
				    config1.locale = locale1;
				    ReceiptListScreen.this.getResources().updateConfiguration(config1, ReceiptListScreen.this.getResources().getDisplayMetrics());
			}else{
				locale1 = new Locale("en");
			    Locale.setDefault(locale1);
			    Configuration config1 = new Configuration();
			    config1.locale = locale1;
			    ReceiptListScreen.this.getResources().updateConfiguration(config1, ReceiptListScreen.this.getResources().getDisplayMetrics());
			}

			// Add the buttons; the positive one is wired up in onShow so that it does not close the dialog
		builder.setPositiveButton(R.string.ok,null)
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			alert = builder.create();

			alert.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialogInterface) {

					// getButton returns the button only once the dialog is shown, which is why the
					// handler is attached in onShow.
					Button b =alert.getButton(AlertDialog.BUTTON_POSITIVE);
					b.setOnClickListener(new View.OnClickListener() {

						
						@Override
						public void onClick(View v) {
							 final LocationManager manager = (LocationManager)getSystemService( Context.LOCATION_SERVICE );
							    // With GPS off, the driver gets the location prompt and nothing is
							    // saved.
							    if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
							       buildAlertMessageNoGps();
							    } else{
							    	
							    	String meterEndReading = input.getText().toString();
							    	
							    	
							    	if(meterEndReading.equalsIgnoreCase("")){
										
										Toast.makeText(getApplicationContext(), getString(R.string.enterReadingFirst), Toast.LENGTH_SHORT).show();
									}else{
										
										// The lower bound is the drop count when it exceeds the
										// initial dispatch reading, and the initial reading
										// otherwise. For example, with drop 1500 and dispatch
										// 1200, an entry of 1400 shows the error line and 1600 is
										// saved.
										if(Integer.parseInt(pref.getString("driverDropCount", "0")) > Integer.parseInt(pref.getString("initialDispatch", "0")))
										{
							    	 if(Integer.parseInt(meterEndReading) < Integer.parseInt(pref.getString("driverDropCount", "0"))){
							    		 inValid.setVisibility(View.VISIBLE);
								     }else{
										
								     // Saves the entered reading, stores the current route
								     // distance as the GPS end value, then checks the connection
								     // through Done.
								     edit.putString("driverEndCount", meterEndReading); 
								     edit.putString("gpsEndCount",pref.getString("roasterDist", "") ); 
								     edit.commit(); 
										
										Done();
									}
										}else{
											
											if(Integer.parseInt(meterEndReading) < Integer.parseInt(pref.getString("initialDispatch", "0"))){
									    		 inValid.setVisibility(View.VISIBLE);
								     }else{
										
								     edit.putString("driverEndCount", meterEndReading); 
								     edit.putString("gpsEndCount",pref.getString("roasterDist", "") ); 
								     edit.commit(); 
										
										Done();
									}
											
										}
									}

							     }
						}
					});

				}
			});
			alert.show();
	}
	
	public void changeReading() {
	}
	
	private void buildAlertMessageNoGps() {
	    // Prompt that cannot be cancelled; its Ok opens the system location settings.
	    final AlertDialog.Builder builder = new AlertDialog.Builder(ReceiptListScreen.this);
	    builder.setTitle(R.string.smart)
	           .setMessage(R.string.ongpsprompt)
	           .setCancelable(false)
	           .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	                   startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	               }
	           });
	    final AlertDialog alert = builder.create();
	    alert.show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();


		return super.onOptionsItemSelected(item);
	}
	

	
	// Back does nothing on this screen, since super is not called.
	public void onBackPressed() {
	}
}
