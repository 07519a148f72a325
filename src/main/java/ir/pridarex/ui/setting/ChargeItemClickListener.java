/*
 * Item-click handler for the charge list: it maps the clicked row to its ViewStat in the list it
 * was given and asks the owning fragment to load that charge's details by id.
 */
package ir.pridarex.ui.setting;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import ir.pridarex.model.ViewStat;

class ChargeItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Raw list of ViewStat objects; the cast in onItemClick throws ClassCastException if any other
     * type is stored.
     */
    private final ArrayList items;
    final UserAccountFragment owner;

    ChargeItemClickListener(UserAccountFragment fragment, ArrayList items) {
        this.owner = fragment;
        this.items = items;
    }

    /**
     * Position indexes items directly, so items must be in the same order as the adapter's rows.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ViewStat viewStat = (ViewStat) this.items.get(position);
        // Clears paymentCancelled before loading, so a new selection starts without an earlier
        // cancel.
        owner.paymentCancelled = false;
        owner.loadChargeInfo(viewStat.getId(), 0);
    }
}
