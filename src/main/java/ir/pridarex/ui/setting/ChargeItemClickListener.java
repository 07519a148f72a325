package ir.pridarex.ui.setting;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import ir.pridarex.model.ViewStat;

class ChargeItemClickListener implements AdapterView.OnItemClickListener {
    private final ArrayList items;
    final UserAccountFragment owner;

    ChargeItemClickListener(UserAccountFragment fragment, ArrayList arrayList) {
        this.owner = fragment;
        this.items = arrayList;
    }

    /**
     * Position i indexes items directly, so items must be in the same order as the adapter's rows.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        ViewStat viewStat = (ViewStat) this.items.get(i);
        // Clears paymentCancelled before loading, so a new selection starts without an earlier
        // cancel.
        owner.paymentCancelled = false;
        owner.loadChargeInfo(viewStat.getCount(), 0);
    }
}
