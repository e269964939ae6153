/*
 * Binds RecycleViewAdapter records to rows of the recyclerview_faq layout: each row's nama view
 * gets the record's second data field and its date view gets the third. The list is kept by
 * reference, and its current size is the row count.
 */
package valtevik.remocars;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import valtevik.remocars.Util.Volley.RecycleViewAdapter;

import java.util.List;

public class AdapterFaq extends RecyclerView.Adapter<AdapterFaq.MyViewHolder> {

    private List<RecycleViewAdapter> ListBerita;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nama, kota,date;
        public ImageView photo;
        public TextView status;

        /**
         * Only nama and date are looked up; kota, photo and status remain null in this holder, so
         * binding uses only the two assigned views.
         */
        public MyViewHolder(View view) {
            super(view);
            nama = (TextView) view.findViewById(R.id.nama);
            date = (TextView) view.findViewById(R.id.date);
        }
    }


    public AdapterFaq(List<RecycleViewAdapter> ListBerita,Context context) {
        this.ListBerita = ListBerita;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_faq, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Reads the record for this row from the shared list; if the list shrank after
        // getItemCount was last read, get throws IndexOutOfBoundsException.
        RecycleViewAdapter viewv = ListBerita.get(position);
        holder.nama.setText(viewv.get_Data2());
        holder.date.setText(viewv.get_Data3());
    }

    @Override
    public int getItemCount() {
        return ListBerita.size();
    }
}
