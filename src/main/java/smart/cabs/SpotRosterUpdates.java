/*
 * Keeps the Context passed to its constructor and exposes three handlers that each take a
 * spot-roster message string.
 */
package smart.cabs;

import android.content.BroadcastReceiver;
import android.content.Context;

public class SpotRosterUpdates {

    Context mContext;
    String RST_,RID_,RS_,OID_;
    BroadcastReceiver BCReceiver;

    public SpotRosterUpdates(Context ctx){
        mContext = ctx;
    }

    public void UpdateSpotRosterData(String msg) {
    }

    public void CancelSpotRoster(String msg) {
    }

    public void CancelRunningSpotRoster(String msg) {
    }


}
