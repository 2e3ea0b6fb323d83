/*
 * Reacts to MQTT traffic for one client handle. connectionLost marks that Connection disconnected,
 * and messageArrived routes each payload by substrings of the topic and keywords in the payload.
 * The two application-update topics are checked first and broadcast the version with its dots
 * removed. After that, an ordered else-if chain runs at most one branch, so a message that fits
 * several tests reaches only the earliest one. Roster assignments are filtered against rides whose
 * End ping is still stored, and they alert, broadcast and store only when the vehicle, duty state
 * and driver match the preferences; receipt messages mark rows in the local ping, violation, wait
 * and Kidhar databases as "Received", and a call-id message moves the single PBX subscription to
 * the new call.
 */
package smart.cabs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Handles the MQTT events of a connection: status changes, roster assignments,
// app update notices and delivery receipts for locally stored pings.
// It does not reconnect if the connection to the server is lost.
public class MqttCallbackHandler implements MqttCallback {

    /**
     * Key into the Connections registry. Every lookup here uses it except the PBX subscribe and
     * unsubscribe, which take the "handle" preference instead.
     */
    private String clientHandle;
    private Context context;
    String messageString;
    SharedPreferences prefs;
    SharedPreferences.Editor edit;
    String data;
    FindIMEI imeiFinder;
    String IMEI;
    String RSGUID_;
    String EndRid_;
    /**
     * Rid, OID, Vnumber and DriverMob are fields, so they keep the values of the last roster entry
     * read until the next roster message overwrites them.
     */
    String Rid;
    String OID;
    String Vnumber;
    String DriverMob;
    PublishSqlite FailedPingDatabase;
    NewKidharDatabase KidharDB;
    NewInterConnectivityLostDatabse ActionsDB;
    RemoveReassignedRoster RemoveReassignedRoster_;
    MediaPlayer mp;
    WaitDatabase WaitDB;
    PostExecutedDataFromDatabase PostPendingData;
    /**
     * Creates an <code>MqttCallbackHandler</code> object
     *
     * @param context      The application's context
     * @param clientHandle The handle to a {@link Connection} object
     */
    public MqttCallbackHandler(Context context, String clientHandle) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This field editor is what SubscribeForCallerId uses to store CallerID.
        edit = prefs.edit();
        imeiFinder = new FindIMEI();
        // IMEI is read once, at construction. messageArrived puts it in the per-device update
        // topic test and the call-id topic test.
        IMEI = imeiFinder.getimei(context);
        this.clientHandle = clientHandle;
        // Each handler holds one instance of each local database, and every messageArrived call
        // shares them for receipt updates.
        FailedPingDatabase = new PublishSqlite(context);
        KidharDB = new NewKidharDatabase(context);
        ActionsDB = new NewInterConnectivityLostDatabse(context);
        WaitDB = new WaitDatabase(context);

    }


    @Override
    public void connectionLost(Throwable cause) {
        //called when the connection to the server has been lost.
        //An application may choose to implement reconnection
        //logic at this point. This only records the disconnection.
        if (cause != null) {
            // Only for a non-null cause: the Connection for this handle gets a "Connection Lost"
            // history entry and the DISCONNECTED status.
            Connection c = Connections.getInstance(context).getConnection(clientHandle);
            c.addAction("Connection Lost");
            c.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
            String message = context.getString(R.string.connection_lost, c.getId(), c.getHostName());
            Intent intent = new Intent();
            intent.setClassName(context, "org.eclipse.paho.android.service.sample.ConnectionDetails");
            intent.putExtra("handle", clientHandle);
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        // The assignment sound is chosen once, on the first message of any kind: the Kannada
        // prompt when PromptsLang is "Kannad", otherwise the default. A later change of language
        // does not replace it while this handler lives.
        if (prefs.getString("PromptsLang", "").equals("Kannad")) {
            if (mp == null) {
                mp = MediaPlayer.create(context, R.raw.knewrosterassign);
            }
        } else {
            if (mp == null) {
                mp = MediaPlayer.create(context, R.raw.assign);
            }
        }
        //Called when a message arrives from the server that matches any
        //subscription made by the client
        Connection c = Connections.getInstance(context).getConnection(clientHandle);
        // The payload bytes are decoded with the platform default charset.
        String messageContent = new String(message.getPayload());
        // Example: topic "A/Suno" with QoS 2, not retained, gives "A/Suno;qos:2;retained:false".
        // The messageRecieved resource combines this with the payload into messageString, the text
        // that is added to the connection history.
        String incomingTopic = topic + ";qos:" + message.getQos() + ";retained:" + message.isRetained();
        messageString = context.getString(R.string.messageRecieved, messageContent, incomingTopic);
        System.out.println("TESTSUNO::: " + messageString);
        System.out.println("ACTION:: " + topic);
        Intent intent = new Intent();
        intent.setClassName(context, "smart.cabs.ConnectionDetails");
        intent.putExtra("handle", clientHandle);
        // This local prefs hides the field of the same name for the rest of the method. Both read
        // the default preferences.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        // Cancelit is set to 1 for every incoming message, before any branch runs.
        ed.putInt("Cancelit", 1);
        ed.commit();
        // data holds the payload as text. Every later substring test and JSON parse uses it.
        data = new String(message.toString());
        prefs.getString("cabnod", "");
        // With no stored value the driver counts as off duty ("YES"), so a roster never alerts
        // until OFFDUTY is "NO".
        String OFFDUTY = prefs.getString("OFFDUTY", "YES");
        // cabnumber falls back to "00000000000". It is part of the cab topic tests, and a roster
        // entry's Vehicle must equal it.
        String cabnumber = prefs.getString("cabnod", "00000000000");


        // Both update checks are separate ifs outside the chain below, so an update message can
        // still reach a chain branch. Version "2.4.1" is broadcast as "241" with RID "00". A
        // payload without msg.latestVersion throws JSONException out of messageArrived to the Paho
        // client.
        if (topic.contains("SER/Update/All")) {
            JSONObject msgpayload = new JSONObject(data);
            JSONObject msg = msgpayload.getJSONObject("msg");
            String latestApp = msg.getString("latestVersion");
            Intent in = new Intent("smart.cabs.updateapplication");
            in.putExtra("latestApp", latestApp.replace(".", ""));
            in.putExtra("RID", "00");
            in.putExtra("Text", "Applicationupdate");
            System.out.println("ACTION:: " + latestApp.replace(".", ""));
            context.sendBroadcast(in);
        }

        // Same broadcast as above, for the update topic that carries this device's IMEI.
        if (topic.contains("/SER/Update/" + IMEI)) {
            JSONObject msgpayload = new JSONObject(data);
            JSONObject msg = msgpayload.getJSONObject("msg");
            String latestApp = msg.getString("latestVersion");
            Intent in = new Intent("smart.cabs.updateapplication");
            in.putExtra("latestApp", latestApp.replace(".", ""));
            in.putExtra("RID", "00");
            in.putExtra("Text", "Applicationupdate");
            System.out.println("ACTION:: " + latestApp.replace(".", ""));
            context.sendBroadcast(in);
        }

        // Roster assignment: a Suno topic that is not an OMGR/Schedule topic, with "Roster" in the
        // payload. Payloads containing updateempmsg are excluded here and go on down the chain to
        // the employee branch.
        if (topic.contains("Suno") && !topic.contains("OMGR/Schedule") && data.contains("Roster") && !data.contains("updateempmsg")) {
            System.out.println("TESTSUNO:::: " + topic);


            JSONObject msgPayload = new JSONObject(data);
            JSONObject msg = msgPayload.getJSONObject("msg");
            JSONArray Roster = msg.getJSONArray("Roster");
            // SGUID is optional. When it is absent, an empty string is passed to the notification.
            if (msg.has("SGUID")) {
                RSGUID_ = msg.getString("SGUID");
            } else {
                RSGUID_ = "";
            }

            // An empty Roster array skips filtering, alert and storage, but the message is still
            // added to the history after this block.
            if (Roster.length() > 0) {

                c.addAction(messageString);

                // RIDs of rides whose End ping is still in the failed-ping database. Rosters for
                // those rides are removed from this message.
                List<String> pendingend = getPendingRID();

                // Drop rosters whose ride still has an unsent End ping
                if (!pendingend.isEmpty()) {
                    for (int k = 0; k < Roster.length(); k++) {
                        JSONObject AllDetailsinassignroster = Roster.getJSONObject(k);
                        Rid = AllDetailsinassignroster.getString("RID");
                        for (int t = 0; t < pendingend.size(); t++) {
                            if (pendingend.get(t).equals(Rid)) {
                                try {
                                    // JSONArray.remove exists only from API 19 (KITKAT), so on
                                    // older devices nothing is removed. After a removal k steps
                                    // back so the entry that shifted into slot k is still tested:
                                    // for RIDs [A,B,C] with B pending, B is removed at k=1, then k
                                    // returns to 1 and C is tested.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        Roster.remove(k);
                                        k--;
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.toString();
                                }
                            }
                        }
                    }
                }
                if (Roster.length() > 0) {

                    // Each pass overwrites the fields, so after the loop they hold the last entry.
                    // Only that entry decides the checks below and goes to the notification.
                    for (int k = 0; k < Roster.length(); k++) {

                        JSONObject AllDetailsinassignroster = Roster.getJSONObject(k);
                        Rid = AllDetailsinassignroster.getString("RID");
                        OID = AllDetailsinassignroster.getString("OID");
                        Vnumber = AllDetailsinassignroster.getString("Vehicle");
                        DriverMob = AllDetailsinassignroster.getString("DriverMob");
                    }

                    // LastDriver defaults to "0000000000". An alert needs three things: the
                    // entry's Vehicle equals the stored cab, OFFDUTY is "NO", and DriverMob equals
                    // this driver.
                    String LogedOnDriver = prefs.getString("LastDriver", "0000000000");
                    if (Vnumber.equals(cabnumber)) {
                        if (OFFDUTY.equals("NO")) {
                            if (DriverMob.equals(LogedOnDriver)) {

                                // While the sound is still playing from an earlier roster, the
                                // notification is skipped. The broadcast and database insert below
                                // still run.
                                if (!mp.isPlaying()) {
                                    mp.setVolume(1, 1);
                                    mp.start();
                                    Notify.notifcation2(context, data, intent, Rid, OID, topic, RSGUID_);
                                }

                                // The broadcast and the insert both receive the whole payload text
                                // in data, including any entries removed by the End filter.
                                Intent intent2 = new Intent("smart.webservices.GetRoasterByDriverService");
                                intent2.putExtra("Roster2", data);
                                context.sendBroadcast(intent2);

                                InsertNewRosterDetails InsertRoster = new InsertNewRosterDetails();
                                Log.d("ROSTERS::", data);
                                InsertRoster.Insert(context, data);
                            }
                        }
                    }
                }
            }

            String[] action = {c.getId(), new String(message.getPayload()), topic};
            c.addAction(messageString);

        } else if (topic.contains("ER/IN/V/" + cabnumber + "/MOB/" + IMEI + "/Suno")
                && topic.contains("ROS/DRV/CALL") && data.contains("Call_id")) {

            // Call assignment for this cab and IMEI: GetCalledID moves the PBX subscription to
            // msg.Call_id.
            boolean IsRosterExecuting = prefs.getBoolean("isRosterOpened", false);
            GetCalledID(data);

        } else if (topic.contains("/PBX/")) {
            // A status of the bridged call, {"a","b","id","cid"}, for the CallingModuleIPBX dialog
            Intent update = new Intent("smart.cabs.callingmodule");
            update.putExtra("UPDATE", data);
            context.sendBroadcast(update);
        } else if (topic.contains("/Suno/VIOLATIONS") && data.contains("RCVD_") && data.contains("KGUID")) {
            // This branch comes before the general receipt branch below, so a VIOLATIONS receipt
            // with KGUID marks both the violation row and the failed ping. A VIOLATIONS receipt
            // with neither KGUID nor BGUID falls through to that general branch.
            JSONObject msgPayload = new JSONObject(data);
            JSONObject msg = msgPayload.getJSONObject("msg");
            String kguid = msg.getString("KGUID");
            ActionsDB.updateviolationsstatus(kguid, "Received");
            FailedPingDatabase.UpdateStatus(getSGUID(data.toString()), "Received");
        } else if (topic.contains("/Suno/VIOLATIONS") && data.contains("RCVD_") && data.contains("BGUID")) {
            // Bulk violation receipt, keyed by BGUID. The failed-ping table is not touched here.
            JSONObject msgPayload = new JSONObject(data);
            JSONObject msg = msgPayload.getJSONObject("msg");
            String kguid = msg.getString("BGUID");
            ActionsDB.UpdatedrvBulkStatus(kguid, "Received");
        } else if (topic.contains("Suno/WaitStarted")) {
            // Wait receipts mark both the stored ping and the wait row. The wait row is keyed by
            // msg.KGUID; the ping row is keyed by whatever getSGUID returns.
            JSONObject msgPayload = new JSONObject(data);
            JSONObject msg = msgPayload.getJSONObject("msg");
            String kguid = msg.getString("KGUID");
            FailedPingDatabase.UpdateStatus(getSGUID(data.toString()), "Received");
            WaitDB.updatewaitStartStatus(kguid, "Received");
        } else if (topic.contains("Suno/WaitEnd")) {
            JSONObject msgPayload = new JSONObject(data);
            JSONObject msg = msgPayload.getJSONObject("msg");
            String Seq = msg.getString("KGUID");
            FailedPingDatabase.UpdateStatus(getSGUID(data.toString()), "Received");
            WaitDB.updatewaitENDStatus(Seq, "Received");

        } else if (topic.contains("ER/IN/V/" + cabnumber) && data.contains("EmpStatus")) {
            // The work is done in the constructor, and the created object is not kept.
            new SetEmployeeStatus(context, data);
        } else if (data.contains("updateempmsg")) {
            new AddOrDeleteEmployee(context, data);
        } else if (topic.contains("OMGR/ScheduleCancle") && data.contains("ScheduleCancle")) {
            RemoveReassignedRoster_ = new RemoveReassignedRoster(context, data);
        } else if (topic.contains("/Suno") && (topic.contains("/VIOLATIONS") || topic.contains("/Pick") || topic.contains("/Drop") || topic.contains("/WnM")
                || topic.contains("/GeoIn") || topic.contains("/GeoOut") || topic.contains("/NoShow") || topic.contains("/Accept")
                || topic.contains("/Start") || topic.contains("/Reject") || topic.contains("/MobileData") || topic.contains("/GPS")
                || topic.contains("/GeoIN") || topic.contains("/End"))) {

            Log.d("UpdateingDatabase  ", "Came");
            FailedPingDatabase.UpdateStatus(getSGUID(data.toString()), "Received");
        } else if (topic.contains("/Suno") && data.contains("RCVD_") && data.contains("KSGUID")) {
            // For Kidhar receipts, parse errors are swallowed here. In the branches above they
            // leave messageArrived.
            try {
                JSONObject msgPayload = new JSONObject(data);
                JSONObject msg = msgPayload.getJSONObject("msg");
                String Seq = msg.getString("KSGUID");
                KidharDB.UpdateKidharStatus(Seq, "Received");
            } catch (Exception e) {
                e.toString();
            }
        } else if (topic.contains("/Suno") && data.contains("RCVD_") && data.contains("BSGUID")) {
            try {
                JSONObject msgPayload = new JSONObject(data);
                JSONObject msg = msgPayload.getJSONObject("msg");
                String Seq = msg.getString("BSGUID");
                KidharDB.UpdateBulkStatus(Seq, "Received");
            } catch (Exception e) {
                e.toString();
            }
        } else if (topic.contains("/Suno") && topic.contains("/SqliteData/DRV/Get") && data.contains("GetSqliteData")) {
            try {
                JSONObject msgPayload = new JSONObject(data);
                JSONObject msg = msgPayload.getJSONObject("msg");
                // A server request for stored data. msg.DateTime is handed to
                // PostExecutedDataFromDatabase to post pending rows.
                String date_ = msg.getString("DateTime");

                PostPendingData = new PostExecutedDataFromDatabase();
                PostPendingData.PostPendingData(context, date_);
            } catch (Exception e) {
                e.toString();
            }
        }
        String[] action = {c.getId(), new String(message.getPayload()), topic};
        // Every message gets a history entry here, whichever branch ran.
        c.addAction(messageString);
        getmessage();
    }

    /**
     * Returns msg.SGUID when the text "SGUID" appears anywhere in the payload, otherwise
     * msg.KGUID. Any parse error or missing key yields "". Example: {"msg":{"KGUID":"k1"}} gives
     * "k1".
     */
    private String getSGUID(String data) {
        String Guid = "";
        try {
            if (data.toString().contains("SGUID")) {
                Log.d("SGUID Hai", "Yes");
                JSONObject msgPayload = new JSONObject(data.toString());
                JSONObject msg = msgPayload.getJSONObject("msg");
                Guid = msg.getString("SGUID");
            } else {
                Log.d("SGUID Hai", "NO");
                JSONObject msgPayload = new JSONObject(data);
                JSONObject msg = msgPayload.getJSONObject("msg");
                Guid = msg.getString("KGUID");
            }

        } catch (Exception e) {
        }

        return Guid;
    }

    /**
     * Reads msg.Call_id and subscribes to its PBX topic. On bad JSON or a missing key the stack
     * trace is printed and no subscription changes.
     */
    private void GetCalledID(String data) {

        try {
            JSONObject msgPayload = new JSONObject(data);
            JSONObject msg = msgPayload.getJSONObject("msg");
            String callId = msg.getString("Call_id");
            String Seq = msg.getString("Seq");
            SubscribeForCallerId(callId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps one PBX subscription. The call id stored under CallerID is unsubscribed first, then
     * "ER/IN/B/<callId>/PBX/+/Bolo" is subscribed at QoS 2, where + matches any single level.
     * CallerID is saved even when the subscribe call throws, so the next call unsubscribes it.
     */
    private void SubscribeForCallerId(String callId) {
        String handle = prefs.getString("handle", "");
        String previousCallerid = prefs.getString("CallerID", "");
        if (!previousCallerid.equals("")) {
            UnsubscribePreviousCallerID(previousCallerid);
        }

        new DefaultTopicforK3(context);
        String topic = "ER/IN/B/" + callId + "/PBX/+/Bolo";
        String[] subscribeTopic = {topic};
        try {
            Connection c = Connections.getInstance(context).getConnection(handle);
            c.getClient().subscribe(topic, 2, null, new ActionListener(context, ActionListener.Action.SUBSCRIBE, handle, subscribeTopic));
        } catch (Exception e) {
        }
        edit.putString("CallerID", callId);
        edit.commit();
    }

    /**
     * Each stored row is split at "&", and rows without "&" are skipped. When the first part
     * contains "/End", its ninth "/"-separated segment is taken: "a/b/c/d/e/f/g/h/R7/End&x" gives
     * "R7". An End topic with fewer than nine segments throws ArrayIndexOutOfBoundsException.
     */
    private List<String> getPendingRID() {
        List<String> endrids = new ArrayList<>();
        List<String> endridsdata = FailedPingDatabase.getDataforEndRids();

        if (!endridsdata.isEmpty()) {

            for (int i = 0; i < endridsdata.size(); i++) {
                String[] filterdata = endridsdata.get(i).split("&");
                if (filterdata.length > 1) {
                    if (filterdata[0].contains("/End")) {
                        String end = filterdata[0].split("/")[8];
                        endrids.add(end);
                    }
                }
            }
        }
        return endrids;
    }

    /**
     * Unsubscribes the same PBX pattern built from the previous call id, through the Connection
     * named by the "handle" preference. MQTT errors are only logged, and the caller still goes on
     * to subscribe the new id.
     */
    private void UnsubscribePreviousCallerID(String previousCallerID) {
        String CallerID = previousCallerID;

        String handle = prefs.getString("handle", "");
        try {
            String topic = "ER/IN/B/" + CallerID + "/PBX/+/Bolo";
            String[] subscribeTopic = {topic};
            Connection c = Connections.getInstance(context).getConnection(handle);
            c.getClient().unsubscribe(topic);

        } catch (MqttSecurityException e) {
            Log.e(this.getClass().getCanonicalName(), "Failed to subscribe to" + CallerID + " the client with the handle " + handle, e);
        } catch (MqttException e) {
            Log.e(this.getClass().getCanonicalName(), "Failed to subscribe to" + CallerID + " the client with the handle " + handle, e);
        }

    }


    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        // Do nothing
    }

    /**
     * Returns the text of the latest payload, or null before any message has arrived.
     */
    public String getmessage() {
        return data;
    }

}
