/*
 * Puts a driver on duty with two server calls run off the UI thread, then updates the duty button,
 * the timer and the stored preferences. onCreate starts an AsyncTask. onPreExecute shows a
 * spinner. doInBackground sends an OnDriverDuty SOAP request through ksoap2 with the last stored
 * coordinates, and only when the first AddUserDevice value is above zero does it send a hand-built
 * UpdateDriverCabNo request over HttpURLConnection. Both steps write their parsed reply into the
 * shared items array, which onPostExecute reads on the UI thread to choose between the on-duty
 * path and a connectivity alert.
 */
package smart.cabs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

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

public class UpdateCabDriverNoService {
	 public String[] rwarray;
	 /**
	  * Split server reply. The task writes it on the background thread and onPostExecute reads it
	  * on the UI thread; null means the duty call failed.
	  */
	 public String[] items=null;
	 public UpdateCabDriverNoService() {
	 }

	 /**
	  * Each call starts a new task. The button, chronometer and context are only touched later, in
	  * onPostExecute on the UI thread.
	  */
	 public void onCreate(String imei, String code,Context mContext,Button onduty,String mobileno,Chronometer ch,long lastpause)
	 {
			new LongOperation(imei,code,mContext,onduty,mobileno,ch,lastpause).execute("");
	 }

		 class LongOperation extends AsyncTask<String, Void, String> {
			  
			 	int photoId,index,checkeditemposition;int dynamic;String flag;
			  	ProgressDialog pbarDialog;
			  	String imei,code;
			  	Context mContext;SharedPreferences prefs;SharedPreferences.Editor editor;Chronometer ch;long lastpause;
			  	String mobileno;
				Button onduty;
			  	public LongOperation(String Imei,String Code,Context context,Button onduty,String mobileno,Chronometer ch,long lastpause)
			  	 {
				 // Keeps the views and context so the result can be applied after the background
				 // work finishes.
				 imei=Imei;code=Code;mContext=context;this.ch=ch;this.onduty=onduty;this.lastpause=lastpause;
				 
				 this.mobileno=mobileno;
				 // prefs supplies lastlat, lastlng and Drivercurrentlylogin for the requests, and
				 // editor is written in onPostExecute.
				 prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				 editor=prefs.edit();
			  	 }

			  @Override
			  protected String doInBackground(String... params) {
				  
				  // The outcome is passed on through items, not through the return value, so
				  // onPostExecute never uses its result argument.
				  ProcessXML(code,imei);
				  
				  return null;
			  }

			  private  void ProcessXML(String code,String imei) 
					{
						  String results=null;
						  try {
							 String  URL=mContext.getString(R.string.weburl);
							  
							  String SOAP_ACTION = "http://tempuri.org/IDrivers/OnDriverDuty";
							  String METHOD_NAME = "OnDriverDuty";
							  String NAMESPACE = "http://tempuri.org/";
							 
							  SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
							 
							  request.addProperty("vehicleNo_", code);
							  request.addProperty("deviceID_", imei);
							  // The same imei value is sent as both deviceID_ and driverID_.
							  request.addProperty("driverID_", imei);
							  request.addProperty("dutyStatus_","1");
							  // Falls back to "0.0" when no position has been stored yet.
							  request.addProperty("latitude_",prefs.getString("lastlat", "0.0"));
							  request.addProperty("longitude_",prefs.getString("lastlng", "0.0"));

							  SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
							  // dotNet makes ksoap2 serialize the body in the form .NET SOAP
							  // services expect.
							  envelope.dotNet = true;
							  envelope.setOutputSoapObject(request);
							  // Timeout of 15000 ms.
							  HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,15000);
							  androidHttpTransport.call(SOAP_ACTION, envelope);
							  
						      // The response text is itself an XML document, so it is parsed again
						      // to reach the AddUserDevice elements.
						      Document doc = parseXmlFile(envelope.getResponse().toString());
					          NodeList nodes = doc.getElementsByTagName("AddUserDevice");
					          System.out.println("list length:" + nodes.getLength());
					          // Each element's text is appended, followed by "&". Because results
					          // starts as null, string concatenation adds a "null" prefix; for
					          // example, nodes "5" and "7" give "null5&7&".
					          for (int i = 0; i < nodes.getLength(); i++) {					          
					            results+= nodes.item(i).getTextContent();
					            results+= "&";
					          }  
					          
					          // Removing "null" turns "null5&7&" into "5&7&", and split drops the
					          // trailing empty piece to give ["5","7"]. With no matching nodes,
					          // results stays null, replace throws, and the catch clears items.
					          results=results.replace("null", "");
					          items =results.split("&");			
					          // a refused duty call keeps its own answer, for onPostExecute to report
					          if (Integer.parseInt(items[0]) <= 0) {
					            // A zero or negative value stops here, so onPostExecute sees it
					            // and shows the connectivity alert; a non-numeric first value
					            // throws into the catch instead.
					            return;
					          }
					  }catch(Exception e)
					  {
					    System.out.print(e.toString());
					    // Any failure in the duty call clears items, so the cab-number request is
					    // skipped and onPostExecute takes the alert path.
					    items = null;
					    return;
					  }

