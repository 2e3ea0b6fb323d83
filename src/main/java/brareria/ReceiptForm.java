/*
 * Lets a user record a receipt: pick a receipt type, enter an amount, photograph the receipt
 * through a countdown-driven camera preview, and submit it. Picking a type reveals the amount row,
 * picture area and submit button. The retake control swaps the form for the SurfaceView preview
 * and starts a five-second CountDownTimer; when it finishes, captureImage takes a picture, and
 * jpegCallback writes it, shrinks it and shows it. Submitting copies the shown bitmap to a new
 * file, stores a row through NewReciptformDatabse, hands the file to HttpReceiptUpload and clears
 * the form. The camera is opened in surfaceCreated, switched by SwitchCamera and released in
 * surfaceDestroyed, and the ids from the launching Intent are passed along unchanged.
 */
package brareria;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import smart.cabs.AlertDialogBoxShown;
import smart.cabs.CheckInternetConnection;
import smart.cabs.GetAllRouteInformation;
import smart.cabs.NewReciptformDatabse;
import smart.cabs.R;
import smart.cabs.Recieptlistscreentwo;
import smart.cabs.ServiceProviderApp;

/**
 * Implements SurfaceHolder.Callback so the camera follows the lifecycle of the preview surface
 * registered in onCreate.
 */
public class ReceiptForm extends AppCompatActivity implements SurfaceHolder.Callback
{
    /**
     * Subfolder name placed after IMAGE_DIRECTORY_NAME by both captureImage and createImagePath,
     * though each puts the result under a different storage root.
     */
    final String APP_RECEIPT_PATH_SD_CARD = "CabReceipts";
    /**
     * These ids and date parts come from the launching Intent and are stored and uploaded
     * unchanged with each receipt.
     */
    String RID;
    String OID;
    String SID;
    String Y;
    String M;
    String D;

    String RID_;
    String OID_;
    String SID_;
    String Y_;
    String M_;
    String D_;
    /**
     * File of the current picture. captureImage points it at a new name before each shot, and
     * jpegCallback and getFileResized write to it. submitReceiptForm then repoints it at the copy
     * it writes. While it is null, submitting only asks for a picture.
     */
    private File renamedFile;
    AlertDialogBoxShown alertdialog;
    /**
     * Starts as the three names set in onCreate. A tap on the amount field while the label reads
     * the time string replaces it with five hour choices, and showReceipTypeDialog lists whatever
     * it holds at that moment.
     */
    String[] receiptType;
    private CheckInternetConnection checkconnection;
    private Boolean connectivity;
    /**
     * Last checked position, written by the OK handler of each selection dialog.
     */
    int checkeditemposition;
    SharedPreferences.Editor edit;
    EditText amountET, receiptedit;
    Button submit;
    Uri imageFileUri;
    private static final String IMAGE_DIRECTORY_NAME = "/FleetApp/";
    ServiceProviderApp app;
    private File mediaStorageDir;
    TextView tv_amount;
    SharedPreferences pref;
    ImageView receiptImage;


    private Button Skip;
    ArrayList<HashMap<String, String>> employeeList;

    /**
     * Type names from the ReceiptType resource array, listed by the type dropdown; their order
     * fixes the numeric Type.
     */
    String[] array;

    int CAMERA_REQUEST = 1233;

    Camera.ShutterCallback shutterCallback;
    Camera camera;
    RelativeLayout ll_surface;
    RelativeLayout rl_main, takeagain;
    LinearLayout ll_amount;
    Context mContext;
    /**
     * One-based position of the chosen type as a string, set by ShowDropDownForReceipt; it stays
     * "1" until a type is picked.
     */
    String Type = "1";
    /**
     * Becomes true once jpegCallback has written and shown a picture, and UploadFile refuses to
     * upload while it is false. Nothing in this class sets it back to false.
     */
    Boolean image = false;
    String Id;
    /**
     * True while a countdown may update its counter. cancelCamera and the switch button clear it,
     * and the next tick then hides the counter and cancels the timer.
     */
    boolean StopCount = false;
    /**
     * Id of the open camera: the first front-facing one found, or 0. SwitchCamera toggles on it,
     * and the picture rotation is chosen from it.
     */
    int cameraId = 0;
    TextView CountText;
    Camera.PictureCallback jpegCallback;
    BroadcastReceiver connectionbroadcast;

