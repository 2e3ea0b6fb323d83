/*
 * Runs the whole app once under Robolectric with native graphics and leaves a text dump and a
 * screenshot of the first screen. The backend and broker start before MqttTest.launchConnected, so
 * the launch has both to reach. The activity MainActivity started is then built with that same
 * intent. Its window's view tree goes through print and is then rendered at 480×800.
 */
package smart.cabs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.Backend;

/**
 * The start: does the host's part (starts the backend stand-in and the broker, binds Paho's
 * MqttService, starts the MQTT service MainActivity asks for), launches MainActivity, lets it route,
 * then prints the screen that shows and saves it as target/start.png.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        new Backend().start();
        Application app = RuntimeEnvironment.getApplication();
        Broker.start(app);
        Activity main = MqttTest.launchConnected(app);
        // Both preferences default to "", so an unset value prints as an empty string.
        System.out.println("MQTT: " + PreferenceManager.getDefaultSharedPreferences(app).getString("mqtt", "")
                + " to " + PreferenceManager.getDefaultSharedPreferences(app).getString("handle", ""));
        // Robolectric gives null here if MainActivity started no activity, and the next line then
        // fails on next.getComponent().
        Intent next = shadowOf(main).getNextStartedActivity();
        // The class is looked up from the intent's component, so whichever screen MainActivity
        // routed to gets built. Passing the same intent keeps its extras. setup() takes the
        // activity through create, start and resume.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Runs work the screen posted to the main looper, so the dump and drawing show its settled
        // state.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        // Without measure and layout every view keeps a zero size and draw paints nothing; the
        // bitmap matches the 480×800 layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so Android ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    /**
     * Hidden (INVISIBLE or GONE) views are skipped with their whole subtree. A TextView, which
     * includes buttons and edit fields, prints its text, or its hint in brackets when the text is
     * empty ("[null]" if it has no hint). Leaf views of any other kind print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
