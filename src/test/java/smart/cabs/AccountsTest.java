/*
 * Runs the driver account flows end to end under Robolectric. Each test builds real screens, types
 * into their fields, clicks their buttons, and then checks the dialogs, the next started activity,
 * shared preferences and the backend's recorded state. Host supplies the backend, spins the main
 * looper until a condition holds, and builds the next activity from its started intent. Every test
 * starts from emptied backend maps with the device already marked as registered, so the
 * first-launch test clears preferences itself. Helpers register a driver both on the server and
 * locally, open the login list, and fill the four-box PIN dialog.
 */
package smart.cabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.Backend;

// Device and driver accounts, driven through the screens against the backend stand-in
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * One ten-digit number serves every driver here; the five-digit cases below show that the
     * screens reject shorter numbers.
     */
    private static final String MOBILE = "9876543210";
    private Backend backend;
    private final ServiceProviderApp app = (ServiceProviderApp) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void startBackend() throws Exception {
        // Host.backend() starts the backend once per JVM and empties its driver, device, photo and
        // receipt maps on every call, so no test sees another test's records.
        backend = Host.backend();
        // With the device marked as registered, the launcher and screens skip the first-launch
        // flow.
        prefs.edit().putBoolean("firstdetailssent", true).commit();
    }

    /**
     * Builds an ordered map from alternating key and value arguments: ("DM_", "1", "VC_", "2")
     * gives {DM_=1, VC_=2}. An odd count throws ArrayIndexOutOfBoundsException when the last key
     * is read.
     */
    private static Map<String, String> params(String... pairs) {
        Map<String, String> p = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            p.put(pairs[i], pairs[i + 1]);
        }
        return p;
    }

    // A driver registered on the server through its own calls, and kept in the local driver table
    private void registered(String pin) {
        // The three calls follow the server's order: add the number, verify it with the code the
        // backend issued for it, then set name, PIN and language.
        backend.answer("AddCabDriverInitial", params("DM_", MOBILE));
        backend.answer("IsValidVerificationCode", params("DM_", MOBILE, "VC_", backend.drivers.get(MOBILE).code));
        backend.answer("UpdateCabDriverDetails", params("DM_", MOBILE, "UN_", "Ravi", "PWD_", pin, "language_", "English"));
        // The local row carries the uid the backend assigned, which a PIN login later stores as
        // the logged-in driver id.
        app.getDataManager().insertAttendent(new CheckAttendent("Ravi", MOBILE, pin, "ic_launcher",
                String.valueOf(backend.drivers.get(MOBILE).uid), ""));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private Activity loginList() {
        return Robolectric.buildActivity(LoginList.class).setup().get();
    }

    /**
     * Clicks the first driver row, takes the dialog that click opened, and puts one PIN character
     * in each box. An empty PIN leaves every box blank, and more than four characters would run
     * past the box array.
     */
    private Dialog pinDialog(Activity list, String pin) {
        ListView drivers = (ListView) list.findViewById(R.id.attendentlist);
        drivers.performItemClick(drivers.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] boxes = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4};
        for (int i = 0; i < pin.length(); i++) {
            ((EditText) dialog.findViewById(boxes[i])).setText(pin.substring(i, i + 1));
        }
        return dialog;
    }

    /**
     * Registers with PIN 1234, logs in through the PIN dialog, and returns the home screen that
     * the login started.
     */
    private Activity loggedInHome() throws Exception {
        registered("1234");
        Activity list = loginList();
        pinDialog(list, "1234").findViewById(R.id.button1).performClick();
        return Host.next(list);
    }

    @Test
    public void firstLaunchRegistersDeviceAndOpensLoginList() throws Exception {
        // Clearing preferences undoes the @Before flag, so the first-launch screen runs as on a
        // fresh install.
        prefs.edit().clear().commit();
        Activity first = Robolectric.buildActivity(GetDetailsAtFirstLaunch.class).setup().get();
        type(first, R.id.mobilenumber, "98123");
        first.findViewById(R.id.submit).performClick();
        assertEquals("Please enter a valid mobile number.", Host.dialogText());
        // A five-digit number only produces the dialog, and no device record reaches the backend
        // under this IMEI.
        assertFalse(backend.devices.containsKey(new FindIMEI().getimei(first)));

        // With ten digits the backend stores the number under the device IMEI, and the flag that
        // sends later launches to the login list gets set.
        type(first, R.id.mobilenumber, "9812345678");
        first.findViewById(R.id.submit).performClick();

        assertEquals(LoginList.class, Host.next(first).getClass());
        assertTrue(prefs.getBoolean("firstdetailssent", false));
        assertEquals("9812345678", backend.devices.get(new FindIMEI().getimei(first)));
    }

    @Test
    public void newDriverRegistersWithCodePhotoAndPin() throws Exception {
        Activity list = loginList();
        list.findViewById(R.id.addattendentbutton).performClick();
        Activity verify = Host.next(list);
        type(verify, R.id.verifymobile, MOBILE);
        verify.findViewById(R.id.sendverificationcode).performClick();
        // The code field becomes visible only after the backend answers, so the test spins the
        // looper until it does.
        Host.until(() -> verify.findViewById(R.id.vericode).getVisibility() == View.VISIBLE);

        // The backend keeps the code it issued for each number, so the test reads that code in
        // place of an SMS.
        type(verify, R.id.vericode, backend.drivers.get(MOBILE).code);
        verify.findViewById(R.id.verifybutton).performClick();
        Activity add = Host.next(verify);
        assertEquals(Addattendent.class, add.getClass());

        // the device's part: the camera hands a frame to the screen's jpeg callback
        add.findViewById(R.id.newimage).performClick();
        // The JPEG callback is a private field of Addattendent, reached by reflection so the test
        // can call it directly with a generated 64x64 frame.
        Field callback = Addattendent.class.getDeclaredField("jpegCallback");
        callback.setAccessible(true);
        Camera.PictureCallback camera = (Camera.PictureCallback) callback.get(add);
        // a frame the storage cannot take is no photo: the form asks again
        Field shot = Addattendent.class.getDeclaredField("file");
        shot.setAccessible(true);
        // Host.unwritable replaces the photo's folder with a plain file during the call, so saving
        // the frame fails and an error dialog appears.
        Host.unwritable(((java.io.File) shot.get(add)).getParentFile(), () -> camera.onPictureTaken(Host.jpeg(), null));
        assertEquals(add.getString(R.string.somethinwentwrong), Host.dialogText());
        add.findViewById(R.id.newimage).performClick();
        camera.onPictureTaken(Host.jpeg(), null);
        add.findViewById(R.id.upload).performClick();
        // Upload runs asynchronously, so the test waits until the backend holds a photo named
        // after the mobile number.
        Host.until(() -> backend.photos.containsKey(MOBILE + ".jpg"));

        type(add, R.id.nameedittext, "Ravi Kumar");
        type(add, R.id.password, "4321");
        type(add, R.id.confirmpassword, "4321");
        add.findViewById(R.id.registerbutton).performClick();
        // Registration finishes the screen once the server call returns; waiting on isFinishing
        // keeps the checks below from running too early.
        Host.until(add::isFinishing);

        assertEquals("Ravi Kumar", loginListNames(loginList()));
        assertEquals("4321", backend.drivers.get(MOBILE).pin);
    }

    /**
     * Gives the name in the single row, or an empty string when the list has zero or several rows,
     * so a wrong count fails the equality check.
     */
    private static String loginListNames(Activity list) {
        ListView drivers = (ListView) list.findViewById(R.id.attendentlist);
        return drivers.getCount() == 1 ? ((Map<?, ?>) drivers.getItemAtPosition(0)).get("name").toString() : "";
    }

    @Test
    public void numberAnswersLeadToCodeProfileOrLogin() throws Exception {
        // Three fresh screens for one number take three routes as the server record grows: no
        // record shows the code field, verified without a profile opens Addattendent, and a full
        // profile opens LoginScreen with the number passed along.
        Activity verify = Robolectric.buildActivity(VerifyMobileNumber.class).setup().get();
        type(verify, R.id.verifymobile, MOBILE);
        verify.findViewById(R.id.sendverificationcode).performClick();
        Host.until(() -> verify.findViewById(R.id.vericode).getVisibility() == View.VISIBLE);

        // verified on the server but no profile yet: straight to the profile screen
        backend.answer("IsValidVerificationCode", params("DM_", MOBILE, "VC_", backend.drivers.get(MOBILE).code));
        Activity again = Robolectric.buildActivity(VerifyMobileNumber.class).setup().get();
        type(again, R.id.verifymobile, MOBILE);
        again.findViewById(R.id.sendverificationcode).performClick();
        assertEquals(Addattendent.class, Host.next(again).getClass());

        // a registered driver logs in with the password instead
        backend.answer("UpdateCabDriverDetails", params("DM_", MOBILE, "UN_", "Ravi", "PWD_", "1234", "language_", "English"));
        Activity known = Robolectric.buildActivity(VerifyMobileNumber.class).setup().get();
        type(known, R.id.verifymobile, MOBILE);
        known.findViewById(R.id.sendverificationcode).performClick();
        Activity login = Host.next(known);
        assertEquals(LoginScreen.class, login.getClass());
        assertEquals(MOBILE, login.getIntent().getStringExtra("mobilenumber"));
    }

    @Test
    public void pinLoginOpensHomeAndWrongPinShowsServerMessage() throws Exception {
        registered("1234");
        Activity list = loginList();
        // The server judges the wrong PIN, and its message is shown as sent; the same list is then
        // reused for the correct attempt.
        pinDialog(list, "9999").findViewById(R.id.button1).performClick();
        assertEquals("Wrong PIN, please try again.", Host.dialogText());

        pinDialog(list, "1234").findViewById(R.id.button1).performClick();
        assertEquals(HomeScreenActivity.class, Host.next(list).getClass());
        // A successful login stores the driver's number, the server uid as the logged-in id, and
        // the driver's name in preferences.
        assertEquals(MOBILE, prefs.getString("LastDriver", ""));
        assertEquals(String.valueOf(backend.drivers.get(MOBILE).uid), prefs.getString("Drivercurrentlylogin", ""));
        assertEquals("Ravi", prefs.getString("dname", ""));
    }

    @Test
    public void passwordLoginForKnownNumber() throws Exception {
        registered("1234");
        // LoginScreen takes its number from the launch intent, and the code field holds the
        // password.
        Activity login = Robolectric.buildActivity(LoginScreen.class,
                new Intent(app, LoginScreen.class).putExtra("mobilenumber", MOBILE)).setup().get();
        type(login, R.id.vericode, "1234");
        login.findViewById(R.id.verifybutton).performClick();
        assertEquals(HomeScreenActivity.class, Host.next(login).getClass());
    }

    @Test
    public void loginScreenChecksNumberAndPassword() throws Exception {
        // The intent's number has only five digits, so the number check fails first even though
        // the password is valid; after that, a valid number with a two-digit password fails the
        // length check.
        Activity login = Robolectric.buildActivity(LoginScreen.class,
                new Intent(app, LoginScreen.class).putExtra("mobilenumber", "98765")).setup().get();
        type(login, R.id.vericode, "1234");
        login.findViewById(R.id.verifybutton).performClick();
        assertEquals("Please enter a valid mobile number to login.", Host.dialogText());

        type(login, R.id.verifymobile, MOBILE);
        type(login, R.id.vericode, "12");
        login.findViewById(R.id.verifybutton).performClick();
        assertEquals("Please enter valid password of minimum 4 digits to login.", Host.dialogText());
    }

    @Test
    public void forgotPinShowsServerAnswerFromBothScreens() throws Exception {
        registered("1234");
        // An empty PIN still opens the dialog. Its forgot link shows the server's reply for the
        // registered number, and LoginScreen shows the not-registered reply for a number never
        // added.
        pinDialog(loginList(), "").findViewById(R.id.fgtpassword).performClick();
        assertEquals("Your PIN has been sent to " + MOBILE + ".", Host.dialogText());

        Activity login = Robolectric.buildActivity(LoginScreen.class,
                new Intent(app, LoginScreen.class).putExtra("mobilenumber", "9000000000")).setup().get();
        login.findViewById(R.id.fgtpassword).performClick();
        assertEquals("The number 9000000000 is not registered.", Host.dialogText());
    }

    @Test
    public void changePasswordStoresNewPin() throws Exception {
        // another driver registered last on this device, in another language
        prefs.edit().putString("langnow", "Hindi").commit();
        Activity home = loggedInHome();
        home.findViewById(R.id.changepassword).performClick();
        Activity change = Host.next(home);
        type(change, R.id.et_old_pswrd, "1234");
        type(change, R.id.password, "5678");
        type(change, R.id.confirmpassword, "5678");
        change.findViewById(R.id.registerbutton).performClick();
        Host.until(change::isFinishing);
        // The new PIN reaches the local driver table, and the server keeps English from
        // registration rather than the Hindi in langnow.
        assertEquals("5678", app.getDataManager().getIdforUpdate(MOBILE, "PASSWORD"));
        assertEquals("English", backend.drivers.get(MOBILE).language);
    }

    @Test
    public void archivedDriverIsRestoredAndAddOpensRegistration() throws Exception {
        // The driver exists only in the archived table. Clicking its row moves it back, so the
        // archive list empties and the login list shows it.
        app.getDataManager().insertDeletedAttendent(new CheckAttendent("Asha", MOBILE, "1111", "ic_launcher", "7", ""));
        Activity archive = Robolectric.buildActivity(ArchieveList.class).setup().get();
        ListView archived = (ListView) archive.findViewById(R.id.attendentlist);
        archived.performItemClick(archived.getChildAt(0), 0, 0);

        assertEquals(0, ((ListView) archive.findViewById(R.id.attendentlist)).getCount());
        assertEquals("Asha", loginListNames(loginList()));

        archive.findViewById(R.id.addattendentbutton).performClick();
        assertEquals(VerifyMobileNumber.class, Host.next(archive).getClass());
    }

    @Test
    public void logoutClearsLoginAndOpensLoginList() throws Exception {
        Activity home = loggedInHome();
        // A cab and on-duty state are set first so that logout has something to undo.
        prefs.edit().putString("cabnod", "KA01AB1234").putString("OFFDUTY", "NO").commit();
        home.findViewById(R.id.logout).performClick();
        assertEquals(LoginList.class, Host.next(home).getClass());
        assertEquals("", prefs.getString("Drivercurrentlylogin", ""));
        // Logout clears the login id locally, clears the device binding on the server, and puts
        // the driver off duty.
        assertEquals(null, backend.drivers.get(MOBILE).device);
        assertEquals("YES", prefs.getString("OFFDUTY", ""));
    }

    @Test
    public void dutyOnAndOff() throws Exception {
        Activity home = loggedInHome();
        prefs.edit().putString("cabno", "KA01AB1234").commit();
        // pings the server has taken go from the store at duty; pending ones stay
        NewKidharDatabase pings = new NewKidharDatabase(app);
        // Two stored pings, one marked Received and one Pending; going on duty deletes only the
        // received one.
        pings.insert("12.9,77.5", "50", "0", "L", "5", "5", "171226090000", "K1", "Received", "Received", "B1", "2026/12/17 09:00");
        pings.insert("12.9,77.5", "50", "0", "L", "5", "5", "171226090500", "K2", "Pending", "Pending", "", "2026/12/17 09:05");
        Button duty = (Button) home.findViewById(R.id.duty);
        duty.performClick();
        // The duty change runs asynchronously, so the test waits on OFFDUTY before checking the
        // ping store, the cab number copied from cabno into cabnod, and the button text.
        Host.until(() -> "NO".equals(prefs.getString("OFFDUTY", "")));
        assertEquals(1, pings.getData().size());
        assertTrue(pings.getData().get(0).contains("171226090500"));
        assertEquals("KA01AB1234", prefs.getString("cabnod", ""));
        assertEquals(home.getString(R.string.offduty), duty.getText().toString());
        assertTrue(backend.drivers.get(MOBILE).onDuty);

        duty.performClick();
        Host.until(() -> "YES".equals(prefs.getString("OFFDUTY", "")));
        // Going off duty empties cabnod; the default "x" makes a missing key fail this check
        // rather than pass it.
        assertEquals("", prefs.getString("cabnod", "x"));
        assertEquals(home.getString(R.string.onduty), duty.getText().toString());
        assertFalse(backend.drivers.get(MOBILE).onDuty);
    }

    @Test
    public void exitAsksThenCloses() throws Exception {
        Activity list = loginList();
        Toolbar toolbar = (Toolbar) list.findViewById(R.id.toolbar);
        // The exit control is found as an ImageButton child of the toolbar, and every such child
        // is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit!", shadowOf(confirm).getMessage().toString());
        // Confirming the dialog finishes the list screen.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.until(list::isFinishing);
    }
}
