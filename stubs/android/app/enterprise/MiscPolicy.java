package android.app.enterprise;

import android.graphics.Bitmap;
import android.net.Uri;
import java.util.Map;

/** Stand-in for the maker's miscellaneous policy (android.app.enterprise.MiscPolicy); its hardware switches are the ones {@link RestrictionPolicy} keeps. */
public class MiscPolicy {
    private final EnterpriseState state;

    MiscPolicy(final EnterpriseState state) {
        this.state = state;
    }

    public boolean setBluetoothState(final boolean value) {
        return state.put("bluetooth", value);
    }

    public boolean isBluetoothEnabled(final boolean showMessage) {
        return state.flag("bluetooth", true);
    }

    public boolean setCameraState(final boolean value) {
        return state.put("camera", value);
    }

    public boolean isCameraEnabled(final boolean showMessage) {
        return state.flag("camera", true);
    }

    public boolean setMicrophoneState(final boolean value) {
        return state.put("microphone", value);
    }

    public boolean isMicrophoneEnabled(final boolean showMessage) {
        return state.flag("microphone", true);
    }

    public boolean setWiFiState(final boolean value) {
        return state.put("wifi", value);
    }

    public boolean isWiFiEnabled(final boolean showMessage) {
        return state.flag("wifi", true);
    }

    public boolean setInternalStorageEncryption(final boolean value) {
        return state.put("encryption.internal", value);
    }

    public boolean isInternalStorageEncrypted() {
        return state.flag("encryption.internal", false);
    }

    public boolean setExternalStorageEncryption(final boolean value) {
        return state.put("encryption.external", value);
    }

    public boolean isExternalStorageEncrypted() {
        return state.flag("encryption.external", false);
    }

    public boolean changeLockScreenString(final String text) {
        return state.put("lockScreenString", text);
    }
    /** Bookmarks by "title url". */
    public boolean addWebBookmarkBitmap(final Uri uri, final String title, final Bitmap icon) {
        state.<String, Bitmap>map("bookmarks").put(title + " " + uri, icon);
        return true;
    }
    public boolean deleteWebBookmark(final Uri uri, final String title) {
        final Map<String, Bitmap> bookmarks = state.map("bookmarks");
        final boolean present = bookmarks.containsKey(title + " " + uri);
        bookmarks.remove(title + " " + uri);
        return present;
    }
}
