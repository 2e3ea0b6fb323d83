/*
 * Robolectric tests of the roster flow. The server side publishes roster, cancel, employee-status,
 * employee-update and call messages through the broker on topics built from the cab number. The
 * tests then check what the app stores in the EMPLIST preferences and the NotificationDatabase,
 * what GetAllRouteInformation, CustomizedListView and NotificationHistory show, and what the app
 * publishes back. The static helpers onDutyAndConnected, onDuty, guest, roster, now and assign are
 * also used by ReceiptsTest, which uses openRoster as well. MqttTest uses onDuty, assign, now and
 * guest. onDuty sets CAB, and roster and assign build topics and messages from it, so onDuty must
 * run before them; before every test here, onDutyAndConnected runs it with a fresh cab and a
 * connected app.
 */
package smart.cabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

// Rosters: a driver on duty, the server publishing to the app through the broker
@RunWith(RobolectricTestRunner.class)
public class RostersTest {

    // a cab of its own for each test: apps of earlier tests in this JVM stay subscribed to theirs
    static String CAB;
    /**
     * The phone number is written as LastDriver and DriverMob, and the GetWork message is checked
     * for it.
     */
    static final String DRIVER = "9876543210";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * EMPLIST holds the roster list under ROSList and each roster's employees under EMPList
     * followed by its RID.
     */
    private final SharedPreferences lists = app.getSharedPreferences("EMPLIST", 0);

    @Before
    public void startOnDuty() throws Exception {
        onDutyAndConnected();
    }

    static void onDutyAndConnected() throws Exception {
        // The backend, the broker and the duty preferences are all set up before the launch, so
        // the app starts with a cab number and a broker to connect to.
        Application app = RuntimeEnvironment.getApplication();
        Host.backend();
        Broker.start(app);
        onDuty();
        MqttTest.launchConnected(app);
    }

    // what login and duty leave behind
    static void onDuty() {
        // KA followed by a random number from 100000 to 999999; the same value goes to CAB and
        // Broker.cab.
        CAB = Broker.cab = "KA" + (100000 + new java.util.Random().nextInt(900000));
        // the device's part: every sound plays for half a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // commit writes synchronously, so the app launched next reads these values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("firstdetailssent", true)
                .putString("LastDriver", DRIVER).putString("Drivercurrentlylogin", "17").putString("dname", "Ravi")
                .putString("OFFDUTY", "NO").putString("cabnod", CAB).commit();
    }

    static String guest(String rdid, String name) {
        // TagID is T followed by the RDID. EMPStatus is "1", and the pickup time, date and OTP are
        // the same for every guest.
        return "{\"Add\":\"" + name + " street\",\"ExpectedPickTime\":\"09:30\",\"PickDate\":\"17 Dec 26\",\"RDID\":\"" + rdid
                + "\",\"EN\":\"" + name + "\",\"DAdd\":\"Office\",\"EPhoto\":\"\",\"ERadius\":\"200\",\"EGender\":\"F\","
                + "\"EmpLatLng\":\"12.97,77.59\",\"Location\":\"Area\",\"EMPStatus\":\"1\",\"TagID\":\"T" + rdid + "\",\"OTP\":\"1234\"}";
    }

    static String roster(String rid, String rs, String startTime, String... guests) {
        // RID and RS go in unquoted, as JSON numbers. SGUID is G plus the RID and RNo is R plus
        // the RID. GuestCount is the number of guests passed. DriverMob and Vehicle come from
        // DRIVER and CAB, and AcceptTimerMins is "1". The string ends with ]}]}}, which
        // rostersInOneMessageKeepTheirOwnOfficeAndId relies on when joining two messages.
        return "{\"msg\":{\"SGUID\":\"G" + rid + "\",\"Roster\":[{\"Date\":\"17 Dec 26\",\"Type\":\"ROS\",\"RouteType\":\"PICK\","
                + "\"D\":17,\"M\":12,\"Y\":2026,\"OID\":7,\"RID\":" + rid + ",\"CRID\":\"C1\",\"SID\":3,\"WnMAutoMins\":5,"
                + "\"WnMTimerMins\":5,\"RNo\":\"R" + rid + "\",\"StartTime\":\"" + startTime + "\",\"Corporate\":\"Acme\","
                + "\"DriverMob\":\"" + DRIVER + "\",\"ShiftRollover\":\"N\",\"CorpLoc\":\"12.98,77.60\",\"Vendor\":\"V1\","
                + "\"AcceptTimerMins\":\"1\",\"Vehicle\":\"" + CAB + "\",\"VehicleCapacity\":4,\"VehicleType\":\"Sedan\","
                + "\"VehicleTag\":\"T\",\"IsGaurdRoute\":\"N\",\"ETA\":\"12/17/2026 9:00:00 AM\",\"GuestCount\":" + guests.length
                + ",\"ManualPick\":\"N\",\"Mode\":\"A\",\"Corp_Radius\":\"300\",\"RS\":" + rs + ",\"RST\":0,\"Guests\":["
                + String.join(",", guests) + "]}]}}";
    }

