/*
 * Checks the driver table through the application's shared DataManager. One inserted driver gives
 * a single list row with its name, and deleting by mobile number leaves the list empty.
 */
package smart.cabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The driver store behind LoginList, as the app reaches it through ServiceProviderApp
@RunWith(RobolectricTestRunner.class)
public class DriverStoreTest {

    @Test
    public void storedDriverIsListedUntilDeleted() {
        DataManager store = ((ServiceProviderApp) RuntimeEnvironment.getApplication()).getDataManager();
        store.insertAttendent(new CheckAttendent("Ravi", "9876543210", "1234", "ic_launcher", "17", ""));

        assertEquals(1, store.getmylist().size());
        assertEquals("Ravi", store.getmylist().get(0).get("name"));

        // Deletion is keyed by the mobile number, not by the uid stored with the driver.
        store.deleteattendent("9876543210");
        assertTrue(store.getmylist().isEmpty());
    }
}
