/*
 * Pages a ViewPager through a list of image URLs. getCount follows the list size. instantiateItem
 * builds a fresh ImageView for a position, adds it to the container and returns it as the page
 * key. isViewFromObject matches that key by identity, and destroyItem removes the same view.
 */
package valtevik.remocars.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Photo slider for DetailMobil: one centre-cropped ImageView page per URL in GAMBAR, loaded with
 * Glide.
 */
public class AdapterSliderlMobil extends PagerAdapter {

    private ArrayList<String> GAMBAR;
    Context context;

    public AdapterSliderlMobil(Context context, ArrayList<String> GAMBAR) {
        this.context = context;
        this.GAMBAR = GAMBAR;
    }

    @Override
    public int getCount() {
        return GAMBAR.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Glide loads in the background, so the page is added before its picture arrives.
        Glide.with(context).load(GAMBAR.get(position)).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
