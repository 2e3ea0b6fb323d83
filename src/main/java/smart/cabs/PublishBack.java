/*
 * Retries unsent messages in the background. onCreate starts a LongOperation, and its
 * doInBackground only schedules a Timer. On each timer pass, if the device is online and the busy
 * flag is clear, it resends the pending PublishSqlite rows, flushes the Kidhar and action-log bulk
 * batches, and then prunes old rows from PublishSqlite and the Kidhar store. Entries whose topic
 * contains "/End" are always published after the other pending entries. The database helpers and
 * the SGUID generator are outer fields, and every LongOperation constructor overwrites them, so a
 * later task on the same instance replaces the objects that earlier timers use.
 */
package smart.cabs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishBack {
	PublishSqlite db;

	/**
	 * The busy argument sets the task's initial flag. Passing true makes every timer pass skip,
	 * because only resendPending clears the flag and such a pass never reaches it.
	 */
	public void onCreate(Context context, Boolean busy) {
		new LongOperation(context, busy).execute();
	}

	SimpleDateFormat sdf;
	Date d;
	NewKidharDatabase Kdb;

	NewKidharDatabase KidharDB;
	NewInterConnectivityLostDatabse ActionsDB;

	GetSGUID GetSGUID_;
	String oid;

	String currentTime;

	/**
	 * The AsyncTask only starts the timer. All resending runs on the Timer's own thread.
	 */
	class LongOperation extends AsyncTask<Void, Void, Void> {

		/**
		 * Busy flag: a timer pass does nothing while it is true. resendPending sets it while publishing
		 * and clears it at the end, including on exceptions.
		 */
		boolean busy = false;
		FindIMEI fi = new FindIMEI();
		Context context;
		private SharedPreferences.Editor edit;

		SharedPreferences prefs;
		ProgressDialog pbarDialog;

		CheckInternetConnection checkconnection;

		/**
		 * All helpers are built once here, and every timer pass reuses them.
		 */
		public LongOperation(Context c, Boolean busy) {
			this.busy = busy;
			this.context = c;
			new Date();
			checkconnection = new CheckInternetConnection();

			// get shared preferences
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			edit = prefs.edit();

			new Date();
			sdf = new SimpleDateFormat("HH:mm:ss");

			db = new PublishSqlite(context);
			Kdb = new NewKidharDatabase(context);
			KidharDB = new NewKidharDatabase(context);
			GetSGUID_ = new GetSGUID();
			ActionsDB = new NewInterConnectivityLostDatabse(context);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// doInBackground returns at once, so onPostExecute runs right away while this timer
			// keeps firing on its own thread.
			final Timer timer = new Timer();
			TimerTask resendTask = new TimerTask() {
				@Override
				public void run() {

					// A Timer runs every pass on the same thread, so prepare runs on the first
					// pass only. Calling it a second time would throw, and the null check prevents
					// that.
					if (Looper.myLooper() == null) {
						Looper.prepare();
					}

					Boolean connected = checkconnection.checkNow(context);

					// A Timer runs its tasks one at a time, so two passes of this task never
					// overlap.
					if (connected && !busy) {

						resendPending();
						// Pruning comes after the resend, so a pending row already past the
						// four-day cutoff of db.deleteall is still sent once in this pass before
						// it is deleted.
						db.deleteall();
						KidharDB.deleteall();
					}

				}
			};

			// The first pass runs after 10 s, and each later pass runs 60 s after the previous
			// pass started.
			timer.schedule(resendTask, 10000, 60000);

			return null;
		}

		public void resendPending() {

			try {

				// This list holds only Pending rows with a retry count below 3, each as
				// "topic&message".
				List<String> pending = db.getData();

				List<String> EndedRid = new ArrayList<String>();

				if (!pending.isEmpty()) {

					// move messages for ended rides aside so they are published last
					for (int i = 0; i < pending.size(); i++) {
						busy = true;
						// Entries have the form "topic&message": the first '&' ends the topic, and the
						// message may hold more. Entries with no '&' are skipped.
						String[] all = pending.get(i).split("&", 2);
						if (all.length > 1) {

							if (all[0].contains("/End")) {
								EndedRid.add(pending.get(i));
								// Removing an entry shifts the later entries down by one, and i--
								// makes the next iteration check the entry that moved into slot i.
								// Example: with ["x/End&a", "y&b"], index 0 is removed, i becomes
								// -1 and then 0, and "y&b" is checked next.
								pending.remove(i);
								i--;
							}

						}
					}
					// After the split, pending holds only entries whose topic lacks "/End".
					if (!pending.isEmpty()) {
						for (int i = 0; i < pending.size(); i++) {
							busy = true;
							// Both bulk flushes run before every single publish, so with n entries
							// they run n times. A flush sends only when its store returns rows.
							CreateBulkKidhar();
							CreateBulkActions();

							String[] all = pending.get(i).split("&", 2);
							if (all.length > 1) {
								String topic = all[0];
								String message = all[1];
								PublishAgain(topic, message);
							}
						}

						// The "/End" entries go out only after every other pending entry.
						if (!EndedRid.isEmpty()) {
							for (int i = 0; i < EndedRid.size(); i++) {
								busy = true;
								String[] all = EndedRid.get(i).split("&", 2);
								if (all.length > 1) {

									if (all.length > 1) {
										String topic = all[0];
										String message = all[1];
										PublishAgain(topic, message);
									}
								}
							}
						}

					} else {

						// Every entry was an "/End" one, so the bulk flushes run once here, before
						// those entries are sent.
						CreateBulkKidhar();
						CreateBulkActions();

						if (!EndedRid.isEmpty()) {
							for (int i = 0; i < EndedRid.size(); i++) {
								busy = true;
								String[] all = EndedRid.get(i).split("&", 2);
								if (all.length > 1) {

									if (all.length > 1) {
										String topic = all[0];
										String message = all[1];
										PublishAgain(topic, message);
									}
								}
							}
						}

					}
					busy = false;

				} else {
					// With nothing pending, the bulk batches are still flushed on each pass.
					CreateBulkKidhar();
					CreateBulkActions();
				}
				busy = false;
			} catch (Exception e) {
				e.printStackTrace();
				busy = false;
			}

		}

		/**
		 * Reads msg.SGUID from a JSON message. It returns an empty string when the text is not
		 * JSON or when either key is missing.
		 */
		private String getSGUID(String message) {
			String SGUID = "";
			try {
				JSONObject jsonObj = new JSONObject(message);
				JSONObject msgOBJ = jsonObj.getJSONObject("msg");
				SGUID = msgOBJ.getString("SGUID");
			} catch (Exception e) {
			}
			return SGUID;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * Sends the rows returned by the action store as one VIOLATIONS bulk message. The store
		 * returns an array with the data list first and the matching row ids second. Those rows
		 * are stamped with the new SGUID before the publish, so the stamp stays even if the
		 * publish fails.
		 */
		public void CreateBulkActions() {

			Object[] ArrofObj = ActionsDB.getActionPerformedDataBulk();
			List<String> kidharDataList = (List<String>) ArrofObj[0];
			List<String> sqliteRowIdList = (List<String>) ArrofObj[1];

			if (!kidharDataList.isEmpty()) {

				String cabNod = prefs.getString("cabnod", "");
				// Here oid and rid default to "-1", while the Kidhar methods default them to empty
				// strings.
				String oid = prefs.getString("openoid", "-1");
				String rid = prefs.getString("openrid", "-1");
				String lastDriver = prefs.getString("LastDriver", "0000000000");

				String sguid = GetSGUID_.getSGUID(oid, rid, lastDriver);
				ActionsDB.SetBulkSGUID(sguid, sqliteRowIdList);

				String data = kidharDataList.toString()
						.replace("[", "").replace("]", "");

				DefaultTopicforK3 defaultTopicforK3 = new DefaultTopicforK3(
						context);
				Calendar c = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
				String dateTime = sdf.format(c.getTime());
				String role = prefs.getString("TYPE", "ROS");
				// The topic also depends on the stored role, which defaults to "ROS".
				String topic = defaultTopicforK3.topicforViolationBulk(oid,
						rid, role);

				JSONObject json1 = new JSONObject();
				JSONObject json2 = new JSONObject();
				try {
					json2.put("Veh", cabNod);
					json2.put("Status", "Bulk");
					json2.put("CMD", "VIOLATIONS");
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

				// The bulk publishes pass 0 as the third argument, where the single resends pass
				// 2. Failures are ignored.
				try {
					Connections
							.getInstance(context)
							.getConnection(clientHandle)
							.getClient()
							.publish(topic, message.getBytes(), 0, false,
									null,
									new ActionListener(
											context,
											ActionListener.Action.PUBLISH,
											clientHandle, args));
				} catch (Exception e) {
				}

			}
		}

		/**
		 * Same batching for Kidhar rows, which are stamped with the SGUID and then sent. busy is
		 * cleared on every call, even when nothing is sent.
		 */
		private void CreateBulkKidhar() {

			Object[] ArrofObj = KidharDB.getKidharDataForBulk();
			List<String> kidharDataList = (List<String>) ArrofObj[0];
			List<String> sqliteRowIdList = (List<String>) ArrofObj[1];

			if (!kidharDataList.isEmpty()) {

				String oid = prefs.getString("openoid", "");
				String rid = prefs.getString("openrid", "");
				String lastDriver = prefs.getString("LastDriver", "0000000000");

				String sguid = GetSGUID_.getSGUID(oid, rid, lastDriver);
				KidharDB.SetBulkSGUID(sguid, sqliteRowIdList);

				// Stripping the list brackets leaves the rows joined as "a, b".
				String data = kidharDataList.toString().replace("[", "")
						.replace("]", "");
				PublishAgainKidharBulk(data, sguid);
			}

			busy = false;

		}

		/**
		 * Publishes the joined Kidhar rows as one Kidhar bulk message. It reuses the SGUID already
		 * written to those rows, so the message and the rows carry the same value.
		 */
		private void PublishAgainKidharBulk(String data, String SGUID) {

			String cabNod = prefs.getString("cabnod", "");

			String oid = prefs.getString("openoid", "");
			String rid = prefs.getString("openrid", "");

			DefaultTopicforK3 defaultTopicforK3 = new DefaultTopicforK3(context);
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
			String dateTime = sdf.format(c.getTime());
			// This topic helper takes rid before oid.
			String topic = defaultTopicforK3.topicforKidharBulk(rid, oid);
			String sguid = SGUID;
			JSONObject json1 = new JSONObject();
			JSONObject json2 = new JSONObject();
			try {
				json2.put("Veh", cabNod);
				json2.put("Status", "Bulk");
				json2.put("CMD", "Kidhar");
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
				Connections
						.getInstance(context)
						.getConnection(clientHandle)
						.getClient()
						.publish(topic, message.getBytes(), 0, false, null,
								new ActionListener(context,
										ActionListener.Action.PUBLISH,
										clientHandle, args));
			} catch (Exception e) {
			}

		}

		/**
		 * Resends the stored text unchanged on its stored topic, with no new timestamp or SGUID.
		 */
		private void PublishAgain(String topic, String message) {

			final String[] args = new String[2];
			args[0] = message;
			args[1] = topic;

			String clientHandle = prefs.getString("handle", "");

			// Any exception from the lookup or the publish is swallowed. Nothing here changes the
			// row's status.
			try {
				Connections.getInstance(context).getConnection(clientHandle)
						.getClient()
						.publish(topic, message.getBytes(), 2, false, null,
								new ActionListener(
										context,
										ActionListener.Action.PUBLISH,
										clientHandle, args));
			} catch (Exception e) {
			}
		}
	}
}
