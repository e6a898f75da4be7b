/*
 * Feeds a RecyclerView from a list of BillOption objects, one row per entry, showing its label
 * beside its value. The adapter keeps a reference to the caller's list, so the caller must change
 * it and then notify the adapter.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bcpdigital.app.R;

import java.util.ArrayList;

/** Label / value rows of a fetched bill. */
public class BillOptionAdapter extends RecyclerView.Adapter<BillOptionAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<BillOption> options;

    public BillOptionAdapter(Context context, ArrayList<BillOption> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false keeps the row detached, because RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_bill_option, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rebinds a recycled row to the entry at this position, so both texts are always
        // overwritten.
        BillOption option = options.get(position);
        holder.labelText.setText(option.getLabel());
        holder.valueText.setText(option.getValue());
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Looks up the two text views once per row view, so binding does not search the view tree
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView labelText, valueText;

        ViewHolder(View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.tvLabel);
            valueText = itemView.findViewById(R.id.tvValue);
        }
    }
}
