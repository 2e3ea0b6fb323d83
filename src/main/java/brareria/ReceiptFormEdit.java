/*
 * Edits one stored receipt. onCreate reads the receipt id and roster keys from the launching
 * intent, loads the stored amount and picture, and fixes a timestamped JPEG path under the public
 * Pictures folder. takeImage sends the camera to that path, and onActivityResult shows a
 * downsampled copy of the photo. submitReceiptForm writes whatever bitmap is shown back to the
 * same path and hands it to UploadFile. UploadFile sends it through HttpReceiptUpload with the
 * stored type, the typed amount and the roster keys.
 */
package brareria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import smart.cabs.CheckInternetConnection;
import smart.cabs.R;
import smart.cabs.ServiceProviderApp;

public class ReceiptFormEdit extends Activity {

	ImageView receiptImage;
	ServiceProviderApp app;
	EditText amountET;
	Spinner typeET;

	/**
	 * Request code handed to the camera in takeImage and matched in onActivityResult to recognise
	 * the camera's result.
	 */
	int CAMERA_REQUEST = 1233;
	/**
	 * Joined with APP_RECEIPT_PATH_SD_CARD in createImagePath to give the folder
	 * Smart24x7/CabReceipts under the public Pictures directory.
	 */
	private static final String IMAGE_DIRECTORY_NAME = "/Smart24x7/";
	String Id, Type;

	String[] receiptType;
	ArrayAdapter<String> dataAdapter;
	final String APP_RECEIPT_PATH_SD_CARD = "CabReceipts";
	String routeId;
	private Button submit;
	private CheckInternetConnection checkconnection;
	private Boolean connectivity;

	private File mediaStorageDir,renamedFile;
	/**
	 * Set once per activity in createImagePath. The camera writes to it and submitReceiptForm
	 * overwrites it, so every retake within one visit reuses the same file name.
	 */
	Uri imageFileUri;
	 
	String[] array;
	
