/*
 * Binds a list of RecycleViewAdapter3 records to order-history rows in a RecyclerView.
 * onCreateViewHolder inflates recyclerview_history_1, and MyViewHolder looks up its five text
 * views once per row view. onBindViewHolder then copies get_Data2 through get_Data6 of the record
 * at the given position into those views.
 */
package valtevik.remocars.Order;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import valtevik.remocars.R;
import valtevik.remocars.Util.Volley3.RecycleViewAdapter3;

import java.util.List;

public class AdapterHistory1 extends RecyclerView.Adapter<AdapterHistory1.MyViewHolder> {
    /**
     * Held by reference, not copied, so the caller's later changes to the list appear once the
     * adapter is notified.
     */
    private List<RecycleViewAdapter3> ListBerita;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView TVcodeorder, TVtanggal, TVmerek, TVharga, TVstatus;

        public MyViewHolder(View view) {
            super(view);
            TVcodeorder = (TextView) view.findViewById(R.id.TVcodeorder);
            TVtanggal = (TextView) view.findViewById(R.id.TVtanggal);
            TVmerek = (TextView) view.findViewById(R.id.TVmerek);
            TVharga = (TextView) view.findViewById(R.id.TVharga);
            TVstatus = (TextView) view.findViewById(R.id.TVstatus);
        }
    }

    public AdapterHistory1(List<RecycleViewAdapter3> ListBerita, Context context) {
        this.ListBerita = ListBerita;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_history_1, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Each row shows five consecutive fields of its record, get_Data2 to get_Data6, in a fixed
        // order matching the view ids.
        final RecycleViewAdapter3 viewv = ListBerita.get(position);

        holder.TVcodeorder.setText(viewv.get_Data2());
        holder.TVtanggal.setText(viewv.get_Data3());
        holder.TVmerek.setText(viewv.get_Data4());
        holder.TVharga.setText(viewv.get_Data5());
        holder.TVstatus.setText(viewv.get_Data6());
    }

    @Override
    public int getItemCount() {
        // Returns the list's current size on every call, so an empty list produces no rows.
        return ListBerita.size();
    }
}
