/*
 * Shows the stored roster notification history as a list and opens the recorded actions of a
 * tapped trip. Rows come from NotificationDatabase.getData when the screen is created and again on
 * every resume. ShowHistory then hands them to the adapter or shows the empty view. Tapping a row
 * whose LastAction is Received only shows a toast. Any other row opens a bottom dialog where
 * ShowDetails reveals one section per non-empty action flag and formats its ddMMyyyyHHmmss time.
 * For ended trips it also adds the distance in kilometres and the start-to-end duration.
 */
package smart.cabs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHistory extends AppCompatActivity{
    private RecyclerView listView;
    private NotificationHistoryAdapter NHistoryAdapter;
    /**
     * Holds the rows from the last LoadHistory. The click handler indexes into it, so it must stay
     * in step with what the adapter shows.
     */
    private ArrayList<HashMap<String, String>> NotificationDataArray_;
    private ArrayList<HashMap<String, String>> ReversedNotificationDataArray_;
    NotificationDatabase NotifyDB;
    private Context mContext;
    private String[] from;
    private int[] to;
    LinearLayout Nonotificationview,mRelativeLayout;
    Dialog NotifyDetailsWindow;
    PopupWindow mPopupWindow;
    ArrayList<Map<String, String>> CONTACTLIST;
    String[] lastMessageArray;
    String NAME, NUMBER, TYPE,message;
    Vibrator vib;
    private static final String TAG = "ChatActivity";
    public static int REQUEST_CODE_CHAT = 10;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_history);
        mContext = this;

        NotifyDB = new NotificationDatabase(mContext);
        NotifyDB.getReadableDatabase();
        Nonotificationview = (LinearLayout) findViewById(R.id.nonotificationview);


        // Loads before the adapter is built so the adapter starts out with the stored rows.
        LoadHistory();
        listView = (RecyclerView) findViewById(R.id.listviewnotification);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Reverse layout draws adapter position 0 at the bottom, so the rows read last appear at
        // the top. Adapter positions themselves stay unchanged.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);
        listView.setLayoutManager(mLayoutManager);

        mRelativeLayout = (LinearLayout) findViewById(R.id.activity_main_rl);
        NHistoryAdapter = new NotificationHistoryAdapter(NotificationDataArray_);
        listView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // position is an adapter position, which equals the list index because the adapter
                // is given this same list.
                HashMap<String, String> NotificationDetail = NotificationDataArray_.get(position);
                String RouteNo = NotificationDetail.get("RouteNo");
                String Message = NotificationDetail.get("Message");
                String SGUID   = NotificationDetail.get("SGUID");
                String RType   = NotificationDetail.get("RType");
                String AcceptActioned = NotificationDetail.get("AcceptActioned");
                String RejectActioned = NotificationDetail.get("RejectActioned");
                String StartActioned  = NotificationDetail.get("StartActioned");
                String EndActioned    = NotificationDetail.get("EndActioned");
                String NType = NotificationDetail.get("NType");
                String RID   = NotificationDetail.get("RID");
                String Distance   = NotificationDetail.get("Distance");
                String AcceptTime = NotificationDetail.get("AcceptTime");
                String RejectTime = NotificationDetail.get("RejectTime");
                String StartTime  = NotificationDetail.get("StartTime");
                String EndTime    = NotificationDetail.get("EndTime");



                // "Received" is the value insert stores, so it means no accept, reject, start or
                // end was recorded for this trip. The match is case-insensitive.
                if(NotificationDetail.get("LastAction").equalsIgnoreCase("received")){
                    Toast.makeText(mContext,"No action yet for this trip!",Toast.LENGTH_SHORT).show();
                }
                else {
                    ShowDetails(RouteNo, Message, SGUID, RType, AcceptActioned, RejectActioned, StartActioned, EndActioned, NType, RID, Distance, AcceptTime, RejectTime, StartTime, EndTime);
                }
            }
        }));
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_keyboard_arrow_left_white_48dp));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });




    }

    /**
     * Replaces the list with a new read each time; nothing is kept from the previous load.
     */
    private void LoadHistory() {
        NotificationDataArray_ = NotifyDB.getData();
    }
    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first display happens here. Later
        // resumes pick up actions recorded while the screen was in the background.
        LoadHistory();
        ShowHistory();
    }

    /**
     * Shows the rows read last, or the empty view when there are none.
     */
    private void ShowHistory() {
        if (NotificationDataArray_ != null) {
            if(NotificationDataArray_.size()>0) {
                listView.setVisibility(View.VISIBLE);
                Nonotificationview.setVisibility(View.GONE);
                // Passes the fresh list to the adapter and then sets it on the view, so the
                // display matches the list the click handler reads.
                NHistoryAdapter.updateList(NotificationDataArray_);
                listView.setAdapter(NHistoryAdapter);
            }
            else {
                listView.setVisibility(View.GONE);
                Nonotificationview.setVisibility(View.VISIBLE);
            }
        } else{
            listView.setVisibility(View.GONE);
            Nonotificationview.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Builds and shows a bottom-anchored dialog for one trip. Each detail section starts hidden
     * and is shown only when its action flag is non-empty.
     */
    private void ShowDetails(String routeNo, String message, String sguid, String RType, String acceptActioned, String rejectActioned, String startActioned, String endActioned, String nType, String rid,String distance ,String accepttime,String rejecttime,String starttime,String endtime) {


        try {
            List<String> NotificationDetail = new ArrayList<>();
            NotifyDetailsWindow = new Dialog(mContext, R.style.Custom_Dialog_Panic);
            NotifyDetailsWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
            NotifyDetailsWindow.setContentView(R.layout.notification_history_details);
            NotifyDetailsWindow.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            NotifyDetailsWindow.getWindow().setGravity(Gravity.BOTTOM);
            NotifyDetailsWindow.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_UD;
            NotifyDetailsWindow.getWindow().setDimAmount(0.5f);
            NotifyDetailsWindow.setCancelable(true);
            NotifyDetailsWindow.setCanceledOnTouchOutside(true);
            NotifyDetailsWindow.show();

            TextView accepttime_ = (TextView) NotifyDetailsWindow.findViewById(R.id.accepttext);
            TextView starttime_  = (TextView) NotifyDetailsWindow.findViewById(R.id.starttext);
            TextView endtime_    = (TextView) NotifyDetailsWindow.findViewById(R.id.endtext);
            TextView rejecttime_ = (TextView) NotifyDetailsWindow.findViewById(R.id.rejecttext);
            TextView distance_ = (TextView) NotifyDetailsWindow.findViewById(R.id.distance);
            TextView duration_ = (TextView) NotifyDetailsWindow.findViewById(R.id.duration);
            LinearLayout AcceptLayout   = (LinearLayout) NotifyDetailsWindow.findViewById(R.id.Acceptview);
            LinearLayout StartLayout    = (LinearLayout) NotifyDetailsWindow.findViewById(R.id.startview);
            LinearLayout EndLayout      = (LinearLayout) NotifyDetailsWindow.findViewById(R.id.Endview);
            LinearLayout RejectLayout   = (LinearLayout) NotifyDetailsWindow.findViewById(R.id.Rejectview);
            LinearLayout DistandDur     = (LinearLayout) NotifyDetailsWindow.findViewById(R.id.disanddurview);
            DistandDur.setVisibility(View.GONE);

            // Every section is hidden first, so only flags with a recorded action show a section.
            AcceptLayout.setVisibility(View.GONE);
            StartLayout.setVisibility(View.GONE);
            EndLayout.setVisibility(View.GONE);
            RejectLayout.setVisibility(View.GONE);
            // Flags hold either "" or "YES", so any non-empty value means the action was recorded.
            if(!rejectActioned.equalsIgnoreCase("")){
                RejectLayout.setVisibility(View.VISIBLE);
                rejecttime_.setText(Html.fromHtml(" <b>" + parsetimebyjson(rejecttime) + "</b> "));
            }
            if(!acceptActioned.equalsIgnoreCase("")){
                AcceptLayout.setVisibility(View.VISIBLE);
                accepttime_.setText(Html.fromHtml(" <b>" + parsetimebyjson(accepttime) + "</b> "));
            }
            if(!startActioned.equalsIgnoreCase("")){
                StartLayout.setVisibility(View.VISIBLE);
                starttime_.setText(Html.fromHtml(" <b>" + parsetimebyjson(starttime) + "</b> "));
            }
            if(!endActioned.equalsIgnoreCase("")){
                // Distance is stored in metres
                float dis = Float.valueOf(distance) / 1000;
                // For example, a stored distance of 5230 becomes 5.23 and shows as "Distance
                // Travelled : 5.23 kms".
                String disformat = String.format("%.2f", dis);
                EndLayout.setVisibility(View.VISIBLE);
                endtime_.setText(Html.fromHtml(" <b>" + parsetimebyjson(endtime) + "</b>"));
                // Uses the raw ddMMyyyyHHmmss start and end times, not the formatted ones.
                String duration = getDuration(starttime,endtime);
                DistandDur.setVisibility(View.VISIBLE);
                distance_.setText("Distance Travelled : " + disformat + " kms");
                duration_.setText("Total Duration : " + duration);
            }


        }
        catch (Exception EX){
            EX.printStackTrace();
        }
    }
    /**
     * Parses both times with the ddMMyyyyHHmmss pattern and splits their millisecond difference
     * into hours, minutes and seconds. For example, 3725000 ms gives 1 hour, 2 minutes and 5
     * seconds, shown as "1hrs 2 mins 5 sec". The result is "" when either time fails to parse.
     */
    private String getDuration(String starttime, String endtime) {
        String diff = "";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyyyHHmmss");
            Date date1 = simpleDateFormat.parse(starttime);
            Date date2 = simpleDateFormat.parse(endtime);


            long diff_ = date2.getTime() - date1.getTime();
            long diffMinutes = diff_ / (60 * 1000) % 60;
            long diffHours = diff_ / (60 * 60 * 1000) % 24;
            long diffSeconds = diff_/1000 % 60;
            System.out.print(diffHours + " hours, ");
            System.out.print(diffMinutes + " minutes, ");
            diff   =  diffHours + "hrs " + diffMinutes +" mins " + diffSeconds +" sec";



        } catch (ParseException e) {
            e.printStackTrace();
        }
        return diff;
    }
    /**
     * Reads Message as JSON with an object "msg" holding DateTime, Veh, Status and Drv. It returns
     * the formatted time, vehicle, status and driver in that order. Any missing field or malformed
     * JSON throws before the first add, so the list comes back empty in those cases.
     */
    private List<String> getData(String Message) {
        List<String> messageFields = new ArrayList<>();

        JSONObject jObj = null;
        String Time = "", VEH = "",  DRV = "", status="";

        try {
            jObj = new JSONObject(Message);
            JSONObject MSG = jObj.getJSONObject("msg");
            Time = MSG.getString("DateTime");
            Time = parsetimebyjson(Time);

            VEH   = MSG.getString("Veh");
            status= MSG.getString("Status");
            DRV    = MSG.getString("Drv");

            messageFields.add(Time);
            messageFields.add(VEH);
            messageFields.add(status);
            messageFields.add(DRV);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return messageFields;

    }
    /**
     * Turns a ddMMyyyyHHmmss string into "HH:mm  dd MMM yyyy" with English month abbreviations,
     * and returns null when parsing fails.
     */
    private String parsetimenew(String time) {
        String inputPattern = "ddMMyyyyHHmmss";
        String outputPattern = "HH:mm  dd MMM yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.ENGLISH);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
    /**
     * Same conversion as parsetimenew. ShowDetails and getData use this one for the action times
     * and the message DateTime.
     */
    private String parsetimebyjson(String time) {
        String inputPattern = "ddMMyyyyHHmmss";
        String outputPattern = "HH:mm  dd MMM yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.ENGLISH);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }





}
