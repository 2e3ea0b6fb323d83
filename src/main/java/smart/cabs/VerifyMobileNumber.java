/*
 * Screen where a driver enters a mobile number, asks for a verification code and then submits it.
 * The send button checks the number and connectivity, then passes the IMEI and the entry views to
 * SendMobileNumber. The verify button passes the code and number text to VerifyNumberMobile, which
 * opens the next screen on success. Cancel returns the screen to number entry. The activity also
 * reacts to location changes by re-centring the map and showing speed when those views are set,
 * and it needs two back presses within two seconds to exit.
 */
package smart.cabs;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;

public class VerifyMobileNumber extends AppCompatActivity implements GoogleMap.OnMyLocationChangeListener{
	
	private SharedPreferences prefs;
	
	FindIMEI fi;
	  CheckInternetConnection check;
	  private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
 
      Button cancel,verifybutton,sendverificationcode;
      /**
       * 1 means back was pressed within the last two seconds; the delayed runnable resets it to 0.
       */
      int shutdown=0;
	 EditText verificationcode,verifymobile;TextView lableText,tittleview;TextView refreshlocation;
	 private GoogleMap map;
	 private TextView showspeed,km;
     
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.verify_mobile);			
				
		 	fi=new FindIMEI();	
         	check=new  CheckInternetConnection();
         	 verificationcode =(EditText)findViewById(R.id.vericode);
         	 verifymobile=(EditText)findViewById(R.id.verifymobile);
	         sendverificationcode =(Button)findViewById(R.id.sendverificationcode);
	         verifybutton=(Button)findViewById(R.id.verifybutton);
	         lableText=(TextView)  findViewById(R.id.totaltime);
	         cancel =(Button)findViewById(R.id.cancel);
	        
	 			tittleview=(TextView)findViewById(R.id.tittleview);
	 			tittleview.setText("Enter Mobile Number");
	 			Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
	 			refreshlocation=(TextView)findViewById(R.id.refreshlocation);
	 			refreshlocation.setText(Html.fromHtml("<font size=8 color='grey'>Powered by</font><font size=9 color='#EF7F1A'> Acme Mobility</font>"));
	 	        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.backnavi)); 
	 				      
				     // The toolbar arrow closes the screen directly, without the double-press rule
				     // used by onBackPressed.
				     toolbar.setNavigationOnClickListener(new View.OnClickListener() 
				    	{ 
					            @Override
					            public void onClick(View v) {
					            finish(); 
				    	} 
				    	});
			         
				         sendverificationcode.setOnClickListener(new View.OnClickListener(){
				         	public void onClick(View v)
				         	{
				         		
				         		boolean proceed=false;
				         		// A number passes with at least ten characters and a first digit
				         		// of 6 or more; for example, "9876543210" passes and "5876543210"
				         		// fails. An empty field fails the length test before charAt runs.
				         		if(verifymobile.getText().toString().length() >= 10 && Character.getNumericValue(verifymobile.getText().toString().charAt(0))>=6 )
				         		{
				         			proceed=true;
				         			
				         		}
				         		if(proceed==true)
				         		{
				         			// Checks connectivity before starting the network task; when
				         			// offline, an alert is shown instead.
				         			if (check.checkNow(VerifyMobileNumber.this)) {
					         			SendMobileNumber SM=new SendMobileNumber();
					         			// SendMobileNumber receives the field and button views
					         			// themselves, not just the typed text.
					         			SM.onCreate(fi.getimei(VerifyMobileNumber.this),verifymobile,VerifyMobileNumber.this,verifybutton,verificationcode,lableText,cancel,sendverificationcode);
				         		}
								 else {
									AlertDialogBoxShown alert=new AlertDialogBoxShown();
									
									//if internet is off show a message alert please check connectivity and try again.
									alert.messageBoxShown("AcmeRide","Please check your internet connection.",VerifyMobileNumber.this,"25");
								}
				         			
				         		}
				         		else
				         		{
				         			AlertDialogBoxShown alert=new AlertDialogBoxShown();
			    						
			    						alert.messageBoxShown("AcmeRide","Please enter a valid mobile number.",VerifyMobileNumber.this,"25");	
				         		}
				         	}
				         });
				         
				         verifybutton.setOnClickListener(new View.OnClickListener(){
				         	public void onClick(View v)
				         	{				         		
				         		// Codes shorter than four characters are rejected here; any other
				         		// code goes to the server unchanged, with no connectivity check
				         		// first.
				         		if(verificationcode.getText().toString().length()<4)
				         		{
				         			AlertDialogBoxShown alert=new AlertDialogBoxShown();
				    						
				    						alert.messageBoxShown("AcmeRide","Please enter a valid verification code.",VerifyMobileNumber.this,"25");	
				        			
				         		}
				         		else
				         		{
	         					VerifyNumberMobile SM=new VerifyNumberMobile();
	         					SM.onCreate(fi.getimei(VerifyMobileNumber.this),verificationcode.getText().toString(),VerifyMobileNumber.this,verifymobile.getText().toString());
				         		}
				         	}
				         });
				         
				         
				         cancel.setOnClickListener(new View.OnClickListener(){
				         @Override
				         public void onClick(View v)
				         {
				         	// Re-enables the number field and hides the code entry, so the number
				         	// can be edited and the code sent again.
				         	verifymobile.setEnabled(true);
				         	verifybutton.setVisibility(View.GONE);
				         	verificationcode.setVisibility(View.GONE);
				         	lableText.setVisibility(View.GONE);
				         	sendverificationcode.setVisibility(View.VISIBLE);
				         	sendverificationcode.setText("Resend Verification Code");
				         	cancel.setVisibility(View.GONE);	
							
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
		@Override
		public void onBackPressed()
		{
			// A second press while shutdown is 1 closes the activity and ends the process.
			if(shutdown==1)
			{
				finish();
				System.exit(0);
			}
			
			shutdown=1;
			Toast.makeText(VerifyMobileNumber.this,"Press again for exit",Toast.LENGTH_SHORT).show();
			Handler handler=new Handler();
			// After 2000 ms, the next back press counts as a first press again.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					shutdown=0;
				}
			}, 2000);
		}
		@Override
		public void onMyLocationChange(Location location) {
						
			 // Moves the camera only when a map is present; zoom 16 with a 30-degree tilt.
			 if(map != null) {
			      CameraPosition cameraPosition = new CameraPosition.Builder()
			                                      .target(new LatLng(location.getLatitude(), location.getLongitude()))
			                                      .zoom(16)
			                                      .tilt(30)  
			                                      .build();                    // Creates a CameraPosition from the builder
			     map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			 }
			// draw speedometer management
			 if(km!=null)
			 {
				 km.setVisibility(View.VISIBLE);
			 }
			 
			 if(showspeed!=null)
		        {
		         if (showspeed.getVisibility()!= View.VISIBLE){ 
		        	 showspeed.setVisibility(View.VISIBLE);
		        	 
		         }
		         
		          //device speed showing management, m/s to km/h
		         float currentSpeed = (float) (location.getSpeed() * 3.6);
				    // The "###" pattern drops decimals; for example, 5 m/s becomes 18.0 km/h and
				    // is shown as "18".
				    DecimalFormat df = new DecimalFormat("###");
				    String ds = df.format(currentSpeed);

				    showspeed.setText(ds);
		         
		        }
		}
		private void setMapSettings()
		{
			
			
		}
		
	
	
}
