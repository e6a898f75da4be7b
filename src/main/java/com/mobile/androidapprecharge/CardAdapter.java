/*
 * Feeds a RecyclerView from the caller's list of CardItem objects. Each row shows the card's name,
 * its number and "Valid thru" followed by its validity. A tap on a row passes that row's card to
 * the listener. onBindViewHolder rebinds both the texts and the click handler, so a recycled row
 * never reports the card it showed before.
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

/** The member's prepaid cards: name, number and validity. */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<CardItem> cards;
    private final CardSelectListener listener;

    public CardAdapter(Context context, ArrayList<CardItem> cards, CardSelectListener listener) {
        this.context = context;
        this.cards = cards;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_prepaid_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The card is final so the anonymous click listener can capture it.
        final CardItem card = cards.get(position);
        holder.nameText.setText(card.getName());
        holder.numberText.setText(card.getNumber());
        // An unset validity shows as "Valid thru null", because Java string concatenation turns
        // null into "null".
        holder.validityText.setText("Valid thru " + card.getValidity());
        // A fresh listener on every bind replaces the one from the row's earlier position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps are ignored instead of throwing.
                if (listener != null) {
                    listener.onCardSelected(card);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, numberText, validityText;

        ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvCardName);
            numberText = itemView.findViewById(R.id.tvCardNumber);
            validityText = itemView.findViewById(R.id.tvCardValidity);
        }
    }
}
