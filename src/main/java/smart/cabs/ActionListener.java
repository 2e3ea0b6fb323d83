/*
 * Handles the outcome of each asynchronous MQTT connect, disconnect, subscribe or publish call:
 * Paho calls onSuccess or onFailure, and the switch on the Action given at construction picks the
 * matching handler. Each handler looks up the shared Connection by clientHandle and records the
 * outcome on it. A successful publish either updates the retry count of a bulk record, or stores a
 * qualifying online ping as "Pending" through PublishSqlite. A failed subscribe re-subscribes the
 * same topic after three seconds with a fresh listener, so failures keep retrying for as long as
 * each attempt fails.
 */
package smart.cabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.json.JSONObject;

public class ActionListener implements IMqttActionListener {
    public enum Action {
        CONNECT, DISCONNECT, SUBSCRIBE, PUBLISH
    }

    private Context context;
    private Action action;
    private String clientHandle;
    /**
     * For publishes, index 0 holds the message and index 1 the topic; for subscribes, index 0
     * holds the topic.
     */
    private String[] additionalArgs;
    String buffer = new String();
    SharedPreferences prefs;
    SharedPreferences.Editor edit;
    /**
     * Static, so every new listener overwrites it with the IMEI it reads, and all instances share
     * the latest value.
     */
    public static String IMEI;
    FindIMEI imeiFinder;
    KidharTimeStamp timeStamp;
    PublishSqlite publisher;
    NewKidharDatabase KidharDB;
    Calendar cal;
    String sguid;
    String latlng;
    String time;
    String speed;
    String dir;
    String charge;
    String mode;
    String account;
    NewKidharDatabase kidharDatabase;
    DefaultTopicforK3 defaultTopic;
    private boolean already;
    boolean subscription;
    private String[] topicArray;

    public ActionListener(Context context, Action action, String clientHandle,
                          String... additionalArgs) {
        this.context = context;
        this.action = action;
        this.clientHandle = clientHandle;
        this.additionalArgs = additionalArgs;
        // The editor from this shared preference file is reused by publish and SubscribeAgain, and
        // each write is committed at once.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        edit = prefs.edit();
        imeiFinder = new FindIMEI();
        timeStamp = new KidharTimeStamp(context);
        this.IMEI = imeiFinder.getimei(context);
        publisher = new PublishSqlite(context);
        KidharDB = new NewKidharDatabase(context);
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        switch (action) {
            case CONNECT:
                connect();
                break;
            case DISCONNECT:
                disconnect();
                break;
            case SUBSCRIBE:
                subscribe();
                break;
            case PUBLISH:
                publish();
                break;
            default:
        }
    }

