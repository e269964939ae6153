/*
 * Binds RecycleViewAdapter records to rows of the recyclerview_saldo layout, filling five text
 * views from data fields two, three, four, six and seven. The fifth field picks the row icon, and
 * the eighth picks which of two frames is visible. Each row's konfirmasi button starts the
 * WalletTopup activity through the context given to the constructor. It passes the record's first
 * field as the "id_rental_saldo" extra.
 */
package valtevik.remocars;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valtevik.remocars.Util.Volley.RecycleViewAdapter;

import java.util.List;

public class AdapterWallet extends RecyclerView.Adapter<AdapterWallet.MyViewHolder> {

    private List<RecycleViewAdapter> ListBerita;
    /**
     * Used by the row buttons to start WalletTopup, so it must be a context that can start
     * activities.
     */
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView judul, keterangan,nominal,state,info;
        public ImageView icon;
        public LinearLayout frame1;
        public RelativeLayout frame2;
        public Button konfirmasi;

        public MyViewHolder(View view) {
            super(view);
            judul = (TextView) view.findViewById(R.id.judul);
            keterangan = (TextView) view.findViewById(R.id.keterangan);
            nominal = (TextView) view.findViewById(R.id.nominal);
            state = (TextView) view.findViewById(R.id.state);
            info = (TextView) view.findViewById(R.id.info);
            icon = (ImageView) view.findViewById(R.id.icon);
            frame1 = (LinearLayout) view.findViewById(R.id.frame1);
            frame2 = (RelativeLayout) view.findViewById(R.id.frame2);
            konfirmasi = (Button) view.findViewById(R.id.konfirmasi);
        }
    }


    public AdapterWallet(List<RecycleViewAdapter> ListBerita,Context context) {
        this.ListBerita = ListBerita;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_saldo, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Declared final so the click listener below can capture it and read this row's first
        // field when the button is tapped.
        final RecycleViewAdapter viewv = ListBerita.get(position);
        holder.judul.setText(viewv.get_Data4());
        holder.keterangan.setText(viewv.get_Data3());
        holder.nominal.setText(viewv.get_Data2());
        holder.state.setText(viewv.get_Data6());
        holder.info.setText(viewv.get_Data7());

        // Both values are compared with equals, so a null fifth or eighth field makes binding
        // throw NullPointerException.
        String type = viewv.get_Data5();
        String status = viewv.get_Data8();

        // Type "1" shows money2 and "2" shows money; any other value leaves the icon as it was in
        // the recycled row view.
        if(type.equals("1"))
        {
            holder.icon.setImageResource(R.drawable.money2);
        }
        else if(type.equals("2"))
        {
            holder.icon.setImageResource(R.drawable.money);
        }

        // Statuses "0", "1" and "3" all show frame1 and hide frame2; only "2" does the reverse;
        // any other value leaves both frames as the recycled view had them.
        if(status.equals("0"))
        {
            holder.frame1.setVisibility(View.VISIBLE);
            holder.frame2.setVisibility(View.GONE);
        }
        else  if(status.equals("1"))
        {
            holder.frame1.setVisibility(View.VISIBLE);
            holder.frame2.setVisibility(View.GONE);
        }
        else  if(status.equals("2"))
        {
            holder.frame1.setVisibility(View.GONE);
            holder.frame2.setVisibility(View.VISIBLE);
        }
        else  if(status.equals("3"))
        {
            holder.frame1.setVisibility(View.VISIBLE);
            holder.frame2.setVisibility(View.GONE);
        }


        // A new listener is set on every bind and replaces the one from the row's previous record,
        // so a recycled row opens the top-up for the record it now shows.
        holder.konfirmasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent class_direct = new Intent(context, WalletTopup.class);
                class_direct.putExtra("id_rental_saldo", viewv.get_Data1());
                context.startActivity(class_direct);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ListBerita.size();
    }
}
