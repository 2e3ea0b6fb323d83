/*
 * Checks a verification code with the server on a background task and, on success, marks the
 * number as verified and moves on to the Addattendent screen. onCreate starts the task.
 * doInBackground sends IsValidVerificationCode through ksoap2 and splits the IsValid values into
 * items. onPostExecute, on the UI thread, shows the outcome, writes preferences and starts the
 * next activity, so the Context passed in must be an Activity for that path's casts.
 */
package smart.cabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class VerifyNumberMobile {
	 public String[] rwarray;
	 /**
	  * Null after a failed call or parse, which onPostExecute reports with the generic error
	  * message.
	  */
	 public String[] items=null;
	 public VerifyNumberMobile() {
	 }

	 public void onCreate(String imei, String code,Context mContext,String mobileno)
	 {
			new LongOperation(imei,code,mContext,mobileno).execute("");
	 }

		 class LongOperation extends AsyncTask<String, Void, String> {
			  
			 	int photoId,index,checkeditemposition;int dynamic;String flag;
			  	ProgressDialog pbarDialog;
			  	String imei,code,mobilenumber;
			  	Context mContext;SharedPreferences prefs;SharedPreferences.Editor editor;
			  	AlertDialog txthidden;
			  	
			  	public LongOperation(String Imei,String Code,Context context,String mobileno)
			  	 {
				 imei=Imei;code=Code;mContext=context;mobilenumber=mobileno;
				 // editor writes the verified flags after a successful check.
				 prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				 editor=prefs.edit();
			  	 }

			  @Override
			  protected String doInBackground(String... params) {
				  
				  ProcessXML(code,imei);
				  
				  return null;
			  }

			  private  void ProcessXML(String code,String imei) 
					{
						  String results=null;
						  try {
							 String  URL=mContext.getString(R.string.weburl);
							  
							  String SOAP_ACTION = "http://tempuri.org/IDrivers/IsValidVerificationCode";
							  String METHOD_NAME = "IsValidVerificationCode";
							  String NAMESPACE = "http://tempuri.org/";
							 
							  SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
							 
							  request.addProperty("DM_", mobilenumber);
							  request.addProperty("VC_", code);
							  // userType_ is always sent as "1".
							  request.addProperty("userType_", "1");
							  
							  
							  SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
							  envelope.dotNet = true;
							  envelope.setOutputSoapObject(request);
							  HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,15000);
							  androidHttpTransport.call(SOAP_ACTION, envelope);
							  
						      // The response text is an XML document of its own, parsed to reach
						      // the IsValid elements.
						      Document doc = parseXmlFile(envelope.getResponse().toString());
					          NodeList nodes = doc.getElementsByTagName("IsValid");
					          System.out.println("list length:" + nodes.getLength());
					          // Same null-prefix joining as elsewhere: a single IsValid "1" gives
					          // "null1&", then "1&" after stripping, then ["1"].
					          for (int i = 0; i < nodes.getLength(); i++) {					          
					            results+= nodes.item(i).getTextContent();
					            results+= "&";
					          }  
					          
					          results=results.replace("null", "");
					          items =results.split("&");			
					  }catch(Exception e)
					  {
					    // On any failure, including a reply with no IsValid nodes (where replace
					    // on null throws), items keeps its earlier value, which is null for a new
					    // instance.
					    System.out.print(e.toString());
					  }
			  }
			        /**
			         * Checked parser exceptions become RuntimeException, so the caller's catch
			         * handles them.
			         */
			        private Document parseXmlFile(String in) {
				        try {
				          DocumentBuilderFactory  dbf = DocumentBuilderFactory.newInstance();
				          DocumentBuilder db = dbf.newDocumentBuilder();
				          InputSource is = new InputSource(new StringReader(in));
				          return db.parse(is);
				        } catch (ParserConfigurationException e) {
				          throw new RuntimeException(e);
				        } catch (SAXException e) {
				          throw new RuntimeException(e);
				        } catch (IOException e) {
				          throw new RuntimeException(e);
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
				    
				    	if(items!=null)
				    	{
				    		// A non-numeric first value throws, the outer catch swallows it, and
				    		// no message is shown.
				    		if(Integer.parseInt(items[0])>0)
						      {
				    				AlertDialogBoxShown alert=new AlertDialogBoxShown();
				    						
				    						alert.messageBoxShown("Acme Mobility","Verification successful.",mContext,"25");	
				    			// Records verification under a key equal to the number itself; the
				    			// null check prevents a null key.
				    			if(mobilenumber!=null)
				    			 editor.putBoolean(mobilenumber, true);
				    			
				    			 // mverified is set whether or not a number was present.
				    			 editor.putBoolean("mverified", true);
				    			 editor.commit();
				    			
				    			 // Passes the number and change=0 to Addattendent, then closes
				    			 // this screen so back does not return to it.
				    			 Bundle b=new Bundle();
									b.putString("mobileno",mobilenumber);
									b.putInt("change", 0);
									Intent next=new Intent(mContext,smart.cabs.Addattendent.class);
									next.putExtras(b);
									((Activity)mContext).startActivity(next);
									 ((Activity)mContext).finish();
						      }
						      else
						      {
						    	    // A zero or negative server value means the code was refused.
						    	    AlertDialogBoxShown alert=new AlertDialogBoxShown();
		    						
		    						alert.messageBoxShown("Acme Mobility","Please check your mobile verification number.",mContext,"25");	
				    	  }
				    		
				    	}
				    	else
				    	{
				    		AlertDialogBoxShown alert=new AlertDialogBoxShown();
    						
    						alert.messageBoxShown("Acme Mobility","Something wrong happened please try again later.",mContext,"25");	
    				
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
				      // Shown before the call. Back can dismiss it but an outside touch cannot,
				      // and dismissing it does not stop the task.
				      pbarDialog = new ProgressDialog(mContext);
				      pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				      pbarDialog.setMessage("Please wait.");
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
