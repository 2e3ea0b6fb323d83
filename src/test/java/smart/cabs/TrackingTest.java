/*
 * Checks what the app's tracking services send and store. Each test begins from
 * RostersTest.onDutyAndConnected. Many then publish and open roster 42 through startRoster. The
 * test then calls a service's onLocationChanged directly or sends a system broadcast. Results are
 * checked in Broker.received, the app's SQLite helpers, toasts, notifications and scheduled
 * alarms. Broker.received is cleared just before the action under test, so counts and Broker.sent
 * lookups only see messages that action caused.
 */
package smart.cabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// Tracking during a started roster; the test plays the device: location fixes, charger,
// screen and alarm broadcasts
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * In the ETA request the office is expected longitude first, as "77.60,12.98".
     */
    private static final double OFFICE_LAT = 12.98, OFFICE_LNG = 77.60;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void startedRoster() throws Exception {
        RostersTest.onDutyAndConnected();
    }

    /**
     * roster() builds a PICK roster, so the replace only changes the route type when routeType
     * differs. The condition passed to publishUntil holds once the app has stored RID 42 in the
     * EMPLIST preferences' ROSList. The received list is cleared afterwards so that the roster's
     * own traffic is not counted by the test.
     */
    private void startRoster(String routeType) throws Exception {
        MqttTest.publishUntil("ER/IN/V/" + RostersTest.CAB + "/MOB/server/Suno/ROS",
                RostersTest.roster("42", "1", RostersTest.now(10), RostersTest.guest("501", "Asha"))
                        .replace("\"RouteType\":\"PICK\"", "\"RouteType\":\"" + routeType + "\""),
                () -> app.getSharedPreferences("EMPLIST", 0).getString("ROSList", "").contains("\"RID\":\"42\""));
        RostersTest.openRoster("42");
        Broker.received.clear();
    }

    /**
     * A fixed 5 m accuracy keeps every fix precise; speed is in metres per second.
     */
    private static Location fix(double lat, double lng, float metresPerSecond) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(metresPerSecond);
        location.setAccuracy(5);
        return location;
    }

    /**
     * Counts received messages that Broker.ours matches for the given topic part.
     */
    private static long count(String topicPart) {
        return Broker.received.stream().filter(m -> Broker.ours(m, topicPart)).count();
    }

    @Test
    public void fixSendsKidharAndGridPingsAndKeepsRow() throws Exception {
        startRoster("PICK");
        // whole minutes: the grid key has no decimal part to cut
        Host.start(background.class).onLocationChanged(fix(12.5, 77.5, 5));
        assertTrue(Broker.sent("/Kidhar/7/42").contains("\"Latlng\":\"12.5,77.5\""));
        assertTrue(Broker.sent("ER/IN/D/").contains("\"Veh\":\"" + RostersTest.CAB + "\""));
        // One fix must leave exactly one stored ping row, carrying roster 42.
        assertEquals(1, new NewKidharDatabase(app).getData().size());
        assertTrue(new NewKidharDatabase(app).getData().get(0).contains(",42,7,"));
    }

    @Test
    public void overspeedAlertsAndPublishes() throws Exception {
        startRoster("PICK");
        // 25 m/s is 90 km/h (25 × 3.6).
        Host.start(background.class).onLocationChanged(fix(12.9, 77.5, 25));
        assertTrue(Broker.sent("/ROS/Speed/").contains("VeryHigh"));
        assertEquals("OverSpeed Alert,  please slow down!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void officeGeoInIsSentOnceForRunningDropRoster() throws Exception {
        startRoster("DROP");
        KidharwithAdddistanceService tracking = Host.start(KidharwithAdddistanceService.class);
        tracking.onLocationChanged(fix(OFFICE_LAT, OFFICE_LNG, 3));
        // The first fix's GeoIn has to arrive before the second fix is sent. The count afterwards
        // shows that the second fix did not send another.
        Broker.sent("/OFC/GeoIn");
        tracking.onLocationChanged(fix(OFFICE_LAT, OFFICE_LNG, 3));
        // Waits for a ping on the roster's Kidhar topic before counting, so the count is not read
        // before any tracking traffic has gone out.
        Host.until(() -> count("/Kidhar/7/42") > 0, 10);
        assertEquals(1, count("/OFC/GeoIn"));

        // background's check of DROP rosters near their office keeps to the same flag
        Broker.received.clear();
        Host.start(background.class).onLocationChanged(fix(OFFICE_LAT, OFFICE_LNG, 3));
        Host.until(() -> count("/Kidhar/7/42") > 0, 10);
        assertEquals(0, count("/OFC/GeoIn"));
    }

    @Test
    public void officeGeoInIsSentForEachPickRosterWithEmployeesOnBoard() throws Exception {
        // Inserting "DA":"1" ahead of EMPStatus marks the guest as on board, which the PICK GeoIn
        // needs.
        String picked = RostersTest.guest("501", "Asha").replace("\"EMPStatus\"", "\"DA\":\"1\",\"EMPStatus\"");
        // The list is cleared on each pass, so rosters 42 and 43 each have to bring their own
        // GeoIn.
        for (String rid : new String[] {"42", "43"}) {
            RostersTest.assign(rid, "1", RostersTest.now(10), picked);
            RostersTest.openRoster(rid);
            Broker.received.clear();
            Host.start(KidharwithAdddistanceService.class).onLocationChanged(fix(OFFICE_LAT, OFFICE_LNG, 3));
            Broker.sent("/OFC/GeoIn");
        }
    }

    @Test
    public void tripDistanceGrowsOverFixesAndGoesOutInPings() throws Exception {
        startRoster("PICK");
        KidharwithAdddistanceService tracking = Host.start(KidharwithAdddistanceService.class);
        // The three fixes are 0.01° of latitude apart, about 1.11 km each. Two steps give about
        // 2220 m, inside the 2000–2400 window asserted on the stored metres.
        tracking.onLocationChanged(fix(12.90, 77.50, 10));
        tracking.onLocationChanged(fix(12.91, 77.50, 10));
        tracking.onLocationChanged(fix(12.92, 77.50, 10));
        float total = Float.parseFloat(new KilometreDatabase(app).getData("42"));
        assertTrue(total > 2000 && total < 2400);
        // The ping must carry the stored total formatted to two decimals, e.g. "2223.90";
        // String.format follows the default locale.
        Host.until(() -> Broker.received.stream().anyMatch(m -> Broker.ours(m, "/Kidhar/7/42")
                && m.contains("\"distance\":\"" + String.format("%.2f", total))), 10);
    }

    @Test
    public void etaRequestCarriesEmployeesAndOffice() throws Exception {
        startRoster("PICK");
        org.robolectric.android.controller.ServiceController<backgroundETA> eta = Robolectric.buildService(backgroundETA.class,
                new Intent(app, backgroundETA.class).setAction("ACTION_START_FOREGROUND_SERVICE")).create().startCommand(0, 1);
        eta.get().onLocationChanged(fix(12.95, 77.55, 5));
        String request = Broker.sent("/ETA/All/Get");
        assertTrue(request.contains("77.59,12.97"));
        assertTrue(request.contains("77.60,12.98"));

        // stopped, the 30 s requests end
        eta.withIntent(new Intent(app, backgroundETA.class).setAction("ACTION_STOP_FOREGROUND_SERVICE")).startCommand(0, 2);
        // The sleeps give the service's threads time to handle the stop, and any publish in flight
        // time to land. Idling 65 s of looper time covers two 30 s periods, so a request still
        // scheduled would appear.
        Thread.sleep(500);
        Broker.received.clear();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(65));
        Thread.sleep(1000);
        assertEquals(0, count("/ETA/All/Get"));
    }

    @Test
    public void servicesRunInForegroundOnAChannelAndTakeAStopTwice() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Each of the five services, once started through Host, must have posted a foreground
        // notification with a small icon, on a channel registered with NotificationManager.
        for (Class<? extends Service> service : Arrays.asList(background.class, KidharwithAdddistanceService.class,
                backgroundETA.class, CheckForAutoEndRoster.class, ForegroundServiceScreenLock.class)) {
            Notification shown = shadowOf(Host.start(service)).getLastForegroundNotification();
            assertTrue(shown.getSmallIcon() != null);
            assertTrue(notifications.getNotificationChannel(shown.getChannelId()) != null);
        }

        Intent stop = new Intent(app, background.class).setAction("ACTION_STOP_FOREGROUND_SERVICE");
        background tracking = Host.start(background.class);
        tracking.onStartCommand(stop, 0, 2);
        // No assertion follows: the test fails only if the second stop throws.
        tracking.onStartCommand(stop, 0, 3);
    }

    @Test
    public void bulkResendRaisesEachPingsOwnRetryCount() {
        NewKidharDatabase pings = new NewKidharDatabase(app);
        pings.insert("12.9,77.5", "50", "0", "L", "5", "5", "171226090000", "K1", "Pending", "Pending", "B1", "2026/12/17 09:00");
        pings.insert("12.9,77.5", "50", "0", "L", "5", "5", "171226090500", "K2", "Pending", "Pending", "B2", "2026/12/17 09:05");
        // K1 went out once before, then both go out in one bulk message
        pings.UpdateRetryCountByBSGUID("B1");
        pings.SetBulkSGUID("B3", Arrays.asList("K1", "K2"));
        pings.UpdateRetryCountByBSGUID("B3");
        assertEquals(Arrays.asList(2, 1), pings.getRetryCountByBSGUID("B3"));
    }

    @Test
    public void chargerPluggedAndUnplugged() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // The pref only turns "1" once the receiver has run, so the toast and publish checks come
        // after it.
        Host.until(() -> "1".equals(prefs.getString("Isbatteryconnected", "")));
        assertEquals("Charging", ShadowToast.getTextOfLatestToast());
        assertTrue(Broker.sent("/ChargingStatus").contains("\"Charging\":\"ON\""));

        Broker.received.clear();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        Host.until(() -> "Charger Unplugged".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Broker.sent("/ChargingStatus").contains("\"Charging\":\"OFF\""));
    }

    @Test
    public void screenOffDuringStartedRosterIsAViolation() throws Exception {
        startRoster("PICK");
        Host.start(ForegroundServiceScreenLock.class);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper delivers the broadcast to the receiver the screen-lock service
        // registered.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(new NewInterConnectivityLostDatabse(app).getActionPerformedDataBulk()[0].toString().contains("Screen Locked"));
        assertTrue(Broker.sent("/DRV/VIOLATIONS").contains("SCREEN LOCKED"));
    }

    @Test
    public void dailyAlarmRestartsMqttService() throws Exception {
        // the device's clock reads 15:00 when the app starts: the alarm is still set for 11:00
        TimeZone zone = TimeZone.getDefault();
        // System.currentTimeMillis()/60000 % 1440 is the UTC minute of the day, so minutes is the
        // offset that makes local time 15:00. At 10:00 UTC it is 900−600 = 300, or +5 h. At 01:00
        // UTC it is 840, which is over 720, so it becomes 840−1440 = −600, or −10 h: 01:00 − 10 h
        // = 15:00. The offset therefore stays within ±12 h.
        int minutes = (int) (15 * 60 - System.currentTimeMillis() / 60000 % 1440);
        TimeZone.setDefault(new SimpleTimeZone((minutes > 720 ? minutes - 1440 : minutes) * 60000, "Afternoon"));
        // The finally restores the real zone so that later tests run on the usual clock.
        try {
            Robolectric.buildActivity(MainActivity.class).create();
            AlarmManager alarms = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
            // Clearing the record first means the peek below only sees services started once the
            // alarm fires.
            shadowOf(app).clearStartedServices();
            for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                if ("com.smart.action".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                    Calendar at = Calendar.getInstance();
                    at.setTimeInMillis(alarm.getTriggerAtMs());
                    // Local time is already past 11:00, yet the alarm's hour must still be 11.
                    assertEquals(11, at.get(Calendar.HOUR_OF_DAY));
                    alarm.operation.send();
                }
            }
        } finally {
            TimeZone.setDefault(zone);
        }
        // peekNextStartedService leaves the intent in place, so the check can repeat until the
        // alarm's receiver has started MqttconreconService.
        Host.until(() -> {
            Intent started = shadowOf(app).peekNextStartedService();
            return started != null && started.getComponent().getClassName().equals(MqttconreconService.class.getName());
        });
    }
}
