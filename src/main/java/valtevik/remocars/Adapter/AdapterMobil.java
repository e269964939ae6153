/*
 * Binds a list of RecycleViewAdapter2 items to rows inflated from recyclerview_mobil. MyViewHolder
 * looks up the four views once per row, and onCreateViewHolder makes holders as the RecyclerView
 * asks for them. onBindViewHolder then fills a holder from the item at that position with three
 * texts and a Glide image load. The item count is the list size, so the list passed in sets both
 * the number of rows and their order.
 */
package valtevik.remocars.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import valtevik.remocars.R;
import valtevik.remocars.Util.Volley2.RecycleViewAdapter2;

import java.util.List;

public class AdapterMobil extends RecyclerView.Adapter<AdapterMobil.MyViewHolder> {

    /**
     * Kept by reference, not copied, so whoever changes this list must notify the adapter before
     * the RecyclerView sees the new count.
     */
    private List<RecycleViewAdapter2> ListBerita;
    Context context;


    /**
     * Holds the views of one row, found once, so binding a recycled row needs no further
     * findViewById lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView plat, status, merek;
        public ImageView gambar;


        public MyViewHolder(View view) {
            super(view);
            plat = (TextView) view.findViewById(R.id.plat);
            status = (TextView) view.findViewById(R.id.status);
            merek = (TextView) view.findViewById(R.id.merek);
            gambar = (ImageView) view.findViewById(R.id.gambar);

        }
    }


    public AdapterMobil(List<RecycleViewAdapter2> ListBerita, Context context) {
        this.ListBerita = ListBerita;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false: the parent supplies the layout params, and the
        // RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_mobil, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Text mapping is get_Data2 to plat, get_Data3 to status and get_Data5 to merek, while
        // get_Data4 is the image source below.
        RecycleViewAdapter2 viewv = ListBerita.get(position);

        holder.plat.setText((viewv.get_Data2()));
        holder.status.setText(viewv.get_Data3());
        holder.merek.setText(viewv.get_Data5());

        try {
            // Loaded into gambar itself, so a recycled row's earlier request is cancelled and its old
            // image cleared; a failed load shows the R.drawable.blank error drawable. The picture is
            // decoded at its full size and the view's centerCrop scales it.
            Glide
                    .with(context)
                    .load(viewv.get_Data4())
                    .centerCrop()
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .error(context.getResources().getDrawable(R.drawable.blank))
                    .into(holder.gambar);
        } catch (Exception e) {
        }

    }

    @Override
    public int getItemCount() {
        return ListBerita.size();
    }


}
