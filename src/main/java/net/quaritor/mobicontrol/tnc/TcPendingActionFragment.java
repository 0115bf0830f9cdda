/*
 * Runs the terms-and-conditions pending action without a visible screen by asking the injected
 * processor to show its dialog.
 */
package net.quaritor.mobicontrol.tnc;

import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.pendingaction.fragments.InvisiblePendingActionFragment;

/**
 * The type Tc pending action fragment.
 */
public class TcPendingActionFragment extends InvisiblePendingActionFragment {
    @Inject
    private TcProcessor tcProcessor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tcProcessor stays null until this call, so executePendingAction must not run before
        // onCreate.
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    protected void executePendingAction() {
        // Passing true lets the dialog appear even when the main activity is not visible.
        tcProcessor.showDialog(true);
    }
}
