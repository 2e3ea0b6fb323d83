/*
 * Records that a cab roster has started or closed on the device. It keeps the driver's roster list
 * and the "open roster" markers in SharedPreferences in step, then opens the trip screen or leaves
 * the current one. onCreate works on the Gson-encoded "ROSList" list in the "EMPLIST" preferences:
 * opening marks the chosen row with RST "1" and stores its ids, type and office position, while
 * closing removes the row and clears the markers. The inner LongOperation task does the same
 * bookkeeping in onPostExecute against an ObjectSerializer list kept under "D" plus the logged-in
 * driver key, choosing its path from the shared items array and its own isError flag. Its XML
 * helper builds into the outer document fields, so every task created from one outer instance adds
 * to the same document.
 */
package smart.cabs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AddUpdateDriverRoasterStatusService {

	/**
	 * Becomes true once document and its EventMain root exist, so
	 * createxmlonInternetconnectionLoss builds them only on its first call for this instance.
	 */
	Boolean isListnerOnCreateXml = false;
	DocumentBuilder documentBuilder;
	DocumentBuilderFactory documentBuilderFactory;
	Document document;
	Element rootElement;
	/**
	 * PickOrDrop value of the row being opened; it is copied into "startedPDType".
	 */
	String pdType="";
	CheckInternetConnection checkInternetConnection;
	Context mContext;
	
	ArrayList<HashMap<String, String>> arraylist;
	/**
	 * LongOperation.onPostExecute reads items: when it is non-null, items[0] is parsed as an
	 * integer and a value above zero takes the confirmed path.
	 */
	public String[] items = null,rwarray;
	
	/** Shared Preferences. */
	SharedPreferences prefs;SharedPreferences sharedPrefs;

	/** Editor reference for Shared preferences. */
	SharedPreferences.Editor editor;SharedPreferences.Editor Collection;
	
	
	/**
	 * Rows decoded from the "ROSList" JSON; the code reads the keys RST, PickOrDrop, ROSTERTYPE,
	 * Latitude and Longitude from each row.
	 */
	ArrayList<HashMap<String, Object>> ROSLIST;
	/**
	 * A roasterstatus of "1" opens the row at index pos and any other value closes it. If
	 * "ROSList" is absent, fromJson of null returns null, the first ROSLIST call throws, and the
	 * empty catch ends the method with no further writes.
	 */
	public void onCreate(String roster, String roasterstatus, Context cnt,
			Button dropall, int pos, String OID, String RID, String SID, String DriverNo,String CabNo,String DeviceID,Bundle b,String year,String day,String month) {
		// Both paths write open/closed markers through this default-preferences editor, while the
		// roster list itself lives in the separate "EMPLIST" file.
		prefs = PreferenceManager.getDefaultSharedPreferences(cnt);
		editor = prefs.edit();
		mContext = cnt;
		
		try {
			if (roasterstatus.equals("1")) {// Open Roaster
				dropall.setText(cnt.getString(R.string.dropall));
				editor.putBoolean("isRosterOpened", true);
				editor.putString("startedroster", roster);
				// Committed before the list is read, so isRosterOpened and startedroster stay set
				// even if a later step throws.
				editor.commit();
				new AlertDialogBoxShown();
				 sharedPrefs = mContext.getSharedPreferences("EMPLIST",Context.MODE_PRIVATE);
				 Collection = sharedPrefs.edit();
				  ROSLIST = new ArrayList<HashMap<String, Object>>();
				  Gson gson = new Gson();
				  ROSLIST = gson.fromJson(sharedPrefs.getString("ROSList", null),
				       new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());

				  
				  // datatemp is the same map object held in ROSLIST, so setting RST changes the
				  // list that is re-encoded on the next lines.
				  HashMap<String, Object> datatemp = ROSLIST.get(pos);
				  	
					datatemp.put("RST", "1");
					String jsontxt = gson.toJson(ROSLIST);

					Collection.putString("ROSList", jsontxt);

					Collection.commit();
					
					// "opencrd" takes the month argument; year and day are not stored here.
					editor.putString("opencrd",month);
					editor.putString("opensid",SID);
					editor.putString("openrid",RID);
					editor.putString("openoid",OID);
					// what the trip services read while the roster runs: its type, its office,
					// the distance count and a new office arrival
					editor.putString("TYPE", datatemp.get("ROSTERTYPE").toString());
					editor.putString("CurrentOffLat", datatemp.get("Latitude").toString());
					editor.putString("CurrentOffLng", datatemp.get("Longitude").toString());
					editor.putString("AddDis", "Add");
					editor.putBoolean("OFFREACHEDIN", false);
					new NotificationDatabase(cnt).UpdateStartStatus(RID);
					
					// Set false when a roster opens and true when one closes.
					CustomizedListView.autoCalled =false;
				pdType = ROSLIST.get(pos).get("PickOrDrop").toString();
				editor.putString("startedPDType", pdType);
				editor.commit();
				Intent intent = new Intent(cnt, CustomizedListView.class);
				// The caller's bundle is passed on unchanged as the new screen's extras.
				intent.putExtras(b);
				cnt.startActivity(intent);
				
			} else {// Close Roaster
				// Close path. The roster string doubles as a preference key, and the open-id
				// markers are removed only when that key exists.
				CustomizedListView.autoCalled = true;
				GetAllRouteInformation.started=false;
				new AlertDialogBoxShown();

				if (prefs.contains(roster)) {
					editor.remove(roster);
					editor.remove("opensid");
					editor.remove("openrid");
					editor.remove("openoid");
					editor.commit();
				}
				
				sharedPrefs = mContext.getSharedPreferences("EMPLIST",Context.MODE_PRIVATE);
				Collection = sharedPrefs.edit();
				  ROSLIST = new ArrayList<HashMap<String, Object>>();
				  Gson gson = new Gson();
				  ROSLIST = gson.fromJson(sharedPrefs.getString("ROSList", null),
				       new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());

				  // Removing shifts later rows down. With three rows, closing pos 1 leaves the
				  // former row 2 at index 1, so positions held by callers for later rows move by
				  // one.
				  ROSLIST.remove(pos);
				  // End status for RID is recorded together with the KilometreDatabase value kept
				  // for the same RID.
				  new NotificationDatabase(cnt).UpdateEndStatus(RID, new KilometreDatabase(cnt).getData(RID));
				  
					String jsontxt = gson.toJson(ROSLIST);

					Collection.putString("ROSList", jsontxt);

					Collection.commit();
				
				
				editor.putBoolean("isRosterOpened", false);
				editor.remove("PRID");
				editor.remove("startedroster");
				editor.remove("startedPDType");
				if (prefs.contains(roster)) {
					editor.remove(roster);
				}
				// Flags left for the next screen after the calling Activity is finished below; the
				// cast requires cnt to be an Activity.
				editor.putBoolean("allrosterjustremoved", true);
				editor.putBoolean("SMSDROP", false);
				editor.commit();
				((Activity) cnt).finish();

			}
		} catch (Exception e) {
			
		}
	}
	/**
	 * Async variant. Its result argument is unused, and onPostExecute decides the outcome from the
	 * outer items array and isError. A spinner dialog is shown before the task runs and cancelled
	 * when it ends.
	 */
	class LongOperation extends AsyncTask<String, Void, String> {ProgressDialog pbarDialog;
		/** Shared Preferences. */
		SharedPreferences prefs;

		/** Editor reference for Shared preferences. */
		SharedPreferences.Editor editor;
		String action,cabrosterid;
		Context mContext;
		ArrayList<HashMap<String, String>> arraylist;
		Button dropall;
		int pos,i,_dyn,_photoid;
		String DeviceID,DriverNo,flag;
		SimpleDateFormat sdf;
		Calendar c;
		int checkeditemposition;
		private String pdType;
		boolean isError = false;
String RID,SID,OID,Y,D,M;

Bundle b;

		@SuppressLint("SimpleDateFormat")
		public LongOperation(String cabrosterid,String action,Context cnt,Button dropall,
				int pos,String OID,String RID,String SID,String year,String day,String month,Bundle b,String DeviceID,String DriverNo) {
			this.cabrosterid=cabrosterid;
			this.action=action;
			this.mContext=cnt;
			this.dropall=dropall;
			prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			editor = prefs.edit();
			this.pos=pos;
			this.DeviceID=DeviceID;
			this.DriverNo=DriverNo;
			// Timestamp pattern month/day/year/hour/minute, all slash-separated.
			sdf = new SimpleDateFormat("MM/dd/yyyy/HH/mm");
			c = Calendar.getInstance();
			this.RID=RID;
			this.SID=SID;
			this.OID=OID;
			this.Y=year;
			this.D=day;
			this.M=month;
			this.b=b;
		}
		
		/**
		 * Parses an XML string into a DOM Document and wraps each checked parse exception in a
		 * RuntimeException, so callers see one unchecked failure type.
		 */
		private Document parseXmlFile(String _xmlString) {
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is = new InputSource(new StringReader(_xmlString));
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
		protected void onPreExecute() {
			try {
				pbarDialog = new ProgressDialog(mContext);
				pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pbarDialog.setMessage(mContext.getString(R.string.wait));
				// The back key can dismiss the spinner, but a touch outside it cannot.
				pbarDialog.setCancelable(true);
				pbarDialog.setCanceledOnTouchOutside(false);
				pbarDialog.show();
			} catch (Exception e) {
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if(pbarDialog.isShowing())
					pbarDialog.cancel();
				
				
				// Four outcomes. If items is non-null and items[0] is above zero (for example
				// "3"), the confirmed open or close runs. If items[0] is zero or less (for example
				// "0"), only the rosternotstarted message is shown. If items is null and isError
				// is false, the local open or close runs. Otherwise a generic message is shown. A
				// non-numeric items[0] throws into the empty catch.
				if(items!=null){
					if (Integer.parseInt(items[0])>0) {
						
						if (action.equals("1")) {
							dropall.setText(mContext.getString(R.string.dropall));
							editor.putBoolean("isRosterOpened", true);
							editor.putString("startedroster", cabrosterid);
							editor.putString("opensid",SID);
							editor.putString("openrid",RID);
							editor.putString("openoid",OID);
							editor.commit();
							
							// The list is an ObjectSerializer string stored under "D" followed by
							// the Drivercurrentlylogin value, and reads "" when absent.
							ArrayList<HashMap<String, String>> allroaster = (ArrayList<HashMap<String, String>>) ObjectSerializer
									.deserialize(prefs.getString("D"
											+ prefs.getString("Drivercurrentlylogin",
													"0000000000"), ""));
							HashMap<String, String> data = allroaster.get(pos);
							data.put("RST", "1");
							allroaster.set(pos, data);
							editor.putString(
									"D"
											+ prefs.getString("Drivercurrentlylogin",
													"0000000000"),
									ObjectSerializer.serialize(allroaster));
							
								// Read after RST is set; if a row has no PickOrDrop entry,
								// toString throws and the remaining writes are skipped.
								pdType = allroaster
										.get(pos).get("PickOrDrop").toString();
							
							editor.putString("startedPDType", pdType);
							editor.commit();
							Intent intent = new Intent(mContext, CustomizedListView.class);
							intent.putExtras(b);
							mContext.startActivity(intent);
						} else {
							// Confirmed close. It also clears the stored date and CabNo keys, but
							// only when cabrosterid exists as a preference key.
							dropall.setText(mContext.getString(R.string.startroster));

							editor.putBoolean("isRosterOpened", false);
							editor.remove("startedroster");
							editor.remove("startedPDType");
							if (prefs.contains(cabrosterid)) {
								editor.remove(cabrosterid);
								editor.remove("opensid");
								editor.remove("openrid");
								editor.remove("openoid");
								editor.remove("month");
								editor.remove("year");
								editor.remove("day");
								editor.remove("CabNo");
								editor.commit();
							}
							editor.putBoolean("allrosterjustremoved", true);
							editor.putBoolean("SMSDROP", false);
							editor.commit();
							((Activity) mContext).finish();
							// Set after finish() is requested, which only schedules the Activity
							// to close, so these static flags are still updated.
							CustomizedListView.autoCalled = true;
							GetAllRouteInformation.started=false;
						}
					}else {
						GetAllRouteInformation.started=false;
						new AlertDialogBoxShown().messageBoxShown(mContext.getString(R.string.smart),mContext.getString(R.string.rosternotstarted),mContext, "");
					}
				}else{
					if (!isError) {
						
						// Local open, the same as the confirmed open except that it also shows the
						// rosterstarted message before switching screens.
						if (action.equals("1")) {
							dropall.setText(mContext.getString(R.string.dropall));
							editor.putBoolean("isRosterOpened", true);
							editor.putString("startedroster", cabrosterid);
							editor.commit();
							new AlertDialogBoxShown().messageBoxShown(mContext.getString(R.string.smart),mContext.getString(R.string.rosterstarted),mContext, "");
							
							ArrayList<HashMap<String, String>> allroaster = (ArrayList<HashMap<String, String>>) ObjectSerializer
									.deserialize(prefs.getString("D"
											+ prefs.getString("Drivercurrentlylogin",
													"0000000000"), ""));
							HashMap<String, String> data = allroaster.get(pos);
							data.put("RST", "1");
							allroaster.set(pos, data);
							editor.putString(
									"D"
											+ prefs.getString("Drivercurrentlylogin",
													"0000000000"),
									ObjectSerializer.serialize(allroaster));
							editor.putString("opensid",SID);
							editor.putString("openrid",RID);
							editor.putString("openoid",OID);
							
								pdType = allroaster
										.get(pos).get("PickOrDrop").toString();
							
							editor.putString("startedPDType", pdType);
							editor.commit();
							Intent intent = new Intent(mContext, CustomizedListView.class);
							intent.putExtras(b);
							mContext.startActivity(intent);
						} else {
							// Local close. The row is removed from the serialized list, the open
							// markers are cleared and the Activity is finished.
							CustomizedListView.autoCalled = true;
							GetAllRouteInformation.started=false;
							AlertDialogBoxShown smm = new AlertDialogBoxShown();
							if (prefs.contains(cabrosterid)) {
								editor.remove(cabrosterid);
								editor.remove("opensid");
								editor.remove("openrid");
								editor.remove("openoid");
								editor.commit();
							}
							smm.messageBoxShown("FleetDesk", "Dropped all employee.",mContext, "");
							dropall.setText(mContext.getString(R.string.startroster));
							ArrayList<HashMap<String, String>> allroaster = (ArrayList<HashMap<String, String>>) ObjectSerializer
									.deserialize(prefs.getString("D"
											+ prefs.getString("Drivercurrentlylogin",
													"0000000000"), ""));
							// As in onCreate, removal shifts every later row's index down by one.
							allroaster.remove(pos);
							editor.putString(
									"D"
											+ prefs.getString("Drivercurrentlylogin",
													"0000000000"),
									ObjectSerializer.serialize(allroaster));
							
							editor.putBoolean("isRosterOpened", false);
							editor.remove("startedroster");
							editor.remove("startedPDType");
							if (prefs.contains(cabrosterid)) {
								editor.remove(cabrosterid);
							}editor.putBoolean("allrosterjustremoved", true);
							editor.putBoolean("SMSDROP", false);
							editor.commit();
							((Activity) mContext).finish();
						}
					}else {
						// Resets the started flag and shows a message; no preference is changed on
						// this path.
						GetAllRouteInformation.started=false;
						new AlertDialogBoxShown().messageBoxShown(mContext.getString(R.string.smart),"Something went wrong please try again later.",mContext, "");
					}

				}

			} catch (Exception e) {
			}
		}

		/** Appends an event to the XML queue kept in preferences for later sync. */
		protected void createxmlonInternetconnectionLoss(String EventNumber,
				String module,
				String ParameterName, String ParameterValue,String UpdatedDate) {

			try {
				// The document is built once per outer instance. Each call adds its one Event under
				// EventMain and takes it out again once serialized; the events stored earlier follow
				// it in preferences.
				if (isListnerOnCreateXml == false) {
					documentBuilderFactory = DocumentBuilderFactory
							.newInstance();
					documentBuilder = documentBuilderFactory
							.newDocumentBuilder();
					document = documentBuilder.newDocument();

					// create root element
					rootElement = document.createElement("EventMain");
					document.appendChild(rootElement);
					isListnerOnCreateXml = true;
				}
				// create event element
				Element eventElement = document.createElement("Event");
				rootElement.appendChild(eventElement);

				Element ENElement = document.createElement("EN");
				eventElement.appendChild(ENElement);
				ENElement.setAttribute("ENV", EventNumber);

				Element MDElement = document.createElement("MD");
				eventElement.appendChild(MDElement);
				MDElement.setAttribute("MDN", module);

				Element UPElement = document.createElement("UP");
				eventElement.appendChild(UPElement);
				UPElement.setAttribute("UPN", UpdatedDate);

				// ParameterName and ParameterValue are "&"-separated lists paired by index. For
				// example, "a&b" with "1&2" gives PRM PN="a" ENV="1" and PRM PN="b" ENV="2".
				// ParameterValue needs at least as many parts as ParameterName, or the index
				// throws, and that exception is not caught here.
				if (ParameterName != "") {
					String[] param = ParameterName.split("&");
					String[] paramvalue = ParameterValue.split("&");

					for (int i = 0; i < param.length; i++) {
						Element PrmElement = document.createElement("PRM");
						eventElement.appendChild(PrmElement);
						PrmElement.setAttribute("PN", param[i].toString());
						PrmElement.setAttribute("ENV",
								paramvalue[i].toString());
					}
				}

				TransformerFactory transformerFactory = TransformerFactory
						.newInstance();
				Transformer transformer = null;
				try {
					transformer = transformerFactory.newTransformer();
				} catch (TransformerConfigurationException e) {
					e.printStackTrace();
				}

				// Output is indented UTF-8 XML version 1.0 that keeps its XML declaration.
				Properties outFormat = new Properties();
				outFormat.setProperty(OutputKeys.INDENT, "yes");
				outFormat.setProperty(OutputKeys.METHOD, "xml");
				outFormat.setProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
				outFormat.setProperty(OutputKeys.VERSION, "1.0");
				outFormat.setProperty(OutputKeys.ENCODING, "UTF-8");
				transformer.setOutputProperties(outFormat);

				// The document is serialized from the root, and earlier events have already been
				// removed, so the text holds EventMain wrapping only this event.
				DOMSource domSource = new DOMSource(
						document.getDocumentElement());
				java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream();
				StreamResult result = new StreamResult(output);
				try {
					transformer.transform(domSource, result);
				} catch (TransformerException e) {
					e.printStackTrace();
				}
				String converttostring = output.toString();
				// Detaching the event keeps the next call from serializing it again.
				rootElement.removeChild(eventElement);
				String xmlText = "";
				xmlText = prefs.getString("xmlinsharedPreference", "");
				// The new chunk goes in front of the stored text, so the newest event comes first,
				// and each chunk carries its own declaration and EventMain root.
				converttostring = converttostring + xmlText;
				// A plain substring test: storing is skipped when the stored text contains both
				// the event number and the update date anywhere, even if they belong to different
				// events.
				if (xmlText.contains(EventNumber)
						&& xmlText.contains(UpdatedDate)) {

				} else {
					// Store Data to Preferences
					editor.putString("xmlinsharedPreference", converttostring);
					editor.commit();
				}

			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}

		}
		
		
		private void ProcessXML(String Data, String Tag) {
		}

	}
}
