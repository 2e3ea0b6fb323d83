/*
 * Logs a driver in through a SOAP DriverLogin call and acts on the reply. onCreate starts
 * LongOperation, which shows a spinner and sends the credentials from a background thread. It then
 * splits the XML reply into the outer arrays items, namearray, loginarray, languagearray and
 * diarray. Its onPostExecute either shows the server's message or saves the driver in shared
 * preferences, optionally starts DownloadImageTask to fetch the photo and store a CheckAttendent
 * locally, and opens HomeScreenActivity. The photo task reads the outer arrays and password, which
 * the login task fills before starting it.
 */
package smart.cabs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Locale;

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

public class DeviceLoginService {
	/**
	 * Filled by LongOperation from the reply, where index i of each array belongs to the i-th UID
	 * record; items is left null on the error reply.
	 */
	public String[] items=null,namearray,loginarray,rwarray,languagearray,diarray;
	String exception = "Printing Exception.",password;
	File file;
     	
	public void onCreate(Context show,String username,String password,String deviceno,String latitude,String longtitude,ServiceProviderApp app) {
		new LongOperation(show,username,password,deviceno,latitude,longtitude,app).execute("");
		// This outer copy is the password DownloadImageTask stores with the driver record;
		// LongOperation sends its own copy to the server.
		this.password=password;
	
	}

	// store the downloaded profile pic on sd card.......................................................................
	public File saveImageToExternalStorage(Bitmap finalBitmap) {
		String root = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		// Files go under Smart/ServiceProvider on external storage and are named by the current
		// time in milliseconds, so each save creates a new file.
		String path = root + "/Smart/ServiceProvider";
		try {
			File myDir = new File(path);
			if (!myDir.exists())
				myDir.mkdirs();
			file = new File(path, "" + System.currentTimeMillis());
			file.createNewFile();

			OutputStream fOut = new FileOutputStream(file);
			finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
		}
		// Exceptions are swallowed, so the returned File is whatever the field holds at this
		// moment and may not contain an image.
		return file;
		
	}

