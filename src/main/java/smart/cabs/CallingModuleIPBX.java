/*
 * Shows a centered, untitled dialog with one status line for each of two call parties and a main
 * indicator, and redraws it from JSON status broadcasts. The constructor inflates the layout,
 * binds the views, fills the second name from the default SharedPreferences key "dname" and
 * creates a BroadcastReceiver; nothing in this class registers that receiver. Its onReceive parses
 * the "UPDATE" extra and passes the two statuses to UpdatelayoutStatus, which reopens the dialog
 * if needed and picks icons, animations and tints. When both sides report "Disconnected" it clears
 * the "AIS" preference and closes the dialog after two seconds. HideDialog cancels and drops the
 * dialog, after which updates no longer draw anything.
 */
package smart.cabs;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class CallingModuleIPBX {


    /**
     * Used for preferences, resources and animation loading; the receiver's update call passes
     * this field, not the receiver's own context.
     */
    private Context mContext;
    /**
     * Set to null only by HideDialog; the delayed close checks for null because of that.
     */
    private Dialog dialog;
    CircleImageView ProfileImage2,ProfileImage1;
    TextView Name1,Name2,StatusText1,StatusText2, avatartext;
    Button Cancel;
    /**
     * Status1 and Status2 keep the last parsed values between broadcasts and start out null, so a
     * first broadcast that fails to parse reaches the update with nulls and ends in its catch
     * after the dialog is shown.
     */
    String Status1,Status2,DriverName,DIImageURL,Callerid,Corpid,initialText;
    private ImageView StatusImage1,StatusImage2,StatusImageMain;
    Character Ch;
    LinearLayout tobetrans;
    BroadcastReceiver Callingbroadcastreceiver;
    /**
     * The editor is created once and reused to clear "AIS" when both parties have disconnected.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Both animations are reloaded from resources on every status update.
     */
    Animation clock,shake;

    public CallingModuleIPBX(Context mContext) {
        this.mContext = mContext;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        editor = sharedPreferences.edit();
        // Any exception during setup is swallowed, leaving the remaining views null; the methods
        // that use them catch the resulting exceptions themselves.
        try {
            dialog = null;
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.calling_module);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.getWindow().setGravity(Gravity.CENTER);
            // Full screen width, height wrapped to the layout's content.
            dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
            // A transparent window background leaves only what the layout draws visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ProfileImage2 = (CircleImageView)dialog.findViewById(R.id.profile_image2);
            Name1 = (TextView) dialog.findViewById(R.id.name1);
            Name2 = (TextView) dialog.findViewById(R.id.name2);
            StatusImage1 = (ImageView) dialog.findViewById(R.id.statusimage1);
            StatusImage2 = (ImageView) dialog.findViewById(R.id.statusimage2);
            StatusImageMain = (ImageView) dialog.findViewById(R.id.statusimagemain);
            StatusText1 = (TextView) dialog.findViewById(R.id.status1);
            avatartext = (TextView) dialog.findViewById(R.id.avatartext);
            StatusText2 = (TextView) dialog.findViewById(R.id.status2);
            Cancel = (Button)dialog.findViewById(R.id.cancel);

            // Nothing else in this class writes to Name1, so it stays blank.
            Name1.setText("");
            DriverName = sharedPreferences.getString("dname","");
            DIImageURL = sharedPreferences.getString("Dimage","");
            // An empty stored "dname" shows "Not Available" in place of a blank name.
            if(!DriverName.equals("")){
                Name2.setText(DriverName);
            }else{
                Name2.setText("Not Available");
            }
            // Outside touches don't close the dialog; only the Cancel button, the back key after
            // the first update, or code can.
            dialog.setCanceledOnTouchOutside(false);
            Cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel keeps the dialog object, so a later status broadcast reopens it
                    // through the isShowing check.
                    dialog.cancel();
                }
            });

            // Expects a string extra "UPDATE" holding JSON such as
            // {"a":"Ringing","b":"Dialing","id":"7","cid":"3"}; "a" drives the first status line,
            // "b" the second.
            Callingbroadcastreceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String data = intent.getStringExtra("UPDATE");
                    try {
                        JSONObject js = new JSONObject(data);
                        // getString throws on a missing key, which stops the assignments there:
                        // with no "b", Status1 takes the new value while Status2, Callerid and
                        // Corpid keep their old ones.
                        Status1 = js.getString("a");
                        Status2 = js.getString("b");
                        Callerid = js.getString("id");
                        Corpid = js.getString("cid");
                    } catch (JSONException e) {
                        e.printStackTrace();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Runs even after a parse failure, redrawing with whatever values are held.
                    UpdatelayoutStatus(Status1, Status2, mContext);
                }
            };
        } catch (Exception e) {
        }
    }
    /**
     * Cancels the dialog and clears the field; later updates then fail at dialog.isShowing() and
     * their catch swallows it, so this instance can't show the dialog again.
     */
    public void HideDialog()
    {
        try{
            if (dialog != null)
            {
                dialog.cancel();
                dialog = null;
            }
        }
        catch (Exception e)
        {
           e.toString();
        }
    }

    /**
     * Order matters: animations load first, the dialog is shown, the texts are set, each party's
     * branch chain runs, and the combined checks at the end run last so they override the main
     * indicator set by the second chain.
     */
    private void UpdatelayoutStatus(String Status1,String Status2,Context mContext) {
        try {
            clock = AnimationUtils.loadAnimation(mContext, R.anim.clock);
            shake = AnimationUtils.loadAnimation(mContext, R.anim.milkshake);

            // A broadcast reopens a dialog that the Cancel button or back key closed.
            if (!dialog.isShowing()) {
                dialog.show();
            }
            initialText = "";
            avatartext.setText(initialText);
            // The raw status strings are shown first; an empty status is replaced by "Connecting"
            // in the branches below.
            StatusText1.setText(Status1);
            StatusText2.setText(Status2);
            Resources res = mContext.getResources();
            // The key listener is attached again on every update, so before the first update the
            // dialog's own back handling applies.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the back key, so the default cancel does not also
                    // run.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        try {
                            // The outer field is named explicitly because the listener's parameter
                            // dialog hides it.
                            CallingModuleIPBX.this.dialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return true;
                    }
                    return false;
                }
            });

            // Matches are case-insensitive ("ringing" selects the Ringing case); a status matching
            // no case leaves the previous icon, tint and animation in place.
            if (Status1.equalsIgnoreCase("")) {
                StatusImage1.setImageResource(R.drawable.ic_hourglass_empty_black_24dp);
                StatusImage1.setAnimation(clock);
                StatusImage1.startAnimation(clock);
                StatusText1.setText("Connecting");
                // Each case sets or clears the colour filter because the same views are reused
                // across updates; without it a red tint from an earlier disconnect would remain.
                StatusImage1.setColorFilter(null);
            } else if (Status1.equalsIgnoreCase("Dialing")) {
                StatusImage1.setImageResource(R.drawable.ic_settings_phone_black_24dp);
                StatusImage1.setColorFilter(null);
                StatusImage1.setAnimation(null);
            } else if (Status1.equalsIgnoreCase("Ringing")) {

                StatusImage1.setImageResource(R.drawable.ic_ring_volume_black_24dp);
                StatusImage1.setAnimation(shake);
                StatusImage1.startAnimation(shake);
                StatusImage1.setColorFilter(null);
            } else if (Status1.equalsIgnoreCase("Waiting")) {
                StatusImage1.setImageResource(R.drawable.ic_hourglass_full_black_24dp);
                StatusImage1.setAnimation(clock);
                StatusImage1.setColorFilter(null);
                StatusImage1.startAnimation(clock);
            } else if (Status1.equalsIgnoreCase("Busy")) {

                StatusImage1.setImageResource(R.drawable.ic_settings_phone_black_24dp);
                StatusImage1.setAnimation(null);
                StatusImage1.setColorFilter(null);
            } else if (Status1.equalsIgnoreCase("Talking")) {

                StatusImage1.setImageResource(R.drawable.ic_phone_in_talk_black_24dp);
                StatusImage1.setAnimation(null);
                StatusImage1.setColorFilter(null);
            } else if (Status1.equalsIgnoreCase("Disconnecting")) {
                StatusImage1.setImageResource(R.drawable.ic_cancel_black_24dp);
                // Disconnecting tints with the platform holo_red_dark, while Disconnected and
                // Failed below use the app's R.color.red.
                int color = res.getColor(android.R.color.holo_red_dark);
                StatusImage1.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                StatusImage1.setAnimation(null);

            } else if (Status1.equalsIgnoreCase("Disconnected")) {
                StatusImage1.setImageResource(R.drawable.ic_cancel_black_24dp);
                int colorBlue = res.getColor(R.color.red);
                StatusImage1.setColorFilter(colorBlue, PorterDuff.Mode.SRC_ATOP);
                StatusImage1.setAnimation(null);
            }
            else if (Status1.equalsIgnoreCase("Failed")) {
                StatusImage1.setImageResource(R.drawable.ic_cancel_black_24dp);
                int colorBlue = res.getColor(R.color.red);
                StatusImage1.setColorFilter(colorBlue, PorterDuff.Mode.SRC_ATOP);
                StatusImage1.setAnimation(null);
            }
            else if (Status1.equalsIgnoreCase("NO+ANSWER")) {
                StatusImage1.setImageResource(R.drawable.ic_cancel_black_24dp);
                StatusImage1.setColorFilter(null);
                StatusImage1.setAnimation(null);
            }


            // Besides the second party's icon, most of these cases also set the main indicator;
            // Busy, Disconnecting and NO+ANSWER leave it as it was, and the NO+ANSWER main icon is
            // set by the last check.
            if (Status2.equalsIgnoreCase("")) {
                StatusImage2.setImageResource(R.drawable.ic_hourglass_empty_black_24dp);
                StatusImageMain.setImageResource(R.drawable.ic_cached_black_24dp);
                int color = res.getColor(android.R.color.black);
                StatusImageMain.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                StatusImageMain.setAnimation(clock);
                StatusImageMain.startAnimation(clock);
                StatusImage2.setAnimation(clock);
                StatusImage2.startAnimation(clock);
                StatusText2.setText("Connecting");
                StatusImage2.setColorFilter(null);
            } else if (Status2.equalsIgnoreCase("Dialing")) {
                StatusImage2.setImageResource(R.drawable.ic_settings_phone_black_24dp);
                StatusImage2.setAnimation(null);
                StatusImage2.setColorFilter(null);
                StatusImageMain.setImageResource(R.drawable.ic_settings_phone_black_24dp);
                int color = res.getColor(android.R.color.black);
                StatusImageMain.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                StatusImageMain.setAnimation(null);

            } else if (Status2.equalsIgnoreCase("Ringing")) {
                StatusImage2.setImageResource(R.drawable.ic_ring_volume_black_24dp);
                StatusImage2.setAnimation(shake);
                StatusImage2.startAnimation(shake);
                StatusImage2.setColorFilter(null);
                StatusImageMain.setImageResource(R.drawable.ic_hourglass_full_black_24dp);
                StatusImageMain.setColorFilter(null);
                StatusImageMain.setAnimation(clock);
                StatusImageMain.startAnimation(clock);
            } else if (Status2.equalsIgnoreCase("Waiting")) {
                StatusImageMain.setImageResource(R.drawable.ic_hourglass_full_black_24dp);
                StatusImage2.setImageResource(R.drawable.ic_hourglass_full_black_24dp);
                StatusImageMain.setAnimation(clock);
                StatusImageMain.startAnimation(clock);
                StatusImageMain.setColorFilter(null);
                StatusImage2.setColorFilter(null);
                StatusImage2.setAnimation(clock);
                StatusImage2.startAnimation(clock);
            }else if (Status2.equalsIgnoreCase("Busy")) {

                StatusImage2.setImageResource(R.drawable.ic_settings_phone_black_24dp);
                StatusImage2.setAnimation(null);
                StatusImage2.setColorFilter(null);
            } else if (Status2.equalsIgnoreCase("Talking")) {

                StatusImage2.setImageResource(R.drawable.ic_phone_in_talk_black_24dp);
                StatusImage2.setAnimation(null);
                StatusImage2.setColorFilter(null);
                // Talking on this side alone gives an untinted label icon; the green tint comes
                // only from the check below when both sides talk.
                StatusImageMain.setImageResource(R.drawable.ic_label_black_24dp);
                StatusImageMain.setAnimation(null);
                StatusImageMain.setColorFilter(null);
            } else if (Status2.equalsIgnoreCase("Disconnecting")) {
                StatusImage2.setImageResource(R.drawable.ic_cancel_black_24dp);
                int colorBlue = res.getColor(android.R.color.holo_red_dark);
                StatusImage2.setColorFilter(colorBlue, PorterDuff.Mode.SRC_ATOP);
                StatusImage2.setAnimation(null);

            } else if (Status2.equalsIgnoreCase("Disconnected")) {
                StatusImage2.setImageResource(R.drawable.ic_cancel_black_24dp);
                int colorBlue = res.getColor(android.R.color.holo_red_dark);
                StatusImage2.setColorFilter(colorBlue, PorterDuff.Mode.SRC_ATOP);
                StatusImage2.setAnimation(null);
                StatusImageMain.setImageResource(R.drawable.ic_label_black_24dp);
                // The second party disconnecting tints the main indicator red even while the first
                // party is still connected.
                StatusImageMain.setColorFilter(colorBlue, PorterDuff.Mode.SRC_ATOP);
                StatusImageMain.setAnimation(null);
            } else if (Status2.equalsIgnoreCase("Failed")) {
                StatusImage2.setImageResource(R.drawable.ic_cancel_black_24dp);
                int colorBlue = res.getColor(android.R.color.holo_red_dark);
                StatusImage2.setColorFilter(colorBlue, PorterDuff.Mode.SRC_ATOP);
                StatusImage2.setAnimation(null);
                StatusImageMain.setImageResource(R.drawable.ic_label_black_24dp);
                StatusImageMain.setColorFilter(colorBlue, PorterDuff.Mode.SRC_ATOP);
                StatusImageMain.setAnimation(null);
            }
            else if (Status2.equalsIgnoreCase("NO+ANSWER")) {
                StatusImage2.setImageResource(R.drawable.ic_cancel_black_24dp);
                StatusImage2.setColorFilter(null);
                StatusImage2.setAnimation(null);
            }


            // Both talking, e.g. a="talking" and b="TALKING", turns the main indicator green,
            // overriding what the Status2 chain set.
            if ((Status1.equalsIgnoreCase("TALKING")) && (Status2.equalsIgnoreCase("TALKING"))) {
                StatusImageMain.setImageResource(R.drawable.ic_label_black_24dp);
                int color = res.getColor(R.color.green);
                StatusImageMain.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                StatusImageMain.setAnimation(null);
            }

            // Only when both sides are disconnected does the dialog close itself; one side alone
            // leaves it open.
            if ((Status1.equalsIgnoreCase("DISCONNECTED")) && (Status2.equalsIgnoreCase("DISCONNECTED"))) {
                StatusImageMain.setImageResource(R.drawable.ic_cancel_black_24dp);
                int color = res.getColor(android.R.color.holo_red_dark);
                StatusImageMain.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                StatusImageMain.setAnimation(null);
                editor.putString("AIS", "");
                // commit writes synchronously, so "AIS" is empty before the close is scheduled.
                editor.commit();
                // The Handler uses the calling thread's Looper; the close runs 2000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog may have been hidden in the meantime, hence the null check;
                        // cancel keeps the object, so a later broadcast can show it again.
                        if (dialog != null) {
                            dialog.cancel(); // dismiss dialog
                        }
                    }
                }, 2000);

            }

            // Checked last, so a no-answer on either side overrides the main indicator any earlier
            // step set.
            if (Status1.equalsIgnoreCase("NO+ANSWER") || Status2.equalsIgnoreCase("NO+ANSWER")) {
                StatusImageMain.setImageResource(R.drawable.ic_label_black_24dp);
                StatusImageMain.setColorFilter(null);
                StatusImageMain.setAnimation(null);
            }
        } catch (Exception e) {
            // Any exception here (null statuses, a dialog cleared by HideDialog) abandons the
            // update part way, leaving the views half changed.
            System.out.print(e.toString());
        }
    }
    /**
     * The connection is looked up by the id stored under "handle". Any failure, including a
     * missing connection, is ignored.
     */
    private void Unsubscribe(String CallerID,Context mContext){
        // The handle falls back to an empty string when no "handle" preference is stored.
        String handle= sharedPreferences.getString("handle","");
        try {
            // For example CallerID "42" gives the topic "ER/IN/B/42/PBX/+/Bolo".
            String CallerID_Sub = "ER/IN/B/" + CallerID + "/PBX/+/Bolo";
            String[] topics = new String[1];
            topics[0] = CallerID_Sub;
            Connections.getInstance(mContext).getConnection(handle).getClient().unsubscribe(CallerID_Sub);
        }catch (Exception e){
        }
    }
}
