/*
 * Shows a list of receipt strings in a RecyclerView, one row per string, using the
 * receipt_list_row layout. Each holder looks up its four views once when it is created. On each
 * bind, the string is split into fields that fill the proof type, amount, image and route id
 * views.
 */
package smart.cabs;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Recieptlistadaptertwo extends RecyclerView.Adapter<Recieptlistadaptertwo.MyViewholder> {

   public Recieptlistadaptertwo(Context context, List<String> _listdata) {
       this.context = context;
       this._list = _listdata;
    }

    Context context;

    /**
     * The constructor replaces this empty list with the caller's list, so later changes to that
     * list show up once the adapter is notified.
     */
    List<String> _list=new ArrayList<String>();
    @NonNull
    @Override
    public MyViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
     View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.receipt_list_row,parent,false);
        return new MyViewholder(view);
    }


    // Row fields are comma separated: [2] proof type, [3] amount, [4] image path, [6] route id
    @Override
    public void onBindViewHolder(@NonNull MyViewholder holder, int position) {
        // A row with fewer than seven fields throws ArrayIndexOutOfBoundsException while binding,
        // and commas inside a field shift every later index.
        String[] strings = _list.get(position).split(",");
        holder.tv_type.setText("Type Of Proof : "+strings[2]);
        holder.tv_amount.setText("Amount : "+strings[3]);
        BitmapFactory.decodeFile(strings[4]);
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, and setting a
        // null bitmap leaves the row without an image.
        holder.iv_image.setImageBitmap(BitmapFactory.decodeFile(strings[4]));
        holder.roaster_id.setText("Roaster Id: " + strings[6]);
    }

    @Override
    public int getItemCount() {
        // The count is read from the list each time, so it always matches the list's current size.
        return _list.size();
    }
    /**
     * Caches the row views so binding does not search the layout again for a recycled row.
     */
    class  MyViewholder extends  RecyclerView.ViewHolder{

        TextView roaster_id,tv_type,tv_amount;
        ImageView iv_image;

        public MyViewholder(View itemView) {
            super(itemView);
            roaster_id = itemView.findViewById(R.id.roaster_id);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            iv_image = itemView.findViewById(R.id.iv_image);

        }
    }
}