						// Starts as null for the same reason as results, so the "null" stripping
						// below applies in the same way.
						String cabResults=null;
					try {
						String valueURL=mContext.getString(R.string.weburl);
					   	// Posts to the same weburl endpoint as the duty call, but builds the
					   	// envelope as text.
					   	URL url = new URL(valueURL);
						HttpURLConnection connection = (HttpURLConnection) url.openConnection();
						ByteArrayOutputStream bao = new ByteArrayOutputStream();

						//Build the UpdateDriverCabNo SOAP request by hand.
						String s="<soap:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'>"+
						"<soap:Body>"+
						" <UpdateDriverCabNo   xmlns='http://tempuri.org/'> "+ 
						 " <cabDeviceID_>"+escapeXml(imei)+"</cabDeviceID_> "+
						 "<cabDeviceMobileNo_>"+escapeXml(prefs.getString("Drivercurrentlylogin", "0000000000"))+"</cabDeviceMobileNo_> "+
						 "<cabNo_>"+escapeXml(code)+"</cabNo_>"+
					         "</UpdateDriverCabNo  >"+
					    "</soap:Body>"+
					"</soap:Envelope>";
						byte[] b = new byte[s.length()];
						// On Android, getBytes encodes as UTF-8, which matches the charset
						// declared in Content-Type.
						bao.write(s.getBytes());

						//Turn the request data into a byte array
						byte[] requestData = bao.toByteArray();

						//Supply the original url host.
						connection.setRequestProperty("Host", mContext.getString(R.string.webhost));

						//Supply the content-length
						connection.setRequestProperty ("Content-Length", String.valueOf(requestData.length)); 
						connection.setRequestProperty ("Content-Type", "text/xml; charset=utf-8"); 

						//Supply the SoapAction.
						connection.setRequestProperty ("SOAPAction", "http://tempuri.org/UpdateDriverCabNo"); 
						// POST with doOutput must be set before getOutputStream opens the
						// connection.
						connection.setRequestMethod("POST");
						connection.setDoOutput(true);
						connection.setDoInput(true);

						//Write the request data to the request
						OutputStream out = connection.getOutputStream();
						out.write(requestData);
						out.close();

						// Reading the input stream waits for the server's reply to the posted
						// envelope.
						InputStreamReader isr =new InputStreamReader(connection.getInputStream());
						BufferedReader in = new BufferedReader(isr);
						String line;
						String d="";
						while((line = in.readLine()) != null)
						{
							// Lines are joined without separators. The escaped inner XML is
							// decoded back into real tags on each pass, so parseXmlFile can find
							// AddUpdateCabMaster by tag name.
							d+=line;
							d = d.replaceAll("&lt;", "<");
							d = d.replaceAll("&gt;", ">");

						}
						
						// getElementsByTagName searches the whole envelope, so the elements are
						// found at any depth.
						Document doc = parseXmlFile(d);
				          NodeList nodes = doc.getElementsByTagName("AddUpdateCabMaster");
				          System.out.println("list length:" + nodes.getLength());
				          for (int i = 0; i < nodes.getLength(); i++) {					          
				            cabResults+= nodes.item(i).getTextContent();
				            cabResults+= "&";
				          }  
				          
				          cabResults=cabResults.replace("null", "");
				          // Replaces the duty-call values, so onPostExecute tests the first
				          // AddUpdateCabMaster value. If this block throws earlier, items keeps
				          // the positive duty result.
				          items =cabResults.split("&");
						//Close the input stream reader.
						in.close();
						//Close the input stream.
						isr.close();
						//Disconnect from the server.
						connection.disconnect();
					}
					catch (Exception e) {
						e.printStackTrace();
					}    
			  }

			  /**
			   * HTML-encodes each value before it goes between tags, so characters such as < or &
			   * cannot break the envelope. A null value stays null, and concatenation then writes
			   * it as the text null.
			   */
			  private String escapeXml(String value) {
				  return value == null ? null : TextUtils.htmlEncode(value);
			  }

			        /**
			         * Wraps the checked parser exceptions in RuntimeException, so the callers'
			         * catch (Exception) blocks handle malformed replies the same way as network
			         * errors.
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
				    // The on-duty path needs a non-null items whose first value parses above zero.
				    // A non-numeric value throws, the outer catch swallows it, and neither branch
				    // runs.
				    if(items != null && Integer.parseInt(items[0])>0)
				    {
				    	 AlertDialogBoxShown alert=new AlertDialogBoxShown();
			    	
					      alert.messageBoxShown(mContext.getString(R.string.smart),mContext.getString(R.string.ondutypresent),mContext,"");
			    	
				    	
				    	// Stores the mobile number given to onCreate; the next run sends it as
				    	// cabDeviceMobileNo_.
				    	editor.putString("Drivercurrentlylogin",mobileno);
				    	editor.commit();
				    	// Resets the base to now so the on-duty timer starts from zero.
				    	ch.setBase(SystemClock.elapsedRealtime());
				    	ch.start();
				    	
				    	onduty.setBackgroundResource(R.drawable.green_button);
						onduty.setText(mContext.getString(R.string.offduty));
						  
						// Clears the roster state once the driver is on duty, committed after the
						// button update.
						editor.putBoolean("isRosterOpened",false);
						editor.remove("startedroster");
				    	editor.commit();
				    }
				    else
				    {
				    	// A failure and a non-positive server reply both arrive here, so both show
				    	// the check-connection message.
				    	String nointernetactiontext=mContext.getString(R.string.checkinternet);
				    	Toast.makeText(mContext,nointernetactiontext,Toast.LENGTH_SHORT).show();	
				    	
				    	AlertDialogBoxShown alert=new AlertDialogBoxShown();
				    	
					      //if internet is off show a message alert please check connectivity and try again.
					      alert.messageBoxShown(mContext.getString(R.string.smart),mContext.getString(R.string.checkinternet),mContext,"");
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
				      // Shown before the background work starts. Back can dismiss it but an
				      // outside touch cannot, and dismissing it does not stop the task.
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
