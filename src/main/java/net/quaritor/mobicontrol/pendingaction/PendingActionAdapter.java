package net.quaritor.mobicontrol.pendingaction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Lists the stored pending actions, title over description, in the order storage gives them.
 */
public class PendingActionAdapter extends BaseAdapter {

    private final Context context;
    private final PendingActionManager pendingActionManager;
    private List<PendingAction> pendingActions = new ArrayList<>();

    public PendingActionAdapter(final Context context, final PendingActionManager pendingActionManager) {
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(pendingActionManager, "pendingActionManager parameter can't be null.");
        this.context = context;
        this.pendingActionManager = pendingActionManager;
        refreshPendingActions();
    }

    /**
     * Reads the actions again; the caller then calls notifyDataSetChanged.
     */
    public void refreshPendingActions() {
        pendingActions = pendingActionManager.getPendingActions();
    }

    @Override
    public int getCount() {
        return pendingActions.size();
    }

    @Override
    public PendingAction getItem(final int position) {
        return pendingActions.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View row = convertView == null
                ? LayoutInflater.from(context).inflate(R.layout.policy_notification_rowlayout, parent, false) : convertView;
        final PendingAction pendingAction = getItem(position);
        ((TextView) row.findViewById(R.id.action_name)).setText(pendingAction.getTitle());
        ((TextView) row.findViewById(R.id.action_desc)).setText(pendingAction.getDescription());
        return row;
    }
}
