/*
 * Binds each employee map to a row of latest_employe_listing, showing address, pick-up time, name,
 * a gender icon, a letter avatar and a trip status label with a matching background. The status
 * comes from keys read in a fixed order (EMPStatus, then DA, then EMPStatus again), so later
 * checks overwrite earlier ones. A TextToSpeech engine is started in the constructor and shut down
 * in onInit once its initialisation reports back.
 */
package smart.cabs;

import android.app.Activity;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class LazyAdapter extends BaseAdapter implements TextToSpeech.OnInitListener {

    Context mContext;
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so all adapter instances share it, and each constructor replaces it with an inflater
     * from its own activity.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;
    private TextToSpeech tts;

    public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        mContext = activity.getBaseContext();
        // Initialisation is asynchronous; its result arrives later through onInit on this adapter.
        tts = new TextToSpeech(mContext, this);
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the row's map, so a caller needing the data must index
        // its own list.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.latest_employe_listing, null);

        TextView corporate = (TextView) vi.findViewById(R.id.corporate);
        TextView time = (TextView) vi.findViewById(R.id.time);
        LinearLayout mainRelative = (LinearLayout) vi.findViewById(R.id.mainrelativecustomize);
        // Rows are recycled, so the background is reset to red first and a reused row starts from
        // a known colour.
        mainRelative.setBackgroundResource(R.drawable.red_button);
        TextView title = (TextView) vi.findViewById(R.id.firstname);
        ImageView online = (ImageView) vi.findViewById(R.id.imgstatuss);
        TextView address = (TextView) vi.findViewById(R.id.timetext);
        TextView avatartext = (TextView) vi.findViewById(R.id.avatartext);
        getalphabet ga = new getalphabet();
        // getAlpha receives a 1-based index: position 0 passes 1.
        avatartext.setText(ga.getAlpha(position + 1));

        ImageView status = (ImageView) vi.findViewById(R.id.refreshlocation);

        HashMap<String, String> employee = new HashMap<String, String>();

        employee = data.get(position);
        address.setText(employee.get("Add"));
        time.setText("(" + employee.get("PickUpTime") + ")");

        title.setText(employee.get("EN"));
        // EGender must be present, since equals on a missing value throws; any value other than F
        // shows the male icon.
        if (employee.get("EGender").equals("F")) {

            status.setImageResource(R.drawable.female);
        } else {
            status.setImageResource(R.drawable.male);

        }

        String temp = employee.get("EMPStatus");
        String lc = employee.get("LC");
        // A missing or empty LC counts as 1.
        if (lc == null || lc.equals("")) {
            lc = "1";
        }

        // Both branches hide the indicator, so only the stored drawable differs between them.
        if (Integer.parseInt(lc) == 0) {
            online.setImageResource(R.drawable.orangebutton);
            online.setVisibility(View.GONE);
        } else if (Integer.parseInt(lc) == 1) {
            online.setImageResource(R.drawable.greenbutton);
            online.setVisibility(View.GONE);
        }


        // EMPStatus must parse as an integer; null or non-numeric text makes parseInt throw
        // NumberFormatException.
        if (Integer.parseInt(temp) == 1) {
            mainRelative.setBackgroundResource(R.drawable.green_button);
            corporate.setText("Pending");
        } else if (Integer.parseInt(temp) == 0) {
            mainRelative.setBackgroundResource(R.drawable.red_button);
        }

        String str = employee.get("DA");
        // DA must be present. Empty or -1 shows Pending only when EMPStatus is not 1, because the
        // branch above already labelled status 1.
        if (str.equals("") || str.equals("-1")) {
            if (Integer.parseInt(temp) != 1) {
                corporate.setText("Pending");
                mainRelative.setBackgroundResource(R.drawable.send_button23);
            }
        } else if (str.equals("1")) {
            corporate.setText("Picked");
            mainRelative.setBackgroundResource(R.drawable.yellow_button);

        } else if (str.equals("2")) {
            corporate.setText("Wait n Moved");
            mainRelative.setBackgroundResource(R.drawable.dark_grey_button);
        } else if (str.equals("3")) {
            corporate.setText("No Show");
            mainRelative.setBackgroundResource(R.drawable.dark_grey_button);

        } else if (str.equals("0")) {
            corporate.setText("Dropped");
            mainRelative.setBackgroundResource(R.drawable.blue_button);
        }

        // Runs last, so EMPStatus 0 overrides any DA label: EMPStatus 0 with DA 2 first becomes
        // Wait n Moved, then ends as Pending on red.
        if (Integer.parseInt(temp) == 0) {
            corporate.setText("Pending");
            mainRelative.setBackgroundResource(R.drawable.red_button);
        }


        return vi;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {

            // setLanguage reports missing data or an unsupported locale through its return code
            // rather than an exception, so both codes are checked.
            int result = tts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            }

        } else {
            Log.e("TTS", "Initilization Failed!");
        }
        // Nothing speaks through the engine after this, so its binding is released.
        tts.shutdown();

    }
}
