/*
 * Starts an mSyncTask with the driver, device, cab, error and app version values given to
 * onCreate.
 */
package smart.cabs;

import android.content.Context;

public class MyCabDriverService {

    public void onCreate(Context context, String mobileNumber, String  IMEI, String timestamp, String CabMob, String ErrorMessage, String appversion)
    {


        new mSyncTask(context,mobileNumber,IMEI,timestamp,CabMob,ErrorMessage,appversion).execute();
    }

}
