/*
 * Lists the message box icons. Each constant pairs a numeric id with a drawable resource, and
 * constants can be looked up by name, which is how parcels carry them.
 */
package net.quaritor.mobicontrol.dialog;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.util.EnumUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum MessageBoxIcon {

    INFORMATION(1, R.drawable.icon_android_message_info),
    EXCLAMATION(3, R.drawable.icon_android_message_exclamation),
    QUESTION(4, R.drawable.icon_android_message_question),
    ERROR(5, R.drawable.icon_android_message_error);

    private final int iconId;
    private final int resourceId;


    MessageBoxIcon(final int iconId, final int resourceId) {
        this.iconId = iconId;
        this.resourceId = resourceId;
    }

    @NotNull
    public static Optional<MessageBoxIcon> forName(@Nullable final String iconName) {
        // MessageBoxParams writes name() into its parcel and reads it back through this lookup.
        // When the result is absent, it falls back to INFORMATION.
        return EnumUtils.forName(MessageBoxIcon.class, iconName);
    }

    public int getResourceId() {
        return resourceId;
    }

    public int getId() {
        return iconId;
    }
}