    static String now(long minutesAgo) {
        // A positive argument gives a past time and a negative one a future time: now(300) is five
        // hours ago and now(-60) an hour ahead. The format is dd/MM/yyyy HH:mm.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(System.currentTimeMillis() - minutesAgo * 60000));
    }

    // The server assigns a roster on the subscribed topic until the app has stored it
    static void assign(String rid, String rs, String startTime, String... guests) throws Exception {
        SharedPreferences lists = RuntimeEnvironment.getApplication().getSharedPreferences("EMPLIST", 0);
        // RID is published as a number, but the check expects it stored as a quoted string, for
        // example "RID":"42" in ROSList.
        MqttTest.publishUntil("ER/IN/V/" + CAB + "/MOB/server/Suno/ROS", roster(rid, rs, startTime, guests),
                () -> lists.getString("ROSList", "").contains("\"RID\":\"" + rid + "\""));
    }

    // The server takes a roster back until the open list shows the rows left
    private static void cancel(String rid, RecyclerView list, int rowsLeft) throws Exception {
        // Repeated until the given list's adapter has exactly rowsLeft rows.
        MqttTest.publishUntil("ER/IN/V/" + CAB + "/MOB/server/Suno/OMGR/ScheduleCancle",
                "{\"RID\":\"" + rid + "\",\"OID\":\"7\",\"MsgGUID\":\"M1\",\"Action\":\"ScheduleCancle\"}",
                () -> list.getAdapter().getItemCount() == rowsLeft);
    }

    static java.util.List<HashMap<String, Object>> rosters() {
        // Defaults to "[]", so a missing list parses as empty. RID comes back as a String, which
        // is why callers compare it with equals("42").
        return new Gson().fromJson(RuntimeEnvironment.getApplication().getSharedPreferences("EMPLIST", 0).getString("ROSList", "[]"),
                new TypeToken<java.util.List<HashMap<String, Object>>>() {}.getType());
    }

    private static String rowText(RecyclerView list, int row) {
        shadowOf(Looper.getMainLooper()).idle();
        // Measuring at 480 by 4000 pixels and laying out makes the RecyclerView create child
        // views; getChildAt(row) assumes every row fits in the 4000 pixels.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return ((TextView) list.getChildAt(row).findViewById(R.id.statustx)).getText().toString();
    }

    // A finger's tap on a list row
    static void tap(RecyclerView list, int row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        View child = list.getChildAt(row);
        // Five pixels inside the row's top-left corner, so the touch lands on the row itself.
        float x = child.getLeft() + 5, y = child.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart read as a tap, not a scroll or long
        // press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs what the tap posted, such as starting the next activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity openRoster(String rid) throws Exception {
        Activity routes = Robolectric.buildActivity(GetAllRouteInformation.class).setup().get();
        RecyclerView list = (RecyclerView) routes.findViewById(R.id.rosterlist);
        // The adapter's row index is taken to follow the order of ROSList, so the row whose stored
        // RID matches is tapped.
        for (int row = 0; row < list.getAdapter().getItemCount(); row++) {
            if (rosters().get(row).get("RID").equals(rid)) {
                tap(list, row);
            }
        }
        Activity employees = Host.next(routes);
        assertEquals(CustomizedListView.class, employees.getClass());
        return employees;
    }

    private static String employeeState(Activity employees, int row) {
        ListView list = (ListView) employees.findViewById(R.id.employeelist);
        // A null convertView makes the adapter build a fresh row from current data instead of
        // reusing a stale one.
        View view = list.getAdapter().getView(row, null, list);
        // The corporate field is where each test reads the employee's status, such as "Picked" or
        // "Pending".
        return ((TextView) view.findViewById(R.id.corporate)).getText().toString();
    }

