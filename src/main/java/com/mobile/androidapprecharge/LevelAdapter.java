/*
 * Binds each BillOption as a row showing its level, member count, and active and inactive counts.
 * The adapter keeps its own data list and overrides getCount and getItem to read it. That lets
 * setItems swap in a new list and redraw without touching the list ArrayAdapter was built with.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bcpdigital.app.R;

import java.util.ArrayList;

public class LevelAdapter extends ArrayAdapter<BillOption> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<BillOption> data;

    public LevelAdapter(Context context, int layoutResourceId, ArrayList<BillOption> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    /**
     * Stores the given reference rather than a copy, so later changes to that list show after the
     * next notify.
     */
    public void setItems(ArrayList<BillOption> items) {
        this.data = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public BillOption getItem(int position) {
        return data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Inflates a row only when no recycled view is offered; a recycled row simply has all
            // four texts overwritten below.
            row = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
        }
        BillOption item = data.get(position);
        ((TextView) row.findViewById(R.id.tvLevel)).setText("Level " + item.getLevel());
        ((TextView) row.findViewById(R.id.tvLevelCount)).setText("Members: " + item.getLevelCount());
        ((TextView) row.findViewById(R.id.tvActive)).setText("Active: " + item.getActive());
        ((TextView) row.findViewById(R.id.tvDeactive)).setText("Inactive: " + item.getDeactive());
        return row;
    }
}
