/*
 * Lists member records in a RecyclerView with name, username, join date, an optional tappable
 * phone number and an Active or Inactive status. Two lists share the work. allItems holds the full
 * set and feeds the filter, while items is what gets bound and counted. Publishing a filter result
 * replaces only items, so every filter starts again from the full set.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bcpdigital.app.R;

import java.util.ArrayList;

/** Member list of MyDirect and SingleLevelReport1, filterable by status "yes"/"no" ("" = all). */
public class RechargeAdapter extends RecyclerView.Adapter<RechargeAdapter.ViewHolder> implements Filterable {
    private Context context;
    private ArrayList<RechargeRecord> allItems;
    private ArrayList<RechargeRecord> items;

    public RechargeAdapter(Context context, ArrayList<RechargeRecord> items) {
        this.context = context;
        // Both fields start as the same list, so until a filter runs the displayed list is the
        // caller's list itself.
        this.allItems = items;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recharge_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final RechargeRecord item = items.get(position);
        holder.tvName.setText(item.getName());
        holder.tvUsername.setText(item.getUsername());
        holder.tvAddDate.setText(item.getAddDate());
        // Visibility is set in both branches because holders are reused; a row recycled from one
        // with no number must be shown again.
        if (item.getMobile() == null || item.getMobile().equals("")) {
            holder.tvMobile.setVisibility(View.GONE);
        } else {
            holder.tvMobile.setVisibility(View.VISIBLE);
            holder.tvMobile.setText(item.getMobile());
        }
        holder.tvMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is checked at tap time. With CALL_PHONE granted the number is called
                // directly; otherwise the dialer opens with it filled in.
                boolean canCall = ContextCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED;
                Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
                        Uri.parse("tel:" + item.getMobile()));
                context.startActivity(intent);
            }
        });
        // Only a status of "yes", in any case, counts as active; "no", null or any other value
        // shows Inactive in red.
        if ("yes".equalsIgnoreCase(item.getStatus())) {
            holder.tvStatus.setText("Active");
            holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.greendark));
        } else {
            holder.tvStatus.setText("Inactive");
            holder.tvStatus.setTextColor(Color.RED);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null or empty constraint keeps every record. Otherwise the match ignores case,
                // so "YES" keeps records whose status is "yes".
                String status = constraint == null ? "" : constraint.toString();
                ArrayList<RechargeRecord> filtered = new ArrayList<>();
                // Filter runs this on a worker thread. It reads allItems and builds a new list,
                // leaving the full set untouched.
                for (RechargeRecord r : allItems) {
                    if (status.equals("") || status.equalsIgnoreCase(r.getStatus())) {
                        filtered.add(r);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                results.count = filtered.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread, where swapping the list and notifying the RecyclerView
                // is allowed.
                items = (ArrayList<RechargeRecord>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up the five text views once per holder, so binding does not search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvUsername, tvMobile, tvAddDate, tvStatus;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvUsername = itemView.findViewById(R.id.tvUsername);
            tvMobile = itemView.findViewById(R.id.tvMobile);
            tvAddDate = itemView.findViewById(R.id.tvAddDate);
            tvStatus = itemView.findViewById(R.id.tvStatus);
        }
    }
}
