/*
 * Takes a reassignment message as JSON and does all of its work inside the constructor. It removes
 * the first roster entry whose map holds the message's RID from the list stored as JSON under
 * "ROSList" in the "EMPLIST" preferences. It then saves the shorter list, broadcasts it together
 * with the RID and the text "Reassigned", and plays a removal sound. Nothing happens when no entry
 * matches.
 */
package smart.cabs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveReassignedRoster {

    String ACTION_;
    String OID_;
    String RID_;
    String ROSTERDATE_;
    String SGUID_;

    MediaPlayer mp;

    ArrayList<HashMap<String,Object>> rosterlist;
    HashMap<String,Object> rostermap;

    public RemoveReassignedRoster(Context context, String message) {

        try {
            // getString throws JSONException when any of the four keys is missing, so the roster
            // is left unchanged.
            JSONObject jsonObject = new JSONObject(message);
            RID_ = jsonObject.getString("RID");
            OID_ = jsonObject.getString("OID");
            SGUID_ = jsonObject.getString("MsgGUID");
            ACTION_=jsonObject.getString("Action");

            RemoveRoster(RID_,context);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void RemoveRoster(String iRID_, Context context) {
        try {
            String strretrive;
            Type type;
            Gson gson=new Gson();
            SharedPreferences pre=context.getSharedPreferences("EMPLIST", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit=pre.edit();
            // With nothing stored this is null, and Gson returns null for null input, which the
            // null check below handles.
            strretrive = pre.getString("ROSList",null);

            type = new TypeToken<ArrayList<HashMap<String,Object>>>(){}.getType();
            rosterlist = new ArrayList<>();
            rosterlist = gson.fromJson(strretrive, type);

            if (rosterlist != null) {
                // An entry matches when any of its values equals the RID, whatever key holds it.
                int result = getIndexOFValue(iRID_,rosterlist);
                if(result != -1){
                    // The player is created only when an entry is actually removed, and at most
                    // once per instance.
                    if(mp==null){mp=MediaPlayer.create(context, R.raw.ros_remove);}
                    rosterlist.remove(result);
                    strretrive = new Gson().toJson(rosterlist);
                    edit.putString("ROSList",strretrive);
                    // commit writes synchronously, so receivers of the broadcast that read
                    // "ROSList" already see the shorter list.
                    edit.commit();
                    Intent intent = new Intent("smart.webservices.updateroster");
                    intent.putExtra("Roster_Updated",strretrive);
                    intent.putExtra("RID",iRID_);
                    intent.putExtra("Text","Reassigned");
                    context.sendBroadcast(intent);
                    PlayMP3();
                }
            }
        }catch (Exception e){e.toString();}
    }

    private void PlayMP3() {
        try {
            if(!mp.isPlaying()){
                mp.setVolume(1.0f,1.0f);
                mp.start();
            }
        }catch (Exception e){e.toString();}
    }

    /**
     * Returns the position of the first map with a value equal to the search string, or -1 if none
     * has one. For example, searching "9" in [{RID=7},{RID=9}] gives 1. Gson reads JSON numbers
     * into Object values as Double, so a numeric RID never equals a String search value.
     */
    public static int getIndexOFValue(String valuetoSearch,ArrayList<HashMap<String,Object>> model) {
        int index = 0;
        for (HashMap<String, Object> iModel : model) {
            if (iModel.containsValue(valuetoSearch)) {
                return index;
            }
            index++;
        }
        return -1;
    }
}
