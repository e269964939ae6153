package valtevik.remocars.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import valtevik.remocars.R;
import valtevik.remocars.Util.Volley2.RecycleViewAdapter2;

import java.util.List;

/**
 * Binds each RecycleViewAdapter2 in ListBerita to one recyclerview_mobil row. The list is stored
 * by reference, so the caller's list must stay in step with the counts the RecyclerView has been
 * told about.
 */
public class AdapterMobil extends RecyclerView.Adapter<AdapterMobil.MyViewHolder> {

    private List<RecycleViewAdapter2> ListBerita;
    Context context;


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
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_mobil, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Position is always below getItemCount(), which is ListBerita.size().
        RecycleViewAdapter2 viewv = ListBerita.get(position);

        holder.plat.setText((viewv.get_Data2()));
        holder.status.setText(viewv.get_Data3());
        holder.merek.setText(viewv.get_Data5());

        // Any exception while building the image request is dropped, so the row keeps its text
        // with no image set by this bind.
        try {
            // A SimpleTarget is used instead of into(gambar). With the empty onLoadStarted and
            // onLoadFailed overrides, neither a placeholder nor the R.drawable.blank error
            // drawable reaches gambar. The view changes only when a load succeeds.
            Glide
                    .with(context)
                    .load(viewv.get_Data4())
                    .centerCrop()
                    .error(context.getResources().getDrawable(R.drawable.blank))
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            holder.gambar.setImageDrawable(resource);
                        }
                        @Override
                        public void onLoadStarted(Drawable placeholder) {}
                        @Override
                        public void onLoadFailed(Exception e, Drawable placeholder) {}
                    });
        } catch (Exception e) {
        }

    }

    @Override
    public int getItemCount() {
        return ListBerita.size();
    }


}
