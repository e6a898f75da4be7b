/*
 * Fills a ListView with complaint rows, showing for each CardItem its recharge id, type, status,
 * text, reply, date and solve date, each after its own label. The adapter reads its own data list
 * instead of the list held by ArrayAdapter. That is why setItems, getCount, getItem and getView
 * all go through data and stay in step.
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

public class ComplainAdapter extends ArrayAdapter<CardItem> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<CardItem> data;

    public ComplainAdapter(Context context, int layoutResourceId, ArrayList<CardItem> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    /**
     * Replaces only this adapter's reference, so getCount and getItem are overridden to read the
     * new list rather than the one given to super.
     */
    public void setItems(ArrayList<CardItem> items) {
        this.data = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CardItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, because every text below is overwritten.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
        }
        // An unset field prints as "null" after its label, for example "Reply: null".
        CardItem item = data.get(position);
        ((TextView) row.findViewById(R.id.tvRechargeId)).setText("Recharge Id: " + item.getRechargeId());
        ((TextView) row.findViewById(R.id.tvComplainType)).setText("Type: " + item.getComplainType());
        ((TextView) row.findViewById(R.id.tvComplainStatus)).setText("Status: " + item.getComplainStatus());
        ((TextView) row.findViewById(R.id.tvComplainMsg)).setText("Complain: " + item.getComplainMsg());
        ((TextView) row.findViewById(R.id.tvComplainReply)).setText("Reply: " + item.getComplainReply());
        ((TextView) row.findViewById(R.id.tvComplainDate)).setText("Date: " + item.getComplainDate());
        ((TextView) row.findViewById(R.id.tvSolveDate)).setText("Solve Date: " + item.getSolveDate());
        return row;
    }
}
