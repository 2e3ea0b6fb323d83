/*
 * Lists every stored receipt in a vertical RecyclerView. On creation it reads the receipt data
 * from NewReciptformDatabse, takes the first element of the returned array as the row strings, and
 * passes them to Recieptlistadaptertwo.
 */
package smart.cabs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class Recieptlistscreentwo extends AppCompatActivity {

    RecyclerView item_reciept_list;
    List<String> _listdata=new ArrayList<String>();
    Recieptlistadaptertwo adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recieptlistscreentwo);

        item_reciept_list = findViewById(R.id.item_reciept_list);
        // Vertical and not reversed, so the first stored receipt is shown at the top.
        LinearLayoutManager linearLayoutManager= new LinearLayoutManager(Recieptlistscreentwo.this,LinearLayoutManager.VERTICAL, false);
            item_reciept_list.setLayoutManager(linearLayoutManager);


         NewReciptformDatabse myDatabse =new NewReciptformDatabse(Recieptlistscreentwo.this);
             // This is an unchecked cast: if element 0 is not a List, a ClassCastException is
             // thrown here and the screen fails to open.
             _listdata = (List<String>) myDatabse.getallreciptdata()[0];

        System.out.println(_listdata.size());
        adapter =new Recieptlistadaptertwo(Recieptlistscreentwo.this,_listdata);
        item_reciept_list.setAdapter(adapter);

    }
}