    SurfaceHolder surfaceHolder;
    SurfaceView surfaceView;
    Button switchcamera;
    /**
     * The running countdown, replaced by each StartCountDown call and kept so it can be cancelled.
     */
    CountDownTimer Count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.receipt_form);

        mContext = ReceiptForm.this;

        receiptImage = (ImageView) findViewById(R.id.showimage);
        receiptImage.setVisibility(View.GONE);
        amountET = (EditText) findViewById(R.id.et_amount);
        receiptImage.setVisibility(View.GONE);
        receiptedit = (EditText) findViewById(R.id.receiptedit);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        submit = (Button) findViewById(R.id.sendinfo);
        // The submit button, amount row and retake control stay hidden until a type is picked in
        // ShowDropDownForReceipt.
        submit.setVisibility(View.GONE);
        switchcamera = (Button) findViewById(R.id.swicthcamera);

        takeagain = (RelativeLayout) findViewById(R.id.rl_image_bt);
        CountText = (TextView) findViewById(R.id.count);
        ll_amount=(LinearLayout)findViewById(R.id.ll_amount);
        ll_amount.setVisibility(View.GONE);

        ll_surface  = (RelativeLayout) findViewById(R.id.container);
        rl_main = (RelativeLayout) findViewById(R.id.rl_main);

        Skip = (Button) findViewById(R.id.skip);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        // Registers this activity for surface callbacks; the camera is opened only once
        // surfaceCreated runs.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        checkconnection = new CheckInternetConnection();
        app = (ServiceProviderApp) getApplicationContext();

        alertdialog = new AlertDialogBoxShown();

        // Receipt id plus the ids passed through to the database row and the upload; any missing
        // extra is null.
        Id = getIntent().getStringExtra("ReceiptID");
        RID = getIntent().getStringExtra("RID");
        OID = getIntent().getStringExtra("OID");
        SID = getIntent().getStringExtra("SID");
        Y = getIntent().getStringExtra("Y");
        M = getIntent().getStringExtra("M");
        D = getIntent().getStringExtra("D");

        receiptType = new String[3];
        receiptType[0] = "Toll";
        receiptType[1] = "Parking";
        receiptType[2] = "Challan";

        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        edit = pref.edit();

        // Keeps the keyboard closed on entry until the user taps a field.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        array = getResources().getStringArray(R.array.ReceiptType);

        amountET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                tv_amount.getText().toString();

                // The field acts as a picker only when the label shows the time string: the
                // keyboard is hidden and the hour list replaces receiptType before the dialog
                // opens. With any other label the tap does nothing here, and normal typing goes
                // on.
                if(tv_amount.getText().toString().equals(getResources().getString(R.string.time)))
                {
                    final InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(amountET.getWindowToken(), 0);
                    receiptType = new String[5];
                    receiptType[0] = "1 hr";
                    receiptType[1] = "2 hr";
                    receiptType[2] = "3 hr";
                    receiptType[3] = "4 hr";
                    receiptType[4] = "5 hr";
                    ShowDropDownForAmountt(receiptType,amountET);
                }
            }
        });

        amountET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
              }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                 }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the currency prefix in front of the amount. If an edit removes it, for
                // example when the user selects all and types 5, the whole text becomes the prefix
                // alone and the cursor moves to its end. The setText call fires this watcher
                // again, but the text now holds the prefix, so it stops there.
                if(tv_amount.getText().toString().equalsIgnoreCase("Amount")) {
                    if (!s.toString().contains(mContext.getString(R.string.Rs))) {
                        amountET.setText(mContext.getString(R.string.Rs));
                        Selection.setSelection(amountET.getText(), amountET.getText().length());
                    }
                }
            }
        });

        switchcamera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // Stops the running countdown, if one started, and clears StopCount so any tick
                // still queued hides the counter. After 1200 ms a fresh 5-second countdown starts
                // and the camera is switched.
                if (Count != null) {
                    Count.cancel();
                }
                StopCount = false;

                new Handler().postDelayed(new Runnable()
                {
                    public void run() {
                        int Seconds = 5;
                        StartCountDown(Seconds,view,CountText);

                        // The switch runs after the new countdown has started, so the countdown
                        // goes on whether or not a camera could be opened.
                        SwitchCamera();
                    }
                }, 1200);

            }
        });

        Skip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reads all stored receipts through the database helper before leaving; the result
                // is not kept here.
                NewReciptformDatabse newreceipt = new NewReciptformDatabse(ReceiptForm.this);
                newreceipt.getallreciptdata();
                // Two activities are started in turn, route information first and the receipt list
                // last, and this screen is finished.
                Intent intent = new Intent(ReceiptForm.this, GetAllRouteInformation.class);
                startActivity(intent);
                finish();

                Intent intent2 = new Intent(ReceiptForm.this, Recieptlistscreentwo.class);
                startActivity(intent2);
                finish();
            }
        });


        receiptedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowDropDownForReceipt(array, receiptedit);
            }
        });

        takeagain.setVisibility(View.GONE);

        takeagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takeImage(view);
            }
        });


        // Runs when the camera delivers the JPEG bytes, which are written to renamedFile. On a
        // write error, pictureNotWritten brings the form back and nothing else happens. On
        // success, getFileResized shrinks and rewrites the file, the result is shown, the form
        // replaces the preview, the preview restarts and image is set.
        jpegCallback = new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera camera) {
                FileOutputStream outStream = null;
                try {
                    try {

                        outStream = new FileOutputStream(renamedFile.getPath());
                        outStream.write(data);
                        outStream.close();
                        Log.d("Log", "onPictureTaken - wrote bytes: " + data.length);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        pictureNotWritten();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        pictureNotWritten();
                        return;
                    }

                } catch (final Throwable ex) {
                    throw ex;
                }

                Bitmap bmp = getFileResized(renamedFile.getPath());
                receiptImage.setImageBitmap(bmp);
                rl_main.setVisibility(View.VISIBLE);
                ll_surface.setVisibility(View.GONE);
                refreshCamera();
                image = true;
            }
        };
    }

    /**
     * Shows the counter and starts a timer of Seconds plus one second, ticking once a second. Each
     * tick writes the whole seconds left while StopCount holds; otherwise it hides the counter and
     * cancels. For Seconds = 5 the timer lasts 6000 ms, and the counter counts down toward 0.
     */
    private void StartCountDown(int Seconds, final View view, final TextView Counttext) {
        CountText.setVisibility(View.VISIBLE);
        StopCount = true;

         Count = new CountDownTimer((Seconds * 1000) + 1000, 1 * 1 * 1000)
        {
            public void onTick(long millisUntilFinished)
            {
                if(StopCount){
                    int seconds = (int) (millisUntilFinished / 1000);
                    int timetoalert= (int) millisUntilFinished/1000;
                    int minutes = seconds / 60;
                    seconds = seconds % 60;
                    Counttext.setText(String.valueOf(seconds));
                }else{
                    Counttext.setVisibility(View.GONE);
                    this.cancel();
                }
            }
            public void onFinish()
            {
                try {
                    String data = Counttext.getText().toString();
                    // A picture is taken only when the counter last showed one of these final
                    // values. If it shows anything else, finishing does nothing and the preview
                    // stays up.
                    if(data.equals("00")||data.equals("01")||data.equals("1")||data.equals("0")){
                        Counttext.setText("00");
                        Counttext.setVisibility(View.GONE);
                        captureImage(view);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        };
        Count.start();
    }

    /**
     * Decodes renamedFile at half size, scales it to 400 by 400 pixels and overwrites the same
     * file with the result as PNG, keeping its .jpg name. For a 3000 by 4000 photo, sampling gives
     * 1500 by 2000, the matrix scales by 400/1500 and 400/2000, and the result is 400 by 400, so
     * the aspect ratio is not kept.
     */
    protected Bitmap getFileResized(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
       options.inSampleSize = 2;
       Bitmap bitmap = BitmapFactory.decodeFile(renamedFile.getPath(), options);
        int height=bitmap.getHeight();
        int width=bitmap.getWidth();
        float dp=400;
        Matrix matrix = new Matrix();
        matrix.postScale(dp/width, dp/height);
        Bitmap resizedBitmap;
        resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        BitmapDrawable bmpDrawable;
        bmpDrawable = new BitmapDrawable(resizedBitmap);
        try {
            // Write failures are swallowed, and the resized bitmap is returned either way. The
            // decoded bitmap is recycled only after a successful write.
            FileOutputStream fos = new FileOutputStream(renamedFile);
            resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            bitmap.recycle();
        } catch (Exception e) { }
        return resizedBitmap;
    }

    /**
     * Reports whether any running service has the given class name, checking each entry that
     * ActivityManager returns.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Single-choice dialog over the current receiptType array, with the first item checked. OK
     * writes the checked entry into the amount field; the entry "Waiting Time" also relabels the
     * field "Time" and hides the keyboard. Cancel only closes the dialog.
     */
    protected void showReceipTypeDialog(String title) {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setTitle("Select Time");

        int checkedItem = 0;
        builder.setSingleChoiceItems(receiptType, checkedItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            private int checkeditemposition;

            public void onClick(DialogInterface dialog, int which) {
                if (!receiptType.equals(null)) {
                    ListView listView = ((AlertDialog) dialog).getListView();
                    Object item = listView.getAdapter().getItem(
                            checkeditemposition = listView
                                    .getCheckedItemPosition());
                    listView.getCheckedItemPosition();

                    // This local String hides the field of the same name, so the array itself is
                    // left as it is.
                    String receiptType = item.toString().trim();
                    amountET.setText(receiptType);
                    if(receiptType.equalsIgnoreCase("Waiting Time")){
                        tv_amount.setText("Time");
                        final InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(
                                Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(amountET.getWindowToken(), 0);
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * Button handler for submission. It needs a chosen type first, then a picture. It writes the
     * picture shown on screen as a JPEG copy under a new name, stores a row and calls UploadFile,
     * which makes its own checks.
     */
    public void submitReceiptForm(View view) {

        try {
            connectivity = checkconnection.checkNow(ReceiptForm.this);

            try {
                if (!receiptedit.getText().toString().equals("")) {
                    FileOutputStream fOut = null;
                    if (renamedFile != null) {

                        // From here renamedFile names the new copy in the public Pictures folder;
                        // the captured file stays where captureImage put it.
                        createImagePath();

                        renamedFile = new File(imageFileUri.getPath());
                        fOut = new FileOutputStream(renamedFile);
                        // The bitmap saved here is the 400 by 400 one that jpegCallback set on the
                        // image view, not the full camera picture.
                        Bitmap bitmap = ((BitmapDrawable) receiptImage.getDrawable()).getBitmap();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                        fOut.flush();
                        fOut.close();

                        // The row is inserted before UploadFile checks amount, picture and
                        // connection, so it is stored even when those checks stop the upload. Its
                        // amount still carries the currency prefix.
                        NewReciptformDatabse data = new NewReciptformDatabse(ReceiptForm.this);
                        data.insert("url", Id, Type, amountET.getText()
                                .toString(), renamedFile.toString(), "fstrm", RID, "false", OID, SID, RID, Y, M, D, "NA", "");

                        UploadFile(renamedFile.getPath());
                    } else {
                        Toast.makeText(this, "Please upload receipt image before proceeding!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Please select a type!", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // no picture on screen (an upload cleared it) or the copy could not be written
                alertdialog.messageBoxShown(getString(R.string.takeImage), getString(R.string.clickPhoto), ReceiptForm.this, "");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Points imageFileUri at a new file named after the current time in milliseconds, inside
     * FleetApp/CabReceipts under the public Pictures directory. It creates the folders and makes
     * them writable for all users.
     */
    private void createImagePath() {

        mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME + APP_RECEIPT_PATH_SD_CARD  );
        mediaStorageDir.mkdirs();

        mediaStorageDir.setWritable(true, false);

        imageFileUri = Uri.fromFile(new File(mediaStorageDir.getPath(), System.currentTimeMillis()+ ".jpg"));

    }

    /**
     * Strips the currency prefix from the amount, so "<prefix>150" becomes "150", and a field
     * holding only the prefix becomes empty. Checks then run in order: an empty amount shows the
     * details prompt, no picture shows the picture prompt, and no connection shows the connection
     * prompt. Otherwise the file is opened and passed with the form data to HttpReceiptUpload.
     */
    private void UploadFile(String imageurl) {
        connectivity = checkconnection.checkNow(ReceiptForm.this);
        String amount;
        if(amountET.getText().toString().contains(mContext.getString(R.string.Rs))){
          amount = amountET.getText().toString().replace(mContext.getString(R.string.Rs), "");
        }else amount = amountET.getText().toString();


        if(!amount.equalsIgnoreCase("")) {
            if (!image) {
                alertdialog.messageBoxShown(getString(R.string.takeImage), getString(R.string.clickPhoto), ReceiptForm.this, "");
            } else {
                if (connectivity) {
                    FileInputStream fileInputStream = null;
                    try {
                        if (imageurl != null) {
                            fileInputStream = new FileInputStream(imageurl);
                        }

                        HttpReceiptUpload uploadimage = new HttpReceiptUpload();
                        uploadimage.onCreate("http://cabs.example/spot/BookingProofs.aspx", Id, Type, amount, renamedFile, ReceiptForm.this, fileInputStream,
                                receiptImage, submit, RID, false, OID, SID, RID, Y, M, D);


                        // The form is reset as soon as the uploader's onCreate returns. The fields
                        // are emptied, the picture is cleared and hidden, the amount row, retake
                        // control and submit button are hidden, and the label goes back to the
                        // amount string.
                        amountET.setText("");
                        receiptedit.setText("");
                        receiptImage.setImageResource(0);
                        amountET.setFocusableInTouchMode(false);
                        receiptImage.setVisibility(View.GONE);
                        ll_amount.setVisibility(View.GONE);
                        takeagain.setVisibility(View.GONE);
                        tv_amount.setText(R.string.amount);
                        submit.setVisibility(View.GONE);

                    } catch (FileNotFoundException e) {

                        e.printStackTrace();
                    }

                } else {

                    alertdialog.messageBoxShown(getString(R.string.connection_check), getString(R.string.checkinternet), ReceiptForm.this, "");
                }
            }
        }else{
           alertdialog.messageBoxShown(getString(R.string.receiptDetails), getString(R.string.enterDetails), ReceiptForm.this, "");
        }
    }
    public void cancelReceiptForm(View view)
    {
        finish();
    }

    /**
     * Retake handler: hides the keyboard, shows the preview in place of the form and starts the
     * five-second countdown that ends in captureImage.
     */
    public void takeImage(View view)
    {
        final InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        ll_surface.setVisibility(View.VISIBLE);
        rl_main.setVisibility(View.GONE);

        int Seconds= 5;
        StartCountDown(Seconds,view,CountText);

    }

    /**
     * Tries each front-facing camera in index order and skips any that fails to open. Returns the
     * last one opened, or null when none was.
     */
    private Camera openFrontFacingCameraGingerbread()
    {
        int cameraCount = 0;
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for ( int camIdx = 0; camIdx < cameraCount; camIdx++ )
        {
            Camera.getCameraInfo( camIdx, cameraInfo );
            if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT )
            {
                try {
                    cam = Camera.open( camIdx );
                } catch (RuntimeException e) {

                }
            }
        }

        return cam;
    }

    /**
     * Single-choice type dialog over item, with the first entry checked. OK stores the chosen name
     * in et and its position as Type, so the third entry gives "3". It then resets the amount to
     * the bare prefix with the cursor after it, and reveals the picture area, amount row, retake
     * control and submit button.
     */
    private void ShowDropDownForReceipt(String[] item,final EditText et) {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                mContext);

        int checkedItem = 0;
        builder.setTitle("Select Type");
        builder.setSingleChoiceItems(item, checkedItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                    ListView listView = ((AlertDialog) dialog)
                            .getListView();
                    Object item = listView.getAdapter().getItem(
                            checkeditemposition = listView
                                    .getCheckedItemPosition());
                    listView.getCheckedItemPosition();
                    Type = String
                            .valueOf(checkeditemposition + 1);
                    String feature = item.toString().trim();

                    et.setText(feature);

                    amountET.setText("");
                    amountET.setText(mContext.getText(R.string.Rs));
                    Selection.setSelection(amountET.getText(), amountET.getText().length());
                    receiptImage.setVisibility(View.VISIBLE);
                    ll_amount.setVisibility(View.VISIBLE);
                    takeagain.setVisibility(View.VISIBLE);
                    tv_amount.setText(R.string.amount);
                    amountET.setFocusableInTouchMode(true);
                    submit.setVisibility(View.VISIBLE);


            }
        });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }

    /**
     * Works like showReceipTypeDialog, but lists the array passed in, which the amount field's tap
     * fills with hour choices. OK writes a choice such as "2 hr" into the amount field.
     */
    private void ShowDropDownForAmountt(String[] item,final EditText et) {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                mContext);

        int checkedItem = 0;
        builder.setTitle("Select Time ");
        builder.setSingleChoiceItems(item, checkedItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!receiptType.equals(null)) {
                    ListView listView = ((AlertDialog) dialog).getListView();
                    Object item = listView.getAdapter().getItem(
                            checkeditemposition = listView
                                    .getCheckedItemPosition());
                    listView.getCheckedItemPosition();

                    String receiptType = item.toString().trim();
                    amountET.setText(receiptType);
                    if(receiptType.equalsIgnoreCase("Waiting Time")){
                        tv_amount.setText("Time");
                        final InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(
                                Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(amountET.getWindowToken(), 0);
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    public void submitreciept(View view) {

    }

    /**
     * Releases the open camera and opens another. From id 0 it takes the first front-facing
     * camera; from any other id it goes back to 0. With back 0 and front 1, successive calls
     * alternate 1, 0, 1, and with no front camera, id 0 is reopened.
     */
    private void SwitchCamera()
    {
        int cameraId = 0;
        try {
             // With no open camera this throws a NullPointerException, which the RuntimeException
             // catch below takes, so the switch does nothing.
             camera.stopPreview();
             camera.release();

            if(this.cameraId == 0){
            for ( int camNo = 0; camNo < Camera.getNumberOfCameras(); camNo++ )
            {
                Camera.CameraInfo camInfo = new Camera.CameraInfo();
                Camera.getCameraInfo( camNo, camInfo );

                if ( camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT )
                {
                    cameraId = camNo;
                    break;
                }
            }
            }else{
                cameraId = 0;
            }


            this.cameraId = cameraId;
            camera = Camera.open(cameraId);
            camera.startPreview();
            camera.setDisplayOrientation(90);

        } catch ( RuntimeException ex ) {

            System.err.println( ex );
            return;
        }

        Camera.Parameters params = camera.getParameters();

        // Picture rotation is 90 degrees for camera 0 and 270 for any other id, which the
        // selection above only ever sets to a front-facing camera.
        if (this.cameraId == 0) {
            params.setRotation(90);
        }else{
            params.setRotation(270);
        }

        // Uses the first supported preview size, whatever its shape.
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        Camera.Size selected = sizes.get(0);
        params.setPreviewSize(selected.width,selected.height);

        camera.setParameters(params);

        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();

        } catch (Exception ex) {
            System.err.println(ex);
        }


    }

    /**
     * Opens the first front-facing camera, or camera 0 when none faces front, and records its id.
     * If opening fails, it returns early without setting camera.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {

        int cameraId = 0;
        try {
            for ( int camNo = 0; camNo < Camera.getNumberOfCameras(); camNo++ )
            {
                Camera.CameraInfo camInfo = new Camera.CameraInfo();
                Camera.getCameraInfo( camNo, camInfo );

                if ( camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT )
                {
                    cameraId = camNo;
                    break;
                }
            }
            this.cameraId = cameraId;
            camera = Camera.open( cameraId );
            camera.startPreview();
            camera.setDisplayOrientation(90);

        } catch ( RuntimeException ex ) {
            System.err.println( ex );
            return;
        }

        // Same rotation and preview-size choices as in SwitchCamera.
        Camera.Parameters params = camera.getParameters();

        if (this.cameraId == 0) {
            params.setRotation(90);
        }else{
            params.setRotation(270);
        }

        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        Camera.Size selected = sizes.get(0);
        params.setPreviewSize(selected.width,selected.height);

        camera.setParameters(params);

        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();

        } catch (Exception ex) {
            System.err.println(ex);
        }
        
    }

    /**
     * A size or format change restarts the preview on the same surface.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    refreshCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Frees the camera when the preview surface goes away, so the camera can be opened again
        // in surfaceCreated. There is none when surfaceCreated could not open it.
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /**
     * Names a new file after the current time in milliseconds under FleetApp/CabReceipts on
     * external storage, then asks the camera for a JPEG that jpegCallback writes there.
     * takePicture returns at once, so the image view is shown before the picture exists. Any
     * failure, such as no open camera, is only logged, and the preview stays on screen.
     */
    public void captureImage(View v) throws IOException {
        try
        {
            String fileDirectory = Environment.getExternalStorageDirectory()+ IMAGE_DIRECTORY_NAME+ APP_RECEIPT_PATH_SD_CARD;
            renamedFile = new File(fileDirectory);
            renamedFile.mkdirs();
            renamedFile = new File(renamedFile, System.currentTimeMillis() + ".jpg");

            camera.takePicture(null, null, jpegCallback);

            receiptImage.setVisibility(View.VISIBLE);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the preview on the current surface. Errors from stopping or restarting, including a
     * missing camera, are swallowed.
     */
    public void refreshCamera() {

        if (surfaceHolder.getSurface() == null) {
            // surface not created yet
            return;
        }
        try {
            // stop preview before making changes
            camera.stopPreview();
        } catch (Exception e) {
            // ignore: tried to stop a non-existent preview
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception ex) {
        }
    }

    // A picture that could not be written is not taken: the form shows again for another one.
    private void pictureNotWritten() {
        rl_main.setVisibility(View.VISIBLE);
        ll_surface.setVisibility(View.GONE);
        refreshCamera();
        alertdialog.messageBoxShown(getString(R.string.takeImage), getString(R.string.clickPhoto), ReceiptForm.this, "");
    }

    public void cancelCamera(View view) throws IOException {
        // Stops a running countdown, so no picture is taken, and swaps the layouts back. The
        // camera itself is left as it is.
        if (Count != null) {
            Count.cancel();
        }
        StopCount = false;
        ll_surface.setVisibility(View.GONE);
        rl_main.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }
}
