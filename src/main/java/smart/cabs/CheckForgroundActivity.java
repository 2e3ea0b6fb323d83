/*
 * Reports whether the top activity of the most recent running task, as returned by
 * ActivityManager.getRunningTasks(1), has a given class name.
 */
package smart.cabs;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class CheckForgroundActivity {

    // Returns whether the top activity of the current task has the given class name
    public boolean checkForgroundActivty(Context context,String expectedActivity) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> task = activityManager.getRunningTasks(1);

        Log.d("topActivity", "CURRENT Activity ::" + task.get(0).topActivity.getClassName());

        ComponentName componentInfo = task.get(0).topActivity;

        componentInfo.getPackageName();

        // The comparison uses the full package-qualified class name, so expectedActivity must be
        // given in that form.
        if (task.get(0).topActivity.getClassName().equals(expectedActivity)) {

            return true;

        } else {

            return false;
        }
    }
}
