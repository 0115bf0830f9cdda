/*
 * Shows toasts, whether given a ToastMessage directly or a bus Message on the TOAST topic. It
 * resolves the text with the injected context and posts the Toast onto the injected Handler, so
 * the toast is built on that handler's thread rather than the caller's.
 */
package net.quaritor.mobicontrol.toast;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.google.common.base.Optional;

import javax.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;

import org.jetbrains.annotations.NotNull;

@Subscriber
public class ToastService {
    private final Context context;
    private final Handler handler;

    @Inject
    public ToastService(@NotNull Context context, @NotNull Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void showToast(@NotNull final ToastMessage toastMessage) {
        final Optional<String> message = toastMessage.getMessage(context);
        // A toast whose text resolves to nothing is dropped silently, and nothing is posted.
        if (message.isPresent()) {
            handler.post(createToaster(message.get(), toastMessage.getDelay()));
        }
    }

    @Subscribe(@To(Messages.TOAST))
    public void showToast(@NotNull final Message toastMessage) {
        // This converts the bus Message through fromMessage, so missing extras get its defaults
        // before the display path above runs.
        showToast(ToastMessage.fromMessage(toastMessage));
    }

    private Runnable createToaster(final String message, final int delay) {
        return new Runnable() {
            @Override
            public void run() {
                // The context, text and length are captured when the Runnable is created, and the
                // Toast is only built when the handler runs it.
                Toast.makeText(context, message, delay).show();
            }
        };
    }
}
