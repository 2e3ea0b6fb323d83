package smart.cabs;

import android.content.Context;
import android.os.AsyncTask;

// Created by MyCabDriverService, which nothing calls; it has no work of its own
public class mSyncTask extends AsyncTask<Void, Void, Void> {

    public mSyncTask(Context context, String mobileNumber, String IMEI, String timestamp, String CabMob,
                     String ErrorMessage, String appversion) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