	// download the driver pic, store it and save the driver in the local database................
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		String mobileno, name, uid;
		ServiceProviderApp app;
		public DownloadImageTask(ServiceProviderApp app, String name,String mobileno, String uid) {
			this.name = name; this.mobileno = mobileno;
			this.uid = uid; this.app=app;
		}
		@Override
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap photo = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				photo = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return photo;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) 
		{
			
			file = saveImageToExternalStorage(result);
			// The name and id come from the first entries of the outer arrays, the phone from
			// mobileno and the password from the outer field, together with the saved image path.
			CheckAttendent a=new CheckAttendent(namearray[0], mobileno, password, file.getAbsolutePath(),items[0], "");
				app.getDataManager().insertAttendent(a);
		}
	}
	
	class LongOperation extends AsyncTask<String, Void, String> {
		ProgressDialog pbarDialog;
		int checkeditemposition, i, _dyn, _photoid;
		Context show; String username,deviceno,lat,lng,password;
		ServiceProviderApp app; SharedPreferences prefs; SharedPreferences.Editor editor;
		
		@SuppressLint("CommitPrefEdits")
		public LongOperation(Context context,String username,String password,String deviceno,String latitude,String longtitude,ServiceProviderApp app) {
			this.show = context; this.username=username; this.password=password; this.deviceno=deviceno;
			this.lat=latitude; this.app=app; this.lng=longtitude;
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
				String METHOD_NAME = "DriverLogin";
				String SOAP_ACTION = "http://tempuri.org/IDrivers/DriverLogin";
				
				  SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				  request.addProperty("userName_",username); request.addProperty("password_",password);
				  request.addProperty("deviceNo",deviceno);
				  // The coordinates come from the last values saved in preferences, defaulting to
				  // 0.0, rather than from the lat and lng passed in.
				  request.addProperty("latitude_",prefs.getString("lastlat", "0.0"));
				  request.addProperty("longitude_",prefs.getString("lastlng", "0.0"));
				  request.addProperty("userType_","1");
				  SoapSerializationEnvelope envelope = new
				  SoapSerializationEnvelope(SoapEnvelope.VER11); envelope.dotNet = true;
				  // dotNet makes ksoap2 encode the request the way a .NET SOAP service expects,
				  // and the transport waits at most 15000 ms.
				  envelope.setOutputSoapObject(request); HttpTransportSE androidHttpTransport
				  = new HttpTransportSE(END_POINT,15000); androidHttpTransport.call(SOAP_ACTION,
				  envelope); String result = envelope.getResponse().toString();
				 
				
				Document doc = parseXmlFile(result);
				NodeList uid = doc.getElementsByTagName("UID");
				NodeList name = doc.getElementsByTagName("Name");
				NodeList loginstatus = doc.getElementsByTagName("LoginStatus");
				NodeList language = doc.getElementsByTagName("Language");
				NodeList di = doc.getElementsByTagName("DI");
				
				System.out.println("list length:" + uid.getLength());
				String uidstore = "",namestore = "",loginstatusstore = "",languagestore = "",distore="";
				if (result.equals("<root><error>Error</error></root>")) {items=null;} 
				else {
					// Values are joined with &, so UIDs 12 and 15 give "12&15&", which split later
					// turns into ["12","15"]. Every other tag must appear at least as often as
					// UID; otherwise item(i) returns null and parsing ends in the catch below.
					for (int i = 0; i < uid.getLength(); i++) {
						uidstore = uidstore + uid.item(i).getTextContent() + "&";
						namestore = namestore + name.item(i).getTextContent() + "&";
						loginstatusstore = loginstatusstore+ loginstatus.item(i).getTextContent() + "&";
						languagestore = languagestore+ language.item(i).getTextContent() + "&";
						distore = distore+ di.item(i).getTextContent() + "&";
					}
				}
			
				if (!uidstore.equalsIgnoreCase("")) {
					items = uidstore.split("&");
					namearray = namestore.split("&");
					loginarray = loginstatusstore.split("&");
					languagearray = languagestore.split("&");
					diarray = distore.split("&");
				}
			} catch (Exception e) {
				// Network, SOAP and parse failures all end here and leave the arrays as they were,
				// so a still-null items leads to the generic error message.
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
				// setCancelable(true) lets the user dismiss the spinner with back, which makes
				// this false so the whole reply is ignored. If onPreExecute failed to create the
				// dialog, the null pointer is swallowed below with the same result.
				if (pbarDialog.isShowing()) 
				{
					pbarDialog.cancel();
					//for change language................................................
					String lang="en";
					Locale locale = new Locale(lang);
					Locale.setDefault(locale);
					Configuration config = new Configuration();
					config.locale = locale;
					show.getResources().updateConfiguration(config, show.getResources().getDisplayMetrics());
					
					//................................................................
					if (items != null) 
					{
						
					// A login status longer than five characters is taken as a message to show the
					// user; a shorter one falls through to the UID check.
					if (loginarray[0].length()>5) {
					new AlertDialogBoxShown().messageBoxShown("Smart24x7",loginarray[0] ,show,"25");
						}			
					  else if(Integer.parseInt(items[0])>0)
					  {
					  // Reaching here needs items[0] to parse as a positive number; a non-numeric
					  // value throws in the condition and is silently dropped by the outer catch.
					  Log.d("DriverLoggedIN",items[0]);
				         //saving the data...from api or login
						  editor.putString("LastDriver", username);
						  editor.putString("Drivercurrentlylogin", items[0]);
						  editor.putString("dname", namearray[0]);
						  editor.putString("langnow", languagearray[0]);
						  editor.putString("DriverMobileNo", deviceno);
						  editor.commit();
						  //download the driver pic from api
						 if(!app.getDataManager().getmylist().toString().contains(username)){
							  // The photo is fetched only when the text of the stored driver list
							  // does not contain the username. This is a substring test on the
							  // whole list, and diarray[0] serves as the image URL.
							  new DownloadImageTask(app,namearray[0],username,items[0]).execute(diarray[0]); }
						  
						  Intent intent=new Intent(show,HomeScreenActivity.class);
						  show.startActivity(intent);
						  ((Activity) show).finish();
					  }
					  else{
						  new AlertDialogBoxShown().messageBoxShown("Smart24x7","Not valid driver please register a new account.",show,"25");
					  }
					  }
					else
					{
						new AlertDialogBoxShown().messageBoxShown("Smart24x7","Something went wrong please try again later. ", show,"25");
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
				pbarDialog.setMessage("Please wait...");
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
