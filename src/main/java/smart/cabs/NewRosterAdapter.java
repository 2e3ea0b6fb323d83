/*
 * Shows roster entries as rows of a RecyclerView, one map of string keys to values per row.
 * onCreateViewHolder inflates the row layout and captures the context and default preferences.
 * onBindViewHolder points the adapter's shared view fields at the row through findViews, then sets
 * texts, visibility and colours from the map. Pending rows start a CountCount countdown with
 * seconds read from JSON stored under TIME_LIMIT. Because the view fields belong to the adapter
 * rather than the holder, findViews must run for a row before any field is written.
 */
package smart.cabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class NewRosterAdapter extends RecyclerView.Adapter<NewRosterAdapter.MyViewHolder>{

    /**
     * Set in onCreateViewHolder and read by onBindViewHolder for resources, so it is null until
     * the first holder is created.
     */
    Context context;
    /**
     * Values are read with toString(), so a missing required key such as RID or CabNo throws
     * inside the try in onBindViewHolder.
     */
    private ArrayList<HashMap<String, Object>> data;
    Button acceptButton;
    /**
     * These fields hold the views of whichever row findViews was last called for, not one per row.
     */
    TextView pickOrDrop,Vendor,CorpName,RouteNO, TV, PickLocationText, DropLocationtext, ttt, CabNo,Datetext,Timetext;
    TextView rostertype,routetitle;
    /**
     * TimeLimit keeps the TimerMins text of the last pending row bound.
     */
    String Duration = "",TimeLimit;
    /**
     * Holds the Package value of the last SPO row bound.
     */
    String PACKAGE_;
    Button gaurdstatus;
    Button Flight;
    Button VIP;
    ArrayList<TextView> textarray;
    ArrayList<CountDownTimer> COUNTER;
    ImageView GPS1,GPS2;
    LinearLayout rl;
    View vDottedLine;

    ArrayList<HashMap<String, CountDownTimer>> countDownTimers;
    HashMap<String, CountDownTimer> map;

    /**
     * Parsed from the TIME_LIMIT preference on each pending bind; only its first map is read.
     */
    ArrayList<HashMap<String, Integer>> COUNTARAY;
    HashMap<String, Integer> timelimit;
    SharedPreferences pref;
    SharedPreferences.Editor edit;
    CountDownTimer Count;
    private Handler mHandler = new Handler();

    /**
     * Keeps the given list reference; getItemCount and onBindViewHolder read it directly.
     */
    public NewRosterAdapter(ArrayList<HashMap<String, Object>> data) {
        this.data = data;
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row to itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_roster_list_filler, parent, false);
        context = parent.getContext();

        pref = PreferenceManager.getDefaultSharedPreferences(context);
        edit = pref.edit();
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Repoints the shared fields to this holder's views; without it the writes below would
        // land on the previously bound row.
        findViews(holder.itemView);


        // Any exception ends binding for this row; views already set keep their new values and the
        // rest keep what they showed before.
        try {

            HashMap<String, Object> item = data.get(position);
            final android.content.res.Resources resources = context.getResources();
            // The roster id both looks up the remaining seconds and tags the timer view.
            String rid = data.get(position).get("RID").toString();

            // Only the exact string Y shows the guard badge; any other value hides it.
            if(data.get(position).get("IsGaurdRoute").toString().equals("Y")){
                gaurdstatus.setVisibility(View.VISIBLE);
            }
            else{
                gaurdstatus.setVisibility(View.GONE);
            }


            CabNo.setText(data.get(position).get("CabNo").toString());
            RouteNO.setText(data.get(position).get("RouteNo").toString());
            CorpName.setText(data.get(position).get("CorporateName").toString());

            // ROS rows get the route title; if Pick_Address is present, Drop_Address must be too.
            if (data.get(position).get("ROSTERTYPE").toString().equals("ROS")){

                routetitle.setText("Route");
                Flight.setVisibility(View.GONE);

                if(data.get(position).containsKey("Pick_Address")) {
                    String pickAddress = data.get(position).get("Pick_Address").toString();
                    String dropAddress = data.get(position).get("Drop_Address").toString();

                    PickLocationText.setText(pickAddress);
                    DropLocationtext.setText(dropAddress);
                    rostertype.setText("AETS");
                } else {
                    PickLocationText.setText("N/A");
                    DropLocationtext.setText("N/A");
                }

                // Only the exact value DROP gives the Drop label; any other value gives Pick, and
                // a missing key clears it.
                if(data.get(position).containsKey("PickOrDrop")){
                    if(data.get(position).get("PickOrDrop").equals("DROP")){
                        pickOrDrop.setText(" (Drop)");
                    } else {
                        pickOrDrop.setText( " (Pick)");
                    }
                } else {
                    pickOrDrop.setText("");
                }
            } else if(data.get(position).get("ROSTERTYPE").toString().equals("SPO")) {
                    
            // SPO rows never show pick or drop and require Package, Pick_Address and Drop_Address.
            pickOrDrop.setText("");
            routetitle.setText("Booking ID");
            rostertype.setText("SPOT");
            PACKAGE_ = data.get(position).get("Package").toString();

            String pickAddress = data.get(position).get("Pick_Address").toString();
            String dropAddress=data.get(position).get("Drop_Address").toString();
            PickLocationText.setText(pickAddress);
            DropLocationtext.setText(dropAddress);

                // Matching ignores case; both branches show the button and differ only in its
                // icon.
                if (PACKAGE_.equalsIgnoreCase("Airport Transfer")) {
                    Flight.setBackgroundResource(R.drawable.ic_flight_black_24dp);
                    Flight.setVisibility(View.VISIBLE);
                } else {
                    Flight.setBackgroundResource(R.drawable.carseater);
                    Flight.setVisibility(View.VISIBLE);
                }
            }


            // The VIP badge shows only for Y and is hidden when the key is absent.
            if(data.get(position).containsKey("IsVIP")){
                if(data.get(position).get("IsVIP").toString().equals("Y")){
                  VIP.setVisibility(View.VISIBLE);
                }else{
                    VIP.setVisibility(View.GONE);
                }

            }
            else
            {
             VIP.setVisibility(View.GONE);
            }




            // Each of the four known Status values sets the stripe, button text, button colour and
            // GPS tint. An unrecognised value leaves all four unchanged, and a missing Status only
            // turns the stripe blue.
            if (data.get(position).containsKey("Status")) {
                if (data.get(position).get("Status").equals("Pending...")) {
                    rl.setBackgroundResource(R.drawable.leftcornershape_grey);
                    acceptButton.setText("PENDING");
                    // For Pending, the button uses the medium shade while the GPS icons use the
                    // dark shade.
                    acceptButton.setBackgroundColor(context.getResources().getColor(R.color.sendMeduimColor));
                    int targetcolor = resources.getColor(R.color.sendDarkColor);

                    GPS1.setColorFilter(targetcolor, PorterDuff.Mode.SRC_ATOP);
                    GPS2.setColorFilter(targetcolor, PorterDuff.Mode.SRC_ATOP);
                } else if(data.get(position).get("Status").equals("Accepted")) {
                    rl.setBackgroundResource(R.drawable.leftcornershape_green);
                    acceptButton.setText("ACCEPTED");
                    acceptButton.setBackgroundColor(context.getResources().getColor(R.color.green_600));
                    int targetcolor = resources.getColor(R.color.green_600);

                    GPS1.setColorFilter(targetcolor, PorterDuff.Mode.SRC_ATOP);
                    GPS2.setColorFilter(targetcolor, PorterDuff.Mode.SRC_ATOP);

                } else if(data.get(position).get("Status").equals("Rejected")) {
                    rl.setBackgroundResource(R.drawable.leftcornertshape_red);
                    acceptButton.setText("REJECTED");
                    acceptButton.setBackgroundColor(context.getResources().getColor(R.color.red_900));
                    int targetcolor = resources.getColor(R.color.red_900);
                    GPS1.setColorFilter(targetcolor, PorterDuff.Mode.SRC_ATOP);
                    GPS2.setColorFilter(targetcolor, PorterDuff.Mode.SRC_ATOP);
                } else if(data.get(position).get("Status").equals("AutoRejected")) {
                    rl.setBackgroundResource(R.drawable.leftcornertshape_red);
                    acceptButton.setText("AUTO-REJECTED");
                    acceptButton.setBackgroundColor(context.getResources().getColor(R.color.red_900));
                    int targetcolor = resources.getColor(R.color.red_900);
                    GPS1.setColorFilter(targetcolor, PorterDuff.Mode.SRC_ATOP);
                    GPS2.setColorFilter(targetcolor, PorterDuff.Mode.SRC_ATOP);
                }
            }
            else {
                rl.setBackgroundResource(R.drawable.leftcornershape_blue);
            }

            if(data.get(position).containsKey("Vendor"))
            Vendor.setText(data.get(position).get("Vendor").toString());
            else
            Vendor.setText("N/A");

            // For a value x,09:30 the date view shows x and the time view shows 09:30 Hrs; with no
            // comma, reading index 1 throws.
            String PickUpTimeResidence = data.get(position).get("PickUpTimeResidence").toString();

            // Expected format: "<date>,<time>"
            String[] stringArray = PickUpTimeResidence.split(",");
            String date = stringArray[0];
            String time=stringArray[1];

            Datetext.setText(date);
            Timetext.setText(time+ " Hrs");

            // This runs after the Status block, so an RST of 1 replaces any status styling with
            // the blue STARTED look.
            if (data.get(position).containsKey("RST")) {
                if ((data.get(position).get("RST").toString().equals("1"))) {

                        acceptButton.setText("STARTED");
                        int targetcolor = resources.getColor(R.color.blue_500);

                        GPS1.setColorFilter(targetcolor, PorterDuff.Mode.SRC_ATOP);
                        GPS2.setColorFilter(targetcolor, PorterDuff.Mode.SRC_ATOP);

                        rl.setBackgroundResource(R.drawable.leftcornershape_blue);
                        acceptButton.setBackgroundColor(resources.getColor(R.color.blue_500));
                }
            }

            // A row with no Status has no countdown either, so its timer view is hidden.
            if(data.get(position).containsKey("Status") && data.get(position).get("Status").toString().equals("Pending...")) {

                // Non-numeric TimerMins throws NumberFormatException, which stops the countdown
                // setup.
                TimeLimit = data.get(position).get("TimerMins").toString();
                int RutId = Integer.parseInt(TimeLimit);

                timelimit = new HashMap<>();
                Gson gson = new Gson();
                // When the key is absent, json is null, Gson returns null and the get(0) below
                // throws.
                String json = pref.getString("TIME_LIMIT", null);
                Type type = new TypeToken<ArrayList<HashMap<String, Integer>>>() {
                }.getType();
                COUNTARAY = gson.fromJson(json, type);

                // Remaining time per roster id, stored in preferences
                timelimit = COUNTARAY.get(0);

                // Unboxing throws if this rid has no entry in the stored map.
                int secondsLeft=timelimit.get(rid);

                // A recycled row shows this roster's countdown only
                ttt.setVisibility(View.VISIBLE);
                // The tag records which roster id the timer view was bound for.
                ttt.setTag(rid);
                // Each pending bind creates a new CountCount and hands it the context, the stored
                // seconds, the timer view and the roster id.
                CountCount countdown = new CountCount();
                countdown.CountCounter(context,secondsLeft, ttt, rid);
            }
            else
            {
                // Non-pending rows hide the timer view.
                ttt.setVisibility(View.GONE);
            }

        }
        catch(Exception ex)
        {
           // The exception text is only held in a local variable; nothing is shown or logged.
           String exp=ex.toString();
        }

    }

    @Override
    public int getItemCount() {
        // The count always comes from the list currently held, including one swapped in by
        // updateList.
        return data.size();
    }


    /**
     * Replaces the list reference and rebinds every visible row.
     */
    public void updateList(ArrayList<HashMap<String, Object>> data) {
        this.data = data;

        notifyDataSetChanged();
    }

    /**
     * The constructor calls findViews so the shared fields point at the new row as soon as it is
     * created; onBindViewHolder calls it again for each bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout Avatarview;
        public TextView name;
        public TextView number;
        public TextView avatartext;

        public MyViewHolder(View view) {
            super(view);
            findViews(view);
        }
    }

    /**
     * Points the adapter's view fields at one row's views; onBindViewHolder calls it for the row
     * it binds.
     */
    void findViews(View view) {

        // All IDs are looked up in the inflated new_roster_list_filler row.
        acceptButton=(Button) view.findViewById(R.id.statustx);
        pickOrDrop = view.findViewById(R.id.tv_p_d_value);
        Datetext = (TextView) view.findViewById(R.id.picup);
        Timetext=(TextView) view.findViewById(R.id.ftime);
        VIP=(Button)view.findViewById(R.id.VIP);
        Flight=(Button)view.findViewById(R.id.flight);
        CabNo=(TextView)view.findViewById(R.id.assigncabno) ;
        Vendor=(TextView)view.findViewById(R.id.vendor) ;
        CorpName=(TextView)view.findViewById(R.id.corporatename) ;
        RouteNO=(TextView)view.findViewById(R.id.routeno) ;
        GPS1=(ImageView) view.findViewById(R.id.gpsicon1);
        GPS2=(ImageView) view.findViewById(R.id.gpsicon2);
        vDottedLine = view.findViewById(R.id.vDottedLine);

        rostertype=(TextView) view.findViewById(R.id.rostertype);
        PickLocationText=(TextView)view.findViewById(R.id.addr);
        routetitle=(TextView)view.findViewById(R.id.routetitle);
        DropLocationtext=(TextView)view.findViewById(R.id.addr2);
        gaurdstatus=(Button)view.findViewById(R.id.gaurdstatus);

        rl=(LinearLayout)view.findViewById(R.id.lineforcolor);
        // ttt is the countdown text view that pending rows show and the others hide.
        ttt = (TextView) view.findViewById(R.id.ttt);

    }
}
