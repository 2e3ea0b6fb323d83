/*
 * Uploads a receipt to a server as a multipart POST on a background task, then records the result
 * locally once the server answers. The entry method starts a LongOperation, whose constructor
 * stores the request data and also fills the outer class's app, prefs and editor fields.
 * doInBackground writes the Type, Amount, RKeys and file parts through the shared conn and dos
 * fields and keeps the HTTP status in responsefrmserver. onPostExecute reads that status on the UI
 * thread: a 200 updates preferences and the receipt store, while any other status re-enables the
 * send button. Two helpers clear the camera image preferences and delete a directory tree.
 */
package brareria;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import smart.cabs.R;
import smart.cabs.ServiceProviderApp;

public class HttpReceiptUpload {

	/**
	 * Holds the HTTP status as text; it stays "0" when the request throws before a response code
	 * is read, and only "200" counts as success.
	 */
	String responsefrmserver = "0";
	public String items[] = null;
	DataOutputStream dos;
	ServiceProviderApp app;
	HttpURLConnection conn;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	static final String APP_VERIFICATION_PATH_SD_CARD = "VerificationTemp";

	private static final String IMAGE_DIRECTORY_NAME = "/Smart24x7/";
	public String[] proofarray;
	
	public void onCreate(String pathUrl, String uid, String rid, String amount, File renamedFile,
			Context context, FileInputStream fileInputStream,ImageView showimage, Button sendinfoButton,String routeId,boolean editstatus,String oid,String sid, String suborderid, String selectedYear,String selectedMonth,String selectedDate) {

		// executeOnExecutor exists only from API 11, so older devices fall back to plain execute.
		if (Build.VERSION.SDK_INT >= 11) {
			new LongOperation(pathUrl, uid, rid, amount, renamedFile, context, fileInputStream, showimage,sendinfoButton,routeId,editstatus,oid, sid,suborderid,selectedYear,selectedMonth,selectedDate).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else {
			new LongOperation(pathUrl, uid, rid, amount, renamedFile, context,
					fileInputStream,showimage,sendinfoButton,routeId,editstatus,oid,sid,suborderid,selectedYear,selectedMonth,selectedDate).execute("");
		}

	}
	
	/**
	 * Runs one upload; the progress dialog is created in onPreExecute and dismissed in
	 * onPostExecute, so both callbacks depend on that order.
	 */
	class LongOperation extends AsyncTask<String, Void, String> {
		
		int _photoid;
		String UID,type,amount,routeId;
		ProgressDialog pbarDialog;
		ImageView showimage;
		FileInputStream fileInputStream = null;
		String urlString;
		Button  sendinfoButton;
		URL connectURL;
		File renamedFile;
		boolean editstatus;
		Context context;
		int _dyn;
		String OID;String SID;String RID;
		private ReceiptInfo receiptinfo;
		String deviceid;
		int i;
		String M,Y,D;
		
		String opration,filepath;
		
		public LongOperation(String pathUrl, String uid, String rid,
				String amount, File renamedFile, Context context,
				FileInputStream fileInputStream, ImageView showimage,
				Button sendinfoButton,String routeId,boolean editstatus,String oid,String sid, String suborderid, String selectedYear,String selectedMonth,String selectedDate) {

			// Every assignment shares this try, so a malformed URL skips all the fields after
			// connectURL and leaves them null.
			try {
				
				connectURL = new URL(pathUrl);
				UID = uid;
				// The rid argument becomes the Type form field, while suborderid fills RID for the
				// RKeys field.
				type = rid;
				this.amount = amount;
				this.routeId = routeId;
				this.renamedFile = renamedFile;
				this.editstatus= editstatus;
				this.context=context;
				this.showimage = showimage;
				this.sendinfoButton = sendinfoButton;
				this.fileInputStream = fileInputStream;
				this.OID = oid;
				this.SID = sid;
				RID = suborderid;
				M = selectedMonth;
				Y = selectedYear;
				D = selectedDate;
				app = (ServiceProviderApp) context.getApplicationContext();
				prefs = PreferenceManager.getDefaultSharedPreferences(context);
				editor = prefs.edit();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... arg0) {

			ProcessXML();

			return null;
		}

		private void ProcessXML() {

			try {
				// Lifts StrictMode limits for the worker thread that runs this method.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);


				Log.e("fSnd", "Starting Http File Sending to URL");

				// ------------------ CLIENT REQUEST
				conn = (HttpURLConnection) connectURL.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				// The boundary "*****" must match the "--*****" separators written below, or the
				// server cannot split the parts.
				conn.setRequestProperty("Content-Type","multipart/form-data;boundary=" + "*****");
				dos = new DataOutputStream(conn.getOutputStream());
				
				

				dos.writeBytes("--" + "*****" + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"Type\""
						+ "\r\n");
				dos.writeBytes("\r\n");
				dos.writeBytes(type);
				dos.writeBytes("\r\n");

				
				//To For Amount Key
				dos.writeBytes("--" + "*****" + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"Amount\""
						+ "\r\n");
				dos.writeBytes("\r\n");
				dos.writeBytes(amount);
				dos.writeBytes("\r\n");
				//To For RKeys: order$sub$route$year$month$day_uid
				dos.writeBytes("--" + "*****" + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"RKeys\""
						+ "\r\n");
				dos.writeBytes("\r\n");
				// Joins the keys as order$sub$route$year$month$day_uid, for example oid 12, sid 3,
				// suborderid 7 gives "12$3$7$" followed by year, month and day, then "_" and the
				// uid.
				dos.writeBytes(""+OID+"$"+SID+"$"+RID+"$"+Y+"$"+M+"$"+D+"_"+UID);
				dos.writeBytes("\r\n");
				
				dos.writeBytes("--" + "*****" + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\""
						+ "uploadedfile" + "\";filename=\"" + "ovicam_temp_vid.mp4" + "\""
						+ "\r\n");
				dos.writeBytes("\r\n");
				// The file bytes, the trailing CRLF and the closing "--*****--" boundary are
				// written only when a stream was supplied.
				if (fileInputStream != null) {
					int bytesAvailable = fileInputStream.available();
					int maxBufferSize = 1024;
					// Reads in chunks of at most 1024 bytes, sized by available(); a 2500-byte
					// file gives reads of 1024, 1024 and 452.
					int bufferSize = Math.min(bytesAvailable, maxBufferSize);

					byte[] buffer = new byte[bufferSize];

					// read file and write it into form...
					int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

					while (bytesRead > 0) {
						dos.write(buffer, 0, bufferSize);
						bytesAvailable = fileInputStream.available();
						bufferSize = Math.min(bytesAvailable, maxBufferSize);
						bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					}
					// send multipart form data necesssary
					// after file data...
					dos.writeBytes("\r\n");
					dos.writeBytes("--" + "*****" + "--" + "\r\n");
					// close streams
					fileInputStream.close();
					dos.flush();

				}

				// Reading the response code sends the request and waits for the server's status.
				responsefrmserver = conn.getResponseCode()+"";

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Parses a string into a DOM document, wrapping each checked parser error in a
		 * RuntimeException.
		 */
		private Document parseXmlFile(String in) {
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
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
			
			pbarDialog.dismiss();
			
			Log.d("MEERA== ", responsefrmserver);
			
			if (responsefrmserver.equals("200")) {
				
				// In edit mode the value replaces the stored entry through updateReceiptInfo
				// instead of adding a new row.
				if (editstatus == true) {
					if (type.equalsIgnoreCase("4")) {
					editor.putString("waitingTime", amount);
					}
					else if (type.equalsIgnoreCase("6")) {
						editor.putString("individualRate", amount.toString());
					}
					else {
					// Float.parseFloat throws NumberFormatException for a non-numeric amount,
					// which is not caught here.
					editor.putFloat("totalReceiptAmount", (prefs.getFloat(
							"totalReceiptAmount", 0f) + Float
							.parseFloat(amount)));
					
					receiptinfo = new ReceiptInfo(routeId, UID, type, amount,renamedFile.getPath());
				
					app.getDataManager().updateReceiptInfo(receiptinfo);
					}
				
				} else {
					if (type.equalsIgnoreCase("4")) {
						// Strips the " hr" suffix, so "2 hr" is stored as "2"; the edit branch
						// above stores the amount unchanged.
						editor.putString("waitingTime", amount.replace(" hr", ""));
					}
					else if (type.equalsIgnoreCase("6")) {
						editor.putString("individualRate", amount);
					}
					else if (type.equalsIgnoreCase("5")) {
						// Adds to a running total, e.g. a stored 10.5 plus an amount of "4.5"
						// gives 15.0.
						editor.putFloat("interState", (prefs.getFloat(
								"interState", 0f) + Float
								.parseFloat(amount)));
						receiptinfo = new ReceiptInfo(routeId, UID, type, amount,renamedFile.getPath());
						app.getDataManager().insertReceiptData(receiptinfo);
					}
					else {
						editor.putFloat("totalReceiptAmount", (prefs.getFloat(
								"totalReceiptAmount", 0f) + Float
								.parseFloat(amount)));
						
						receiptinfo = new ReceiptInfo(routeId, UID, type, amount,renamedFile.getPath());
						app.getDataManager().insertReceiptData(receiptinfo);
					}
				}
				
				// Commits every preference change from the branches above in one write; nothing is
				// saved when the status is not 200.
				editor.commit();
			} else {
				// Re-enabling the button lets the user retry after a failed or non-200 upload.
				sendinfoButton.setClickable(true);
				Toast.makeText(context, "Not submitted please try again.", Toast.LENGTH_SHORT).show();
			}
			
		}

		@Override
		protected void onProgressUpdate(Void... item) {

		}

		@Override
		protected void onPreExecute() {
			
			pbarDialog = new ProgressDialog(context);
			pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pbarDialog.setMessage(context.getString(R.string.wait));
			// A cancelled dialog does not stop the upload; onPostExecute still runs and dismisses
			// it.
			pbarDialog.setCancelable(true);
			pbarDialog.show();
			super.onPreExecute();
		}

	}

	public void clearImagePath(Context c) {
		// Clears every key in the "CameraIMage" preferences file, not just the image path.
		SharedPreferences clearpref = c.getSharedPreferences("CameraIMage",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = clearpref.edit();
		edit.clear();
		edit.commit();
	}
	
	/**
	 * Deletes the tree depth-first so each directory is already empty when its own delete runs; a
	 * path that is not a directory is left alone.
	 */
	public static void deleteDirectory(File path,Context c) {
		if( path.isDirectory() ) {
			for(String child : path.list()) {
				File processFile = new File(path,child); 
				if (processFile.isDirectory()) {
					deleteDirectory(processFile,c);
					processFile.delete();
				} else {
					processFile.delete();
				}
				
			}
			path.delete();
		}
	}

}
