/*
 * Full-screen activity that lists pending actions. On creation it finishes at once if nothing is
 * pending. Otherwise it inflates the layout, adds the list fragment under a tag unless one was
 * restored, adds a headless worker fragment, and subscribes to the refresh and agent-wipe
 * destinations on the message bus. Refresh messages, back-stack changes and onResume reload the
 * list on the UI thread. A wipe message finishes the activity. Back is swallowed while any
 * restrictive action remains.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.ui.background.WorkerFragment;

public class PendingActionActivity extends FragmentActivity implements MessageListener, FragmentManager.OnBackStackChangedListener {

    /**
     * Tag used both to add the list fragment and to find it again after recreation or for
     * refreshes.
     */
    private static final String LIST_FRAGMENT = "pa_list";
    @Inject
    private MessageBus messageBus;
    @Inject
    private Logger logger;
    @Inject
    private PendingActionManager pendingActionManager;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first: the logger, bus and manager fields stay null until this call.
        BaseApplication.getInjector().injectMembers(this);
        logger.debug("[PendingActionActivity][onCreate] %s", this);

        if (pendingActionManager.getPendingActions().isEmpty()) {
            // The layout, fragments and bus listeners are set up only when there is something to
            // show.
            finish();
        } else {
            setContentView(R.layout.pending_actions);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            // After a configuration change the fragment manager restores the tagged fragment
            // itself. Adding another only when it is missing avoids a duplicate list.
            Optional<Fragment> fragment = Optional.fromNullable(getSupportFragmentManager().findFragmentByTag(LIST_FRAGMENT));
            if (!fragment.isPresent()) {
                fragment = Optional.of(createListFragment());
                fragmentTransaction.add(R.id.fragment_holder, fragment.get(), LIST_FRAGMENT);
            }

            // Committed even when nothing was added, in which case the transaction is empty.
            fragmentTransaction.commit();

            setupWorkerFragment();
            getSupportFragmentManager().addOnBackStackChangedListener(this);
            messageBus.registerListener("net.quaritor.mobicontrol.policy.messagebus.refresh.pending.list", this);
            messageBus.registerListener("net.quaritor.mobicontrol.agentWipe", this);
        }
    }

    @Override
    protected void onResume() {
        logger.warn("[PendingActionActivity][onResume] %s", this);
        super.onResume();
        // Actions can be completed while the activity is in the background, so the empty check is
        // repeated on every resume.
        if (pendingActionManager.getPendingActions().isEmpty()) {
            finish();
        } else {
            refreshActivity();
        }
    }

    private void setupWorkerFragment() {
        WorkerFragment workerFragment;

        // Uses the same tag lookup as the list fragment, so a restored worker fragment is reused
        // instead of added twice.
        workerFragment = (WorkerFragment) getSupportFragmentManager().findFragmentByTag("worker");
        if (workerFragment == null) {
            workerFragment = new WorkerFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(workerFragment, "worker")
                    .commit();
        }

    }

    @Override
    protected void onDestroy() {
        logger.warn("[PendingActionActivity][onDestroy] %s", this);
        super.onDestroy();
        // Unregisters both destinations whether or not onCreate registered them, which happens on
        // the path that finished immediately.
        messageBus.unregisterListener("net.quaritor.mobicontrol.policy.messagebus.refresh.pending.list", this);
        messageBus.unregisterListener("net.quaritor.mobicontrol.agentWipe", this);
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        logger.debug("[PendingActionActivity][receive] Received %s", message);

        // Both branches post their work through runOnUiThread, so receive may be called from any
        // thread.
        if (message.isSameDestination("net.quaritor.mobicontrol.agentWipe")) {
            safeFinishActivity();
        } else if (message.isSameDestination("net.quaritor.mobicontrol.policy.messagebus.refresh.pending.list")) {
            refreshActivity();
        }
    }

    private void refreshActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list fragment can be absent, for example when the activity is finishing, so
                // the refresh is skipped in that case.
                PendingActionListFragment pendingActionListFragment = (PendingActionListFragment) getSupportFragmentManager().findFragmentByTag
                        (LIST_FRAGMENT);
                if (pendingActionListFragment != null) {
                    pendingActionListFragment.refreshList();
                }
            }
        });
    }

    public void safeFinishActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    private static Fragment createListFragment() {
        return new PendingActionListFragment();
    }

    @Override
    public void onBackPressed() {
        // While a restrictive action is pending, back does nothing, which keeps the user on this
        // screen.
        if (!pendingActionManager.hasAnyRestrictiveActions()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackStackChanged() {
        // Returning from a pending action's fragment changes the back stack, so the list is
        // reloaded to reflect completed actions.
        refreshActivity();
    }
}