	ArrayList<String> langList;
	TextView tv_amount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.receipt_form);
		app = (ServiceProviderApp) getApplicationContext();
		checkconnection = new CheckInternetConnection();
		receiptImage = (ImageView) findViewById(R.id.showimage);
		amountET = (EditText) findViewById(R.id.et_amount);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		submit = (Button) findViewById(R.id.sendinfo);
		typeET = (Spinner) findViewById(R.id.receipttype);
		array = getResources().getStringArray(R.array.ReceiptType);
		dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array);
		typeET.setAdapter(dataAdapter);

		// the receipt to edit and its roster's keys, as ReceiptListScreen hands them on
		Id = getIntent().getStringExtra("ReceiptID");
		routeId = getIntent().getStringExtra("RID");
		// The type sent on upload is the one already stored for this receipt; the spinner does not
		// feed it.
		Type = app.getDataManager().getReceiptData(Id).getType();
		// createImagePath runs in onCreate so that imageFileUri exists before takeImage or
		// submitReceiptForm can use it.
		createImagePath();
		getDataAccordingID(Id);
	}
	
	private void getDataAccordingID(String Id2) {

		// Fills the form from the stored record: the amount text, and the picture decoded from its
		// saved path. BitmapFactory.decodeFile returns null when the file cannot be decoded.
		ReceiptInfo mReceiptInfo = app.getDataManager().getReceiptData(Id2);

		amountET.setText(mReceiptInfo.getAmount());
		typeET.setSelection(0);
		receiptImage.setImageBitmap(BitmapFactory.decodeFile(mReceiptInfo
				.getImagePath()));

	}

	/**
	 * Single-choice dialog over receiptType with the first entry preselected. The item listener
	 * does nothing; the choice is read from the dialog's list only when Ok is pressed.
	 */
	protected void showReceipTypeDialog() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		
		
		alertDialog.setTitle("Select your document type.");

		
		
		alertDialog
				.setSingleChoiceItems(receiptType, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								
								
							}
						})
				
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					private int checkeditemposition;

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (receiptType.equals(null)) {

							dialog.dismiss();
						} else {

							// The checked position comes from the AlertDialog's own ListView,
							// which tracks the single-choice selection.
							ListView lw = ((AlertDialog) dialog).getListView();

							Object checkedItem = lw.getAdapter().getItem(
									checkeditemposition = lw
											.getCheckedItemPosition());

							int positionofselected = lw
									.getCheckedItemPosition();

							String selectedName = checkedItem
									.toString().trim();

							// The chosen type's label is written into the amount field.
							amountET.setText(selectedName); 
							
							// For "Waiting Time" the field's caption becomes Time and the soft
							// keyboard is hidden.
							if(selectedName.equalsIgnoreCase("Waiting Time")){
								tv_amount.setText("Time");
								InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(amountET.getWindowToken(), 0);
								
							}
							

						}
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
					}
				});
		alertDialog.show();

	}

	private void createImagePath() {
		// Gives, for example, Pictures/Smart24x7/CabReceipts; the file name below is the current
		// millis followed by .jpg.
		mediaStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME
						+ APP_RECEIPT_PATH_SD_CARD);

		// Create the storage directory if it does not exist
		mediaStorageDir.mkdirs();

		// Make the folder writable for everyone
		mediaStorageDir.setWritable(true, false);

		// Create a media file name
		imageFileUri = Uri.fromFile(new File(mediaStorageDir.getPath(),
				System.currentTimeMillis() + ".jpg"));

	}

	/**
	 * Saves the displayed bitmap, not the camera's full-size file, as a quality-100 JPEG over
	 * imageFileUri's path, then uploads that path. When the picture came from getDataAccordingID,
	 * this copies the stored image to the new path.
	 */
	public void submitReceiptForm(View view) {
		
		connectivity=checkconnection.checkNow(this);
		// nothing to send while the form shows no picture
		if (!(receiptImage.getDrawable() instanceof BitmapDrawable)) {
			Toast.makeText(this, getString(R.string.clickPhoto), Toast.LENGTH_SHORT).show();
			return;
		}
			
					renamedFile=new File(imageFileUri.getPath()); 
		
				try {
		            FileOutputStream out = new FileOutputStream(renamedFile);
		            // The check above keeps this cast to a picture set with setImageBitmap.
		            Bitmap bmp = ((BitmapDrawable) receiptImage.getDrawable()).getBitmap();
		           bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		            out.flush();
		            out.close();
		        } catch (FileNotFoundException e) {
		            e.printStackTrace();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
				UploadFile(renamedFile.getPath());
	}

	/**
	 * Runs the upload only when CheckInternetConnection reports a connection, and otherwise shows
	 * a toast. OID, SID, Y, M and D come from the extras set by ReceiptListScreen's receiptIntent;
	 * routeId, read from RID, is passed twice.
	 */
	private void UploadFile(String path) {
		connectivity=checkconnection.checkNow(this);
		if(connectivity){
		try {
			FileInputStream finput=new FileInputStream(path);
			// Disabled only after the file stream opened, so a missing file leaves the button
			// usable. The button itself is handed to HttpReceiptUpload.
			submit.setClickable(false);
			HttpReceiptUpload multipart = new HttpReceiptUpload();
			Bundle keys = getIntent().getExtras();
			multipart.onCreate("http://cabs.example/spot/BookingProofs.aspx", Id, Type, amountET.getText().toString(),
					new File(path), this, finput, receiptImage, submit, routeId, true, keys.getString("OID"),
					keys.getString("SID"), routeId, keys.getString("Y"), keys.getString("M"), keys.getString("D"));
			
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			} 
		}
		else
		{
			Toast.makeText(ReceiptFormEdit.this, "No Internet Connection.", Toast.LENGTH_SHORT).show();
		}
	}

	public void cancelReceiptForm(View view) {
		finish();
	}

	
	/**
	 * EXTRA_OUTPUT makes the camera save the full photo at imageFileUri. That is why
	 * onActivityResult decodes this file instead of reading the result intent.
	 */
	public void takeImage(View view) {

		Intent cameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
		startActivityForResult(cameraIntent, CAMERA_REQUEST);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// -1 is Activity.RESULT_OK; a cancelled capture leaves the current picture in place.
		if (-1 == resultCode) {
			if (requestCode == CAMERA_REQUEST) {

				BitmapFactory.Options options = new BitmapFactory.Options();
				// The decoder rounds inSampleSize down to a power of two, so 7 acts as 4. A
				// 4000x3000 photo becomes 1000x750, about 3 MB at the 4 bytes per pixel of
				// ARGB_8888.
				options.inSampleSize =7;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap photo = BitmapFactory.decodeFile(imageFileUri.getPath(),
						options);

				receiptImage.setImageBitmap(photo);

			}
		}
	}

	/**
	 * Without a super call the back key does nothing; cancelReceiptForm is the way to leave the
	 * form.
	 */
	@Override
	public void onBackPressed() {
	}
}
