/*
 * Converts a Bundle to and from bytes through an Android Parcel, with hex-string wrappers around
 * the byte form. Every path that returns a bundle returns a non-null one: empty or unreadable
 * input gives an empty Bundle.
 */
package net.quaritor.mobicontrol.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BundleUtils {

    private BundleUtils() {
    }

    public static byte[] toByteArray(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        // Each obtained Parcel is recycled back to the pool after marshalling.
        parcel.writeBundle(bundle);
        byte[] result = parcel.marshall();
        parcel.recycle();
        return result;
    }

    public static String toHexString(Bundle bundle) {
        return StringUtils.byteArrayToHex(toByteArray(bundle));
    }

    @NotNull
    public static Optional<Bundle> fromHexString(@NotNull Context context, final @NotNull String hexFormat) {
        final Optional<byte[]> hexValue = StringUtils.hexToByteArray(hexFormat);
        // Absent only when the hex decoding yields absent; decoded bytes always produce some
        // Bundle.
        return hexValue.isPresent() ? Optional.of(fromByteArray(context, hexValue.get())) : Optional.<Bundle>absent();
    }

    @NotNull
    public static Bundle fromByteArray(@NotNull Context context, final @Nullable byte[] byteArray) {
        Bundle bundle;
        if (null == byteArray || byteArray.length == 0) {
            bundle = new Bundle();
        } else {
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(byteArray, 0, byteArray.length);
            // unmarshall leaves the position at the end of the data, so it is rewound before
            // reading.
            parcel.setDataPosition(0);

            bundle = parcel.readBundle();
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                // Set so Parcelable classes from this app stored in the bundle can be unpacked
                // later.
                bundle.setClassLoader(context.getClassLoader());
            }

            parcel.recycle();
        }
        return bundle;
    }

}
