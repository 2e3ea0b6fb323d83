/*
 * Robolectric tests that launch MainActivity against a broker and check three things. First, that
 * the app reaches the connected state and reacts to messages on its topics. Second, that a publish
 * kept in the PublishSqlite outbox is sent again and is dropped once the server acknowledges it.
 * Third, that an update message raises a dialog when the stored roster is not started or the list
 * is empty, but not while it is started. launchConnected and publishUntil are also used by the
 * other test classes. The @Before method starts the broker, so it is up before any launch.
 */
package smart.cabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// MQTT connection, outbox and update prompt against the broker, from MainActivity's start
@RunWith(RobolectricTestRunner.class)
public class MqttTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences are where the connection state is read from under "mqtt"; "C" is the
     * value launchConnected waits for.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void startBroker() throws Exception {
        Broker.start(app);
    }

    // Launches the app and does the host's part of starting the MQTT service it asks for
    static Activity launchConnected(Application app) throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advancing the main looper clock three seconds lets work that MainActivity schedules
        // shortly after setup run before the recorded service starts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Robolectric records startService calls instead of running them. This loop drains every
        // recorded intent but builds only MqttconreconService, passing the intent it was started
        // with; other services are skipped.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(MqttconreconService.class.getName())) {
                // create before startCommand follows the platform's order; the arguments are flags
                // 0 and start id 1.
                Robolectric.buildService(MqttconreconService.class, started).create().startCommand(0, 1);
            }
        }
        Host.until(() -> "C".equals(prefs.getString("mqtt", "")));
        // Five more seconds of looper time let work queued after connecting run before a test
        // starts publishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return main;
    }

    // Publishes until the app shows the effect; the subscriptions are made asynchronously
    static void publishUntil(String topic, String payload, java.util.function.BooleanSupplier effect) throws Exception {
        // At most 20 publishes, each followed by up to 25 checks 20 ms apart, which is roughly 20
        // × 25 × 20 ms = 10 s. The loop ends as soon as the effect holds, so the effect must
        // tolerate the same message arriving more than once.
        for (int i = 0; i < 20 && !effect.getAsBoolean(); i++) {
            Broker.publish(topic, payload);
            for (int j = 0; j < 25 && !effect.getAsBoolean(); j++) {
                // Idling runs what the app posted to the main thread; the sleep gives other
                // threads real time to deliver the next message.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        assertTrue(effect.getAsBoolean());
    }

    private boolean updateBroadcast(String version) {
        // Matches any broadcast sent so far in the test. The version is compared without its dot,
        // so latestVersion 2.0 is expected as latestApp "20" and 9.8 as "98".
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "smart.cabs.updateapplication".equals(i.getAction())
                && version.equals(i.getStringExtra("latestApp")));
    }

    @Test
    public void launchConnectsSubscribesAndDispatches() throws Exception {
        launchConnected(app);
        assertEquals("C", prefs.getString("mqtt", ""));
        publishUntil("ER/IN/V/DRV/x/MOB/y/SER/Update/All", "{\"msg\":{\"latestVersion\":\"2.0\"}}", () -> updateBroadcast("20"));

        // the driver goes on duty after launch: rosters come on the new cab's topic
        RostersTest.onDuty();
        // The roster is published on the topic of the cab that onDuty just chose, so storing it
        // shows the app listens on a cab topic set after launch.
        RostersTest.assign("42", "1", RostersTest.now(-60), RostersTest.guest("501", "Asha"));
    }

    @Test
    public void pendingRosterMessageIsResentAndMarkedReceivedOnAck() throws Exception {
        // The acknowledgement topic further down embeds this cab number, and the end-roster topic
        // below is built for type ROS.
        prefs.edit().putString("cabnod", "KA01AB1234").putString("ROSTERTYPE", "ROS").commit();
        launchConnected(app);
        PublishSqlite outbox = new PublishSqlite(app);
        String handle = prefs.getString("handle", "");
        String topic = new DefaultTopicforK3(app).topicforendroster("42", "7", "ROS");
        String message = "{\"msg\":{\"Status\":\"End\",\"RosterID\":\"42\",\"SGUID\":\"S42\",\"RNo\":\"R&D 4\"}}";
        // QoS 2 and not retained. The ActionListener for PUBLISH is given the same message and
        // topic, and the outbox is then expected to hold the entry under SGUID S42.
        Connections.getInstance(app).getConnection(handle).getClient().publish(topic, message.getBytes(), 2, false, null,
                new ActionListener(app, ActionListener.Action.PUBLISH, handle, message, topic));
        Host.until(() -> outbox.getData().toString().contains("S42"));

        // PublishBack sends what is pending again (its first pass is 10 s after launch)
        Broker.received.clear();
        Host.until(() -> Broker.received.stream().anyMatch(m -> Broker.ours(m, "/DRV/End") && m.contains("S42")), 20);
        // The resent payload must end with the stored message unchanged, including the ampersand
        // in RNo.
        assertTrue(Broker.sent("/DRV/End").endsWith(message));

        // An acknowledgement on the cab's End topic that carries only the SGUID must remove the
        // entry from the outbox.
        publishUntil("ER/IN/V/KA01AB1234/MOB/server/Suno/7/42/ROS/DRV/End", "{\"msg\":{\"SGUID\":\"S42\"}}",
                () -> !outbox.getData().toString().contains("S42"));
    }

    @Test
    public void newerVersionPromptsUnlessRosterStarted() throws Exception {
        prefs.edit().putBoolean("firstdetailssent", true).commit();
        launchConnected(app);
        Robolectric.buildActivity(LoginList.class).setup();
        SharedPreferences rosters = app.getSharedPreferences("EMPLIST", 0);
        rosters.edit().putString("ROSList", "[{\"RID\":\"42\",\"RST\":\"1\"}]").commit();
        // on this device's own update topic: apps of earlier tests in this JVM hear the one for all
        String update = "ER/IN/V/DRV/x/MOB/" + Broker.device + "/SER/Update/" + Broker.device;
        // The broadcast for 98 proves the update was handled before the dialog is checked, so no
        // dialog here means the prompt was held back, not just late.
        publishUntil(update, "{\"msg\":{\"latestVersion\":\"9.8\"}}", () -> updateBroadcast("98"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowDialog.getLatestDialog());

        // the roster is no longer started: the next update prompts
        rosters.edit().putString("ROSList", "[{\"RID\":\"42\",\"RST\":\"0\"}]").commit();
        publishUntil(update, "{\"msg\":{\"latestVersion\":\"9.9\"}}",
                () -> ShadowDialog.getLatestDialog() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The dialog must show its update button, not only be open.
        assertTrue(prompt.findViewById(R.id.update).isShown());

        // after the last roster ends the list is empty: it prompts too
        rosters.edit().putString("ROSList", "[]").commit();
        // Comparing against the earlier prompt object proves that a new dialog was shown for 10.0.
        publishUntil(update, "{\"msg\":{\"latestVersion\":\"10.0\"}}", () -> ShadowDialog.getLatestDialog() != prompt);
    }
}
