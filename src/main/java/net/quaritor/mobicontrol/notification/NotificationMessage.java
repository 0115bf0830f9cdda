package net.quaritor.mobicontrol.notification;

import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Contains information required to display notification message.
 * <p/>
 * Use {@link NotificationMessage.Builder} to create it.
 */
@Permission(id = "android.permission.VIBRATE", target = Vibrator.class)
public class NotificationMessage {
    /**
     * Every message built with withDefaultId gets this same id, so posting one replaces any other
     * with that id.
     */
    private static final int DEFAULT_ID = 588395555;

    private final int id;
    private final String title;
    private final String message;
    private final Intent intent;
    private final boolean autoCancel;
    private final boolean cancelPrevious;
    private final boolean sound;
    private final boolean vibrate;

    /**
     * Copies every field from the builder, so the message keeps the values set at build time.
     */
    NotificationMessage(Builder builder) {
        id = builder.id;
        title = builder.title;
        message = builder.message;
        intent = builder.intent;
        autoCancel = builder.autoCancel;
        cancelPrevious = builder.cancelPrevious;
        sound = builder.sound;
        vibrate = builder.vibrate;
    }

    /**
     * Creates new NotificationMessage.Builder.
     *
     * @return Builder instance to create {@link NotificationMessage} object
     */
    public static Builder builder() {
        return new Builder();
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A null or empty title gives the default.
     */
    public String getTitleOrDefault(String defaultTitle) {
        return !TextUtils.isEmpty(title) ? title : defaultTitle;
    }

    public String getMessage() {
        return message;
    }

    public Intent getIntent() {
        return intent;
    }

    public boolean isAutoCancel() {
        return autoCancel;
    }

    public boolean isCancelPrevious() {
        return cancelPrevious;
    }

    public boolean isSound() {
        return sound;
    }

    public boolean shouldVibrate() {
        return vibrate;
    }

    public static class Builder {
        /**
         * An id of 0 is rejected by build, so withId or withDefaultId must be called first.
         */
        private int id;
        private String title;
        /**
         * A null message is rejected by build. Use withEmptyMessage for a notification with no
         * text.
         */
        private String message;
        private Intent intent;
        /**
         * All flags start false. The builder can only turn them on, never back off.
         */
        private boolean autoCancel;
        private boolean cancelPrevious;
        private boolean sound;
        public boolean vibrate;

        public Builder withId(int id) {
            this.id = id;
            return this;
        }

        /**
         * Sets {@link #DEFAULT_ID} for this notification.
         *
         * @return this builder
         */
        public Builder withDefaultId() {
            this.id = DEFAULT_ID;
            return this;
        }

        /**
         * Sets title of the notification.
         *
         * @param title title of the notification
         * @return this builder
         */
        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Sets text of the notification.
         *
         * @param message text of the notification
         * @return this builder
         */
        public Builder withMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Sets empty string message.
         *
         * @return this builder
         */
        public Builder withEmptyMessage() {
            this.message = "";
            return this;
        }

        /**
         * Sets intent that shall be fired when user clicks the notification.
         *
         * @param intent intent that shall be fired
         * @return this builder
         */
        public Builder withIntent(final Intent intent) {
            this.intent = intent;
            return this;
        }

        /**
         * Enables this notification message to be canceled automatically as soon as user clicked on it.
         *
         * @return this builder
         */
        public Builder shouldAutoCancel() {
            this.autoCancel = true;
            return this;
        }

        /**
         * Enables this notification to cancel previous one with the same id.
         *
         * @return this builder
         */
        public Builder shouldCancelPrevious() {
            this.cancelPrevious = true;
            return this;
        }

        /**
         * Enables standard notification sound to play.
         *
         * @return this builder
         */
        public Builder shouldSound() {
            this.sound = true;
            return this;
        }

        /**
         * The manager turns this flag into its fixed vibration pattern.
         */
        public Builder shouldVibrate() {
            this.vibrate = true;
            return this;
        }

        /**
         * Builds new NotificationMessage that can be used to show notification in android status bar.
         *
         * @return new NotificationMessage instance
         */
        public NotificationMessage build() {
            // Both checks run before the instance is created.
            Assert.state(id != 0, "id can't be zero");
            Assert.state(message != null, "message can't be null");

            return new NotificationMessage(this);
        }
    }

}
