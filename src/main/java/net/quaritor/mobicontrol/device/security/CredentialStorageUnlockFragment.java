/*
 * Invisible pending-action fragment that runs a queued keystore unlock by opening the system
 * unlock dialog through KeyStoreLockManager.
 */
package net.quaritor.mobicontrol.device.security;

import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.pendingaction.fragments.InvisiblePendingActionFragment;

public class CredentialStorageUnlockFragment extends InvisiblePendingActionFragment {

    @Inject
    private KeyStoreLockManager keyStoreLockManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Members are injected here, so keyStoreLockManager stays null until onCreate has run.
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    protected void executePendingAction() {
        keyStoreLockManager.unlockWithSystemDialog();
    }
}
