/*
 * Feeds banner images to the auto image slider. Each item's URL is loaded with Picasso into a
 * recycled holder, with a stock image shown for missing URLs.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bcpdigital.app.R;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/** Banner images of the image slider, loaded by URL. */
public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderAdapterVH> {
    private final Context context;
    /**
     * Starts empty, so the slider shows no pages until setItems is called.
     */
    private List<SliderItem> items = new ArrayList<>();

    public SliderAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<SliderItem> items) {
        // The given list is used as it is, and the slider is told to rebuild from it.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_slider_image, parent, false);
        return new SliderAdapterVH(view);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH holder, int position) {
        String url = items.get(position).getImageUrl();
        // Null or empty URLs show the stock drawable directly; otherwise it serves as the
        // placeholder until Picasso finishes.
        if (url == null || url.isEmpty()) {
            holder.imageView.setImageResource(R.drawable.nopreview);
        } else {
            Picasso.get().load(url).placeholder(R.drawable.nopreview).into(holder.imageView);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Finds the image view once per holder so binding only sets the image.
     */
    static class SliderAdapterVH extends SliderViewAdapter.ViewHolder {
        ImageView imageView;

        SliderAdapterVH(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ivSliderImage);
        }
    }
}
