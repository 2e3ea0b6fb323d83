/*
 * Fills a roster list row by row. SimpleAdapter binds the mapped views first, then each entry's
 * map sets the rest. ROSTERTYPE ("ROS" or "SPO") picks the title, addresses and the icon button.
 * Status picks the left strip, label and icon tint, and RST "1" then overrides these with a
 * started state. Pending rows also start a countdown whose value comes from the RID-to-minutes map
 * stored as JSON under TIME_LIMIT in the default preferences. Fields such as routetitle, PACKAGE_,
 * ttt, timelimit and COUNTARAY are overwritten on each getView call, so they only reflect the row
 * bound most recently.
 */
package smart.cabs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class RoasterAdapter extends SimpleAdapter {

    ArrayList<HashMap<String,Object>> data;
    SharedPreferences pref;
    SharedPreferences.Editor edit;

    String Duration="";

    String PACKAGE_;

    HashMap<String,CountDownTimer> map;
    CountDownTimer Count;

    Context context;
    ArrayList<HashMap<String,CountDownTimer>> countDownTimers;

    ArrayList<TextView> textarray;
    TextView TV;
    String TimeLimit;
    ArrayList<CountDownTimer> COUNTER;


    @SuppressLint("CommitPrefEdits")
    public RoasterAdapter(Context context, ArrayList<HashMap<String, Object>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        // Keeps the same list that was passed to SimpleAdapter, so position lookups here match the
        // rows being bound.
        this.data=data;
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        edit = pref.edit();
        this.context=context;
        countDownTimers=new ArrayList<>();

    }
    private Handler mHandler = new Handler();

    TextView routetitle;

    public View getView(final int position, final View convertView, final ViewGroup parent) {


        // SimpleAdapter reuses convertView when it can, so every view set below may still show the
        // state of a previous row unless it is reset.
        View view = super.getView(position, convertView, parent);
        Resources res = context.getResources();

        Button btn = view.findViewById(R.id.statustx);
        TextView pick = view.findViewById(R.id.tv_p_d_value);
        TextView ptime = view.findViewById(R.id.picup);
        TextView ftime = view.findViewById(R.id.ftime);
        Button vip = view.findViewById(R.id.VIP);
        Button flight = view.findViewById(R.id.flight);
        TextView vendor = view.findViewById(R.id.vendor);
        ImageView imageView1 = view.findViewById(R.id.gpsicon1);
        ImageView imageView2 = view.findViewById(R.id.gpsicon2);
        View vertical_dotted_line = view.findViewById(R.id.vDottedLine);
        TextView rtype = view.findViewById(R.id.rostertype);
        TextView raddr = view.findViewById(R.id.addr);
        routetitle = view.findViewById(R.id.routetitle);
        TextView raddr2 = view.findViewById(R.id.addr2);
        Button guardbtn = (Button) view.findViewById(R.id.gaurdstatus);

        // IsGaurdRoute, ROSTERTYPE, RID and PickUpTimeResidence are read with toString and no key
        // check, so a missing key throws NullPointerException out of getView.
        if (data.get(position).get("IsGaurdRoute").toString().equals("Y")) {
            guardbtn.setVisibility(View.VISIBLE);
        } else {
            guardbtn.setVisibility(View.GONE);
        }


        // A ROSTERTYPE other than "ROS" or "SPO" leaves the title, type, address, pick and flight
        // views as the recycled row had them.
        if (data.get(position).get("ROSTERTYPE").toString().equals("ROS")) {
            routetitle.setText("Route");
            flight.setVisibility(View.GONE);
            // Only Pick_Address is checked, but Drop_Address is read as well, so both must be
            // present together.
            if (data.get(position).containsKey("Pick_Address")) {

                String pickup = data.get(position).get("Pick_Address").toString();
                String drop = data.get(position).get("Drop_Address").toString();

                raddr.setText(pickup);
                raddr2.setText(drop);

                // rtype is set only when addresses exist, so without them it keeps the recycled
                // row's text.
                rtype.setText("AETS");
            } else {
                raddr.setText("N/A");
                raddr2.setText("N/A");
            }

            if (data.get(position).containsKey("PickOrDrop")) {
                // This compares the stored Object with the string, so any value other than exactly
                // "DROP" is shown as Pick.
                if (data.get(position).get("PickOrDrop").equals("DROP")) {
                    pick.setText(" (Drop)");
                } else {
                    pick.setText(" (Pick)");
                }
            } else {
                pick.setText("");
            }

        } else if (data.get(position).get("ROSTERTYPE").toString().equals("SPO")) {


            pick.setText("");
            routetitle.setText("Booking ID");
            rtype.setText("SPOT");
            PACKAGE_=data.get(position).get("Package").toString();
            String pickup = data.get(position).get("Pick_Address").toString();
            String drop = data.get(position).get("Drop_Address").toString();

            raddr.setText(pickup);
            raddr2.setText(drop);

            // The flight button is shown in both cases; only its icon depends on whether the
            // package is an airport transfer.
            if(PACKAGE_.equalsIgnoreCase("Airport Transfer")){
                flight.setBackgroundResource(R.drawable.ic_flight_black_24dp);
                flight.setVisibility(View.VISIBLE);
            }else{
                flight.setBackgroundResource(R.drawable.carseater);
                flight.setVisibility(View.VISIBLE);
            }
        }

        // A missing IsVIP key is treated the same as any value other than "Y".
        if (data.get(position).containsKey("IsVIP")) {
            if (data.get(position).get("IsVIP").toString().equals("Y")) {
                vip.setVisibility(View.VISIBLE);
            } else {
                vip.setVisibility(View.GONE);
            }
        } else {
            vip.setVisibility(View.GONE);
       }


        LinearLayout linearLayout = view.findViewById(R.id.lineforcolor);
        // RID is the key used further down to look up this row's countdown minutes.
        String RID = data.get(position).get("RID").toString();
/// Here Color Manage

        // A recycled row drops the status of the row it showed before; only the four exact
        // strings below give it one.
        btn.setText("");
        btn.setBackgroundColor(Color.TRANSPARENT);
        imageView1.clearColorFilter();
        imageView2.clearColorFilter();
        if (data.get(position).containsKey("Status")) {
            // The match is exact and case-sensitive, including the three dots in "Pending...".
            if (data.get(position).get("Status").equals("Pending...")) {


                linearLayout.setBackgroundResource(R.drawable.leftcornershape_grey);
                btn.setText("PENDING");
                btn.setBackgroundColor(res.getColor(R.color.sendMeduimColor));

                int color = res.getColor(R.color.sendDarkColor);
                imageView1.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                imageView2.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            } else if (data.get(position).get("Status").equals("Accepted")) {


                linearLayout.setBackgroundResource(R.drawable.leftcornershape_green);
                btn.setText("ACCEPTED");
                btn.setBackgroundColor(res.getColor(R.color.green_600));

                int color = res.getColor(R.color.green_600);
                imageView1.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                imageView2.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);


            } else if (data.get(position).get("Status").equals("Rejected")) {


                linearLayout.setBackgroundResource(R.drawable.leftcornertshape_red);
                btn.setText("REJECTED");
                btn.setBackgroundColor(res.getColor(R.color.red_900));

                int color = res.getColor(R.color.red_900);
                imageView1.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                imageView2.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);


            } else if (data.get(position).get("Status").equals("AutoRejected")) {


                linearLayout.setBackgroundResource(R.drawable.leftcornertshape_red);
                btn.setText("AUTO-REJECTED");
                btn.setBackgroundColor(res.getColor(R.color.red_900));

                int color = res.getColor(R.color.red_900);
                imageView1.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                imageView2.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);


            } else {
                // An unrecognised status gets the blue strip only, with the label and tint left
                // cleared.
                linearLayout.setBackgroundResource(R.drawable.leftcornershape_blue);
            }
        } else {

            linearLayout.setBackgroundResource(R.drawable.leftcornershape_blue);

        }

        // The vendor text is always set, so a recycled row never shows another entry's vendor.
        if (data.get(position).containsKey("Vendor")) {
            vendor.setText(data.get(position).get("Vendor").toString());
        } else {
            vendor.setText("N/A");
        }

        /// Here Time Deciding
        String getdatetime = data.get(position).get("PickUpTimeResidence").toString();
        // The value is expected as a date and a time separated by a space. For example, "05Mar
        // 14:30" shows "05 Mar" and "14:30 Hrs". A value without a space throws
        // ArrayIndexOutOfBoundsException outside the try block below.
        String[] r = getdatetime.split(" ");
        String getrealdate = r[0];
        String duration =r[1];

        // parsetimenew returns null when the date part does not match ddMMM.
        ptime.setText(parsetimenew(getrealdate));
        ftime.setText(duration+" Hrs");
        // End Here Time Deciding

        /*   Roster Start End Option   */
        if (data.get(position).containsKey("RST")) {
            // This must run after the status block, because it replaces that block's label,
            // colours and strip for a started roster.
            if (data.get(position).get("RST").toString().equals("1")) {
                btn.setText("STARTED");
                int color = res.getColor(R.color.blue_500);
                imageView1.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                imageView2.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                linearLayout.setBackgroundResource(R.drawable.leftcornershape_blue);
                btn.setBackgroundColor(res.getColor(R.color.blue_500));
            }
        }
        /***  End Roster End Option  ****/


        view.setPadding(0, 0, 0, 20);

        try {
            // A missing Status throws here and is caught below, which skips both branches and
            // leaves ttt visible or hidden as the recycled row had it.
            if (data.get(position).get("Status").toString().equals("Pending...")) {

                TimeLimit = data.get(position).get("TimerMins").toString();

                // A TimerMins value that is not a whole number throws NumberFormatException, and
                // no countdown starts.
                int tim = Integer.parseInt(TimeLimit);
                ttt = view.findViewById(R.id.ttt);
                timelimit = new HashMap<String, Integer>();
                Gson g = new Gson();
                String SLD = pref.getString("TIME_LIMIT", null);
                Type type;
                type = new TypeToken<ArrayList<HashMap<String, Integer>>>() {
                }.getType();
                // Only the first map in the stored list is used. If TIME_LIMIT is absent, fromJson
                // returns null and get(0) throws, which skips the countdown.
                COUNTARAY = g.fromJson(SLD, type);
                timelimit = COUNTARAY.get(0);

                // Unboxing a missing RID entry throws NullPointerException, so a pending row with
                // no stored minutes shows no timer.
                int keyval = timelimit.get(RID);
                ttt.setVisibility(View.VISIBLE);
                ttt.setTag(RID);
                // A new CountCount is started on every bind of a pending row, including each
                // rebind while the list scrolls.
                new CountCount().CountCounter(context, keyval, ttt, RID);

            } else {
                ttt = view.findViewById(R.id.ttt);
                ttt.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            // Every failure in the timer block is swallowed, so the row is still returned with its
            // other views filled.
            e.toString();
        }
        return view;
    }


    /**
     * These are shared by all rows and reassigned on each pending bind; they only hold values for
     * the last row bound.
     */
    HashMap<String,Integer> timelimit;
    ArrayList<HashMap<String,Integer>> COUNTARAY;
    TextView ttt;


    /**
     * Turns a compact day-and-month string into a spaced one, for example "05Mar" into "05 Mar".
     * The English locale lets month abbreviations parse whatever the device language is. It
     * returns null if parsing fails.
     */
    private String parsetimenew(String dateToFormat) {


        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("ddMMM", Locale.ENGLISH);
        String inputDateStr = dateToFormat;

        SimpleDateFormat spf = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
        String parsedDate=null;
        try {
            Date date = simpleDateFormat.parse(inputDateStr);
            parsedDate =spf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return parsedDate;
    }


}
