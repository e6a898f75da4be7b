/*
 * Shows the home screen as a grid of service tiles and opens the matching activity when a tile is
 * tapped. Three parallel arrays drive it. menuTitles and menuIcons feed MenuGridAdapter, and the
 * tapped position indexes menuTargets to pick the activity class. Tiles whose target is
 * SelectOperatorFilter also pass their title as the recharge type, so one operator screen serves
 * several services.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.bcpdigital.app.R;

/** MainActivity's home: the grid of services. */
public class HomeFragment extends Fragment {

    /**
     * Tile labels in grid order. The grid shows exactly this many tiles, so menuIcons and
     * menuTargets must keep one entry per title at the same index, 21 each now. The titles of
     * operator-list tiles are also sent as the recharge type, so renaming one changes what the
     * operator screen receives.
     */
    String[] menuTitles = {
            "Mobile", "DTH", "Data Card", "Postpaid", "Electricity", "Gas",
            "Insurance", "Landline", "DTH Connection", "FASTag",
            "Scan & Pay", "Wallet Transfer", "Main/Utility Transfer", "Point Transfer",
            "Rewards", "Scratch & Win", "Prepaid Card", "My Card",
            "Team Income", "Club Income", "Metro Income"
    };

    /**
     * Drawable for each tile, matched to menuTitles by index; a shorter array would throw when the
     * grid binds the missing positions.
     */
    int[] menuIcons = {
            R.drawable.prepaid_card, R.drawable.nopreview, R.drawable.datacard, R.drawable.paymentreq,
            R.drawable.pending, R.drawable.ic_filter, R.drawable.bankdetails, R.drawable.dislist,
            R.drawable.ic_menu_gallery, R.drawable.success,
            R.drawable.ic_baseline_search_24, R.drawable.paymentreq, R.drawable.bankdetails, R.drawable.ic_bonus,
            R.drawable.refer_and_earn_offers, R.drawable.ic_got_it, R.drawable.prepaid_card, R.drawable.pancard,
            R.drawable.level_income_report2, R.drawable.user_login, R.drawable.dislist
    };

    // The first ten open the operator list for the recharge type named by their title
    Class<?>[] menuTargets = {
            SelectOperatorFilter.class, SelectOperatorFilter.class, SelectOperatorFilter.class,
            SelectOperatorFilter.class, SelectOperatorFilter.class, SelectOperatorFilter.class,
            SelectOperatorFilter.class, SelectOperatorFilter.class, SelectOperatorFilter.class,
            SelectOperatorFilter.class,
            ScanToPay.class, TransferWallet.class, TransferWalletService.class, PointTransfer.class,
            ActivityRedeem.class, ScratchCardActivity.class, RegisterCardPrime.class, PrepaidCard.class,
            DailyIncomeReport.class, ClubIncomeReport.class, MetroIncome.class
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        GridView gridView = view.findViewById(R.id.grid_view_home);
        gridView.setAdapter(new MenuGridAdapter(getActivity(), menuTitles, menuIcons));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position comes from the grid, so it stays below menuTitles.length; menuTargets
                // must be at least that long.
                Intent intent = new Intent(getActivity(), menuTargets[position]);
                // Only operator-list tiles get the extra. Tapping position 4 sends "Electricity",
                // while position 10, Scan & Pay, starts ScanToPay with no extra.
                if (menuTargets[position] == SelectOperatorFilter.class) {
                    intent.putExtra("rechargetype", menuTitles[position]);
                }
                startActivity(intent);
            }
        });
        return view;
    }
}
