/*
 * Runs a form screen that registers or updates a person's record, keyed by the mobile number
 * passed in the launching intent, with a name, a 4-character password, a language and a photo. The
 * photo is taken through a camera preview inside this screen: the new-image button swaps the form
 * for the preview, captureImage and jpegCallback write the picture to the file held in the shared
 * `file` field, and getFileResized shrinks it and shows it. The upload button sends that picture
 * to a server, and the register button validates the form and passes the fields and `file`'s path
 * to UpdateCabDriverDetails. An intent extra "change" equal to 1 switches to edit mode, which
 * prefills the form from the data manager. Several methods replace `file`, so registering sends
 * whichever path was stored last.
 */
package smart.cabs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class Addattendent extends FragmentActivity implements LocationListener,SurfaceHolder.Callback {
    private static final int CAMERA_REQUEST = 1888;
    final int CAMERA_CAPTURE=1;
    final int PIC_CROP=2;
    final String APP_PATH_SD_CARD="/Smart/";

    final String APP_THUMBNAIL_PATH_SD_CARD="CabProvider";
    Intent intent;
    static final String IMAGE_DIRECTORY_NAME = "/Smart/";
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int REQUEST_CODE_CROP_IMAGE = 3;
    Button upload;
    /**
     * Set only after a picture file has been written (jpegCallback) or a crop result arrives; the
     * upload button refuses to send anything until it is true.
     */
    boolean imagetaken;
    Spinner languageSpinner;
    String langToBeUsed;
    TextView addSupervisorTextView;
    /**
     * Points at the last picture accepted for upload, copied from `file` at the moment the picture
     * was taken.
     */
    File filetoupload;
    public ArrayList<HashMap<String,Object>> attendent;
    HashMap<String,Object> attendentValues;
    String photopath;
    Button clicknew;
    EditText passwordField, confirmPasswordField, mverify;
    String Id = "0";
    ImageView userimageview;
    EditText nameedittext;
    Button verification;
    FindIMEI findIMEI;
    ImageView back;

    String editName, editNo, editImage, editPassword, oldNo;
    /**
     * Gates registration: true once an upload has been started, or from the start in edit mode
     * where a stored photo already exists.
     */
    boolean imageupload = false;
    TextView title;
    Button registerbutton;
    CheckInternetConnection checkinternet;
    SharedPreferences pref;
    Bundle _Bundle;
    String mob = "";
    private TextView km;
    private TextView showspeed;
    private GoogleMap map;
    Context con;
    SharedPreferences.Editor editor;
    AlertDialogBoxShown alertDialogBoxShown;
    String password;
    AlertDialog alert;
    ArrayAdapter<String> dataAdapter;
    ServiceProviderApp app;
    ArrayList<String> langList;

    int Position;
    Bundle bundle;

    File file;
    private Uri fileUri;

    Bitmap photo;

    private Camera camera;
    private LinearLayout ll_surface;

    private RelativeLayout rl_main;
    private Button capture;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;


    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    private SharedPreferences prefs;

    String photograph;


    /**
     * Letters and whitespace only, with `*` allowing zero characters, so the click handler rejects
     * the empty name separately.
     */
    String namepattern = "^[a-zA-Z\\s]*$";
    /**
     * Case-insensitive letters-and-spaces check: "Ram Kumar" gives true, "Ram1" gives false, and
     * "" gives true because the pattern allows an empty match.
     */
    public static boolean validateLetters(String letters) {
        Pattern pattern = Pattern.compile("^[a-zA-Z\\s]*$", Pattern.CASE_INSENSITIVE);
        return pattern.matcher(letters).matches();
    }

    /**
     * Chooses where the record Id comes from at registration: the data manager's "serverId" in
     * edit mode, otherwise the "CabID"+mobile preference.
     */
    boolean takeedit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addattendent);
        checkinternet = new CheckInternetConnection();
        alertDialogBoxShown = new AlertDialogBoxShown();
        con = this;
        _Bundle = getIntent().getExtras();
        passwordField = (EditText) findViewById(R.id.password);
        back = (ImageView) findViewById(R.id.back);
        confirmPasswordField = (EditText) findViewById(R.id.confirmpassword);
        clicknew = (Button) findViewById(R.id.newimage);
        upload = (Button) findViewById(R.id.upload);
        findIMEI = new FindIMEI();
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        app = (ServiceProviderApp)getApplication();
        // The mobile number keys every lookup below, every preference key and the uploaded file
        // name, so the intent must carry "mobileno".
        mob = _Bundle.getString("mobileno");
        editor = pref.edit();
        addSupervisorTextView = (TextView) findViewById(R.id.addSupervisortextView);

        setMapSettings();

        app = (ServiceProviderApp) getApplication();
        showspeed = (TextView) findViewById(R.id.showspeed);
        attendent = app.getDataManager().getmylist();
        photopath = "ic_launcher";

        languageSpinner = (Spinner) findViewById(R.id.languageSpinner);
        nameedittext = (EditText) findViewById(R.id.nameedittext);
        userimageview = (ImageView) findViewById(R.id.userimageview);
        title = (TextView) findViewById(R.id.firstname);
        registerbutton = (Button) findViewById(R.id.registerbutton);
        capture = (Button) findViewById(R.id.bt_capture);
        ll_surface = (LinearLayout) findViewById(R.id.container);
        rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();

        langList=new ArrayList<String>();
        langList.add("English");
        langList.add("Hindi");

        // Forces English resources for this screen whatever the device locale, so all getString
        // calls below return the English strings.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        // Registers this activity for surface callbacks, so surfaceCreated opens the camera only
        // once the preview surface exists.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        int langPosition=0;
        // langToBeUsed has not been assigned yet at this point, so no entry matches and
        // langPosition stays 0.
        for (int i=0;i<langList.size();i++){
            if (langList.get(i).equals(langToBeUsed))
                langPosition=i;
        }
        String english=langList.get(0);
        String oldVal=langList.get(langPosition);
        // Edit mode: the password fields are filled with the stored password and then hidden, so
        // the equality and 4-character checks at registration pass on the stored value unless it
        // breaks them.
        if (_Bundle.getInt("change") == 1) {
            password = app.getDataManager().getIdforUpdate(mob, "PASSWORD");
            passwordField.setText(password);
            confirmPasswordField.setText(password);
            passwordField.setVisibility(View.GONE);
            confirmPasswordField.setVisibility(View.GONE);
            nameedittext.setText(_Bundle.getString("name"));


            photograph = app.getDataManager().getIdforUpdate(mob, "PIC_ADDRESS");

            // With a stored photo path, the old picture is shown and `file` keeps that path, so
            // registering without a new picture resends it; without one, a fresh timestamped path
            // is prepared.
            if(photograph!=null) {
                file = new File(photograph);
                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                userimageview.setImageBitmap(myBitmap);
            }
            else
            {
                file = new File(Environment.getExternalStorageDirectory()
                        + APP_PATH_SD_CARD+APP_THUMBNAIL_PATH_SD_CARD);
                file.mkdirs();
                file = new File(file,
                        System.currentTimeMillis() + ".jpg");
            }
            addSupervisorTextView.setText(getString(R.string.update));
            clicknew.setText(getString(R.string.clicknew));
            upload.setText(getString(R.string.upload));
            nameedittext.setHint(getString(R.string.name));
            passwordField.setHint(getString(R.string.password));
            confirmPasswordField.setHint(getString(R.string.cpassword));


            // A stored record needs no new upload before updating, so registration is unlocked at
            // once.
            imageupload=true;
            registerbutton.setText(getString(R.string.update));
            takeedit=true;

        }else {
            // New record: `file` points at a not-yet-written timestamped .jpg under external
            // storage /Smart/CabProvider, which the camera callback fills later.
            file = new File(Environment.getExternalStorageDirectory()
                    + APP_PATH_SD_CARD+APP_THUMBNAIL_PATH_SD_CARD);
            file.mkdirs();
            file = new File(file,
                System.currentTimeMillis() + ".jpg");

        }


        // Swaps the chosen language into slot 0 so the spinner preselects it; with langPosition 0,
        // both writes put the same value back and the list stays English, Hindi.
        langList.set(0,oldVal);
        langList.set(langPosition,english);

        // Creating adapter for spinner
        dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, langList);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        languageSpinner.setAdapter(dataAdapter);

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Keeps the shown text, "English" or "Hindi", which is passed as-is to
                // UpdateCabDriverDetails.
                langToBeUsed = parentView.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        clicknew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Re-enables the capture button, which captureImage disables and leaves
                    // disabled after each shot, then hides the keyboard and swaps the form for the
                    // camera preview.
                    capture.setEnabled(true);
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    ll_surface.setVisibility(View.VISIBLE);
                    rl_main.setVisibility(View.GONE);
                } catch (Exception e) {

                }

            }
        });

        upload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Requires a taken picture first, then a connection; imageupload is set as soon as
                // the upload is started, without waiting for its result.
                if (imagetaken) {

                if (checkinternet.checkNow(Addattendent.this)) {

                    UploadImage(filetoupload);
                    imageupload = true;

                } else {
                    AlertDialogBoxShown messageBoxShown = new AlertDialogBoxShown();
                    messageBoxShown.messageBoxShown(
                            "CabApp",
                            "Please check your internet connection",
                            Addattendent.this, "25");
                }}else {
                    AlertDialogBoxShown messageBoxShown = new AlertDialogBoxShown();
                    messageBoxShown.messageBoxShown(
                            "CabApp",
                            "Please click a new image and then upload.",
                            Addattendent.this, "25");
                }
            }
        });

        registerbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Checks run in order: connection, image uploaded, passwords equal, password
                // length exactly 4, then a name that is not "" or " " and matches the letters
                // pattern; the first one that fails shows its message and stops.
                if (checkinternet.checkNow(Addattendent.this)) {


                    if (imageupload) {

                        if (passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                            if (passwordField.length() != 4) {

                                alertDialogBoxShown.messageBoxShown(
                                        "CabApp",
                                        "Password should of 4 characters.",
                                        Addattendent.this, "25");

                            } else {
                                String e = nameedittext.getText().toString();
                                if (!e.equals("") && !e.equals(" ") && Pattern.compile(namepattern).matcher(e).matches()) {

                                    UpdateCabDriverDetails serverSyncManager = new UpdateCabDriverDetails();


                                    // In edit mode the Id comes from the local record for this
                                    // mobile number; otherwise from the "CabID"+mobile preference,
                                    // defaulting to "".
                                    String Id=takeedit? app.getDataManager()
                                            .getIdforUpdate(mob, "serverId"):pref.getString("CabID" + mob, "");

                                    // Sends the current `file` path and the File itself, so
                                    // whatever path `file` holds at this moment is what gets
                                    // registered.
                                    serverSyncManager.onCreate(Id, nameedittext.getText()
                                            .toString(), passwordField.getText().toString(),mob, file.getAbsolutePath(), Addattendent.this,app,file,langToBeUsed);

                                } else {
                                    alertDialogBoxShown.messageBoxShown(
                                            "CabApp",
                                            "Please enter a valid name.",
                                            Addattendent.this, "25");
                                }
                            }
                        } else {

                            alertDialogBoxShown.messageBoxShown(
                                    "CabApp",
                                    "Password and confirm password should be same.",
                                    Addattendent.this, "25");
                        }
                    } else {
                        alertDialogBoxShown.messageBoxShown(
                                "CabApp",
                                "Please upload image before registering.",
                                Addattendent.this, "25");
                    }
                } else {
                    alertDialogBoxShown.messageBoxShown(
                            getString(R.string.smart),
                            getString(R.string.checkinternet),
                            Addattendent.this, "25");
                }

            }
        });



        userimageview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The only exit from this screen on the form, since onBackPressed ignores the back
                // key.
                finish();
            }
        });
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Decodes the current capture at half size, stretches it to exactly 400x400 (e.g. a 1600x1200
     * photo decodes to 800x600, scaled by 0.5 and 0.667), rotates it 270 degrees in landscape, and
     * writes it back over the same file as PNG data. It returns the new bitmap; the original is
     * recycled only if the write succeeds, and write errors are ignored.
     */
    protected Bitmap getFileResized(String filepath) {
        Bitmap bit = null;
        Bitmap bitmap = null;
        Matrix matrix = null;

        int scaleSize = 400;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 decodes every second pixel in each direction, a quarter of the
        // memory, before the exact scaling below.
        options.inSampleSize = 2;

        // Decodes the current capture file; the path argument is not used
        bitmap = BitmapFactory.decodeFile(file.getPath(), options);

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        matrix = new Matrix();
        // Width and height are scaled separately to 400, so the aspect ratio is not kept.
        matrix.postScale(scaleSize / (float) width, scaleSize /
                (float) height);
        int orientation = getResources().getConfiguration().orientation;
        if(orientation== Configuration.ORIENTATION_LANDSCAPE)
        {
            matrix.postRotate(270);
        }
        bit = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
        new BitmapDrawable(bit);

        try {

            FileOutputStream out = new FileOutputStream(file);
            bit.compress(Bitmap.CompressFormat.PNG, 100, out);

            out.flush();
            out.close();
            bitmap.recycle();

        } catch (Exception e) {

        }
        return bit;
    }


    /**
     * Disables the capture button so a second tap cannot start another takePicture before the
     * callback runs, and gives each shot its own timestamped file for jpegCallback to write.
     */
    public void captureImage(View v) throws IOException {
        // No camera could be opened in surfaceCreated: there is nothing to take a picture with.
        if (camera == null) {
            return;
        }
        capture.setEnabled(false);
        file = new File(Environment.getExternalStorageDirectory()
                + APP_PATH_SD_CARD+APP_THUMBNAIL_PATH_SD_CARD);
        file.mkdirs();
        file = new File(file,
                System.currentTimeMillis() + ".jpg");
        camera.takePicture(null, null, jpegCallback);
    }

    /**
     * Returns from the preview to the form without taking a picture.
     */
    public void cancelCamera(View v) throws IOException {
        ll_surface.setVisibility(View.GONE);
        rl_main.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        // Paired with the unregister in onPause so the listener is attached only while the screen
        // is in the foreground.
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        super.onResume();
    }

    @Override
    protected void onPause() {
        prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
        super.onPause();

    }

    /**
     * Asks for a 10-digit number in a dialog. The positive button's listener is replaced in onShow
     * so that a click no longer closes the dialog by itself; it closes only when a connection
     * exists and exactly 10 characters were entered, otherwise a message is shown and the dialog
     * stays open.
     */
    public void showDialogforMobileVerification() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        final EditText inputVehiclNumber = new EditText(this);
        inputVehiclNumber.setTextColor(Color.BLACK);
        inputVehiclNumber.setLayoutParams(lp);
        // The length filter caps input at 10 characters, so the length check below accepts only a
        // full 10-digit entry.
        inputVehiclNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                10)});
        inputVehiclNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        final AlertDialog alert = new AlertDialog.Builder(this)
                .setView(inputVehiclNumber)
                .setTitle("Mobile Number")
                .setMessage("Enter number to authenticate")
                .setPositiveButton(
                        this.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                            }
                        }).setNegativeButton(android.R.string.cancel, null)
                .create();

        alert.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {
                Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        inputVehiclNumber.getText().toString();

                        if (new CheckInternetConnection().checkNow(Addattendent.this)) {
                            if (!TextUtils.isEmpty(inputVehiclNumber.getText()
                                    .toString())
                                    && inputVehiclNumber.getText().toString()
                                    .length() == 10) {
                                new FindIMEI();
                                alert.dismiss();
                            } else {
                                AlertDialogBoxShown messageBoxShown = new AlertDialogBoxShown();
                                messageBoxShown
                                        .messageBoxShown(
                                                getString(R.string.app_name),
                                                getString(R.string.mobIncorrect),
                                                Addattendent.this, "");
                            }

                        } else {
                            AlertDialogBoxShown messageBoxShown = new AlertDialogBoxShown();
                            messageBoxShown.messageBoxShown(
                                    getString(R.string.app_name),
                                    getString(R.string.checkinternet),
                                    Addattendent.this, "");
                        }
                    }

                });
            }
        });
        alert.show();
    }

    /**
     * Hands capture to the system camera app, with EXTRA_OUTPUT telling it to write the full image
     * to fileUri; fileUri is kept in the field because onActivityResult reads the path from it.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // start the image capture Intent
        startActivityForResult(intent, CAMERA_REQUEST);

    }

    /**
     * Creating file uri to store image
     */
    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));

    }

    /**
     * returning image
     */
    private static File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
                        + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // Create a media file name
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + System.currentTimeMillis() + ".jpg");
        } else {
            return null;
        }

        return mediaFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK, such as a cancelled camera, are ignored and leave every
        // field unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
                try {
                    file = new File(fileUri.getPath());
                    startCropImage(fileUri.getPath());
                } catch (Exception ex) {
                    ex.getMessage();

                }
            } else if (requestCode == 3) {
                // Get the cropped image
                try {

                    filetoupload = file;

                    imagetaken = true;


                    Bitmap photo = BitmapFactory.decodeFile(file.getPath());

                    // Set the Image in ImageView
                    userimageview.setImageBitmap(photo);

                } catch (Exception ex) {
                    ex.getMessage();
                }

            }
        }


    }

    public void MovetoAddAttendent() {
        finish();
    }




    /**
     * Writes the bitmap as PNG to a timestamped file, with no extension, under
     * /Smart/ServiceProvider and stores it in `file`; if writing fails, it returns whatever `file`
     * holds by then.
     */
    public File saveImageToExternalStorage(Bitmap bitmap) {

        String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Smart/ServiceProvider";

        try {

            File dir = new File(fullPath);

            if (!dir.exists()) {

                dir.mkdirs();
            }

            file = new File(fullPath,  String.valueOf(System.currentTimeMillis()));
            file.createNewFile();

            OutputStream fOutputStream = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);

            fOutputStream.flush();
            fOutputStream.close();

            return file;
        } catch (Exception e) {

        }

        return file;
    }


    private void UploadImage(File f) {

        try {
            // Opens the stream here and hands it to HttpUpload, which posts it under the name
            // mobile+".JPG"; a missing file is only logged.
            FileInputStream pic = new FileInputStream(f);
            HttpUpload httpUploader = new HttpUpload();
            httpUploader.onCreate(app, "https://upload.example/SaveDriverImage.aspx",
                    mob + ".JPG", mob + ".jpg", Addattendent.this, pic);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Opens the default camera; if that fails, camera stays null and captureImage returns
            // without doing anything.
            camera = Camera.open();
            int orientation = getResources().getConfiguration().orientation;

              if(orientation== Configuration.ORIENTATION_PORTRAIT)
              {
            // Rotates only the on-screen preview to match a portrait screen; setRotation below
            // sets the rotation applied to the saved JPEG.
            camera.setDisplayOrientation(90);
              }
        } catch (RuntimeException e) {
            System.err.println(e);
            return;
        }
        try {
            Camera.Parameters param;
            param = camera.getParameters();
            param.setRotation(90);

            List<Camera.Size> sizes = param.getSupportedPreviewSizes();

            // Takes whatever size the camera lists first, with no fit to the surface size.
            Camera.Size size = sizes.get(0);
            param.setPreviewSize(size.width, size.height);

            camera.setParameters(param);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            System.err.println(e);
            return;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Restarts the preview on the new surface after each size or format change.
        refreshCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        try {
            // Releases the camera when the surface goes away and nulls the field so captureImage
            // stops taking pictures; if camera is already null, the exception is caught and
            // ignored.
            camera.stopPreview();
            camera.release();
            camera = null;
        } catch (Exception ex) {
            ex.getMessage();

        }

    }

    /**
     * Stops and restarts the preview on the current surface. It returns early when there is no
     * surface, or when stopPreview throws, which includes a null camera.
     */
    public void refreshCamera() {
        if (surfaceHolder.getSurface() == null) {
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            camera.stopPreview();
        } catch (Exception e) {
            return;
        }

        // start preview with new settings
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();

        } catch (Exception e) {

            return;
        }
    }


    /**
     * Runs after takePicture: saves the JPEG bytes to `file`, marks the picture as taken, shows
     * the resized copy and switches back to the form. The preview stops after each picture, so
     * refreshCamera restarts it for the next shot.
     */
    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            FileOutputStream outStream = null;
            try {
                outStream = new FileOutputStream(file.getPath());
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
            // Set only after the bytes are on disk, so a failed write never unlocks the upload
            // button.
            imagetaken = true;
            filetoupload = file;

            Bitmap bitmap = getFileResized(file.getPath());

            userimageview.setImageBitmap(bitmap);
            ll_surface.setVisibility(View.GONE);
            rl_main.setVisibility(View.VISIBLE);
            refreshCamera();
        }
    };

    // A picture that could not be written is not taken: the form shows again for another one.
    private void pictureNotWritten() {
        ll_surface.setVisibility(View.GONE);
        rl_main.setVisibility(View.VISIBLE);
        refreshCamera();
        new AlertDialogBoxShown().messageBoxShown(getString(R.string.smart), getString(R.string.somethinwentwrong), this, "");
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each view is checked for null before use, so this method does nothing for a view that
        // was never set.
        if (map != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude())) // Sets the center of the map to the location
                    .zoom(16) // Sets the zoom
                    .tilt(30) // Sets the tilt of the camera to 30 degrees
                    .build(); // Creates a CameraPosition from the builder
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        if (km != null)
            km.setVisibility(View.VISIBLE);
        if (showspeed != null) {

            if (showspeed.getVisibility() != View.VISIBLE) {
                showspeed.setVisibility(View.VISIBLE);
            }
            // Converts metres per second to km/h: 10 m/s gives 36.0, which the "###" format prints
            // as "36" with no decimals.
            double kmPerHour = location.getSpeed() * 3.6;
            Float speed = (float) kmPerHour;
            DecimalFormat decimalFormat = new DecimalFormat("###");
            String longspeed = decimalFormat.format(speed);

            showspeed.setText(longspeed);

        }
    }

    private void setMapSettings() {
    }

    private void startCropImage(File file) {
    }

    private void startCropImage(String path) {
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }

}
