/*
 * Shows restriction toasts but drops a repeat of the same text arriving within
 * TOAST_REDUNDANCY_TIMEOUT milliseconds of the last toast shown.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.toast.ToastMessage;
import net.quaritor.mobicontrol.toast.ToastService;

import org.jetbrains.annotations.NotNull;

public class FeatureToaster {
    static final int TOAST_REDUNDANCY_TIMEOUT = 2000;
    private String previous;
    private long previousTime;

    private final ToastService toastService;

    @Inject
    public FeatureToaster(ToastService service) {
        this.toastService = service;
    }

    /**
     * Synchronized so the duplicate check and the update of previous and previousTime happen
     * together; suppressed calls don't refresh the time, so a message shown at 0 ms is skipped at
     * 1500 ms and shown at 2100 ms.
     */
    public synchronized void showRestrictionMessage(final String message) {
        if (isDuplicate(message)) {
            return;
        }

        toastService.showToast(ToastMessage.fromString(message, 0));
        previous = message;
        previousTime = System.currentTimeMillis();
    }

    /**
     * message must be non-null because equals is called on it.
     */
    private boolean isDuplicate(@NotNull final String message) {
        return message.equals(previous) && (System.currentTimeMillis() - previousTime < TOAST_REDUNDANCY_TIMEOUT);
    }

}