    public void publish() {
        Connection c = Connections.getInstance(context).getConnection(
                clientHandle);

        // The args are passed as format arguments, so the resource string may place the message
        // and topic in the toast text.
        String actionTaken = context.getString(R.string.toast_pub_success,
                additionalArgs);
        c.addAction(actionTaken);
        Notify.toast(context, actionTaken, Toast.LENGTH_SHORT);
        String TopicName = "";
        String data = "";
        if (additionalArgs.length > 1) {
            TopicName = additionalArgs[1];
        }
        // Bulk message JSON must hold "msg"."SGUID" and "msg"."Data". Any parse failure is
        // swallowed, so the retry count and "KidharTS" are then left unchanged.
        if (TopicName.contains("/Bulk")) {// For Bulk pings

            try {
                if (additionalArgs.length > 1) {
                    data = additionalArgs[0];
                    String sub = additionalArgs[1];
                    JSONObject json = new JSONObject(data);
                    JSONObject msg = json.getJSONObject("msg");
                    data = msg.getString("Data");
                    String id = msg.getString("SGUID");
                    String[] emergency = data.split("\\|");
                    ArrayList<String> list = new ArrayList<String>();
                    // The SGUID read here, not the topic, selects which stored bulk row has its
                    // retry count updated.
                    KidharDB.UpdateRetryCountByBSGUID(id);
                    // Clearing "KidharTS" happens only after the JSON parsed and the update ran,
                    // because any exception jumps past these lines.
                    edit.putString("KidharTS", "");
                    edit.commit();

                }
            } catch (ArrayIndexOutOfBoundsException e) {
            } catch (Exception ex) {
                ex.toString();
            }
        } else {// for OnLine Pings
            String MSG = "";
            String publishtopic = "";
            if (additionalArgs.length > 1) {
                publishtopic = additionalArgs[1];
                MSG = additionalArgs[0];

            }
            // Built but not read in this branch.
            String PublishMessage = publishtopic + "," + MSG;

            // Branch order matters: any topic containing "Kidhar" is excluded first, even when it
            // also contains "ROS" or "SPO".
            if (publishtopic.contains("Kidhar")) {
                // Kidhar topics are not stored
            } else if (publishtopic.contains("ROS")
                    || publishtopic.contains("SPO")) {
                if (publishtopic.contains("Bolo")) {
                    // For example, "ROS/x/Bolo" is stored, while "ROS/x/Bolo/Alert/GPS" and
                    // "SPO/x" are not, since the last lacks "Bolo".
                    if (!publishtopic.contains("Alert/MobileData") && !publishtopic.contains("Alert/GPS")) {
                        // Reads the nested "msg"."SGUID"; gives "" when the JSON does not parse.
                        String sguid = getSGUID(MSG);
                        cal = Calendar.getInstance();
                        SimpleDateFormat timeformat = new SimpleDateFormat(
                                "yyyy/MM/dd");
                        String date = timeformat.format(cal.getTime());
                        String cabnod = prefs.getString("cabnod", "00000000000");
                        // Rows are stored only once "cabnod" holds a real value; both the empty
                        // string and the default of eleven zeros skip the insert.
                        if (!cabnod.equals("") && !cabnod.equals("00000000000")) {
                            // The date is stored as text such as "2024/03/25" from the yyyy/MM/dd
                            // pattern, with the fixed status "Pending" and the count 1.
                            publisher.insertonsuccess(publishtopic, MSG, sguid,
                                    "Pending", date, 1);
                        }
                    }
                }
            }
        }

    }

    private void disconnect() {
        Connection c = Connections.getInstance(context).getConnection(
                clientHandle);
        c.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
        c.addAction(context.getString(R.string.toast_disconnected));
    }

    public void connect() {
        Connection c = Connections.getInstance(context).getConnection(
                clientHandle);
        c.changeConnectionStatus(Connection.ConnectionStatus.CONNECTED);
        c.addAction("Client Connected");
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        // Connect failures set the status to ERROR, but disconnect failures still set
        // DISCONNECTED.
        switch (action) {
            case CONNECT:
                connect(exception);
                break;
            case DISCONNECT:
                disconnect(exception);
                break;
            case SUBSCRIBE:
                subscribe(exception);
                break;
            case PUBLISH:
                publish(exception);
            default:

        }
    }

    private void publish(Throwable exception) {

        Connection c = Connections.getInstance(context).getConnection(
                clientHandle);

        String actionTaken = context.getString(R.string.toast_pub_failed,
                additionalArgs);
        String data = "";
        String MSG = "";
        String publishtopic = "";
        if (additionalArgs.length > 1) {
            MSG = additionalArgs[0];
            publishtopic = additionalArgs[1];

        }
        String PublishMessage = publishtopic + "," + MSG;

        // The first two branches do nothing; a failure is reported only when it reaches the third
        // branch, where the message contains both "Bulk" and "Kidhar" and the topic contains
        // "Bulk".
        if (!publishtopic.contains("Kidhar") &&
                !prefs.getString("PublishAgain", "").toString().equals(PublishMessage) && (publishtopic.contains("ROS") && publishtopic.contains("Bolo") &&
                (!(publishtopic.contains("Alert/MobileData") || (publishtopic.contains("Alert/GPS")))))) {
            // Online pings are not reported here
        } else if (publishtopic.contains(IMEI + "/Kidhar") &&
                !publishtopic.contains("Bulk")) {
            // Personal Kidhar topics are not reported here
        } else if (MSG.contains("Bulk") && MSG.contains("Kidhar")) {
            // Both inner paths add the same action and show the same toast, so the length check
            // does not change what is reported.
            if (publishtopic.contains("Bulk")) {
                if (additionalArgs.length > 1) {
                    // Only during BulkPingFailures

                    try {
                        data = additionalArgs[0];
                        String sub = additionalArgs[1];
                    } catch (ArrayIndexOutOfBoundsException e) {
                    }
                    c.addAction(actionTaken);
                    Notify.toast(context, actionTaken, Toast.LENGTH_SHORT);
                } else {
                    c.addAction(actionTaken);
                    Notify.toast(context, actionTaken, Toast.LENGTH_SHORT);
                }
            }

        }

    }

