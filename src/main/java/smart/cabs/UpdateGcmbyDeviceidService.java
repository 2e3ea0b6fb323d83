/*
 * Sends the device ID and the gcmid value to the server with an UpdateGCMByDeviceID SOAP call on a
 * background task. onCreate starts the task, and onPreExecute shows a spinner. doInBackground
 * makes the call and logs the reply. onPostExecute dismisses the spinner and, when outputString is
 * not empty, sends it to in-app receivers in a local broadcast.
 */
package smart.cabs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class UpdateGcmbyDeviceidService {
	 public String[] rwarray;
	 public String[] items=null;
	 public UpdateGcmbyDeviceidService() {
	 }

	 public void onCreate(Context mContext,String imei,String gcmid)
	 {
			// Each call runs a separate task; the caller gets no result back.
			new LongOperation(mContext,imei,gcmid).execute("");
	 }

		 class LongOperation extends AsyncTask<String, Void, String> {
			  
			 	int photoId,index,checkeditemposition;int dynamic;
			 	String cabID,isActive;
			  	ProgressDialog pbarDialog;
			  	String imei,gcmid;
			  	Context mContext;SharedPreferences prefs;SharedPreferences.Editor editor;
			  	public LongOperation(Context mContext,String imei,String gcmid)
			  	 {
				 this.imei=imei;this.gcmid=gcmid;this.mContext=mContext;
				 prefs = PreferenceManager.getDefaultSharedPreferences(this.mContext);
				 editor=prefs.edit(); 
			  	 }

			  @Override
			  protected String doInBackground(String... params) {
				  ProcessXML();
				  return null;
			  }

				/**
				 * Text that onPostExecute broadcasts. It starts empty, and an empty value means no
				 * broadcast is sent.
				 */
				String outputString = "";

			  private  void ProcessXML() 
				{
						try
						{
									  String  URL=mContext.getString(R.string.weburl);									  
									  String  METHOD_NAME = "UpdateGCMByDeviceID";
									  String NAMESPACE = "http://tempuri.org/";
									  // The SOAP action is the IDrivers interface path followed by
									  // the method name.
									  String SOAP_ACTION = "http://tempuri.org/IDrivers/" + METHOD_NAME;					  									 
									  SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
									 
									  // imei goes out as deviceID_ and gcmid as gcm_.
									  request.addProperty("deviceID_",imei);
									  request.addProperty("gcm_",gcmid);
									  
									  
									  SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
									  envelope.dotNet = true;
									  envelope.setOutputSoapObject(request);
									  // Timeout of 15000 ms.
									  HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,15000);
									  androidHttpTransport.call(SOAP_ACTION, envelope);
									  
									  // The reply is logged under the OUTPUTSTRING tag.
									  Log.d("OUTPUTSTRING",envelope.getResponse().toString());
									  
									  String output=envelope.getResponse().toString();									  
									  
						}
						catch(Exception e)
						{
							// Failures are only printed; onPostExecute still runs and dismisses
							// the spinner.
							System.out.print(e.toString());
						}
					
				}

			  @Override
			  protected void onPostExecute(String result) {
			  super.onPostExecute(result);
			   
			    try
			    {
				    if(pbarDialog.isShowing())
				    {
				      pbarDialog.cancel();
				    }
				
				      // Sends the broadcast only when outputString holds text.
				      if(!outputString.equals(""))
					  {
					    	Intent myIntent=null;//Creating intent object for using it in broadcast receiver.
					    	Bundle myBundle=null;
					    	LocalBroadcastManager localBroadcastManager=null;
							myIntent=new Intent();
				    	    myBundle=new Bundle();
				    	    // Receivers read the text under the "messagetext" key.
				    	    myBundle.putString("messagetext",outputString);
				    	    // LocalBroadcastManager delivers only to receivers registered inside
				    	    // this app.
				    	    localBroadcastManager=LocalBroadcastManager.getInstance(mContext);
				    	    myIntent.putExtras((myBundle));//Putting the bundle inside the intent object to send it with the broadcast.
							// Only receivers registered for this action string get the intent.
							myIntent.setAction("smart.cab.provider.completeroaster");
							localBroadcastManager.sendBroadcast(myIntent);
						}
				   }
			    catch(Exception e)
			    {}
				      
				
			  }
			  
			  @Override
			  protected void onPreExecute() 
			  {
				    try
				    {
				      // Shown before the call. Back can dismiss it but an outside touch cannot.
				      pbarDialog = new ProgressDialog(mContext);
				      pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				      pbarDialog.setMessage(mContext.getString(R.string.wait));
				      pbarDialog.setCancelable(true);
				      pbarDialog.setCanceledOnTouchOutside(false);
				      pbarDialog.show();
				    }
				    catch(Exception e)
				    {}
				      super.onPreExecute(); 
			  }
			  
			  @Override
			  protected void onProgressUpdate(Void... values) {
			  }
		 }  
	

}
