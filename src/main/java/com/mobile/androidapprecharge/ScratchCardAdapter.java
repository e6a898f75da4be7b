/*
 * Shows reward scratch cards, each scratched, expired or open according to its scratched flag and
 * expiry. Tapping an open card opens a dialog with a scratch layer over the reward. Once revealed,
 * redeem sends the card id with the stored credentials to the scratchcard endpoint. A Success
 * reply updates the activity's reward total, marks the card scratched and redraws its row,
 * changing the shared CardItem in place.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.anupkumarpanwar.scratchview.ScratchView;
import com.bcpdigital.app.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** Scratch cards of ActivityRedeem: open ones can be scratched, scratched ones show their reward. */
public class ScratchCardAdapter extends RecyclerView.Adapter<ScratchCardAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<CardItem> cards;
    private final CardSelectListener listener;
    private final ActivityRedeem activity;

    public ScratchCardAdapter(Context context, ArrayList<CardItem> cards, CardSelectListener listener, ActivityRedeem activity) {
        this.context = context;
        this.cards = cards;
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Only the text "True", in any case, counts as scratched; null or anything else means
     * unscratched.
     */
    private static boolean isScratched(CardItem card) {
        return "True".equalsIgnoreCase(card.getScratched());
    }

    /**
     * Expired means unscratched with a negative numeric expiry: "-2" is expired, "0" or "5" is
     * not. A null or non-numeric expiry throws inside and counts as not expired.
     */
    private static boolean isExpired(CardItem card) {
        try {
            return !isScratched(card) && Long.parseLong(card.getExpiry()) < 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Cashback gets a rupee sign, so reward "50" reads "₹ 50 Cashback". Other types follow the
     * amount, so reward "10" of type "Bonus" reads "10 Bonus".
     */
    private static String rewardText(CardItem card) {
        if (card.getType() != null && card.getType().equalsIgnoreCase("Cashback")) {
            return "\u20B9 " + card.getReward() + " Cashback";
        }
        return card.getReward() + " " + card.getType();
    }

    /**
     * Returns the first child text of the first matching element, or "" if it is empty; an absent
     * tag throws, which the caller's handler catches.
     */
    private static String getXmlValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return nodes.item(0) != null ? nodes.item(0).getNodeValue() : "";
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_scratch_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CardItem card = cards.get(position);
        holder.categoryText.setText(card.getCategory());
        // Scratched takes priority, which isExpired also ensures by excluding scratched cards.
        if (isScratched(card)) {
            holder.rewardText.setText("You won\n" + rewardText(card));
        } else if (isExpired(card)) {
            holder.rewardText.setText("Expired");
        } else {
            holder.rewardText.setText("Scratch\n& Win");
        }
        // The listener, if set, hears every tap, including taps on scratched and expired cards;
        // only open cards get the scratch dialog.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCardSelected(card);
                }
                if (isExpired(card)) {
                    Toast.makeText(context, "Expired", Toast.LENGTH_SHORT).show();
                } else if (!isScratched(card)) {
                    showScratchDialog(card);
                }
            }
        });
    }

    private void showScratchDialog(final CardItem card) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_scratch_card, null);
        TextView rewardView = dialogView.findViewById(R.id.tvScratchReward);
        final TextView messageView = dialogView.findViewById(R.id.tvScratchMessage);
        final ScratchView scratchView = dialogView.findViewById(R.id.scratchView);
        Button closeButton = dialogView.findViewById(R.id.bttnClose);
        // The reward is written under the scratch layer from local card data before any server
        // call; the reply only fills the message line.
        rewardView.setText("You won\n" + rewardText(card));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        scratchView.setRevealListener(new ScratchView.IRevealListener() {
            @Override
            public void onRevealed(ScratchView view) {
                // Redeeming happens on reveal, so closing the dialog early leaves the card open
                // for another try.
                redeem(card, messageView);
            }

            @Override
            public void onRevealPercentChangedListener(ScratchView view, float percent) {
                // once 40 percent is scratched, uncover the whole card, which credits it
                if (percent >= 0.4 && !view.isRevealed()) {
                    // The isRevealed check avoids calling reveal again as further percent updates
                    // arrive.
                    view.reveal();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void redeem(final CardItem card, final TextView messageView) {
        SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        try {
            // Missing stored credentials make URLEncoder.encode throw before any request is sent,
            // and the outer catch only logs it.
            String url = ApiConfig.baseUrl + "scratchcard.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8")
                    + "&Id=" + URLEncoder.encode(card.getId(), "UTF-8");
            new ApiRequestTask(context, url, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList list = doc.getElementsByTagName("data");
                        if (list.getLength() > 0) {
                            Element data = (Element) list.item(0);
                            String status = getXmlValue("status", data);
                            messageView.setText(getXmlValue("message", data));
                            // The comparison is case-sensitive. Only "Success" credits the card;
                            // any other status just shows the server message.
                            if (status.equals("Success")) {
                                String total = getXmlValue("TotalReward", data);
                                try {
                                    // Shown with one decimal, so "125.456" becomes "125.5"; a
                                    // non-numeric total is passed on unchanged.
                                    total = String.format("%.1f", Double.parseDouble(total));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                activity.setTotalRewards(total);
                                card.setScratched("True");
                                // The scratched flag makes the row render as won on rebind, and
                                // isExpired stays false despite the negative expiry.
                                card.setExpiry("-10");
                                // indexOf finds this same object, since the card came from this
                                // list, and only that row is rebound.
                                notifyItemChanged(cards.indexOf(card));
                            }
                        }
                    } catch (Exception e) {
                        messageView.setText("" + e.getMessage());
                    }
                }

                @Override
                public void onError() {
                    messageView.setText("Server Error!");
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView rewardText, categoryText;

        ViewHolder(View itemView) {
            super(itemView);
            rewardText = itemView.findViewById(R.id.tvReward);
            categoryText = itemView.findViewById(R.id.tvCategory);
        }
    }
}
