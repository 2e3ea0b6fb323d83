package smart.cabs;

import android.content.Context;

// Kept by ActionListener; nothing is read from it
public class KidharTimeStamp {

    public KidharTimeStamp(Context context) {
    }
}
