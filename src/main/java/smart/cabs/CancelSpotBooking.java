/*
 * Stores the given Context; both of its methods have empty bodies and do nothing.
 */
package smart.cabs;

import android.content.Context;

public class CancelSpotBooking {
    Context mContext;

    public CancelSpotBooking(Context mContext) {
        this.mContext = mContext;
    }

    private void FetchPendingRosters(){

    }

    public void ProcessData(String ResponseData){
    }
}
