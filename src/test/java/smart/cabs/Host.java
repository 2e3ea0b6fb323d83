package smart.cabs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.Backend;

// The host's part in tests: the backend stand-in, and running the main looper until a result shows
final class Host {
    private static Backend backend;

    static Backend backend() throws Exception {
        if (backend == null) {
            backend = new Backend().start();
        }
        backend.drivers.clear();
        backend.devices.clear();
        backend.photos.clear();
        backend.receipts.clear();
        return backend;
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        until(done, 6);
    }

    static void until(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 50 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    // The screen the activity started next
    static Activity next(Activity from) throws InterruptedException {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    // The host's part: a service as the platform starts it for the app's start action
    static <T extends android.app.Service> T start(Class<T> service) {
        return Robolectric.buildService(service, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), service)
                .setAction("ACTION_START_FOREGROUND_SERVICE")).create().startCommand(0, 1).get();
    }

    // The device's part: a camera frame
    static byte[] jpeg() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    // The device's part: storage that takes no file in this folder while the action runs
    static void unwritable(java.io.File folder, Runnable action) {
        java.io.File away = new java.io.File(folder.getPath() + ".away");
        try {
            assertTrue(folder.renameTo(away) && folder.createNewFile());
            action.run();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        } finally {
            folder.delete();
            away.renameTo(folder);
        }
    }

    // The text of the last dialog message shown, once one shows
    static String dialogText() throws InterruptedException {
        until(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                && shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage() != null);
        return shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }
}
