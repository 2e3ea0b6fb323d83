/*
 * Sets the requested orientation of the Activity passed as a Context, using the screen's diagonal
 * size and a stored "orientation" preference, and returns whether this succeeded.
 */
package smart.cabs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;

public class ScreenOrientation {

	public static final String Orientaion = "orientation";
	public static final String Lan = "landscape";
	public static final String Port = "portrait";

	public static boolean set(Context c) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			double screenInches = GetScreentSize.getScreenSizeInInches(c);
			// Screens over 6.5 inches follow the preference, which defaults to landscape when
			// unset; any stored value other than "landscape" gives portrait. Smaller screens
			// always get portrait, so a 7.0 inch screen with no preference ends up landscape.
			if (screenInches > 6.5) {
				if (prefs.getString(Orientaion, Lan).equals(Lan)) {
					((Activity) c).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					((Activity) c).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			} else {
				((Activity) c).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			return true;
		} catch (Exception e) {
			// Any exception gives false, including a ClassCastException when the Context is not an
			// Activity.
			return false;
		}
	}
}