    private static void chooseAction(Activity employees, int row, int action) {
        ListView list = (ListView) employees.findViewById(R.id.employeelist);
        // The item click opens the action dialog; action is the position clicked in its item list.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(actions).clickOnItem(action);
    }

    @Test
    public void assignedRosterIsListedWithHistoryAndAutoRejectedWhenCountdownEnds() throws Exception {
        // The list is built before the roster arrives, so the test checks that an open list picks
        // up a new roster.
        Activity routes = Robolectric.buildActivity(GetAllRouteInformation.class).setup().get();
        RecyclerView list = (RecyclerView) routes.findViewById(R.id.rosterlist);
        assign("42", "2", now(-60), guest("501", "Asha"));
        assertEquals(1, new NotificationDatabase(app).getData().size());
        assertFalse(shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        // The received acknowledgement on /ROS/DRV/Rcvd must carry the FindIMEI device id as Veh.
        assertTrue(Broker.sent("/ROS/DRV/Rcvd").contains("\"Veh\":\"" + new FindIMEI().getimei(app) + "\""));

        Host.until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("PENDING", rowText(list, 0));
        // The roster sets AcceptTimerMins to "1"; 65 seconds of looper time is past that minute,
        // so the still pending roster is auto-rejected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertEquals("AutoRejected", rosters().get(0).get("Status"));
        assertEquals("AUTO-REJECTED", rowText(list, 0));
        // The history entry records the rejection as its last action.
        assertEquals("Rejected", new NotificationDatabase(app).getData().get(0).get("LastAction"));
    }

    @Test
    public void rostersInOneMessageKeepTheirOwnOfficeAndId() throws Exception {
        // no message id, and the second roster's office is not known
        String first = roster("42", "2", now(-60), guest("501", "Asha")).replace("\"SGUID\":\"G42\",", "");
        // The second roster's CorpLoc is emptied.
        String second = roster("43", "2", now(-90), guest("502", "Bala")).replace("12.98,77.60", "");
        // Dropping the last three characters ]}} leaves the first roster's object closed and the
        // Roster array open. The text after "Roster":[, which is 10 characters long, then adds the
        // second roster and closes both, so one message carries two rosters.
        MqttTest.publishUntil("ER/IN/V/" + CAB + "/MOB/server/Suno/ROS",
                first.substring(0, first.length() - 3) + "," + second.substring(second.indexOf("\"Roster\":[") + 10),
                () -> lists.getString("ROSList", "").contains("\"RID\":\"43\""));
        for (HashMap<String, Object> roster : rosters()) {
            // The first roster keeps 12.98 from its CorpLoc, while the one with an empty CorpLoc
            // is stored with Latitude "0".
            assertEquals(roster.get("RID").equals("43") ? "0" : "12.98", roster.get("Latitude"));
        }
        assertEquals(2, new NotificationDatabase(app).getData().size());
        for (HashMap<String, String> row : new NotificationDatabase(app).getData()) {
            // With no SGUID in the message, each entry's SGUID is expected to be the OID 7
            // followed by its RID, giving 742 and 743.
            assertEquals("7" + row.get("RID"), row.get("SGUID"));
        }
    }

    @Test
    public void twoRostersBindTheirOwnRows() throws Exception {
        assign("42", "1", now(-60), guest("501", "Asha"));
        assign("43", "2", now(-90), guest("502", "Bala"));
        RecyclerView list = (RecyclerView) Robolectric.buildActivity(GetAllRouteInformation.class).setup().get()
                .findViewById(R.id.rosterlist);
        // rs "1" shows as ACCEPTED and rs "2" as PENDING, in the order the rosters were assigned.
        assertEquals("ACCEPTED", rowText(list, 0));
        assertEquals("PENDING", rowText(list, 1));
        // the first roster leaves, and its row now shows the pending one with its countdown
        cancel("42", list, 1);
        assertEquals("PENDING", rowText(list, 0));
        // The recycled row must now show the countdown that belongs to the pending roster.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ttt).getVisibility());
    }

    @Test
    public void rowOfALeavingPendingRosterCountsDownOnlyTheNextOne() throws Exception {
        RecyclerView list = (RecyclerView) Robolectric.buildActivity(GetAllRouteInformation.class).setup().get()
                .findViewById(R.id.rosterlist);
        assign("42", "2", now(-60), guest("501", "Asha"));
        // Binding row 0 starts the countdown for roster 42 before any time passes.
        rowText(list, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Roster 43 arrives 30 seconds later, so its one-minute countdown starts fresh.
        assign("43", "2", now(-90), guest("502", "Bala"));
        cancel("42", list, 1);
        rowText(list, 0);
        TextView countdown = (TextView) list.getChildAt(0).findViewById(R.id.ttt);
        for (int step = 0; step < 20; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String left = countdown.getText().toString();
            // The mm:ss text is turned into seconds and must stay above 45 over two seconds of
            // looper time. A timer left over from roster 42, already 30 seconds in, would read
            // about 60 - 30 = 30.
            assertTrue(left, Integer.parseInt(left.substring(0, 2)) * 60 + Integer.parseInt(left.substring(3)) > 45);
        }
    }

    @Test
    public void openedRosterListsEmployeesMarksPickedAndDropAllCloses() throws Exception {
        assign("42", "1", now(-60), guest("501", "Asha"), guest("502", "Bala"));
        Activity employees = openRoster("42");
        // Opening the roster marks it started with RST "1" and records it as openrid.
        assertEquals("1", rosters().get(0).get("RST"));
        assertEquals("42", prefs.getString("openrid", ""));
        assertEquals(2, ((ListView) employees.findViewById(R.id.employeelist)).getCount());
        // the platform's part: the list's speech engine reports ready, and the list lets it go
        android.speech.tts.TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // onInit is called by hand with SUCCESS; the list must then shut the engine down.
        shadowOf(speech).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        assertTrue(shadowOf(speech).isShutdown());

        // Action 0 on the first employee marks them picked.
        chooseAction(employees, 0, 0);
        Host.until(() -> employeeState(employees, 0).equals("Picked"));

        // Drop all must close the list and remove the roster from ROSList.
        employees.findViewById(R.id.dropall).performClick();
        Host.until(employees::isFinishing);
        assertTrue(rosters().isEmpty());
    }

    @Test
    public void callsShowServerAnswerAndBridgeStatusDrivesDialog() throws Exception {
        // RDID 505 is the employee number that the call text must quote.
        assign("42", "1", now(-60), guest("505", "Asha"));
        Activity employees = openRoster("42");
        // Actions 3 and 4 are the employee call and the QRT desk call; each shows the server's
        // answer in a dialog.
        chooseAction(employees, 0, 3);
        assertEquals("Calling employee 505 of roster 42.", Host.dialogText());
        chooseAction(employees, 0, 4);
        assertEquals("Calling the QRT desk for roster 42.", Host.dialogText());

        String imei = new FindIMEI().getimei(app);
        // A CALL message on the device-id topic must be stored, its Call_id becoming CallerID.
        MqttTest.publishUntil("ER/IN/V/" + CAB + "/MOB/" + imei + "/Suno/ROS/DRV/CALL", "{\"msg\":{\"Call_id\":\"C9\",\"Seq\":\"1\"}}",
                () -> "C9".equals(prefs.getString("CallerID", "")));
        // The wait also needs a showing dialog with a name2 view, so the earlier call-answer
        // dialogs cannot satisfy it.
        MqttTest.publishUntil("ER/IN/B/C9/PBX/1/Bolo", "{\"a\":\"Talking\",\"b\":\"Talking\",\"id\":\"C9\",\"cid\":\"7\"}",
                () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.name2) != null);
        Dialog call = ShadowDialog.getLatestDialog();
        // name2 shows the driver name that onDuty wrote as dname.
        assertEquals("Ravi", ((TextView) call.findViewById(R.id.name2)).getText().toString());
        MqttTest.publishUntil("ER/IN/B/C9/PBX/1/Bolo", "{\"a\":\"Disconnected\",\"b\":\"Disconnected\",\"id\":\"C9\",\"cid\":\"7\"}",
                () -> {
                    // Three seconds of looper time on every check lets a delayed dismissal run
                    // before isShowing is read.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                    return !call.isShowing();
                });
    }

    @Test
    public void cancelledAddedAndRemovedEmployeesShowInOpenList() throws Exception {
        assign("42", "1", now(-60), guest("501", "Asha"), guest("502", "Bala"));
        Activity employees = openRoster("42");
        chooseAction(employees, 1, 0);
        Host.until(() -> employeeState(employees, 1).equals("Picked"));

        // A Cancelled status for RDID 502 must put the already picked second employee back to
        // Pending.
        MqttTest.publishUntil("ER/IN/V/" + CAB + "/MOB/server/Suno/EmpStatus",
                "{\"msg\":{\"RID\":\"42\",\"OID\":\"7\",\"Seq\":\"2\",\"Status\":\"Cancelled\",\"RDID\":\"502\",\"CMD\":\"EmpStatus\"}}",
                () -> employeeState(employees, 1).equals("Pending"));
        // Notification 1001 must carry the cancel text with the employee's name in capitals.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(1001)
                .extras.getString("android.text").contains("BALA has cancelled the trip."));

        ListView list = (ListView) employees.findViewById(R.id.employeelist);
        // An Add with Sequence 3 brings a third guest, RDID 1234, whose EmpLatLng is empty.
        MqttTest.publishUntil("ER/IN/V/" + CAB + "/MOB/server/Suno/UpdateEmp",
                "{\"updateempmsg\":{\"Roster\":{\"RID\":\"42\",\"OID\":\"7\",\"Sequence\":\"3\",\"Action\":\"Add\",\"Guests\":["
                        + guest("1234", "Chitra").replace("12.97,77.59", "") + "]}}}",
                () -> list.getCount() == 3);
        java.util.List<Map<String, String>> added = new Gson().fromJson(lists.getString("EMPList42", ""),
                new TypeToken<java.util.List<Map<String, String>>>() {}.getType());
        // The added employee is stored in EMPList42 with IsPnD "0".
        assertTrue(added.stream().anyMatch(e -> "1234".equals(e.get("RDID")) && "0".equals(e.get("IsPnD"))));
        // A Delete with Sequence 1, lower than the Add's 3, must still be applied: it removes 501
        // and 1234, leaving one row.
        MqttTest.publishUntil("ER/IN/V/" + CAB + "/MOB/server/Suno/UpdateEmp",
                "{\"updateempmsg\":{\"Roster\":{\"RID\":\"42\",\"OID\":\"7\",\"Sequence\":\"1\",\"Action\":\"Delete\",\"Guests\":["
                        + "{\"RDID\":\"501\"},{\"RDID\":\"1234\"}]}}}",
                () -> list.getCount() == 1);
        // The employee left is the second guest of the original roster.
        assertEquals("Bala", ((Map<?, ?>) new Gson().fromJson(lists.getString("EMPList42", ""), java.util.List.class).get(0)).get("EN"));
    }

