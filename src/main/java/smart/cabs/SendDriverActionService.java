/*
 * Records a driver action against one entry of a roster list. onCreate writes the action into the
 * entry's "DA" key, saves the whole list as JSON under "EMPList" plus the cab roster id in the
 * EMPLIST preferences, and broadcasts the updated list in-process with the action
 * smart.cab.provider.completeroaster. The inner LongOperation holds a SOAP path: ProcessXML sends
 * the entry to EmpPickDropStatus_Offline and splits the reply's Result texts into the shared items
 * array, and onPostExecute then broadcasts the same kind of update.
 */
package smart.cabs;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SendDriverActionService {

	Context mContext;
	SharedPreferences db;
	Document document;
	DocumentBuilderFactory documentBuilderFactory;
	DocumentBuilder documentBuilder;
	Element rootElement;
	/**
	 * Written by LongOperation.ProcessXML and read in onPostExecute. It stays null until a reply
	 * has been parsed.
	 */
	public String[] items = null;
	Boolean isListnerOnCreateXml = false;
	public String[] rwarray;
	CheckInternetConnection checkInternetConnection;

	/**
	 * A plain method that callers invoke, not an Android lifecycle callback. position must be a
	 * valid index into ROSList or get throws. The entry map is changed in place, so the caller's
	 * list sees the new "DA" value as well.
	 */
	public void onCreate(Context context, String clientid,String mobileno,String action,
			String routeno,String corporateid,String cabrosterid,
			ArrayList<HashMap<String, String>> ROSList,int position,Double lat, Double lng, String reasonID) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		AlertDialogBoxShown dailog=new AlertDialogBoxShown();
		mContext = context;
		
			HashMap <String,String> map=ROSList.get(position);
			map.put("DA", action);
			// The list already holds the changed map, so this set puts the same object back.
			ROSList.set(position, map);
			db = context.getSharedPreferences("EMPLIST", Context.MODE_PRIVATE);
			SharedPreferences.Editor e = db.edit();
			String body = new Gson().toJson(ROSList);
			
			// Each cab roster id gets its own key. commit writes synchronously, so the stored list
			// is current before the broadcast below goes out.
			String key = "EMPList" + cabrosterid;
			e.putString(key, body);		
	        e.commit();
	       
	        Bundle bundle = new Bundle();
	        Intent i = new Intent();
			// Passing the list through the Bundle works because ArrayList and HashMap are
			// Serializable.
			bundle.putSerializable("output", ROSList);
			bundle.putString("DriverAction", "update");
			LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(mContext);
			i.putExtras(bundle);
			// Only receivers registered with LocalBroadcastManager for this action in the same
			// process get the update.
			i.setAction("smart.cab.provider.completeroaster");
			bManager.sendBroadcast(i);
		
	}

	class LongOperation extends AsyncTask<String, Void, String> {

		String outputString = "";
		ProgressDialog pbarDialog;
		SharedPreferences prefs;
		SharedPreferences.Editor editor;
		String corporateid;
		SimpleDateFormat sdf;
		Calendar c;
		int position, checkeditemposition, i, _dyn, _photoid;
		ArrayList<HashMap<String, String>> arraylist;
		String clientid,mobileno,action,routeno,cabrosterid;
		Double lat,lng;
		String imei;
		private Object reasonID;
		Context mContext;
		

		
		/**
		 * Only stores the arguments and prepares a date format and calendar; no network work
		 * happens here.
		 */
		@SuppressLint("SimpleDateFormat")
		public LongOperation(Context context, String clientid, String mobileno, String action, String routeno,
								 String corporateid, String cabrosterid, ArrayList<HashMap<String, String>> ROSList,
								 int position, Double lat1, Double lng1, String reasonID) {
			this.cabrosterid = cabrosterid;
			this.position = position;
			this.routeno = routeno;
			this.mContext = context;
			this.clientid = clientid;
			this.mobileno = mobileno;
			this.lat = lat1;
			this.lng = lng1;
			this.reasonID = reasonID;
			this.arraylist = ROSList;
			this.action = action;
			this.prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			this.editor = prefs.edit();
			this.corporateid = corporateid;
			this.sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
			this.c = Calendar.getInstance();
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			return null;
		}
 
		/**
		 * Sends the entry's ids and the fields stored under Y, M and D, the action, the last
		 * stored position (default "0.0") and the reason. dateTime_ is sent empty. The reply's
		 * Result texts are joined with "&" and split into items. For Results "1" and "OK",
		 * response becomes "null1&OK&", then "1&OK&", and the split gives ["1","OK"] because
		 * trailing empty strings are dropped.
		 */
		private void ProcessXML()
		{
			try
			{

				String url = mContext.getString(R.string.weburl);

				SoapObject request = new SoapObject("http://tempuri.org/", "EmpPickDropStatus_Offline");

				request.addProperty("OID_" ,arraylist.get(position).get("OID"));
				request.addProperty("RID_" ,arraylist.get(position).get("RID"));
				request.addProperty("RDID_" ,arraylist.get(position).get("RDID"));
				request.addProperty("SID_" ,arraylist.get(position).get("SID"));
				request.addProperty("year_" ,arraylist.get(position).get("Y"));
				request.addProperty("month_" ,arraylist.get(position).get("M"));
				request.addProperty("day_" ,arraylist.get(position).get("D"));
				request.addProperty("status_" ,action);
				request.addProperty("lat_" ,prefs.getString("lastlat", "0.0"));
				request.addProperty("lng_" ,prefs.getString("lastlng", "0.0"));
				request.addProperty("dateTime_" ,"");
				request.addProperty("NoReason" ,reasonID);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);

				// The transport times out after 15000 ms; a timeout goes to the catch below and
				// leaves items unchanged.
				HttpTransportSE androidHttpTransport = new HttpTransportSE(url,15000);

				androidHttpTransport.call("http://tempuri.org/IDrivers/EmpPickDropStatus_Offline", envelope);
				
				
				String result = envelope.getResponse().toString();
			
				Document doc = parseXmlFile(result);
				NodeList list = doc.getElementsByTagName("Result");
				String response = null;
				System.out.println("list length:"+list.getLength());

				// With no Result elements, response stays null and the replace below throws, so
				// items keeps its previous value.
				for(int i  = 0; i < list.getLength(); i++)
				{
					response += list.item(i).getTextContent();
					response += "&"; //append the contents to string with delimiter



				}
				// the leading "null" from concatenating onto a null string is stripped here
				String result2 = response.replace("null", "");

				items = result2.split("&");

			}
			catch(Exception e)
			{
				System.out.print(e.toString());
			}
		}

		/**
		 * Turns every parse failure into a RuntimeException. ProcessXML's catch absorbs it, so bad
		 * XML only prints the error and leaves items as it was.
		 */
		private Document parseXmlFile(String in) {
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				try {
					// refuse DOCTYPE declarations so no external entities are resolved
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
				}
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
		protected void onProgressUpdate(Void... values) {
		}

		/**
		 * When items is set and its first value parses to a positive number, the entry's "DA" is
		 * updated and broadcast. When items is null, the same update is broadcast anyway. A first
		 * value of 0 or below does nothing, and a non-numeric one throws NumberFormatException,
		 * which is swallowed.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try
			{
				if (items != null){
					if (Integer.parseInt(items[0]) > 0) {


						HashMap<String, String> map = arraylist.get(position);
						map.put("DA", action);
						// This assumes the entry has an "RID" value; Log.d throws on a null
						// message, and that would skip the broadcast below.
						Log.d("RJ++++++Rosterid",arraylist.get(position).get("RID"));
						arraylist.set(position, map);


						Bundle bundle = new Bundle();
						Intent i = new Intent();
						bundle.putSerializable("output", arraylist);
						bundle.putString("DriverAction", "update");
						LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(mContext);
						i.putExtras(bundle);
						i.setAction("smart.cab.provider.completeroaster");
						bManager.sendBroadcast(i);

					}

			}

				else{

					AlertDialogBoxShown dailog=new AlertDialogBoxShown();

					HashMap <String,String> map=arraylist.get(position);
					map.put("DA", action);
					arraylist.set(position, map);
					Bundle bundle = new Bundle();
					Intent i = new Intent();
					bundle.putSerializable("output", arraylist);
					bundle.putString("DriverAction", "update");
					LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(mContext);
					i.putExtras(bundle);
					i.setAction("smart.cab.provider.completeroaster");
					bManager.sendBroadcast(i);
					
			}
			} catch (Exception ex) {

			}

		}

	}

}
