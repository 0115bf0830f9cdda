/*
 * List fragment that shows pending actions through an adapter backed by the pending action
 * manager. On first creation it starts the first immediate action on its own, and tapping a row
 * starts that row's action. To start an action, it looks up a PendingActionFragment by action type
 * in an injected map and activates it with the action message's extra data. Types with no entry
 * only log an error. refreshList reloads the adapter and finishes the host activity once nothing
 * is pending.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pendingaction.fragments.PendingActionFragment;

public class PendingActionListFragment extends ListFragment {
    @Inject
    private Logger logger;
    @Inject
    private Map<PendingActionType, PendingActionFragment> pendingActionFragments;
    @Inject
    private PendingActionManager pendingActionManager;
    private PendingActionAdapter adapter;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Injection happens here, not in onCreateView, so the injected fields may only be used
        // from this point on.
        BaseApplication.getInjector().injectMembers(this);

        adapter = new PendingActionAdapter(getActivity().getApplicationContext(), pendingActionManager);
        logger.debug("[PendingActionListFragment][onCreate] pending actions=%s", adapter.getCount());
        setListAdapter(adapter);

        // savedInstanceState is non-null only when the fragment is recreated. Skipping auto-start
        // then keeps the same immediate action from being launched a second time.
        if (savedInstanceState == null) {
            autoStartPendingAction();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent; the ListFragment machinery attaches the returned view.
        return inflater.inflate(R.layout.notifications_list, null);
    }

    @Override
    public void onListItemClick(final ListView listView, final View v, final int position, final long id) {
        PendingAction pendingAction = (PendingAction) listView.getItemAtPosition(position);
        startPendingAction(pendingAction);
        // The refresh can finish the activity if starting the action left nothing pending.
        refreshList();
    }

    private void autoStartPendingAction() {
        logger.info("[PendingActionListFragment][autoStartPendingAction] %s", pendingActionManager.getPendingActions());

        Optional<PendingAction> firstPoppingActionItem = pendingActionManager.getFirstImmediateActionItem();

        // With no immediate action, the list is simply shown and the user picks an action.
        if (firstPoppingActionItem.isPresent()) {
            logger.warn("[PendingActionListFragment][autoStartPendingAction] Starting action %s", firstPoppingActionItem.get());
            startPendingAction(firstPoppingActionItem.get());
        } else {
            logger.warn("[PendingActionListFragment][autoStartPendingAction] Starting activity");
        }
    }


    private void startPendingAction(final PendingAction pendingAction) {
        logger.debug("[PendingActionListFragment][startPendingAction] Starting %s", pendingAction);

        // Checked first so a type with no handler fragment is logged rather than used as a null
        // handler.
        if (pendingActionFragments.containsKey(pendingAction.getType())) {
            logger.debug("[PendingActionListFragment][startPendingAction] New PA handling");
            PendingActionFragment pendingActionWorker = pendingActionFragments.get(pendingAction.getType());
            switchToPendingActionFragment(pendingActionWorker, pendingAction.getMessage().getExtraData());
        } else {
            logger.error("[PendingActionListFragment][startPendingAction] Old-style PendingAction handling for %s Report this to development", pendingAction);
        }

    }

    private void switchToPendingActionFragment(final PendingActionFragment pendingActionFragment, final Bundle extraData) {
        // Uses this fragment's FragmentManager, so the handler fragment is managed by the same
        // activity as the list.
        pendingActionFragment.activate(getFragmentManager(), extraData);
    }

    /**
     * Package-private so the host activity's refreshActivity can call it. The adapter reloads from
     * the manager before notifyDataSetChanged redraws the rows.
     */
    void refreshList() {
        adapter.refreshPendingActions();
        adapter.notifyDataSetChanged();
        if (!pendingActionManager.hasPendingActions()) {
            safeFinishActivity();
        }
    }

    private void safeFinishActivity() {
        final FragmentActivity activity = getActivity();
        // Posts finish to the UI thread, so the host activity closes once the list is empty.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
}
