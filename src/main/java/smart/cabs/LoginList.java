/*
 * Lists the drivers held by the application's data manager and logs one in with a four-digit PIN.
 * onCreate resets roster flags in the default preferences and wires the exit prompt, list taps and
 * navigation buttons; onResume rebuilds the list on each return. Tapping a driver opens
 * GetPassword, which joins one digit per box, checks connectivity and length, and passes the
 * driver's mobileno and PIN to DeviceLoginService, clearing the EMPLIST file when that number
 * differs from LastDriver. An update receiver is attached only between onStart and onStop, and a
 * second back press within two seconds ends the process.
 */
package smart.cabs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginList extends AppCompatActivity {
    EditText edt1, edt2, edt3, edt4;
    ListView listView;
    TextView refreshlocation;
    Button addattendent, archivelist;
    Button loginbutton, newlogin;
    private Context mContext;
    CheckInternetConnection checkInternetConnection;
    TextView tittleview;
    AlertDialogBoxShown alertdialog;
    ApplicationUpdateBroadcastReceiver updatereceiver;
    AlertDialog.Builder alertDialogBuilder;
    AlertDialog alertDialog;
    Bundle b;
    /**
     * pref and prefs both open the default preferences file; pref with editor writes the roster
     * flags, while prefs reads LastDriver and carries the change listener.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    private TextView showspeed;
    private int checkOr = 0;
    private View btnAdmin, btnOrien;

    private TextView km;
    private SharedPreferences prefs;
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    /**
     * The PIN dialog currently built by GetPassword; each driver tap replaces it.
     */
    Dialog d;
    /**
     * One map per driver; GetPassword reads its mobileno entry by list position, so this list must
     * be the one given to the adapter.
     */
    public ArrayList<HashMap<String, Object>> attendent;
    ServiceProviderApp app;
    TextView fgtpassword;
    private Dialog dialog;
    private GoogleMap map;

    @Override
    protected void onStart() {
        // onCreate runs before onStart, so updatereceiver already exists here. This must stay
        // paired with the unregister in onStop, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        registerReceiver(updatereceiver, new IntentFilter("smart.cabs.updateapplication"));
        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(updatereceiver);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loginscreen);
        mContext = this;
        alertdialog = new AlertDialogBoxShown();
        app = (ServiceProviderApp) getApplication();
        btnOrien = findViewById(R.id.btnOrien);
        tittleview = (TextView) findViewById(R.id.title_view);
        archivelist = (Button) findViewById(R.id.archivelistbutton);
        listView = (ListView) findViewById(R.id.attendentlist);
        // Keeps row children from taking focus, so taps reach the list's item click listener.
        listView.setItemsCanFocus(false);
        updatereceiver = new ApplicationUpdateBroadcastReceiver();

        refreshlocation = (TextView) findViewById(R.id.refreshlocation);

        // Html.fromHtml renders the footer in two colours from inline font tags.
        refreshlocation.setText(Html.fromHtml("<font size=8 color='grey'>Powered by</font>"
                + "<font size=9 color='#EF7F1A'> RideCo</font>"));

        setMapSettings();
        b = new Bundle();
        // Any extras bundle, whatever its content, produces the registration toast below.
        b = getIntent().getExtras();
        if (b != null) {
            Toast.makeText(mContext, "Device Registerd Successfuly", Toast.LENGTH_SHORT).show();
        }
        GCMRegistrar.register(app, "YOUR_GCM_SENDER_ID");
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = pref.edit();
        // Resets the roster state each time this screen is created; commit writes synchronously
        // before the screen continues.
        editor.putBoolean("isRosterOpened", false);
        editor.putString("startedroster", "");
        editor.commit();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.backnavi));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The builder and dialog are fields so the No listener can reach alertDialog;
                // create assigns it before show, so it is set by the time No is clicked.
                alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setTitle("");
                alertDialogBuilder.setIcon(getResources().getDrawable(R.drawable.sadface));
                alertDialogBuilder.setMessage("Do you want to exit!");
                alertDialogBuilder.setPositiveButton("yes",
                        new Dialog.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                // finishAffinity closes this activity and those beneath it in the
                                // task that share its affinity.
                                finishAffinity();

                            }
                        });
                alertDialogBuilder.setNegativeButton("No", new Dialog.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        alertDialog.cancel();

                    }
                });
                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        // Each key in from is shown in the view at the same index in to: photo in refreshlocation,
        // name in firstname.
        String from[] = {"photo", "name",};
        int to[] = {R.id.refreshlocation, R.id.firstname};
        attendent = app.getDataManager().getmylist();
        if (attendent.size() > 0) {
            tittleview.setText("Driver List");
        }
        else{
            tittleview.setText("No Driver Added");
        }
        SpecialAdapter custom = new SpecialAdapter(getBaseContext(), attendent,
                R.layout.driverlisting, from, to);
        listView.setAdapter(custom);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the activity as context and the tapped position as the index into
                // attendent.
                GetPassword(mContext, position);
            }
        });
        addattendent = (Button) findViewById(R.id.addattendentbutton);
        addattendent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MovetoAddAttendent();
            }
        });
        archivelist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginList.this, ArchieveList.class);
                startActivity(intent);
            }
        });
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Builds a numeric prompt limited to ten characters. The positive button's builder listener is
     * empty, and a new click listener is set in onShow, because the button exists only once the
     * dialog is shown, and the replaced listener keeps the dialog open on invalid input.
     */
    public void showDialogforMobileVerification() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        final EditText inputVehiclNumber = new EditText(mContext);
        inputVehiclNumber.setTextColor(Color.BLACK);
        inputVehiclNumber.setLayoutParams(lp);
        inputVehiclNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
        inputVehiclNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        final AlertDialog alert = new AlertDialog.Builder(mContext).setView(inputVehiclNumber)
                .setTitle("Mobile Number").setMessage("Enter number to authenticate")
                .setPositiveButton("ok", new Dialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNegativeButton("cancel", null).create();

        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button okButton1 = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String s = inputVehiclNumber.getText().toString();
                        CheckInternetConnection connectionDetector = new CheckInternetConnection();
                        try {
                            // get Internet status
                            boolean isInternetPresent = connectionDetector.checkNow(mContext);
                            if (isInternetPresent) {
                                // Exactly ten digits are required: nine digits shows mobIncorrect
                                // and leaves the dialog open, while ten digits dismisses it.
                                if (TextUtils.isEmpty(inputVehiclNumber.getText().toString())
                                        || !(inputVehiclNumber.getText().toString().length() == 10)) {
                                    AlertDialogBoxShown altd = new AlertDialogBoxShown();
                                    altd.messageBoxShown(mContext.getString(R.string.app_name),
                                            mContext.getString(R.string.mobIncorrect), mContext, "");
                                }
                                else {
                                    FindIMEI findIMEI = new FindIMEI();
                                    alert.dismiss();
                                }
                            }
                            else {
                                AlertDialogBoxShown altd = new AlertDialogBoxShown();
                                altd.messageBoxShown(mContext.getString(R.string.app_name),
                                        mContext.getString(R.string.checkinternet), mContext, "");
                            }
                        }
                        catch (Exception ex) {
                            // Any exception in the check, including one from checkNow, shows the
                            // same incorrect-number message.
                            AlertDialogBoxShown altd = new AlertDialogBoxShown();
                            altd.messageBoxShown(mContext.getString(R.string.app_name),
                                    mContext.getString(R.string.mobIncorrect), mContext, "");
                        }
                    }
                });
            }
        });
        alert.show();

    }

    /**
     * Follows the same pattern as the mobile prompt, but the field accepts at most five digits.
     */
    public void showDialogforSettings() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        final EditText inputVehiclNumber = new EditText(mContext);
        inputVehiclNumber.setTextColor(Color.BLACK);
        inputVehiclNumber.setLayoutParams(lp);
        inputVehiclNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
        inputVehiclNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        final AlertDialog alert = new AlertDialog.Builder(mContext).setView(inputVehiclNumber)
                .setTitle(mContext.getString(R.string.app_name)).setMessage(mContext.getString(R.string.enterOTP))
                .setPositiveButton("ok", new Dialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }

                }).setNegativeButton("cancel", null).create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button okButton1 = alert.getButton(AlertDialog.BUTTON_POSITIVE);

                okButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String s = inputVehiclNumber.getText().toString();
                        CheckInternetConnection connectionDetector = new CheckInternetConnection();
                        boolean isInternetPresent = connectionDetector.checkNow(mContext);

                        // Empty input shows otpIncorrect and no connection shows checkinternet;
                        // both paths leave the dialog open.
                        if (isInternetPresent) {
                            if (!TextUtils.isEmpty(inputVehiclNumber.getText().toString())
                                    && (inputVehiclNumber.getText().toString().length() > 0)) {
                            }
                            else {
                                AlertDialogBoxShown altd = new AlertDialogBoxShown();
                                altd.messageBoxShown(mContext.getString(R.string.app_name),
                                        mContext.getString(R.string.otpIncorrect), mContext, "");
                            }
                        }
                        else {
                            AlertDialogBoxShown altd = new AlertDialogBoxShown();
                            altd.messageBoxShown(mContext.getString(R.string.app_name),
                                    mContext.getString(R.string.checkinternet), mContext, "");
                        }
                    }
                });
            }
        });
        alert.show();

    }

    @Override
    public void onBackPressed() {
        // shutdown is 1 only within two seconds of the previous press. A second press in that
        // window finishes the activity, and System.exit stops the process, so the lines after it
        // never run.
        if (shutdown == 1) {
            finish();
            System.exit(0);
        }
        shutdown = 1;
        Toast.makeText(mContext, "Press again for exit", Toast.LENGTH_SHORT).show();
        // super.onBackPressed is never called, so a single press never leaves the screen. The
        // Handler is created on the main thread, so the reset also runs there. Example: presses at
        // 0 s and 1.5 s exit, while presses at 0 s and 2.5 s show the toast twice.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                shutdown = 0;
            }
        }, 2000);
    }

    /**
     * 0 when no back press is pending, 1 during the two-second window.
     */
    int shutdown = 0;

    public void MovetoAddAttendent() {
        // Adding a driver starts at mobile verification; onResume reloads the list when the user
        // comes back.
        Intent move = new Intent(LoginList.this, VerifyMobileNumber.class);
        startActivity(move);

    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume, so the listener is attached only while the
        // screen is in the foreground.
        prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and after every return to the screen, rebuilding the adapter from a
        // fresh getmylist result so that drivers added elsewhere appear.
        String from[] = {"photo", "name",};
        int to[] = {R.id.refreshlocation, R.id.firstname};
        attendent = app.getDataManager().getmylist();
        if (attendent.size() > 0) {
            tittleview.setText("Driver List");
        }
        else{
            tittleview.setText("No Driver Added");
        }
        SpecialAdapter custom = new SpecialAdapter(getBaseContext(), attendent,
                R.layout.driverlisting, from, to);
        listView.setAdapter(custom);
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        super.onResume();
    }

    /**
     * The mContext parameter hides the field of the same name; the item click listener passes the
     * field, which is this activity. Any exception while building the dialog is printed, and the
     * dialog is then not shown.
     */
    private void GetPassword(final Context mContext, final int position) {

        try {
            d = new Dialog(mContext);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.enterpassworddialog, null);
            d.setContentView(dialogView);
            d.setCanceledOnTouchOutside(true);
            d.setCancelable(true);
            edt1 = (EditText) d.findViewById(R.id.editText1);
            edt2 = (EditText) d.findViewById(R.id.editText2);
            edt3 = (EditText) d.findViewById(R.id.editText3);
            edt4 = (EditText) d.findViewById(R.id.editText4);
            newlogin = (Button) d.findViewById(R.id.button1);
            fgtpassword = (TextView) d.findViewById(R.id.fgtpassword);
            edt1.requestFocus();
            // Each box moves focus to the next once it holds exactly one character, so typed
            // digits fill the boxes in order.
            edt1.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (edt1.getText().toString().length() == 1) {
                        edt2.requestFocus();
                    }
                }
            });

            edt2.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {


                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                    // Runs before any edit of a box that already holds one character, such as a
                    // delete, and steps focus back one box. Example: edt2 holds 5; a delete moves
                    // focus to edt1, then afterTextChanged finds length 0, so focus stays there.
                    if (edt2.getText().toString().length() == 1) {
                        edt1.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (edt2.getText().toString().length() == 1) {
                        edt3.requestFocus();
                    }
                }
            });
            edt3.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {


                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                    // Same backward step as for edt2, here from edt3 to edt2.
                    if (edt3.getText().toString().length() == 1) {
                        edt2.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (edt3.getText().toString().length() == 1) {
                        edt4.requestFocus();
                    }
                }
            });
            edt4.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {


                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                    // As the last box, edt4 only steps back; nothing moves focus forward after its
                    // edits.
                    if (edt4.getText().toString().length() == 1) {
                        edt3.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            newlogin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Connectivity is checked first; without it the dialog closes and a message is
                    // shown, and no login is attempted.
                    checkInternetConnection = new CheckInternetConnection();
                    boolean isInternetPresent = checkInternetConnection.checkNow(LoginList.this);

                    if (isInternetPresent) {

                        InputMethodManager imm =
                                (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard through edt4's window token, the window shared by all
                        // four boxes in this dialog.
                        imm.hideSoftInputFromWindow(edt4.getWindowToken(), 0);
                        // The PIN is the four boxes joined in order, and an empty box shortens it:
                        // digits 1, 2, blank and 4 give 124.
                        String password =
                                edt1.getText().toString() + edt2.getText().toString() + edt3.getText()
                                        .toString() + edt4.getText().toString();
                        attendent.get(position).get("password");

                        FindIMEI imei = new FindIMEI();
                        // the PIN itself is verified by the login service
                        if (password.length() == 4) {

                            // Reached only when the joined PIN has four characters; 124 from the
                            // example above instead shows Invalid Password.
                            CloseSoftKey.close(edt1, mContext);
                            CloseSoftKey.close(edt2, mContext);
                            CloseSoftKey.close(edt3, mContext);
                            CloseSoftKey.close(edt4, mContext);

                            DeviceLoginService loginService = new DeviceLoginService();

                            // The login call gets the driver's mobileno, the joined PIN and the
                            // IMEI from FindIMEI; the mobileno entry must exist, or toString
                            // throws a NullPointerException.
                            loginService.onCreate(LoginList.this,
                                    attendent.get(position).get("mobileno").toString(),
                                    password, imei.getimei(LoginList.this), "", "",app);


                            // Compares the driver being logged in with LastDriver from the default
                            // preferences, a value this class reads but never writes.
                            String ln = attendent.get(position).get("mobileno").toString();
                            String lastLogin = prefs.getString("LastDriver", "");
                            if (!ln.equals(lastLogin)) {

                                SharedPreferences mprefs =
                                        mContext.getSharedPreferences("EMPLIST", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = mprefs.edit();

                                // clear removes every entry in the EMPLIST file, not only ROSList,
                                // and runs only when ROSList is present.
                                if (mprefs.contains("ROSList")) {
                                    mprefs.edit().clear().commit();
                                    editor.commit();
                                }
                            }

                        }
                        else {
                            AlertDialogBoxShown messageBoxShow = new AlertDialogBoxShown();
                            messageBoxShow.messageBoxShown("RideCo", "Invalid Password.",
                                    LoginList.this, "25");

                        }
                        // The dialog closes after either outcome of the length check.
                        if (d != null) {
                            d.dismiss();
                        }
                        // This is the field editor on the default preferences; the EMPLIST editor
                        // above is local to its block.
                        editor.commit();

                        Bundle b = new Bundle();
                        b.putInt("position", position);
                    } else {
                        if (d != null)
                            d.dismiss();
                        AlertDialogBoxShown messageBoxShown = new AlertDialogBoxShown();
                        messageBoxShown.messageBoxShown("RideCo",
                                "Please check your internet connection", LoginList.this, "25"

                        );
                    }
                }

            });
            fgtpassword.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Needs connectivity; it sends the IMEI and the driver's mobileno to
                    // ForgetPasswordService and leaves the PIN dialog open.
                    checkInternetConnection = new CheckInternetConnection();
                    boolean isInternetPresent = checkInternetConnection.checkNow(LoginList.this);

                    if (isInternetPresent) {
                        FindIMEI imei = new FindIMEI();
                        String mobile = attendent.get(position).get("mobileno").toString();
                        ForgetPasswordService service = new ForgetPasswordService();
                        service.onCreate(imei.getimei(LoginList.this), mobile, LoginList.this);


                    } else {
                        AlertDialogBoxShown messageBoxShown = new AlertDialogBoxShown();
                        messageBoxShown.messageBoxShown("RideCo",
                                "Please check your internet connection", LoginList.this, "25"

                        );
                    }
                }
            });

            // Shown only after every listener is attached, so no input arrives before the watchers
            // exist.
            d.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Has an empty body, so its call in onCreate changes nothing.
     */
    private void setMapSettings() {

    }

}
