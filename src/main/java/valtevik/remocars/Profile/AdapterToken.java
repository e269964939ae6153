/*
 * Binds a list of RecycleViewAdapter items to rows inflated from recyclerview_token, one row per
 * element. Each holder looks up its text views once; binding copies get_Data4, get_Data5,
 * get_Data2 and get_Data6 into the date, telp, token and status views. The adapter keeps the
 * caller's list by reference, so changes to it appear after the owner notifies the adapter.
 */
package valtevik.remocars.Profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import valtevik.remocars.R;
import valtevik.remocars.Util.Volley.RecycleViewAdapter;

import java.util.List;

public class AdapterToken extends RecyclerView.Adapter<AdapterToken.MyViewHolder> {
    private List<RecycleViewAdapter> ListBerita;
    Context context;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView token,date,telp,status;
        public ImageView photo;
        public MyViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.date);
            telp = (TextView) view.findViewById(R.id.telp);
            token = (TextView) view.findViewById(R.id.token);
            status = (TextView) view.findViewById(R.id.status);
        }
    }


    /**
     * Stores the given list itself, not a copy, together with the context.
     */
    public AdapterToken(List<RecycleViewAdapter> ListBerita, Context mainActivity) {
        this.ListBerita = ListBerita;
        this.context = mainActivity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout parameters only; attachToRoot is false because
        // RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_token, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RecycleViewAdapter viewv = ListBerita.get(position);
        holder.date.setText(viewv.get_Data4());
        holder.telp.setText(viewv.get_Data5());
        holder.token.setText(viewv.get_Data2());
        holder.status.setText(viewv.get_Data6());

    }

    @Override
    public int getItemCount() {
        // The row count follows the current size of the shared list.
        return ListBerita.size();
    }
}