    @Test
    public void reassignedRosterLeavesTheList() throws Exception {
        assign("42", "1", now(-60), guest("501", "Asha"));
        Activity routes = Robolectric.buildActivity(GetAllRouteInformation.class).setup().get();
        RecyclerView list = (RecyclerView) routes.findViewById(R.id.rosterlist);
        // An accepted roster taken back by ScheduleCancle leaves no rows and an empty ROSList.
        cancel("42", list, 0);
        assertTrue(rosters().isEmpty());
    }

    @Test
    public void autoEndEndsLongStartedRosterAndClearsStalePending() throws Exception {
        // Start times five hours and 250 minutes in the past.
        assign("42", "1", now(300), guest("501", "Asha"));
        assign("43", "1", now(250), guest("502", "Bala"));
        // Opening each roster marks it started.
        openRoster("42");
        openRoster("43");
        // Roster 44 is pending, with a start time an hour ahead.
        assign("44", "2", now(-60), guest("503", "Chitra"));
        // the pending roster was assigned 2 hours ago
        java.util.List<HashMap<String, Object>> stored = rosters();
        // Index 2 is taken to be roster 44, the third assigned; the changed list is written back
        // to ROSList as JSON.
        stored.get(2).put("AssignmentTime", now(120));
        lists.edit().putString("ROSList", new Gson().toJson(stored)).commit();

        // Cleared so that the End and GetWork messages checked below come only from the service
        // run.
        Broker.received.clear();
        // the service MainActivity asked for
        Host.start(CheckForAutoEndRoster.class);
        // A longer limit than the default, passed as 15, since the service must end two rosters
        // and drop the pending one.
        Host.until(() -> rosters().isEmpty(), 15);
        assertTrue(Broker.sent("/42/ROS/DRV/End").contains("\"Status\":\"End\""));
        assertTrue(Broker.sent("/43/ROS/DRV/End").contains("\"Status\":\"End\""));
        // Once the rosters are gone, a GetWork request must also be published.
        assertTrue(Broker.sent("/GET/GetWork").contains("GetWork"));
        // The first history entry must record that its end was actioned.
        assertFalse(new NotificationDatabase(app).getData().get(0).get("EndActioned").isEmpty());
        // openrid is cleared after the open rosters end.
        assertEquals("", prefs.getString("openrid", ""));
    }

