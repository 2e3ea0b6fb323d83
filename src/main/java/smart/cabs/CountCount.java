/*
 * Runs per-roster countdowns that show minutes and seconds in a TextView, save the remaining
 * seconds to shared preferences each second, and broadcast when time runs out. The saved state is
 * a JSON list of maps under TIME_LIMIT; its first map holds seconds left per roster id.
 */
package smart.cabs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class CountCount {

	CountDownTimer Count;
	Context ctx;
	Context mContext;
	SharedPreferences pref;
	SharedPreferences.Editor edit;
	HashMap<String, Integer> countmap;
	
	ArrayList<HashMap<String, Integer>> CountArray;
	ArrayList<CountDownTimer> TimerArray;
	
	
	HashMap<String,Integer>timelimit;
	
 public CountCount() {
}

 
 
 /**
  * Shows a mm:ss countdown in txtView while its tag is rid. Each tick stores the remaining
  * seconds under key rid in "TIME_LIMIT". On finish it broadcasts "smart.cabs.timercounter" with ROSTERID set to rid.
  */
 public void CountCounter(final Context context,int timeOutInSeconds, final TextView txtView,final String rid){
	
	 
	 try {

	 mContext=context;
	 pref = PreferenceManager.getDefaultSharedPreferences(context);
	 edit=pref.edit();
	 // Runs timeOutInSeconds plus one second, ticking every 1000 ms. For 90 it runs 91000 ms; a
	 // tick with 61500 ms left shows 01:01 and stores 61.
	 new CountDownTimer(((timeOutInSeconds*1000)+1000), 1000) 
	  {
		  
		  	  public void onTick(long timeInMilliseconds) 
		  	  {
			     
		  		int sec= (int) (timeInMilliseconds)/1000;
		  		int sec1= (int) (timeInMilliseconds / 1000);
		  		int minute = sec1/60;
		  		sec1=sec1%60;
			      // Only the text depends on the tag; saving and the finish broadcast happen even
			      // if the view now shows another roster.
			      if (rid.equals(txtView.getTag()))
			      txtView.setText(String.format("%02d", minute)+":"+String.format("%02d", sec1));
			      
	
			      countmap=new HashMap<String, Integer>();
			      CountArray=new ArrayList<HashMap<String,Integer>>();
				  Gson gson =new Gson();
				  // TIME_LIMIT must already hold a list with at least one map. A missing key makes
				  // fromJson return null, and get(0) then throws inside onTick, outside the try.
				  String arr = pref.getString("TIME_LIMIT", null);
					Type type = new TypeToken<ArrayList<HashMap<String, Integer>>>() {
					}.getType();
					CountArray = gson.fromJson(arr, type);
						// remaining seconds for this roster are kept in the first map
						HashMap<String, Integer> map=CountArray.get(0);
						map.put(rid, sec);
						CountArray.set(0, map);
					
					 Gson gson2 =new Gson();
					String json= gson2.toJson(CountArray);
					edit.putString("TIME_LIMIT", json);
					edit.commit();
				
		  	  }
		 
		  public void onFinish()
		  {
			 
				 Intent intent=new Intent("smart.cabs.timercounter");
				  intent.putExtra("ROSTERID", rid);
				  context.sendBroadcast(intent);
				
			  
		  }
	     
	     
	  }.start();
	 }catch(Exception e){
		 e.printStackTrace();
	 }
		return ;
	}
	
}
