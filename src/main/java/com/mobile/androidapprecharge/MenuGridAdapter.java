/*
 * Adapts two parallel arrays to grid cells, drawing the icon and title for each position into a
 * recycled or newly inflated cell.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bcpdigital.app.R;

/** Grid of menu titles with their icons. */
public class MenuGridAdapter extends BaseAdapter {

    private final Context context;
    private final String[] titles;
    private final int[] icons;

    public MenuGridAdapter(Context context, String[] titles, int[] icons) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // The count follows titles only, so icons needs at least as many entries or the icon
        // lookup in getView throws for the extra positions.
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the arrays are fixed and carry no other key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.menu_grid_item, parent, false);
        }
        ImageView icon = convertView.findViewById(R.id.menuIcon);
        TextView title = convertView.findViewById(R.id.menuTitle);
        icon.setImageResource(icons[position]);
        title.setText(titles[position]);
        return convertView;
    }
}
