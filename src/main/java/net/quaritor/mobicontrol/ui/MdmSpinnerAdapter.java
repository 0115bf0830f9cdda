package net.quaritor.mobicontrol.ui;

import android.content.Context;

import java.util.List;

import net.quaritor.mobicontrol.configuration.Mdm;

/**
 * Shows each Mdm in the spinner by its display name.
 */
class MdmSpinnerAdapter extends BaseApiSpinnerAdapter<Mdm> {

    MdmSpinnerAdapter(final Context context, final List<Mdm> values, final int resourceItemId) {
        super(context, values, resourceItemId);
    }

    @Override
    protected String getItemStringRepresentation(final Mdm item) {
        return item.getDisplayName();
    }
}
