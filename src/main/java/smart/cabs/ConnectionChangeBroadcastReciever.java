/*
 * Broadcast receiver whose onReceive ignores every intent it gets.
 */
package smart.cabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionChangeBroadcastReciever extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
