/*
 * Shows a list of receipts as rows with a type name, an amount, an image and a delete icon, using
 * alternating row backgrounds. Tapping a row's delete icon checks connectivity, then deleteproof
 * asks for confirmation, and only its OK button calls deleteReceipt. deleteReceipt rechecks
 * connectivity and reads the open roster's employee list from the "EMPLIST" preferences. It then
 * builds a proof key from that list's first entry and passes it to HttpReceiptDelete, together
 * with this adapter and the row position.
 */
package brareria;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import smart.cabs.AlertDialogBoxShown;
import smart.cabs.CheckInternetConnection;
import smart.cabs.R;
import smart.cabs.ServiceProviderApp;

/**
 * Backs each row with a recycled view that is found through a ViewHolder stored as the row's tag.
 */
public class ReceiptListViewAdapter extends ArrayAdapter<ReceiptList> {
	Context context;

	/**
	 * The same list given to the superclass; getCount and getItem read it directly.
	 */
	List<ReceiptList> receiptArrary;
	protected boolean connectivity;
	CheckInternetConnection checkconnection;
	SharedPreferences pref;

	/**
	 * Replaced on every deleteReceipt call, and stays null when no JSON is stored under the
	 * roster's key.
	 */
	ArrayList<HashMap<String, String>> emplList;
	/** The receipt type names. */
	String[] array = null;
	/**
	 * Two entries, so position % 2 picks the colour: even rows use list_bg_1 and odd rows use
	 * list_bg_2.
	 */
	private final int[] bgColors = { R.color.list_bg_1,
			R.color.list_bg_2 };

	public ReceiptListViewAdapter(Context context, int resourceId,
			List<ReceiptList> receiptArrary) {
		super(context, resourceId, receiptArrary);
		this.context = context;
		this.receiptArrary = receiptArrary;
		// Indexed by a receipt's type minus one, so type "1" maps to the first name.
		array = context.getResources().getStringArray(R.array.ReceiptType);
		checkconnection = new CheckInternetConnection();

		pref = PreferenceManager.getDefaultSharedPreferences(context);

	}

	/*
	 * private view holder class
	 */

	private class ViewHolder {
		TextView txtType, txtAmount;
		ImageView image, delView;
		
	}

	public int getCount() {
		return this.receiptArrary.size();
	}

	public ReceiptList getItem(int position) {
		return receiptArrary.get(position);
	}

	/**
	 * Ids are simply row positions.
	 */
	public long getItemId(int position) {

		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final ViewHolder finalHolder;

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflates and looks up the child views only for a new row; a recycled row gets its holder
		// back from the tag instead.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.receipt_list_row, null);
			holder = new ViewHolder();
			holder.txtType = (TextView) convertView.findViewById(R.id.tv_type);
			holder.txtAmount = (TextView) convertView
					.findViewById(R.id.tv_amount);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.delView = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		finalHolder = holder;

		ReceiptList row_pos = new ReceiptList();
		row_pos = receiptArrary.get(position);

		// For example, position 3 gives 3 % 2 = 1, so list_bg_2.
		int bgColorIndex = position % bgColors.length;

		convertView.setBackgroundResource(bgColors[bgColorIndex]);

		// receipt types are 1-based
		holder.txtType.setText(array[Integer.parseInt(row_pos.getType()
				.trim()) - 1]);
		// The amount text is set here and read back below, so the delete flow receives exactly
		// what the row shows.
		holder.txtAmount.setText(row_pos.getAmount());

		// decodeFile returns null if the path cannot be decoded, which leaves the image view
		// empty.
		holder.image.setImageBitmap(BitmapFactory.decodeFile(row_pos
				.getImagePath()));
		// Captured as finals so that the click listener uses this row's values even after the view
		// is recycled for another position.
		final String typeid = row_pos.getType().trim();
		final String txtAmount = finalHolder.txtAmount.getText().toString();
		final String recId = row_pos.getReceiptId().toString();
		holder.delView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Connectivity is checked at tap time; when offline, a message box appears and no
				// dialog opens.
				if (checkconnection.checkNow(context)) {
					// Ask for confirmation before deleting the receipt
					deleteproof(position, typeid, txtAmount, recId);

				} else {
					AlertDialogBoxShown box = new AlertDialogBoxShown();
					box.messageBoxShown(
							context.getString(R.string.connection_check),
							context.getString(R.string.checkinternet),
							context, "");
				}

			}
		});

		return convertView;
	}

	/**
	 * Only the positive button goes on to delete; cancel just dismisses the dialog.
	 */
	protected void deleteproof(final int pos, final String type,
			final String rs, final String recId) {

		final AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(context.getString(R.string.Delete));

		alert.setMessage(context.getString(R.string.reallyDelete));

		alert.setPositiveButton(context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						deleteReceipt(pos, type, rs, recId);
					}
				});

		alert.setNegativeButton(context.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Canceled.
					}
				});

		AlertDialog alertD = alert.create();

		alertD.show();

	}

	protected void deleteReceipt(final int pos, String type, String rs,
			String recId) {
		// Checked again because the dialog may have stayed open while the connection changed.
		connectivity = checkconnection.checkNow(context);
		if (connectivity) {
			ServiceProviderApp globalVariable = (ServiceProviderApp) context
					.getApplicationContext();

			HttpReceiptDelete httpDeleteReceipt = new HttpReceiptDelete();
			// The open roster's employees, each holding the roster's keys; the first feeds
			// proofData below.
			emplList = new Gson().fromJson(context.getSharedPreferences("EMPLIST", Context.MODE_PRIVATE)
					.getString("EMPList" + pref.getString("openrid", ""), null),
					new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType());
			// no stored list: the roster has closed, and with it the keys the server needs
			if (emplList == null || emplList.isEmpty()) {
				Toast.makeText(context, context.getString(R.string.somethinwentwrong), Toast.LENGTH_SHORT).show();
				return;
			}

			// Format: OID-SID-RID-Y-M-D_receiptId
			String proofData = emplList.get(0).get("OID") + "-"
					+ emplList.get(0).get("SID") + "-"
					+ emplList.get(0).get("RID") + "-"
					+ emplList.get(0).get("Y") + "-"
					+ emplList.get(0).get("M") + "-"
					+ emplList.get(0).get("D") + "_" + recId;
			// The endpoint that receives the proof key.
			String url_Proof = "https://receipts.example/DeleteProof.aspx";

			// Hands this adapter and the position over along with the key, type, amount and
			// receipt id.
			httpDeleteReceipt.onCreate(url_Proof, this, context, pos,
					proofData, type, rs, recId);
		} else {
			// Offline at confirmation time: nothing is sent.
			Toast.makeText(context, "No Internet Connection.",
					Toast.LENGTH_SHORT).show();
		}

	}
}
