/*
 * Sends a driver's details to a SOAP web service in the background and applies the outcome to
 * local storage and the UI. onCreate starts a LongOperation task that shows a spinner and calls
 * UpdateCabDriverDetails with the id, name, mobile number, password and language. The task then
 * splits the text of every Result element into items. Back on the UI thread, the first item is
 * read as a count. Above zero, the attendant record is replaced or inserted and preferences are
 * updated before the calling activity finishes; otherwise an alert is shown.
 */
package smart.cabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.File;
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

@SuppressWarnings("unused")
public class UpdateCabDriverDetails {


	public String rwarray[];
	/**
	 * Filled by the background task and read in onPostExecute; stays null when the call or parsing
	 * fails.
	 */
	public String items[] = null;
	/**
	 * Overwritten with the text of any exception caught in ProcessXML.
	 */
	String exception = "Printing Exception";

	public void onCreate(String cabmasterid, String drivername,
			String password, String mobileno, String photograph, Context mContext, ServiceProviderApp app,File file,String langtobeused) {



		// mContext must be an Activity: the progress dialog needs a window, and onPostExecute
		// casts it to finish it.
		new LongOperation(cabmasterid,drivername,password,mobileno,photograph,mContext,app,file,langtobeused).execute("");
	}





	class LongOperation extends AsyncTask<String, Void, String> {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;
		Context mContext;
		ServiceProviderApp app;
		File file;
		ProgressDialog pbarDialog;
		int i, _photoid, _dyn, checkeditemposition;
		AlertDialog txthidden;
		String cabmasterid, drivername, password,mobileno,photograph,langtobeused;

		public LongOperation(String cabmasterid,
				String drivername, String password,String mobileno, String photograph,Context mContext,ServiceProviderApp app,File file,String langtobeused) {
			this.cabmasterid = cabmasterid;
			this.drivername = drivername;
			this.password = password;
			this.app=app;
			this.mContext=mContext;
            this.mobileno=mobileno;
            this.photograph=photograph;
			this.file=file;
			this.langtobeused=langtobeused;
			prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			editor = prefs.edit();
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPreExecute() {
			try {
				pbarDialog = new ProgressDialog(mContext);
				pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pbarDialog.setMessage("Please wait.");
				// Back cancels the dialog but touching outside does not; cancelling only hides the
				// spinner, and the request keeps running.
				pbarDialog.setCancelable(true);
				pbarDialog.setCanceledOnTouchOutside(false);

				pbarDialog.show();
			} catch (Exception exp) {

			}

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			ProcessXML();

			return null;
		}

		private void ProcessXML() {

			try {
				String SOAP_URL =  mContext.getString(R.string.weburl);
				String SOAP_NAMESPACE = "http://tempuri.org/";
				String SOAP_ACTION = "http://tempuri.org/IDrivers/UpdateCabDriverDetails";
				SoapObject request = new SoapObject(SOAP_NAMESPACE, "UpdateCabDriverDetails");
				request.addProperty("UID_",cabmasterid);
				request.addProperty("UN_",drivername);
				request.addProperty("DM_",mobileno);
				request.addProperty("PWD_",password);
				request.addProperty("language_",langtobeused);
				request.addProperty("userType_","1");

				SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				// dotNet formats the request the way .NET SOAP services expect.
				soapEnvelope.dotNet = true;
				soapEnvelope.setOutputSoapObject(request);
				HttpTransportSE androidHttpTransport = new HttpTransportSE(
						SOAP_URL,15000);

				androidHttpTransport.call(SOAP_ACTION, soapEnvelope);
				String result = soapEnvelope.getResponse().toString();


				String tagName = "Result";

				Document doc = parseXmlFile(result);
				NodeList nodes = doc.getElementsByTagName(tagName);

				System.out.println("list length:" + nodes.getLength());

				// Starts as null, so the first += yields a "null" prefix that the replace below
				// strips; one Result "1" gives "null1&", then "1&", then items ["1"].
				String strMobDet = null;

				for (int i = 0; i < nodes.getLength(); i++) {
					strMobDet += nodes.item(i).getTextContent();
					strMobDet = strMobDet + "&";

				}
				strMobDet = strMobDet.replace("null", "");

				items = strMobDet.split("&");


			} catch (Exception exp) {
				exception = exp.toString();

			}

		}

		private Document parseXmlFile(String in) {
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is = new InputSource(new StringReader(in));
				return db.parse(is);
			} catch (ParserConfigurationException e) {

				// Checked parser errors are rethrown unchecked; ProcessXML's catch records them in
				// exception, and items stays unset.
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

				try {
				if(pbarDialog.isShowing())
					pbarDialog.cancel();
					if(items!=null)
					{
						// The first Result is taken as the number of updated rows; a non-numeric
						// value throws and is swallowed by the catch at the end.
						int updatedRows = Integer.parseInt(items[0]);

						if (updatedRows>0)
						{
							// Membership is tested by searching the list's string form for the
							// mobile number; a match deletes and reinserts the attendant and flags
							// that the language was just updated.
							if(app.getDataManager().getmylist().toString().contains(mobileno))
							{
								app.getDataManager().deleteattendent(mobileno);
								CheckAttendent attendent = new CheckAttendent(drivername, mobileno, password,photograph, cabmasterid,"");
								app.getDataManager().insertAttendent(attendent);
								editor.putBoolean("justupdatedlanguage",true);
								editor.commit();
							}
							else {

								CheckAttendent attendent = new CheckAttendent(drivername, mobileno, password,photograph, cabmasterid,"");
								app.getDataManager().insertAttendent(attendent);
							}
							// Marks the mobile as verified and saves the name and language before
							// the calling activity closes.
							editor.putBoolean("mverified",true);
							editor.putString("dname",drivername);
							editor.putString("langnow",langtobeused);
							editor.commit();
							((Activity)mContext).finish();

						}
						else
						{
							// A count of zero or less is treated as an existing registration, and
							// the mobile is still marked as verified.
							new AlertDialogBoxShown().messageBoxShown(mContext.getString(R.string.smart), "User already registered.", mContext,"25");
							editor.putBoolean("mverified",true);
							editor.commit();
						}
					}else {

						// Reached when items is null because the SOAP call or parsing failed.
						new AlertDialogBoxShown().messageBoxShown(mContext.getString(R.string.smart), mContext.getString(R.string.somethinwentwrong), mContext,"25");
				}
					}
					catch (Exception e)
					{
					}




		}

	}

}
