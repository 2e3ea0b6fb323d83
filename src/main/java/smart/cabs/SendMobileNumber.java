/*
 * Sends the entered mobile number to a SOAP service and, on the UI thread, routes the user
 * according to the answer. onCreate starts a LongOperation: onPreExecute shows a spinner,
 * doInBackground calls ProcessXML, and ProcessXML fills the outer items with the UID values and
 * isexistsarray with the Exists values. onPostExecute then reads the first entry of each array. An
 * Exists of 2 marks the number verified and opens Addattendent, 0 reveals the code-entry controls,
 * and 1 opens LoginScreen. Each of these three branches stores the UID under "CabID" plus the
 * number in the default preferences.
 */
package smart.cabs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class SendMobileNumber {
	/**
	 * Stays null if the call or parsing fails, and onPostExecute treats null as an error.
	 */
	public String[] items=null;
	/**
	 * Kept in the same order as items, so index 0 of both arrays describes the same record.
	 */
	public String[] isexistsarray;


	
	/**
	 * The request is built from the text of verification_code, not from mobileno, so that view
	 * must already hold the number when this is called.
	 */
	public void onCreate(String mobileno, TextView verification_code, Context mContext,Button btnverify, EditText verification_code_entry, TextView verification_label, Button btncancel, Button btnsend) {

		LongOperation startloop = new LongOperation(mobileno,
				verification_code, mContext,btnverify,verification_code_entry,verification_label,btncancel,btnsend);
		startloop.execute("");
	}

	class LongOperation extends AsyncTask<String, Void, String> {
		int i, _photoid, _dyn, checkeditemposition;
		String flag;

		String imei;
		TextView code;
		Context mContext;
		ProgressDialog pbarDialog;
		Button btnverify,btncancel,btnsend;
		EditText verification_code_entry;
		TextView verification_label;
		SharedPreferences prefs;
	    SharedPreferences.Editor editor;
		public LongOperation(String mobileno, TextView verification_code,
				Context mContext,Button btnverify,EditText verification_code_entry,TextView verification_label,Button btncancel,Button btnsend) {
			this.imei = mobileno;
			this.code = verification_code;
			this.mContext = mContext;
			this.verification_code_entry=verification_code_entry;
			this.btnverify=btnverify;
			this.verification_label=verification_label;
			this.btncancel=btncancel;
			this.btnsend=btnsend;
			prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	        editor = prefs.edit();
		}

		@Override
		protected String doInBackground(String... params) {


			ProcessXML(code, imei);
			return null;
		}

		/**
		 * Runs on the background thread and only reads the view's text. Any failure, such as the
		 * 15000 ms transport timeout or a parse error, is printed and swallowed. items and
		 * isexistsarray then keep their earlier values, which are null on a fresh instance.
		 */
		private void ProcessXML(TextView verification_code, String mobileno) {
			try {
				
				String SOAP_ACTION = "http://tempuri.org/IDrivers/AddCabDriverInitial";
				String NAMESPACE = "http://tempuri.org/";
				final String METHOD_NAME = "AddCabDriverInitial";
				String URL ;
				
				URL = mContext.getString(R.string.weburl);
			
				SoapObject request_main = new SoapObject(NAMESPACE,
						METHOD_NAME);
				request_main.addProperty("DM_", verification_code
						.getText().toString());
				request_main.addProperty("userType_",
						"1");
								
				
			

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request_main);

				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,
						15000);

				androidHttpTransport.call(SOAP_ACTION, envelope);

				Document doc = parseXmlFile(envelope.getResponse().toString());
				NodeList nodesRes = doc.getElementsByTagName("UID");
				NodeList nodesRes1 = doc.getElementsByTagName("Exists");

				String fromWebService = "";
				String msg = "";
				
				System.out.println("list length:"+nodesRes.getLength());
				// Each UID is joined with the Exists value at the same index. For UIDs "12" and
				// "34" with Exists "2" and "0", the strings become "12&34&" and "2&0&". These
				// split into ["12","34"] and ["2","0"] because split drops the trailing empty
				// piece. If the Exists list is shorter than the UID list, item(i) is null and the
				// exception skips both assignments below.
				for (int i = 0; i < nodesRes.getLength(); i++) {
					fromWebService = fromWebService
							+ nodesRes.item(i).getTextContent();
					fromWebService = fromWebService + "&";
					msg = msg + nodesRes1.item(i).getTextContent();
					msg = msg + "&";
					
				}
				items = fromWebService.split("&");
				isexistsarray = msg.split("&");
				
			
			} catch (Exception ex) {
				System.out.print(ex.toString());

			}
		}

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
			try {

				if (pbarDialog.isShowing()) {
					pbarDialog.cancel();
				}
				// an answer without UID leaves "" in items
				if(items !=null && items[0].length() > 0){
				// A UID of -1 is the failure answer and leads to the error dialog further down.
				if (Integer.parseInt(items[0]) != -1) {
					// Exists values other than 0, 1 and 2 match none of the branches, so no dialog
					// is shown.
					if (Integer.parseInt(isexistsarray[0]) == 2) {

						// Records verification both under the number itself and globally through
						// mverified before leaving the screen.
						editor.putBoolean(code.getText().toString(), true);
						editor.putBoolean("mverified", true);
						editor.putString("CabID"+code.getText().toString(), items[0]);
						editor.commit();
						Bundle b = new Bundle();
						b.putString("mobileno",code.getText().toString());
						
						Intent ii = new Intent(mContext, Addattendent.class);
						ii.putExtras(b);
						((Activity) mContext).startActivity(ii);
						((Activity) mContext).finish();

					} else if (Integer.parseInt(isexistsarray[0]) == 0) {
						
 						   // Shows the code-entry views, hides the send button and disables the
 						   // number field.
 						   btnverify.setVisibility(View.VISIBLE);
 						verification_code_entry.setVisibility(View.VISIBLE);
 						verification_label.setVisibility(View.VISIBLE);
 						btncancel.setVisibility(View.VISIBLE);
 						btnsend.setVisibility(View.GONE);
 						code.setEnabled(false);
 						
							new AlertDialogBoxShown()
							.messageBoxShown("CabConnect",
									"Verifcation code has been sent to your mobile number.", mContext,"25");
							editor.putString("CabID"+code.getText().toString(), items[0]);
							editor.commit();
					 	 	

					} else if (Integer.parseInt(isexistsarray[0]) == 1) {
						
						Intent ii = new Intent(mContext, LoginScreen.class);
						Bundle b = new Bundle();
						
						b.putString("mobilenumber", code.getText().toString());
						editor.putString("CabID"+code.getText().toString(), items[0]);
						editor.commit();
						ii.putExtras(b);
						((Activity) mContext).startActivity(ii);
						((Activity) mContext).finish();

 //For Latest Logged in Driver
      					
 						String lastdriver= prefs.getString("LastDriver", "");
 						// finish() only schedules the close, so this check still runs. When the
 						// number differs from LastDriver, clear() empties every key in the EMPLIST
 						// file, including ROSList, not only that one entry. editor1 holds no
 						// changes of its own.
 						if(!code.getText().toString().equals(lastdriver))
 						{
						SharedPreferences sharedPreferences=mContext.getSharedPreferences("EMPLIST", Context.MODE_PRIVATE);
			 			SharedPreferences.Editor editor1 =sharedPreferences.edit();
			 			if(sharedPreferences.contains("ROSList")){
			 				sharedPreferences.edit().clear().commit();
			 				editor1.commit();
			 				
						}}
					} 
				} else {
					new AlertDialogBoxShown()
					.messageBoxShown("CabConnect",
							"Something went wrong, please try again later.", mContext,"25");
				}
				}else{
					new AlertDialogBoxShown()
					.messageBoxShown("CabConnect",
							"Something went wrong, please try again later.", mContext,"25");
				}
			
			} catch (Exception ex) {
			}

		}

		@Override
		protected void onPreExecute() {
			try {
				pbarDialog = new ProgressDialog(mContext);
				pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pbarDialog.setMessage("Please wait.");
				// The dialog can be cancelled with the back key but not by a touch outside;
				// onPostExecute cancels it only if it is still showing.
				pbarDialog.setCancelable(true);
				pbarDialog.setCanceledOnTouchOutside(false);
				pbarDialog.show();
				

			} catch (Exception x) {
			}
			super.onPreExecute();
		}


	}
}
