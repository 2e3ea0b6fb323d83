/*
 * The constructor and LogoutDevice have empty bodies, so calls have no effect.
 */
package smart.cabs;

import android.content.Context;

public class LgoutService {

    Context context;

    public LgoutService(Context mContext) {

    }

    public void LogoutDevice(String EmpId) {

    }

}
