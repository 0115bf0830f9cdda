/*
 * Holds the title, message, auto-close timeout, icon, type and result codes for a message box.
 * Callers build it with chained with* setters and start the activity from createIntent, which
 * stores this object under the "params" extra. The receiving side rebuilds it through CREATOR,
 * which reads the fields in the order writeToParcel writes them.
 */
package net.quaritor.mobicontrol.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Contains all necessary information to create MessageBox activity .
 */
public class MessageBoxParams implements Parcelable {
    private static final String MESSAGE_BOX_ACTION = ".DISPLAY_MESSAGE_BOX";
    public static final int TIMEOUT_DEFAULT_RETURN_CODE = 0;
    /**
     * Starting value of defaultResultCode until withDefaultResultCode is called; it is parcelled
     * along with the other fields.
     */
    public static final int UNDEFINED_RESULT_CODE = -2;

    private String message = "";
    private String title = "";
    private int timeOut;
    /**
     * INFORMATION is the icon whenever no other is set, and withMessage resets it to this value.
     */
    private MessageBoxIcon iconType = MessageBoxIcon.INFORMATION;
    private int messageBoxType;
    private int defaultResultCode = UNDEFINED_RESULT_CODE;
    private int timeoutResultCode = TIMEOUT_DEFAULT_RETURN_CODE;

    /**
     * The action is the package name plus the suffix. For "net.quaritor.mobicontrol" it is
     * "net.quaritor.mobicontrol.DISPLAY_MESSAGE_BOX". The new-task flag allows the activity to be
     * started from a non-activity context.
     */
    public Intent createIntent(final Context context) {
        final Intent intent = new Intent(context.getPackageName() + MESSAGE_BOX_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("params", this);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    /**
     * Setting a message also resets the icon to INFORMATION, so withIconType must be called after
     * withMessage or the chosen icon is lost. CREATOR keeps this order.
     */
    public MessageBoxParams withMessage(@NotNull final String message) {
        this.message = message;
        this.iconType = MessageBoxIcon.INFORMATION;
        return this;
    }

    public MessageBoxParams withTitle(@NotNull final String title) {
        this.title = title;
        return this;
    }

    /**
     * The value is stored as given; no unit or range check is applied here.
     */
    public MessageBoxParams withTimeOut(final int timeOut) {
        this.timeOut = timeOut;
        return this;
    }

    public MessageBoxParams withIconType(final MessageBoxIcon icon) {
        this.iconType = icon;
        return this;
    }

    public MessageBoxParams withDefaultResultCode(final int defaultRc) {
        this.defaultResultCode = defaultRc;
        return this;
    }

    public MessageBoxParams withTimeoutResultCode(final int timeoutRc) {
        this.timeoutResultCode = timeoutRc;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getAutocloseTimeout() {
        return timeOut;
    }

    public MessageBoxIcon getIconType() {
        return iconType;
    }

    public int getType() {
        return messageBoxType;
    }

    public int getTimeoutResultCode() {
        return timeoutResultCode;
    }

    public MessageBoxParams withType(final int type) {
        this.messageBoxType = type;
        return this;
    }

    @Override
    public String toString() {
        // Type is printed as eight zero-padded hex digits, so a type of 255 shows as 000000ff.
        return String.format("MessageBoxParams [Title=%s, Message=%s, Timeout=%d, Type=%08x, Icon=%s, TimeOutRC=%s]", title, message,
                timeOut, messageBoxType, iconType, timeoutResultCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Any change to this field order must be mirrored in createFromParcel, which reads the
        // fields back positionally. The icon travels as its enum name.
        dest.writeString(message);
        dest.writeString(title);
        dest.writeInt(timeOut);
        dest.writeString(iconType.name());
        dest.writeInt(messageBoxType);
        dest.writeInt(defaultResultCode);
        dest.writeInt(timeoutResultCode);
    }

    public static final Parcelable.Creator<MessageBoxParams> CREATOR = new Parcelable.Creator<MessageBoxParams>() {

        @Override
        public MessageBoxParams createFromParcel(final Parcel in) {
            final String message = in.readString();
            final String title = in.readString();
            final int timeout = in.readInt();
            final Optional<MessageBoxIcon> icon = MessageBoxIcon.forName(in.readString());
            int type = 0;
            if (in.dataAvail() > 0) {
                type = in.readInt();
            }
            final int defautResultCode = in.readInt();
            final int timeoutResultCode = in.readInt();

            return new MessageBoxParams()
                    .withTitle(title)
                    .withMessage(message)
                    .withTimeOut(timeout)
                    .withIconType(icon.or(MessageBoxIcon.INFORMATION))
                    .withType(type)
                    .withDefaultResultCode(defautResultCode)
                    .withTimeoutResultCode(timeoutResultCode);
        }

        @Override
        public MessageBoxParams[] newArray(final int size) {
            return new MessageBoxParams[size];
        }
    };
}
