/*
 * Posts status-bar notifications and, for roster pushes, acknowledges each roster entry over the
 * messaging connection and records it locally. notifcation2 posts a "New Roster Assigned"
 * notification that opens GetAllRouteInformation with the raw message. If the text mentions
 * "Roster", it then parses msg.Roster and handles each entry in turn: it publishes a receipt,
 * publishes a delivery receipt on a topic built from the entry's OID and RID, and inserts a row
 * into NotificationDatabase. Both publish helpers read the connection handle from the default
 * shared preferences under "handle". foreground supplies the notification a foreground service
 * must show. The static fields are overwritten by each call.
 */
package smart.cabs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notify {

    /**
     * Never reassigned here, so every roster notification is posted with id 0 and replaces the
     * previous one.
     */
    private static int MessageID = 0;
    static FindIMEI imeiFinder;
    static String handletoconnect, IMEI;
    static SharedPreferences.Editor editor;
    static DefaultTopicforK3 topicForK3;
    static SharedPreferences prefs;
    static NotificationDatabase NotifyDB_;

    /**
     * Posts with the fixed id 1, so each call replaces the last notification of this kind. It also
     * refreshes the static IMEI, prefs and editor fields as a side effect.
     */
    static void notifcation(Context context, String ContentText, Intent instructions,
                            int resourceString) {
        imeiFinder = new FindIMEI();
        IMEI = imeiFinder.getimei(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        final NotificationManager gpsNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final String time = Calendar.getInstance().getTime().toString();
        long when = System.currentTimeMillis();
        final String ShortTitle = context.getString(resourceString);
        final String TickerTitle = ShortTitle + " " + ContentText;
        PendingIntent Ncontent = PendingIntent.getActivity(context, 3, instructions, 0);
        NotificationCompat.Builder gpsNotification = new NotificationCompat.Builder(context);
        final Notification notification = gpsNotification
                .setAutoCancel(true) // here the notification is removed after the user clicks on it.
                .setContentTitle(ShortTitle) //title of the notiification bar
                .setContentIntent(Ncontent)
                .setContentText(ContentText) // contextual message
                .setNumber(1).setTicker(TickerTitle) // tickers are the notifications which appear temporarily on screen to display messages priorly
                .setWhen(when).setSmallIcon(R.drawable.ic_launcher) //ic logo is set here as a image
                .build();
        // to display the notification on the notification bar/drawer
        gpsNotificationManager.notify(1,notification);
    }

    /**
     * What a foreground service shows while it runs: startForeground refuses a notification
     * without a small icon, and from Android 8 one without a channel.
     */
    static Notification foreground(Context context) {
        // Channels exist only from API 26. Creating a channel that already exists with this id
        // does not add a second one, so calling this on every service start is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("services", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, "services").setSmallIcon(R.drawable.circlefloatlogo).build();
    }

    static void notifcation2(Context context, String ContentText, Intent instructions,
                             String Type, String date, String routeType, String StaffMob) {
        NotifyDB_ = new NotificationDatabase(context);
        final NotificationManager gpsNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Masking keeps the low 28 bits of the clock, giving a non-negative int that differs
        // between notifications. Intents that differ only in extras count as equal, so a shared
        // request code with flag 0 would reuse an older PendingIntent and its old "Rosta" extra.
        int m = (int) ((System.currentTimeMillis() & 0xfffffff));
        long when = System.currentTimeMillis();
        PendingIntent Ncontent = PendingIntent.getActivity(context, 3, instructions, 0);
        final Intent gpsOptionsIntent = new Intent(context, GetAllRouteInformation.class);
        gpsOptionsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle distance = new Bundle();
        // The whole raw message is handed to the details screen under the key "Rosta".
        distance.putString("Rosta", ContentText);
        gpsOptionsIntent.putExtras(distance);
        Resources res = context.getResources();
        PendingIntent intent = PendingIntent.getActivity(context, m, gpsOptionsIntent, 0);
        NotificationCompat.Builder gpsNotification = new NotificationCompat.Builder(context);
        final Notification notification = gpsNotification
                .setAutoCancel(true) // here the notification is removed after the user clicks on it.
                .setOngoing(true)
                .setContentTitle("New Roster Assigned") //title of the notiification bar
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.circlefloatlogo))
                .setContentIntent(intent)
                .setContentText("Click to check details") // contextual message
                .setTicker("New Roster Assigned ")
                .setNumber(1)
                .setWhen(when).setSmallIcon(R.drawable.circlefloatlogo) //ic logo is set here as a image
                .build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A second build from the same builder is the one actually posted. It keeps setOngoing and
        // adds the default sound, vibration and lights.
        Notification n = gpsNotification.getNotification();
        n.defaults |= Notification.DEFAULT_ALL;
        mNotificationManager.notify(MessageID, n);
        // Only text containing "Roster" is parsed. A JSONException here, or from any entry, stops
        // the loop, so entries handled before the failing one have already been acknowledged and
        // stored.
        if (ContentText.contains("Roster")) {
            try {
                JSONObject rxmsg = new JSONObject(ContentText);
                JSONObject innermsg = new JSONObject();
                JSONObject Roster = new JSONObject();

                JSONArray logID = new JSONArray();
                JSONArray updatedRoster = new JSONArray();
                innermsg = rxmsg.getJSONObject("msg");
                updatedRoster = innermsg.getJSONArray("Roster");
                if (updatedRoster.length() > 0) {
                    String sgUid = StaffMob;
                    for (int i = 0; i < updatedRoster.length(); i++) {

                        // Each entry needs RID, OID, RouteType, Type, RNo and DriverMob, because
                        // getString throws when a key is absent.
                        Roster = updatedRoster.getJSONObject(i);
                        String rid = Roster.getString("RID");
                        String oid = Roster.getString("OID");
                        String RouteType = Roster.getString("RouteType");
                        String RType = Roster.getString("Type");
                        String RouteNo = Roster.getString("RNo");
                        String DriverMob = Roster.getString("DriverMob");
                        // With an empty StaffMob, each entry's own OID+RID is its id.
                        if (StaffMob.equals(""))
                            sgUid = oid + rid;
                        Calendar now = Calendar.getInstance();
                        SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyyHHmmss");
                        final String time = formatter.format(now.getTime()).toString();
                        // The receipt goes to the routeType argument of notifcation2 as its topic,
                        // not to the entry's own RouteType. The order per entry is receipt, then
                        // delivery receipt, then the local insert.
                        MessageReceived(sgUid, routeType, "", DriverMob, context);
                        PublishforNotifyRecieved(context, rid, oid);
                        // The stored time uses the 14-digit ddMMyyyyHHmmss pattern, for example
                        // "05032019143000".
                        NotifyDB_.insert(RouteNo, "X", sgUid, time, RouteType, "", "", "", "", RType, rid, "", "", "", "", "");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Publishes {"msg":{"Action":"Received","SGUID":..,"DrvMobile":..,"DateTime":..}} at QoS 1,
     * not retained, on the topic passed in as Roster. The listener gets the payload, the topic and
     * the time in that order.
     */
    private static void MessageReceived(String sGUID, String Roster, String action, String drvMoblie, Context context) {

        Calendar now = null;
        String time = "";
        try {
            now = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyyHHmmss");
            time = formatter.format(now.getTime()).toString();
            String status = "";
            JSONObject rxmsg = null;
            try {
                rxmsg = new JSONObject();
                JSONObject contents = new JSONObject();
                contents.put("Action", "Received");
                contents.put("SGUID", sGUID);
                contents.put("DrvMobile", drvMoblie);
                contents.put("DateTime", time);
                rxmsg.put("msg", contents);
                status = rxmsg.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String[] actionArgs = new String[3];
            actionArgs[0] = status;
            actionArgs[1] = Roster;
            actionArgs[2] = time;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Any exception from looking up the connection for this handle or from publishing is
            // swallowed, so the receipt is then simply not sent.
            String handletoconnect = prefs.getString("handle", "");
            // Publish the receipt acknowledgement on the given topic
            try {
                Connections.getInstance(context).getConnection(handletoconnect).getClient().publish(Roster, status.getBytes(), 1, false,
                        null, new ActionListener(context, ActionListener.Action.PUBLISH, handletoconnect, actionArgs));
            } catch (Exception e) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Uses a ten-digit time with a two-digit year and no seconds, unlike the receipt.
     */
    private static void PublishforNotifyRecieved(Context context, String rid, String oid) {

        Calendar now = Calendar.getInstance();
        // For example, 5 March 2019 at 14:30 becomes "0503191430".
        SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyHHmm");
        String time = formatter.format(now.getTime()).toString();
        JSONObject rxmsg_ = new JSONObject();
        JSONObject rxmsgchild_ = new JSONObject();
        try {
            // The device identifier from FindIMEI identifies the sender under "Veh".
            rxmsgchild_.put("Veh", new FindIMEI().getimei(context));
            rxmsgchild_.put("Status", "Rcvd");
            rxmsgchild_.put("CMD", "Notification");
            rxmsgchild_.put("DateTime", time);
            rxmsg_.put("msg", rxmsgchild_);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences prefs_ = PreferenceManager.getDefaultSharedPreferences(context);
        String publishJson_ = rxmsg_.toString();
        String handletoconnect_;
        topicForK3 = new DefaultTopicforK3(context);
        // The topic is specific to this entry's OID and RID, so each roster entry is acknowledged
        // separately.
        String deliverNotifyTopic = topicForK3.topicforDeliverNotify(oid, rid);
        handletoconnect_ = prefs_.getString("handle", "");
        // Publish the delivery receipt
        String[] actionArgs_ = new String[2];
        actionArgs_[0] = publishJson_;
        actionArgs_[1] = deliverNotifyTopic;
        // getString returns the "" default passed above when no handle is stored, and publishing
        // is skipped in that case.
        if (handletoconnect_ != "") {
            try {
                // QoS 2 asks the broker for exactly-once delivery of the delivery receipt.
                // Failures are ignored.
                Connections.getInstance(context).getConnection(handletoconnect_).getClient().publish(deliverNotifyTopic, publishJson_.getBytes(), 2, false,
                        null, new ActionListener(context, ActionListener.Action.PUBLISH, handletoconnect_, actionArgs_));
            } catch (Exception e) {
                // Do nothing
            }
        }


    }

    static void toast(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.cancel();
    }


    public void UpdateTimer() {
    }
}
