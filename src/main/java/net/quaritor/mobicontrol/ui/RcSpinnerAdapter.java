/*
 * Spinner adapter for RcApi values that shows each item by its display string; all list handling
 * is left to BaseApiSpinnerAdapter.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;

import java.util.List;

import net.quaritor.mobicontrol.configuration.RcApi;

class RcSpinnerAdapter extends BaseApiSpinnerAdapter<RcApi> {

    RcSpinnerAdapter(Context context, List<RcApi> values, int resourceItemId) {
        super(context, values, resourceItemId);
    }

    @Override
    protected String getItemStringRepresentation(RcApi item) {
        return item.getDisplayString();
    }
}
