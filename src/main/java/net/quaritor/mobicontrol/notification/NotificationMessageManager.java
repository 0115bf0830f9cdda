package net.quaritor.mobicontrol.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.common.R;

import org.jetbrains.annotations.NotNull;

/**
 * Displays {@link NotificationMessage} in android status bar.
 */
public class NotificationMessageManager {
    /**
     * Android vibration array: a delay first, then on and off times in milliseconds. Here: start
     * at once, buzz 150, pause 50, buzz 75, pause 50, 325 ms in all.
     */
    private static final long[] VIBRATE_PATTERN = {0L, 150L, 50L, 75L, 50L};
    private final NotificationManager notificationManager;
    private final Context context;

    @Inject
    public NotificationMessageManager(@NotNull final NotificationManager notificationManager,
                                      @NotNull final Context context) {

        this.notificationManager = notificationManager;
        this.context = context;
    }

    /**
     * Shows given NotificationMessage in android notifications bar.
     *
     * @param icon                 icon of the notification
     * @param notificationMessage  notification message with information required to display it
     * @param tickerText           the ticker text for this notification
     */
    public void publish(
            final int icon,
            @NotNull final NotificationMessage notificationMessage,
            @NotNull final CharSequence tickerText) {

        final Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
        // Always set, so a "clear all" leaves the notification. It goes away on click with
        // auto-cancel, or through cancel(id).
        notification.flags |= Notification.FLAG_NO_CLEAR;

        if (notificationMessage.isAutoCancel()) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        if (notificationMessage.isSound()) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        String packageName = notificationMessage.getTitle();
        // The default icon or an empty title both give the title-or-app-name rule, so an empty
        // title never reaches the status bar.
        if(icon == R.drawable.ic_notification || TextUtils.isEmpty(packageName)) {
            packageName = notificationMessage.getTitleOrDefault(context.getString(R.string.app_name));
        }
        // Request code 0 and no flags: a PendingIntent matching an equal intent is reused with its
        // first extras.
        PendingIntent detailsIntent = PendingIntent.getActivity(
                context,
                0,
                notificationMessage.getIntent(),
                0);

        notification.setLatestEventInfo(
                context,
                packageName,
                notificationMessage.getMessage(),
                detailsIntent);

        // Cancels before notify, so the old notification is removed instead of being updated in
        // place.
        if (notificationMessage.isCancelPrevious()) {
            notificationManager.cancel(notificationMessage.getId());
        }
        if (notificationMessage.shouldVibrate()) {
            notification.vibrate = VIBRATE_PATTERN;
        }
        // Posting under an id that is still shown replaces that notification.
        notificationManager.notify(notificationMessage.getId(), notification);
    }


    /**
     * Shows given NotificationMessage in android notifications bar.
     *
     * @param notificationMessage notification message with information required to display it
     */
    public void publish(@NotNull final NotificationMessage notificationMessage) {
        // Uses the default icon, and the ticker shows the title, or the app name when the title is
        // empty.
        publish(R.drawable.ic_notification, notificationMessage, notificationMessage.getTitleOrDefault(context.getString(R.string.app_name)));
    }

    /**
     * Cancels the notification in the notification bar with the identifier id.
     *
     * @param id an identifier with which the notification was posted.
     */
    public void cancel(final int id) {
        notificationManager.cancel(id);
    }
}
