/*
 * Binds a list of RecycleViewAdapter2 rows to a RecyclerView. onCreateViewHolder inflates a
 * one-line framework row, and its holder looks up the text view once. onBindViewHolder fills that
 * view from the entry at the same position, and getItemCount follows the list's current size.
 */
package valtevik.remocars.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import valtevik.remocars.Util.Volley2.RecycleViewAdapter2;

import java.util.ArrayList;
import java.util.List;

/**
 * One framework simple_list_item_1 row per RecycleViewAdapter2, in list order, showing get_Data2():
 * the label a picker returns. Taps index the caller's list by the same position.
 */
public class AdapterMerekMobil extends RecyclerView.Adapter<AdapterMerekMobil.MyViewHolder> {

    /**
     * The caller's list is kept by reference, not copied, so later edits to it show once the
     * adapter is notified.
     */
    private List<RecycleViewAdapter2> ListBerita;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nama;


        public MyViewHolder(View view) {
            super(view);
            // text1 is the single TextView of the framework row, found once per holder rather than
            // on every bind.
            nama = (TextView) view.findViewById(android.R.id.text1);

        }
    }


    public AdapterMerekMobil(ArrayList<RecycleViewAdapter2> ListBerita, Context context) {
        this.ListBerita = ListBerita;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.nama.setText(ListBerita.get(position).get_Data2());
    }

    @Override
    public int getItemCount() {
        return ListBerita.size();
    }


}
