/*
 * Reports a driver going on or off duty to a SOAP service, then updates the duty button and
 * preferences from the reply. onCreate starts a LongOperation: onPreExecute shows a spinner, and
 * doInBackground calls ProcessXML. ProcessXML sends the vehicle, device, driver, status and last
 * known position, and stores the DriverDuty values in the outer items. onPostExecute first clears
 * the NewKidharDatabase data. A status of 0 then turns the button red and records off duty, while
 * any other status turns it green and records the cab as on duty.
 */
package smart.cabs;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Button;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SetDriverDuty {
	/**
	 * Null until a reply is parsed; a null array or an empty first entry both lead to the error
	 * dialog.
	 */
	public String[] items=null;
	public String[] rwarray;

	/**
	 * status must be an integer string: "0" means off duty and any other number means on duty. A
	 * non-numeric value throws inside onPostExecute's caught block after the spinner has closed,
	 * so no dialog appears.
	 */
	public void onCreate(Context mContext, String imei, String UID, String cabno, String status, Button onduty) {
		LongOperation startloop = new LongOperation(mContext, imei, UID,cabno, status,onduty);
		startloop.execute("");
	}

	@SuppressLint("SimpleDateFormat")
	class LongOperation extends AsyncTask<String, Void, String> {
		int i, _photoid, _dyn, checkeditemposition;
		String status,UID,cabno;
		String imei,  cabID, gcmid;
		Context mContext;
		FindIMEI fi;
		ProgressDialog pbarDialog;
		SharedPreferences prefs;
		SharedPreferences.Editor editor;
		SimpleDateFormat sdf ;
		Calendar c ;
		SharedPreferences sharedPreferences;
		Button onduty;
		public LongOperation(Context mContext, String imei, String UID,String cabno, String status,Button onduty) {
			this.imei = imei;
			this.status=status;
			this.UID=UID;
			this.cabno=cabno;
			this.mContext=mContext;
			this.onduty=onduty;
			prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			editor = prefs.edit();
			sdf = new SimpleDateFormat("MM/dd/yyyy/HH/mm");
			c = Calendar.getInstance();
		}

		@Override
		protected String doInBackground(String... params) {

			ProcessXML();
			return null;
		}

		private void ProcessXML() {
			try {
				final String NAMESPACE = "http://tempuri.org/";
				final String METHOD_NAME = "DriverDuty";
				
				String URL ;
				
				URL = mContext.getString(R.string.weburl);
				SoapObject request_main = new SoapObject(NAMESPACE,
						METHOD_NAME);
				request_main.addProperty("vehicleNo_", cabno.toUpperCase());
				request_main.addProperty("deviceID_",imei);
				// These values come from preferences; the defaults "0" and "0.0" are sent when
				// nothing is stored yet.
				request_main.addProperty("driverID_", prefs.getString("Drivercurrentlylogin", "0"));
				request_main.addProperty("dutyStatus_", status);
				
				request_main.addProperty("lat_", prefs.getString("lastlat","0.0"));
				request_main.addProperty("lng_", prefs.getString("lastlng", "0.0"));
				request_main.addProperty("createdOn_", "");
				
				
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request_main);

				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,
						15000);

				androidHttpTransport.call(NAMESPACE + "IDrivers/DriverDuty",
						envelope);

				Document doc = parseXmlFile(envelope.getResponse().toString());
				NodeList nodesRes = doc.getElementsByTagName("DriverDuty");

				String fromWebService = null;

				System.out.println("list length:"+nodesRes.getLength());
				// fromWebService starts as null, so the first concatenation begins with the text
				// "null". For one DriverDuty node "5" it becomes "null5&", the replace below turns
				// it into "5&", and split gives ["5"]. With no nodes it stays null, replace
				// throws, and items stays null.
				for (int i = 0; i < nodesRes.getLength(); i++) {
					fromWebService = fromWebService
							+ nodesRes.item(i).getTextContent();
					fromWebService = fromWebService + "&";
				}
				fromWebService = fromWebService.replace("null", "");
				items = fromWebService.split("&");
				Log.d("POSTEXECTUE2", items.toString());
			} catch(SoapFault fault) {
				System.out.print(fault.toString());
			}
			catch (Exception ex) {
				System.out.print(ex.toString());

			}
		}

		/**
		 * Parser failures become a RuntimeException that ProcessXML's catch absorbs.
		 */
		private Document parseXmlFile(String in) {
			DocumentBuilder db;
			try {
				db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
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
		protected void onProgressUpdate(Void... values) {}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The local data is deleted before the reply is checked, so it is removed even when
			// the call failed.
			NewKidharDatabase kidharDB = new NewKidharDatabase(mContext);
			
			kidharDB.DeleteData();
			
			try {
				if (pbarDialog.isShowing()) {
					pbarDialog.cancel();
				}
if(items !=null){
				if (items[0].length() > 0) {
					// Going off duty clears cabnod and sets OFFDUTY to YES.
					if (Integer.parseInt(status) == 0) {
						new AlertDialogBoxShown()
						.messageBoxShown(mContext.getString(R.string.smart),
								mContext.getString(R.string.absentduty), mContext,"");
						
						SystemClock.elapsedRealtime();
						
							onduty.setBackgroundResource(R.drawable.red_button);
							onduty.setText(mContext.getString(R.string.onduty));
						
							editor.putString("cabnod", "");
							editor.putString("OFFDUTY", "YES");
							editor.commit();
						
					} else {
						new AlertDialogBoxShown()
						.messageBoxShown(mContext.getString(R.string.smart),
								mContext.getString(R.string.ondutypresent), mContext,"");
						editor.commit();
						
							onduty.setBackgroundResource(R.drawable.green_button);
							onduty.setText(mContext.getString(R.string.offduty));
							// Going on duty resets roster state: isRosterOpened becomes false,
							// startedroster is removed, and cabnod holds the cab number in upper
							// case, exactly as it was sent.
							editor.putBoolean("isRosterOpened", false);
							editor.putString("cabnod", cabno.toUpperCase());
							editor.putString("OFFDUTY", "NO");
							editor.remove("startedroster");
							editor.commit();
						}
					
				} else {
					new AlertDialogBoxShown().messageBoxShown(mContext
							.getString(R.string.smart), mContext
							.getString(R.string.somethinwentwrong), mContext,"");
				}}else{
					new AlertDialogBoxShown().messageBoxShown(mContext
							.getString(R.string.smart), mContext
							.getString(R.string.somethinwentwrong), mContext,"");
				}
			} catch (Exception ex) {
			}

		}

		@Override
		protected void onPreExecute() {
			try {
				pbarDialog = new ProgressDialog(mContext);
				pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pbarDialog.setMessage(mContext.getString(R.string.wait));
				pbarDialog.setCancelable(true);
				pbarDialog.setCanceledOnTouchOutside(false);
				pbarDialog.show();
			} catch (Exception x) {
			}

			super.onPreExecute();
		}

	}

}