    @Test
    public void historyListsRostersAndShowsDetails() throws Exception {
        // The controller is kept so the screen can be paused and resumed after the drop, which
        // reloads its list.
        org.robolectric.android.controller.ActivityController<NotificationHistory> controller =
                Robolectric.buildActivity(NotificationHistory.class).setup();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.listviewnotification);
        assign("42", "1", now(-60), guest("501", "Asha"));
        Activity employees = openRoster("42");
        employees.findViewById(R.id.dropall).performClick();
        Host.until(employees::isFinishing);
        controller.pause().resume();
        // The dropped roster must appear as one history row.
        assertEquals(1, list.getAdapter().getItemCount());

        tap(list, 0);
        // The wait needs a dialog with an accepttext view, so only the details dialog matches.
        Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.accepttext) != null);
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        assertEquals(View.VISIBLE, details.findViewById(R.id.startview).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.Endview).getVisibility());
        // The roster was opened and dropped within the same test, so its duration is expected to
        // start with 0 hours and 0 minutes.
        assertTrue(((TextView) details.findViewById(R.id.duration)).getText().toString().startsWith("Total Duration : 0hrs 0 mins"));
    }

    @Test
    public void spotFormAndGetWorkPublish() throws Exception {
        // before the first fix is stored
        prefs.edit().remove("MyLocation").commit();
        // OID, RID, SID and TYPE are given as extras; OID, RID and TYPE reappear in the topic
        // below.
        Activity spot = Robolectric.buildActivity(SpotRosterForm.class, new android.content.Intent(app, SpotRosterForm.class)
                .putExtra("OID", "7").putExtra("RID", "42").putExtra("SID", "3").putExtra("TYPE", "ROS")).setup().get();
        ((TextView) spot.findViewById(R.id.Type)).setText("one");
        ((TextView) spot.findViewById(R.id.values)).setText("2");
        ((TextView) spot.findViewById(R.id.values2)).setText("3");
        spot.findViewById(R.id.proceed).performClick();
        // Proceed must publish on the roster's AutoRejected topic with CMD NotAccept and the three
        // field values as Type, Value1 and Value2.
        String spotSent = Broker.sent("/Bolo/7/42/ROS/DRV/AutoRejected");
        assertTrue(spotSent.contains("\"CMD\":\"NotAccept\""));
        assertTrue(spotSent.contains("\"RosterID\":\"42\""));
        assertTrue(spotSent.contains("\"Type\":\"one\",\"Value1\":\"2\",\"Value2\":\"3\""));

        // off duty, the device stands for the cab
        prefs.edit().putString("cabnod", "").putString("OFFDUTY", "YES").commit();
        Activity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.findViewById(R.id.getwork).performClick();
        Activity getWork = Host.next(home);
        // The GetWork screen shows the dname that onDuty wrote.
        assertEquals("Ravi", ((TextView) getWork.findViewById(R.id.nameedittext)).getText().toString());
        getWork.findViewById(R.id.accepttext).performClick();
        // The request goes out on the FREE GetWork topic with the driver's phone number as
        // DriverMob.
        String getWorkSent = Broker.sent("/Bolo/FREE/GET/GetWork");
        assertTrue(getWorkSent.contains("\"DriverMob\":\"" + DRIVER + "\""));
        // The vehicle field carries the FindIMEI device id.
        assertTrue(getWorkSent.contains("\"Veh\":\"" + new FindIMEI().getimei(app) + "\""));
    }
}
