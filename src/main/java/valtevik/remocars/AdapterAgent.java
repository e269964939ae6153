/*
 * Binds a list of RecycleViewAdapter records to rows of the recyclerview_agent layout in a
 * RecyclerView. Each row shows the record's second, third and fourth data fields in three text
 * views. The list is held by reference, so its contents and size at bind time decide what is
 * shown.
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

public class AdapterAgent extends RecyclerView.Adapter<AdapterAgent.MyViewHolder> {

    private List<RecycleViewAdapter> ListBerita;
    Context context;

    /**
     * Holds the three text views, looked up once per inflated row; photo and status are declared
     * but not assigned in this constructor, so they stay null.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nama, kota,valid;
        public ImageView photo;
        public TextView status;

        public MyViewHolder(View view) {
            super(view);
            nama = (TextView) view.findViewById(R.id.nama);
            kota = (TextView) view.findViewById(R.id.kota);
            valid = (TextView) view.findViewById(R.id.valid);
        }
    }


    public AdapterAgent(List<RecycleViewAdapter> ListBerita,Context context) {
        this.ListBerita = ListBerita;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_agent, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position comes from the RecyclerView and lies in 0 to getItemCount() minus 1, so it
        // indexes the same list whose size getItemCount reports.
        RecycleViewAdapter viewv = ListBerita.get(position);
        holder.nama.setText(viewv.get_Data2());
        holder.kota.setText(viewv.get_Data3());
        holder.valid.setText(viewv.get_Data4());
    }

    @Override
    public int getItemCount() {
        return ListBerita.size();
    }
}
