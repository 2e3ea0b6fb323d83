/*
 * Resends every stored publish row for one date as a single message. PostPendingData loads the
 * preferences and a PublishSqlite helper, reads all rows for the given date and joins them into
 * one string. PublishAgain wraps that string in a GetSqliteData JSON envelope with the vehicle, a
 * timestamp and a fresh SGUID, and then publishes it on the topic built from the open oid and rid.
 * PublishAgain reads prefs, and only PostPendingData sets prefs, so PostPendingData must run
 * first.
 */
package smart.cabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostExecutedDataFromDatabase {

	Context mContext;
	SharedPreferences prefs;

	SharedPreferences.Editor edit;

	SimpleDateFormat sdf;
	PublishSqlite db;

	NewKidharDatabase Kdb;

	NewKidharDatabase KidharDB;
	GetSGUID GetSGUID_;

	public void PostPendingData(Context context, String date) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context); 
		edit = prefs.edit();
		db = new PublishSqlite(context);
		Kdb = new NewKidharDatabase(context);

		// A row is returned only when its stored Date text equals date exactly.
		List<String> executedData = db.getExecutedData(date);

		// List.toString gives "[a|, b|]", and stripping the brackets leaves "a|, b|", so the rows
		// end up separated by "|, ". Brackets inside the row text are removed as well.
		PublishAgain(executedData.toString().replace("[", "").replace("]", ""),
				context);
	}

	private void PublishAgain(String data, Context context) {

		String cabNod = prefs.getString("cabnod", "");
		Calendar c = Calendar.getInstance();
		String oid = prefs.getString("openoid", "");
		String rid = prefs.getString("openrid", "");
		String lastDriver = prefs.getString("LastDriver", "0000000000");

		GetSGUID_ = new GetSGUID();
		// The SGUID is derived from the open oid, the open rid and the last driver, and the driver
		// defaults to ten zeros.
		String sguid = GetSGUID_.getSGUID(oid, rid, lastDriver);
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
		// The timestamp is day, month, two-digit year, hour, minute, second, with no separators.
		String dateTime = sdf.format(c.getTime());

		DefaultTopicforK3 defaultTopicforK3 = new DefaultTopicforK3(context);
		String topic = defaultTopicforK3.postpendingdata(oid, rid);

		JSONObject json1 = new JSONObject();
		JSONObject json2 = new JSONObject();
		try {
			json2.put("Veh", cabNod);
			json2.put("CMD", "GetSqliteData");
			json2.put("DateTime", dateTime);
			json2.put("SGUID", sguid);
			json2.put("Data", data);
			json1.put("msg", json2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String message = json1.toString();
		final String[] args = new String[2];
		args[0] = message;
		args[1] = topic;

		String clientHandle = prefs.getString("handle", "");

		try {
			// This call passes 2 as the third publish argument. Any exception from the connection
			// lookup or the publish is ignored, and nothing here retries it.
			Connections.getInstance(context).getConnection(clientHandle)
					.getClient()
					.publish(topic, message.getBytes(), 2, false, null,
							new ActionListener(context, ActionListener.Action.PUBLISH,
									clientHandle, args));
		} catch (Exception e) {
		}

	}

}
