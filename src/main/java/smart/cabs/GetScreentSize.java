package smart.cabs;

import android.content.Context;
import android.util.DisplayMetrics;

public class GetScreentSize {

    // The screen's diagonal in inches from the display metrics
    public static double getScreenSizeInInches(Context mContext) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        double x = dm.widthPixels / dm.xdpi;
        double y = dm.heightPixels / dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }
}
