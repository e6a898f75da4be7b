/*
 * Shows each operator BillOption as a cell with its name and a logo loaded from a URL, or a stock
 * image when the logo is empty.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bcpdigital.app.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** Grid of operators: logo and name. */
public class OperatorAdapter extends ArrayAdapter<BillOption> {
    private final int layoutResource;

    public OperatorAdapter(Context context, int layoutResource, ArrayList<BillOption> operators) {
        // Hands ArrayAdapter a copy, so later clear and addAll calls change only the adapter's
        // list, never the caller's.
        super(context, layoutResource, new ArrayList<>(operators));
        this.layoutResource = layoutResource;
    }

    public void updateItems(ArrayList<BillOption> operators) {
        // Copying first keeps this working when operators is the adapter's own backing list, which
        // clear would otherwise empty before addAll reads it.
        ArrayList<BillOption> copy = new ArrayList<>(operators);
        clear();
        addAll(copy);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResource, parent, false);
        }
        BillOption operator = getItem(position);
        ImageView logo = convertView.findViewById(R.id.imgOperatorLogo);
        TextView name = convertView.findViewById(R.id.tvOperatorName);
        name.setText(operator.getName());
        // Null or empty logos use the stock drawable directly; otherwise Picasso shows it as a
        // placeholder until the download finishes.
        if (operator.getLogo() == null || operator.getLogo().isEmpty()) {
            logo.setImageResource(R.drawable.nopreview);
        } else {
            Picasso.get().load(operator.getLogo()).placeholder(R.drawable.nopreview).into(logo);
        }
        return convertView;
    }
}