    private void subscribe(Throwable exception) {
        Connection c = Connections.getInstance(context).getConnection(
                clientHandle);
        String actionTaken = context.getString(R.string.toast_sub_failed,
                additionalArgs);
        c.addAction(actionTaken);
        // Saved in a field so the delayed Runnable can read the topic; a second failure on this
        // same listener before the delay ends would replace it.
        subscribeTopic = additionalArgs[0];
        // The no-argument Handler binds to the calling thread's Looper, so this callback must run
        // on a thread that has one, or construction throws.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                SubscribeAgain(subscribeTopic);
            }
        }, 3000);
        Notify.toast(context, actionTaken, Toast.LENGTH_SHORT);
    }

    /**
     * Written only by subscribe(Throwable) and read by its delayed retry.
     */
    String subscribeTopic;

    private void SubscribeAgain(String TopicNameToSubscribe) {
        // Uses the handle saved in preferences rather than this listener's clientHandle, so
        // retries follow whichever connection was stored last.
        String clientHandle = prefs.getString("handle", "");
        // "LastSubs" records the topic of the most recent retry attempt.
        edit.putString("LastSubs", TopicNameToSubscribe);
        edit.commit();
        String SubscribeTopicName;
        SubscribeTopicName = TopicNameToSubscribe;
        int qos = ActivityConstants.defaultQos;
        try {
            String[] actionArgs = new String[1];
            actionArgs[0] = SubscribeTopicName;

            Connections.getInstance(context).getConnection(clientHandle)
                    .getClient()
                    .subscribe(SubscribeTopicName, qos, null, new ActionListener(context, Action.SUBSCRIBE, clientHandle, actionArgs));

        } catch (Exception e) {

        }

    }

    private void publishifbulkpingfails(String ROSMesssage, String topic) {
        String clientHandle;
        String topicName = topic;
        String message = ROSMesssage;
        int qos = ActivityConstants.defaultQos;
        clientHandle = prefs.getString("handle",
                "");
        boolean retained = false;
        // The argument order matches what publish() and publish(Throwable) read: message first,
        // then topic.
        String[] actionArgs = new String[2];
        actionArgs[0] = message;
        actionArgs[1] = topicName;

        try {
            Connections.getInstance(context).getConnection(clientHandle)
                    .getClient()
                    .publish(topicName, message.getBytes(), qos, retained,
                            null,
                            new ActionListener(context, Action.PUBLISH,
                                    clientHandle,
                                    actionArgs));

        } catch (Exception e) {

        }

    }

    private void disconnect(Throwable exception) {
        Connection c = Connections.getInstance(context).getConnection(
                clientHandle);
        c.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
        c.addAction("Disconnect Failed - an error occured");
    }

    private String parsetime(String time) {
        // Converts day-first timestamps, for example "250324153045" becomes "15304525" (hour,
        // minute, second, then day); returns null when parsing fails.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over into the next
        // unit instead of failing.
        SimpleDateFormat sdfLocal = new SimpleDateFormat("HHmmssdd");
        Date dateStr = null;
        String finalString = null;
        try {
            dateStr = sdf.parse(time);
            finalString = sdfLocal.format(dateStr);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        return finalString;
    }

    private String parsetime2(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
        // Keeps only the seconds, for example "153045" becomes "45"; returns null on a parse
        // failure.
        SimpleDateFormat sdfLocal = new SimpleDateFormat("ss");
        Date dateStr = null;
        String finalString = null;
        try {
            dateStr = sdf.parse(time);
            finalString = sdfLocal.format(dateStr);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        return finalString;
    }

    /**
     * Returns "" when the message is not JSON or lacks "msg" or "SGUID", so callers always get a
     * non-null value.
     */
    private String getSGUID(String Message) {
        String sguid = "";
        try {
            JSONObject json = new JSONObject(Message);
            JSONObject msg = json.getJSONObject("msg");
            sguid = msg.getString("SGUID");
        } catch (Exception e) {

        }
        return sguid;

    }

    private void connect(Throwable exception) {
        Connection c = Connections.getInstance(context).getConnection(
                clientHandle);
        c.changeConnectionStatus(Connection.ConnectionStatus.ERROR);
        c.addAction("Client failed to connect");
    }

    public void subscribe() {
    }
}
