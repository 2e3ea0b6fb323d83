/*
 * Shows roster-notification history rows in a RecyclerView, one row per string map holding the
 * keys LastAction, NType, Date, RType and RouteNo. onCreateViewHolder inflates a row and also
 * captures the Context and loads the blink animation. onBindViewHolder relies on both of these.
 * RecyclerView always creates a holder before binding it, so they are set in time.
 * onBindViewHolder turns the map values into a trip-type label, a formatted date, message and
 * title text, and an action icon whose tint depends on LastAction. updateList swaps in a new list
 * and redraws every row.
 */
package smart.cabs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class NotificationHistoryAdapter extends RecyclerView.Adapter<NotificationHistoryAdapter.MyViewHolder> {
    Resources res;
    Animation Blink;
    /**
     * Every map must contain NType and LastAction, because their values are dereferenced with
     * equalsIgnoreCase during binding.
     */
    private ArrayList<HashMap<String, String>> displayedList;
    private Context context;

    public NotificationHistoryAdapter(ArrayList<HashMap<String, String>> displayed_List) {
        this.displayedList = displayed_List;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_history_filler, parent, false);
        // Stored here because onBindViewHolder reads resources through it and has no parent view
        // of its own.
        context = parent.getContext();
        Blink = AnimationUtils.loadAnimation(context, R.anim.blink);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HashMap<String, String> NotificationMap = displayedList.get(position);
        holder.actiontext.setText("Trip " + NotificationMap.get("LastAction"));
        // A recycled row may still carry the blink from a Started trip. It is cleared here, and
        // only the Started branch sets it again.
        holder.actiontext.setAnimation(null);
        // An empty NType or ROS shows as ETS, and SPO shows as SPOT. Any other code is shown
        // unchanged, so for example "SPO" becomes "SPOT" and "XYZ" stays "XYZ".
        if (NotificationMap.get("NType").equalsIgnoreCase("") || NotificationMap.get("NType").equalsIgnoreCase("ROS"))
            holder.triptype.setText("ETS");
        else if (NotificationMap.get("NType").equalsIgnoreCase("SPO")) {
            holder.triptype.setText("SPOT");
        } else holder.triptype.setText(NotificationMap.get("NType"));
        // For example, "05032019143000" becomes "14:30  05 Mar 2019". A missing or malformed date
        // yields null.
        String new_date_string = parsetimenew(NotificationMap.get("Date"));
        holder.datetext.setText(new_date_string);
        holder.messagetext.setText("New " + NotificationMap.get("RType") + " Roster has been assigned" + " with Route no. " + NotificationMap.get("RouteNo"));
        holder.titletext.setText(NotificationMap.get("RType") + " Roster");
        res = context.getResources();
        // LastAction picks the icon, its tint and the action text. Received keeps "Trip Received",
        // Started shows "Trip Running" and blinks, Ended shows "Trip Completed", and Rejected
        // shows "Trip Canceled". Any other value gets the done-all icon in green with "Trip " plus
        // that value.
        if (NotificationMap.get("LastAction").equalsIgnoreCase("Received")) {
            holder.actionicon.setImageResource(R.drawable.ic_done_black_24dp);
            int color = res.getColor(R.color.grey_black_1000);
            holder.actionicon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } else if (NotificationMap.get("LastAction").equalsIgnoreCase("Started")) {
            holder.actionicon.setImageResource(R.drawable.ic_touch_app_black_24dp);
            int color = res.getColor(R.color.green_500);
            holder.actionicon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            holder.actiontext.setText("Trip Running");
            holder.actiontext.setAnimation(Blink);
            holder.actiontext.startAnimation(Blink);
        } else if (NotificationMap.get("LastAction").equalsIgnoreCase("Ended")) {
            holder.actionicon.setImageResource(R.drawable.ic_touch_app_black_24dp);
            // Clears a tint that a recycled row may have kept from an earlier binding.
            holder.actionicon.setColorFilter(null);
            holder.actiontext.setText("Trip Completed");
        }else if (NotificationMap.get("LastAction").equalsIgnoreCase("Rejected")) {
            holder.actionicon.setImageResource(R.drawable.ic_touch_app_black_24dp);
            // The tint is cleared first and then replaced with red, so the row ends up red
            // whatever it showed before.
            holder.actionicon.setColorFilter(null);
            int color = res.getColor(R.color.red_500);
            holder.actionicon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            holder.actiontext.setText("Trip Canceled");
        } else {
            holder.actionicon.setImageResource(R.drawable.ic_done_all_black_24dp);
            int color = res.getColor(R.color.green_500);
            holder.actionicon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public int getItemCount() {
        return displayedList.size();
    }

    public void updateList(ArrayList<HashMap<String, String>> Notification_list) {
        this.displayedList = Notification_list;
        // No per-item change is computed, so every visible row is rebound.
        notifyDataSetChanged();
    }

    /**
     * English locale keeps month names the same on every device; returns null when there is no
     * input or it does not match the pattern.
     */
    private String parsetimenew(String date) {
        // Expects exactly day, month, four-digit year, hour, minute and second as 14 digits with
        // no separators.
        String inputPattern = "ddMMyyyyHHmmss";
        String outputPattern = "HH:mm  dd MMM yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.ENGLISH);
        Date date_parsed = null;
        String str = null;
        if (date == null) {
            return null;
        }
        try {
            date_parsed = inputFormat.parse(date);
            str = outputFormat.format(date_parsed);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Looks up the row's views once per inflated row, so rebinding a recycled row needs no further
     * findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        Resources res;
        public TextView actiontext, datetext, messagetext, titletext, triptype;
        ImageView actionicon;

        public MyViewHolder(View view) {
            super(view);
            actiontext = (TextView) view.findViewById(R.id.actiontext);
            datetext = (TextView) view.findViewById(R.id.date);
            messagetext = (TextView) view.findViewById(R.id.message);
            titletext = (TextView) view.findViewById(R.id.title);
            actionicon = (ImageView) view.findViewById(R.id.actionstatusicon);
            triptype = (TextView) view.findViewById(R.id.triptype);
        }
    }
}
