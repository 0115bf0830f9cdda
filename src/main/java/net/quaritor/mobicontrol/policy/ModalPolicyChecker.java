/*
 * Base class for policy checkers that ask the user through a modal activity. It remembers the last
 * dialog started, so isUserActionPending can tell whether the user still has to respond.
 */
package net.quaritor.mobicontrol.policy;

import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.dialog.ModalDialog;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.modalactivity.ModalActivityManager;

import org.jetbrains.annotations.NotNull;

public abstract class ModalPolicyChecker implements PolicyChecker {

  private final ModalActivityManager modalActivityManager;
  private final Logger logger;
  private ModalDialog modalDialog;

  protected ModalPolicyChecker(@NotNull ModalActivityManager modalActivityManager, @NotNull Logger logger) {
    this.modalActivityManager = modalActivityManager;
    this.logger = logger;
  }

  @Override
  public boolean isUserActionPending() {
    // Returns false until a subclass has started a dialog; after that, it follows that dialog's
    // waiting or active state.
    return modalDialog != null && (modalDialog.isWaiting() || modalDialog.isActive());
  }

  protected void startModalDialog(Context context, Intent intent) {
    // Replaces any earlier dialog reference, so only the newest dialog is consulted.
    modalDialog = modalActivityManager.startModalActivity(context, intent);
  }

  protected Logger getLogger() {
    return logger;
  }
}
