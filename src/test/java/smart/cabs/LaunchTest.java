/*
 * Builds MainActivity, advances the main looper two seconds so its delayed routing runs, and reads
 * which screen it started. With no preferences it opens first launch and also stores one broker
 * record, one connection and the handle preference. With the registered flag it opens the login
 * list, and with a logged-in driver id as well it opens home.
 */
package smart.cabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The launcher stores the broker record and routes after 2 s
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Class<?> launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idleFor runs the work due within two seconds; without it, no next activity would have
        // been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        return classOf(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void freshInstallOpensFirstLaunchAndStoresBrokerRecord() {
        assertEquals(GetDetailsAtFirstLaunch.class, launch());
        // The stored client id is DriverAPP followed by the device IMEI, and the handle joins URI
        // and id with no separator, the way getHandle builds it.
        assertEquals("DriverAPP" + new FindIMEI().getimei(app), new Persistence(app).getClient().get(0));
        assertEquals(1, Connections.getInstance(app).getConnections().size());
        assertEquals("tcp://mqtt.example:1883DriverAPP" + new FindIMEI().getimei(app),
                PreferenceManager.getDefaultSharedPreferences(app).getString("handle", ""));
    }

    @Test
    public void registeredDeviceWithoutDriverOpensLoginList() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstdetailssent", true).commit();
        assertEquals(LoginList.class, launch());
    }

    @Test
    public void loggedInDriverOpensHome() {
        // Both flags are needed: a driver id without the registered flag would not reach the home
        // route checked here.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstdetailssent", true)
                .putString("Drivercurrentlylogin", "17").commit();
        assertEquals(HomeScreenActivity.class, launch());
    }
}
