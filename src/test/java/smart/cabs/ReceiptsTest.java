/*
 * Robolectric tests of the receipt screens reached from an open roster. They add a receipt through
 * ReceiptForm (type dialog, camera countdown, amount, send) and see it in ReceiptListScreen and
 * Recieptlistscreentwo. They also delete and edit receipts and enter the end meter reading. Before
 * each test the driver is put on duty and connected, roster 42 is assigned and opened, and its
 * receipts button is tapped, so every test begins on the ReceiptListScreen held in receipts.
 * Uploads are checked through the receipts map of the Backend from Host.backend. Camera frames
 * reach the form by calling its private jpegCallback through reflection.
 */
package smart.cabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brareria.ReceiptForm;
import brareria.ReceiptFormEdit;
import brareria.ReceiptListScreen;
import stubs.Backend;

// Receipts from the open roster's employee list, against the backend stand-in
@RunWith(RobolectricTestRunner.class)
public class ReceiptsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Its receipts map, keyed by upload id, holds the uploaded values, with the type at index 0
     * and the amount at index 1.
     */
    private Backend backend;
    /**
     * Replaced by resumeList, so helpers always read the newest screen instance.
     */
    private Activity receipts;

    @Before
    public void openRosterReceipts() throws Exception {
        RostersTest.onDutyAndConnected();
        backend = Host.backend();
        // now(10) is ten minutes in the past; rs "1" stores the roster as already accepted.
        RostersTest.assign("42", "1", RostersTest.now(10), RostersTest.guest("501", "Asha"));
        Activity employees = RostersTest.openRoster("42");
        employees.findViewById(R.id.receipts).performClick();
        // Host.next gives the activity that the employee list started from the tap.
        receipts = Host.next(employees);
        assertEquals(ReceiptListScreen.class, receipts.getClass());
    }

    private Activity newReceipt() throws Exception {
        ((ReceiptListScreen) receipts).addNewReceipt(null);
        Activity form = Host.next(receipts);
        assertEquals(ReceiptForm.class, form.getClass());
        return form;
    }

    private static void chooseType(Activity form, int position) {
        form.findViewById(R.id.receiptedit).performClick();
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        // The choice is checked in the dialog's list before the positive button is pressed, so the
        // form reads the checked position as the selected type.
        types.getListView().setItemChecked(position, true);
        types.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling applies what the confirmation posted before the next step reads the form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the device's part: after the countdown the camera hands its frame to the form
    private static void photo(Activity form) throws Exception {
        form.findViewById(R.id.rl_image_bt).performClick();
        // Seven seconds of looper time lets the countdown started by the image button run to its
        // end before the callback is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // A JPEG from Host.jpeg is handed straight to the form's callback; the Camera argument is
        // null.
        camera(form).onPictureTaken(Host.jpeg(), null);
    }

    private static Camera.PictureCallback camera(Activity form) throws Exception {
        // jpegCallback is private; reflection reads it from this form instance.
        Field callback = ReceiptForm.class.getDeclaredField("jpegCallback");
        callback.setAccessible(true);
        return (Camera.PictureCallback) callback.get(form);
    }

    private Activity addReceipt(int type, String amount) throws Exception {
        Activity form = newReceipt();
        chooseType(form, type);
        photo(form);
        ((EditText) form.findViewById(R.id.et_amount)).setText(form.getString(R.string.Rs) + amount);
        form.findViewById(R.id.sendinfo).performClick();
        return form;
    }


    private ListView list() {
        // Idling first lets pending adapter updates reach the ListView before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) receipts.findViewById(R.id.lv_receipt_exist);
    }

    // ReceiptListScreen as the driver comes back to it
    private void resumeList() {
        // A new ReceiptListScreen built from the same intent is what the driver sees on coming
        // back; its setup loads the rows again.
        receipts = Robolectric.buildActivity(ReceiptListScreen.class, receipts.getIntent()).setup().get();
    }

    @Test
    public void addedReceiptReachesServerAndBothLists() throws Exception {
        Activity form = addReceipt(1, "150");
        // The stored running total reaching 150 is the signal that this upload has been processed.
        Host.until(() -> prefs.getFloat("totalReceiptAmount", 0) == 150f);
        String key = backend.receipts.keySet().iterator().next();
        // The key begins with values from the roster message: 7, 3 and 42 match its OID, SID and
        // RID, and 2026-12-17 matches its Y, M and D.
        assertTrue(key.startsWith("7-3-42-2026-12-17_"));
        // The type at list position 1 reaches the server as "2".
        assertEquals("2", backend.receipts.get(key)[0]);
        assertEquals("150", backend.receipts.get(key)[1]);

        resumeList();
        assertEquals(1, list().getCount());

        form.findViewById(R.id.skip).performClick();
        // The first started activity is discarded; the second carries the intent for the
        // saved-receipts list.
        shadowOf(form).getNextStartedActivity();
        Intent all = shadowOf(form).getNextStartedActivity();
        Activity saved = Robolectric.buildActivity(Recieptlistscreentwo.class, all).setup().get();
        RecyclerView savedList = (RecyclerView) saved.findViewById(R.id.item_reciept_list);
        assertEquals(1, savedList.getAdapter().getItemCount());
        // A row is created and bound by hand, so the label is read without laying out the
        // RecyclerView.
        RecyclerView.ViewHolder row = savedList.getAdapter().createViewHolder(savedList, 0);
        savedList.getAdapter().bindViewHolder(row, 0);
        assertEquals("Roaster Id: 42", ((android.widget.TextView) row.itemView.findViewById(R.id.roaster_id)).getText().toString());
    }

    @Test
    public void formChecksTypePhotoAmountAndConnection() throws Exception {
        Activity form = newReceipt();
        // Sending with nothing chosen is refused by the type check first.
        form.findViewById(R.id.sendinfo).performClick();
        assertEquals("Please select a type!", ShadowToast.getTextOfLatestToast());

        // a countdown the driver cancels takes no picture
        form.findViewById(R.id.rl_image_bt).performClick();
        ((ReceiptForm) form).cancelCamera(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        chooseType(form, 0);
        form.findViewById(R.id.sendinfo).performClick();
        assertEquals("Please upload receipt image before proceeding!", ShadowToast.getTextOfLatestToast());

        // switching the camera before any countdown ran starts one
        form.findViewById(R.id.swicthcamera).performClick();
        // Eight seconds lets the countdown started by switching the camera finish, so jpegCallback
        // is ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // a frame the storage cannot take is no photo: the form asks for one
        Field shot = ReceiptForm.class.getDeclaredField("renamedFile");
        shot.setAccessible(true);
        Camera.PictureCallback camera = camera(form);
        // The frame is delivered while the folder cannot be written, so the save fails.
        Host.unwritable(((java.io.File) shot.get(form)).getParentFile(), () -> camera.onPictureTaken(Host.jpeg(), null));
        assertEquals(form.getString(R.string.clickPhoto), Host.dialogText());
        photo(form);
        form.findViewById(R.id.sendinfo).performClick();
        // With a type and a photo but no amount, the form asks for details.
        assertEquals(form.getString(R.string.enterDetails), Host.dialogText());

        ((EditText) form.findViewById(R.id.et_amount)).setText(form.getString(R.string.Rs) + "90");
        // With no active network the form shows checkinternet, and the backend must still hold no
        // receipt.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        form.findViewById(R.id.sendinfo).performClick();
        assertEquals(form.getString(R.string.checkinternet), Host.dialogText());
        assertTrue(backend.receipts.isEmpty());
    }

    private void deleteFirstRow() {
        ListView rows = list();
        // The row view comes from the adapter, not the laid-out list, so its delete icon can be
        // clicked without a layout pass.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deleteRemovesRowWhenServerConfirms() throws Exception {
        addReceipt(0, "40");
        addReceipt(2, "60");
        // Types 0 and 2 with amounts 40 and 60 give a total of 100 once both are uploaded.
        Host.until(() -> prefs.getFloat("totalReceiptAmount", 0) == 100f);
        resumeList();
        assertEquals(2, list().getCount());

        deleteFirstRow();
        Host.until(() -> list().getCount() == 1);
        // A total of 60 left over shows that the row deleted was the receipt for 40.
        assertEquals(60f, prefs.getFloat("totalReceiptAmount", 0), 0.01);
        assertEquals(1, backend.receipts.size());

        // the server no longer knows the other receipt: it answers "0" and the row stays
        backend.receipts.clear();
        deleteFirstRow();
        Host.until(() -> "Not deleted please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list().getCount());
        // A refused delete must leave the row and the total unchanged.
        assertEquals(60f, prefs.getFloat("totalReceiptAmount", 0), 0.01);
    }

    @Test
    public void editedReceiptIsUploadedAgainAndUpdated() throws Exception {
        // a Challan
        addReceipt(2, "150");
        Host.until(() -> prefs.getFloat("totalReceiptAmount", 0) == 150f);
        resumeList();
        ListView rows = list();
        // The id is taken before the click, so the stored record can be looked up after the edit.
        String id = ((brareria.ReceiptList) rows.getAdapter().getItem(0)).getReceiptId();
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Activity edit = Host.next(receipts);
        assertEquals(ReceiptFormEdit.class, edit.getClass());
        assertEquals("150", ((EditText) edit.findViewById(R.id.et_amount)).getText().toString());

        // the device's camera app writes the new photo where the form asked
        ((android.view.ViewGroup) edit.findViewById(R.id.rl_image_bt)).getChildAt(0).performClick();
        Intent capture = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        android.net.Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(Host.jpeg());
        }
        // Returning RESULT_OK with the same intent lets the form pick up the file it asked the
        // camera app to write.
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);

        ((EditText) edit.findViewById(R.id.et_amount)).setText("175");
        edit.findViewById(R.id.sendinfo).performClick();
        // The wait is on the app's data manager; the stored image path must then be the file the
        // capture wrote.
        Host.until(() -> "175".equals(((ServiceProviderApp) app).getDataManager().getReceiptData(id).getAmount()));
        assertEquals(output.getPath(), ((ServiceProviderApp) app).getDataManager().getReceiptData(id).getImagePath());
        // The server copy of the single receipt must carry the new amount too.
        assertEquals("175", backend.receipts.values().iterator().next()[1]);
    }

    @Test
    public void endMeterReadingIsStored() throws Exception {
        org.robolectric.shadows.ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE));
        // Location and the GPS provider are switched on before the dialog opens.
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The start reading is 100 and roasterDist is empty.
        prefs.edit().putString("initialDispatch", "100").putString("roasterDist", "").commit();
        ((ReceiptListScreen) receipts).showMeterReading(null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog reading = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's input is found by id 1.
        EditText input = (EditText) reading.findViewById(1);
        // 90 is below the start reading of 100, so it is refused: nothing is stored under
        // driverEndCount, and the dialog stays open for another try.
        input.setText("90");
        reading.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("", prefs.getString("driverEndCount", ""));
        assertTrue(reading.isShowing());

        // 180 is above 100, so it is accepted and stored as given.
        input.setText("180");
        reading.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("180", prefs.getString("driverEndCount", ""));
    }
}
