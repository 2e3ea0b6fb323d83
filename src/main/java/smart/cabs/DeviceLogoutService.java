/*
 * Logs the current driver out through a SOAP DriverLogout call. onCreate starts LongOperation,
 * which shows a spinner and sends the stored driver id and last coordinates in the background. It
 * collects every DriverLogout value from the XML reply into the outer items array. Its
 * onPostExecute treats "1" as success: it clears the saved login, marks the driver off duty and
 * returns to LoginList. Any other reply shows the generic error message.
 */
package smart.cabs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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

public class DeviceLogoutService {
	String exception = "Printing Exception.";
	public String[] items=null,namearray,loginarray,rwarray,languagearray;

	public void onCreate(Context show) {
		new LongOperation(show).execute("");
	}

	class LongOperation extends AsyncTask<String, Void, String> {
		ProgressDialog pbarDialog;
		Context show;
		int checkeditemposition, i, _dyn, _photoid;
		SharedPreferences prefs;
		SharedPreferences.Editor editor;
		@SuppressLint("CommitPrefEdits")
		public LongOperation(Context context) {
			this.show = context;
			prefs = PreferenceManager.getDefaultSharedPreferences(show);
			editor = prefs.edit();
		}

		@Override
		protected String doInBackground(String... params) {
			ProcessXML();
			return null;
		}

		private void ProcessXML() {
			try {
				String END_POINT = show.getString(R.string.weburl); 
				String NAMESPACE = "http://tempuri.org/";
				String METHOD_NAME = "DriverLogout";
				String SOAP_ACTION = "http://tempuri.org/IDrivers/DriverLogout";

				  SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				  // The driver id is the one saved at login, and "0" is sent when none is stored;
				  // createdOn_ is always sent empty.
				  request.addProperty("UID_",prefs.getString("Drivercurrentlylogin", "0"));
				  request.addProperty("lat_",prefs.getString("lastlat", "0"));
				  request.addProperty("lng_",prefs.getString("lastlng", "0"));
				  request.addProperty("createdOn_","");
				  SoapSerializationEnvelope envelope = new
				  SoapSerializationEnvelope(SoapEnvelope.VER11); 
				  envelope.dotNet = true;
				  envelope.setOutputSoapObject(request); 
				  HttpTransportSE androidHttpTransport = new HttpTransportSE(END_POINT,15000); 
				  // Waits at most 15000 ms for the service.
				  androidHttpTransport.call(SOAP_ACTION, envelope); 
				  String result = envelope.getResponse().toString();

				Document doc = parseXmlFile(result);
				NodeList uid = doc.getElementsByTagName("DriverLogout");
	         	System.out.println("list length:" + uid.getLength());
				String uidstore = "";
				for (int i = 0; i < uid.getLength(); i++) {
					uidstore = uidstore + uid.item(i).getTextContent() + "&";
				}
				// split always yields an array. With no DriverLogout tags uidstore is empty and
				// items becomes [""], which fails the "1" test below; with one tag holding 1,
				// uidstore is "1&" and items is ["1"].
				items = uidstore.split("&");
			} catch (Exception e) {
				// On failure items keeps its previous value, which is null for a new service, and
				// this leads to the error message.
				exception = e.toString();
			}
		}

		private Document parseXmlFile(String in) {
			try {
				DocumentBuilderFactory e = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = e.newDocumentBuilder();
				InputSource is = new InputSource(new StringReader(in));
				return db.parse(is);
			} catch (ParserConfigurationException pce) {
				throw new RuntimeException(pce);
			} catch (SAXException se) {
				throw new RuntimeException(se);
			} catch (IOException ioe) {
				throw new RuntimeException(ioe);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
		try
		{
				// If the spinner was dismissed with back, or never created, the reply is ignored;
				// a dialog that was never created throws here and the exception is swallowed.
				if (pbarDialog.isShowing()) 
				{
					pbarDialog.cancel();
					if (items !=null) 
					{
					if(items[0].equals("1"))
					{
						//clear the stored driver login data......
						Intent intent=new Intent(show,LoginList.class);
						   
						// Emptying the id means a later logout would send an empty UID, because
						// the "0" default applies only when the key is missing.
						editor.putString("Drivercurrentlylogin", "");
							editor.putString("cabnod", "");
							editor.putString("OFFDUTY", "YES");
						  editor.commit();
						  
						  // show is cast to Activity so it can be finished once the login list
						  // opens.
						  show.startActivity(intent);
						  ((Activity) show).finish();
					}
					else
					{
						new AlertDialogBoxShown().messageBoxShown(show.getString(R.string.smart),show.getString(R.string.somethinwentwrong),show,"");
					}
					}
					else
					{
						new AlertDialogBoxShown().messageBoxShown(show.getString(R.string.smart),show.getString(R.string.somethinwentwrong),show,"");
					}
				}
			}
			catch (Exception e) 
			{
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				pbarDialog = new ProgressDialog(show);
				pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pbarDialog.setMessage(show.getString(R.string.wait));
				pbarDialog.setCancelable(true);
				pbarDialog.setCanceledOnTouchOutside(false);
				pbarDialog.show();
			}
			catch (Exception e) 
			{}
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
}
