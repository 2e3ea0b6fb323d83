/*
 * Deletes a cab receipt on a server and then locally. onCreate starts a LongOperation AsyncTask.
 * onPreExecute shows a non-cancelable spinner, and doInBackground sends the delete request and
 * stores the response body in getresult. On the UI thread, onPostExecute dismisses the spinner.
 * Only when the body is exactly "1" does it remove the receipt through the app's data manager,
 * drop it from the list adapter and subtract its amount from a running total in default shared
 * preferences. deleteDirectory and clearImagePath are standalone helpers.
 */
package brareria;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import smart.cabs.R;
import smart.cabs.ServiceProviderApp;

public class HttpReceiptDelete {

	final static String APP_VERIFICATION_PATH_SD_CARD = "VerificationTemp";
	private final static String IMAGE_DIRECTORY_NAME = "/CabReceipts/";
	
	DataOutputStream dos;
	/**
	 * Set to "200" once any response line has been read.
	 */
	String responsefrmserver="0";
	public String[] items=null;
	public String[] proofarray;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	ServiceProviderApp app;

	HttpURLConnection conn;


	public void onCreate(String url,ReceiptListViewAdapter mAdapter,Context context,int position,String receiptrkey,String type,String receiptamount,String receiptid)
	{
		// receiptrkey is sent to the server as the receipt key, while receiptid is the local id
		// used for the database delete; each call runs a new task, and the empty-string argument
		// goes unused by doInBackground.
		new LongOperation(url,mAdapter,context,position,receiptrkey,type,receiptamount,receiptid).execute("");

	}


	class LongOperation extends AsyncTask<String, Void, String> {

		private ReceiptInfo receiptinfo;
		int _dyn;
		int _photoid;
		EditText type;
		Button sendinfoButton;
		String routeId;
		ProgressDialog pbarDialog;
		URL connectURL;
		String deviceid;
		String filepath;
		String getresult;
		String opration;
		String urlString;
		int i;
		boolean editstatus;
		File renamedFile;
		String ID,type2,rs,UID;
		Context context;
		ReceiptListViewAdapter adapter;
		int pos;
		ImageView showimage;
		FileInputStream fileInputStream = null;
		/**
		 * If the URL is malformed, the catch skips every assignment after it, so context, adapter,
		 * prefs and the receipt values stay null.
		 */
		public LongOperation(String urlWebService,ReceiptListViewAdapter mAdapter,Context ctx,int position,String receiptrkey,String type,String receiptamount,String receiptid) {
			try {
				this.connectURL = new URL(urlWebService);
				ID=receiptrkey;
				type2=type;
				rs=receiptamount;
				UID=receiptid;
				context=ctx;
				pos=position;
				adapter=mAdapter;
				app=(ServiceProviderApp) ctx.getApplicationContext();
				prefs =  PreferenceManager.getDefaultSharedPreferences(context);
				editor= prefs.edit();

			} catch(MalformedURLException ex) {
				ex.printStackTrace();
			}

		} 

		@Override
		protected String doInBackground(String... param) {


			ProcessXML();

			return null;
		}

		private void ProcessXML()
		{      
			BufferedReader reader = null;
			try
			{ 
				// Defined URL  where to send data
				URL url = new URL("https://receipts.example/DeleteProof.aspx?Type=" + type2 + "&Amount=" + rs + "&RKeys="+ ID);
				// Send POST data request

				URLConnection conn = url.openConnection();
				// setDoOutput(true) turns the request into a POST, but the writer below flushes
				// without writing anything, so the values reach the server only in the query
				// string.
				conn.setDoOutput(true); 

				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream()); 
				wr.flush();

				// Get the server response 

				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				// Lines are joined with no separator, so a body of "1" followed by a newline
				// becomes "1", the value onPostExecute compares against.
				StringBuilder sb = new StringBuilder();
				String line = null;

				// Read Server Response
				while((line = reader.readLine()) != null)
				{
					// Append server response in string
					sb.append(line + "");
					responsefrmserver ="200";

				}

				// Append Server Response To Content String 
				getresult = sb.toString();				
			}

			catch(Exception ex)
			{ex.printStackTrace();
			}
			finally
			{
				// reader is still null if the request failed before it was opened; the resulting
				// NullPointerException lands in the empty catch.
				try
				{
					reader.close();
				}
				catch(Exception ex) {

				}
			}

		}

		private Document parseXmlFile(String instring )
		{
			try 
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// do not expand entity references from the parsed text
				factory.setExpandEntityReferences(false);
				DocumentBuilder newDocumentBuilder;
				newDocumentBuilder = factory.newDocumentBuilder();
				Document document = newDocumentBuilder.parse(new InputSource(new StringReader(instring)));
				return document;
			} catch (ParserConfigurationException e) {

				throw new RuntimeException(e);

			} catch (SAXException e) {

				throw new RuntimeException(e);

			} catch (IOException e) {

				throw new RuntimeException(e);

			}
		}

		@SuppressLint("ShowToast") 
		@Override
		protected void onPostExecute(String result) {

			// pbarDialog was created in onPreExecute, which AsyncTask runs before doInBackground
			// and this method.
			pbarDialog.dismiss();
			// getresult stays null when the request threw, so a failed request and any body other
			// than "1" both show the retry toast.
			if(getresult!=null && getresult.equals("1"))
			{
				app.getDataManager().deleteReceiptInfoList(UID);
				adapter.remove(adapter.getItem(pos));
				adapter.notifyDataSetChanged();
				// Type "5", compared ignoring case, lowers interState and every other type lowers
				// totalReceiptAmount; for example, a stored 120.5 and amount "20" leave 100.5, and
				// Float.parseFloat throws if the amount is not numeric.
				if(type2.equalsIgnoreCase("5"))
				{
					editor.putFloat("interState", prefs.getFloat("interState", 0)-Float.parseFloat(rs));
				}
				else
				{
					editor.putFloat("totalReceiptAmount", prefs.getFloat("totalReceiptAmount", 0)-Float.parseFloat(rs));
				}

				// commit writes the preferences synchronously on the UI thread before returning.
				editor.commit();
			}
			else
			{

				Toast.makeText( context, "Not deleted please try again.", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {


			pbarDialog = new ProgressDialog(context);
			pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pbarDialog.setMessage(context.getString(R.string.wait));
			pbarDialog.setCancelable(false);
			pbarDialog.show();

			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {

			//do nothing
		}

	}
	public static void deleteDirectory(File path,Context context) {
		// A path that is not a directory is left alone; children are deleted depth-first so each
		// directory is already empty when its own delete runs.
		if( path.isDirectory() ) {
			for(File child : path.listFiles()) {
				if(child.isDirectory()){
					deleteDirectory(child,context);
					child.delete();
				}else{
					child.delete();
				}
			}
			path.delete();
		}
	}

	public void clearImagePath(Context context)
	{
		// Clears every key in the private "CameraIMage" preferences file, not just one stored
		// path.
		SharedPreferences sharedPreferences = context.getSharedPreferences("CameraIMage",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor1=sharedPreferences.edit();
		editor1.clear();
		editor1.commit();
	}

}
