/*
 * Decides whether to push the user to update the app when a broadcast carries a "latestApp"
 * number. The installed version name with its dots removed is compared with that number. The saved
 * roster list in the "EMPLIST" preferences gates the prompt: if any roster entry has started,
 * nothing is shown. If no roster is saved, only the version comparison decides. The prompt is a
 * dialog that can't be dismissed and offers only the store link.
 */
package smart.cabs;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings({ "unchecked", "deprecation" })
public class ApplicationUpdateBroadcastReceiver extends BroadcastReceiver{
	// Both are overwritten on every broadcast before use; nothing carries over between calls.
	int version,latversion;
	ArrayList<HashMap<String, Object>> ROSLIST;
	boolean _checkRoasterStarted = false;
	@Override
	public void onReceive(final Context context, Intent arg1) {
		String action=arg1.getAction();
		System.out.println("ACTION:: "+" "+action);
		Gson gson = new Gson();
		// The extra must be a decimal integer string, since parseInt throws on null or other text.
		latversion = Integer.parseInt(arg1.getStringExtra("latestApp"));
		System.out.println("ACTION:: latversionintent "+latversion);
		PackageManager manager = context.getPackageManager();
        PackageInfo info;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			// Dots are stripped and the rest is read as one integer, so "2.1.4" becomes 214 and is
			// compared with latversion as a plain number.
			version = Integer.parseInt(info.versionName.replace(".", ""));
			SharedPreferences sp = context.getSharedPreferences("EMPLIST", Context.MODE_PRIVATE);
			String rosterlist = sp.getString("ROSList", null);
			// If nothing was saved, Gson returns null here; a missing or empty list leads to the else branch.
			ROSLIST = gson.fromJson(rosterlist, 
	  				new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
			System.out.println("ACTION:: "+ROSLIST);
			if(ROSLIST != null && ROSLIST.size() > 0){
				System.out.println("ACTION:: "+ROSLIST.size());
					_checkRoasterStarted = false;
					for (int i=0; i<ROSLIST.size(); i++){
						// One entry with RST equal to the string "1" is enough to suppress the
						// dialog. If that value was a JSON number, Gson gives a Double here, which
						// never equals "1".
						if(ROSLIST.get(i).get("RST").equals("1")){
							_checkRoasterStarted = true;
						}
					}
					if(!_checkRoasterStarted){
						if(latversion > version){
							//Create a new dialog.
							final Dialog dialog = new Dialog(context);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.app_update);
							dialog.getWindow().setGravity(Gravity.CENTER);
							dialog.getWindow().getAttributes();
							TextView updatebutton = (TextView) dialog.findViewById(R.id.update);
							TextView cancelbutton = (TextView) dialog.findViewById(R.id.cancel);
							// With the cancel button hidden and cancelling disabled below, the
							// store link is the only way to close the dialog.
							cancelbutton.setVisibility(View.INVISIBLE);
							updatebutton.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									// The market scheme opens the store listing for this package;
									// the dialog is dismissed after the store is launched.
									context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=smart.cabs")));
									dialog.dismiss();
								}
							});
							dialog.setCancelable(false);
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						}
					}
			}else{
				// With no saved roster the started-roster check is skipped, and the same dialog
				// depends only on the version comparison.
				if(latversion > version){
					//Create a new dialog.
					final Dialog dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.app_update);
					dialog.getWindow().setGravity(Gravity.CENTER);
					dialog.getWindow().getAttributes();
					TextView updatebutton = (TextView) dialog.findViewById(R.id.update);
					TextView cancelbutton = (TextView) dialog.findViewById(R.id.cancel);
					cancelbutton.setVisibility(View.INVISIBLE);
					updatebutton.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=smart.cabs")));
							dialog.dismiss();
						}
					});
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			}
		} catch (NameNotFoundException e) {
			// Only the lookup of this app's own package info is guarded here, and on failure no
			// dialog is shown.
			e.printStackTrace();
		}

	}

}
