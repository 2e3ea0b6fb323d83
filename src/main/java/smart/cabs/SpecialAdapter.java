/*
 * Adapts a list of string-keyed maps to row views exactly as SimpleAdapter does, and also keeps
 * its own reference to the backing list.
 */
package smart.cabs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class SpecialAdapter extends SimpleAdapter {
	/**
	 * Same list object handed to the superclass, so edits to it appear after notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, Object>> data;
    public SpecialAdapter(Context context, ArrayList<HashMap<String, Object>> data,
                          int resource, String[] from, int[] to) {
       super(context, data, resource, from, to);
       this.data = data;

    }

	ImageView image;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        return super.getView(position, convertView, parent);
    }

}
