/*
 * Turns one lockdown menu entry's display name, URI string, image name and auto-launch flag into a
 * value object that never changes after construction. The package name and the URL check are both
 * derived from the parsed URI, and equality and hashing use the same four fields.
 */
package net.quaritor.mobicontrol.lockdown.template;

import android.net.Uri;

import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

public class LockdownMenuItem {

    private static final String STR_HTTPS = "https";
    private static final String STR_HTTP = "http";
    private static final String EMPTY = "";
    private static final int LENGTH_OF_DOUBLE_SLASH = 2;

    private final Uri uri;
    private final String displayName;
    private final String imageName;
    private final boolean shouldAutoLaunchFlag;

    /**
     * Stores the arguments without checks. newItem is the path that turns null names into empty
     * strings, and hashCode relies on that because it calls hashCode on both names directly.
     */
    LockdownMenuItem(@NotNull String displayName, @NotNull Uri uri, @NotNull String imageName, boolean shouldAutoLaunchFlag) {
        this.uri = uri;
        this.displayName = displayName;
        this.imageName = imageName;
        this.shouldAutoLaunchFlag = shouldAutoLaunchFlag;
    }

    /**
     * Returns a new instance of {@link LockdownMenuItem} setting a uri and handling null values.
     * @param displayName the display for the menu item
     * @param uriString the {@link android.net.Uri} item
     * @param imageName the image reference name
     * @param shouldAutoLaunchFlag whether the item should be launched automatically
     * @return a new {@link LockdownMenuItem} instance
     */
    public static LockdownMenuItem newItem(String displayName, String uriString, String imageName, boolean shouldAutoLaunchFlag) {
        // A null URI string fails here, before parsing. The names are optional: null becomes the
        // empty string, so the name getters on items made here never return null.
        Assert.notNull(uriString, "Parameter uriString should not be null.");
        final Uri uri = Uri.parse(uriString);

        if (displayName == null) {
            displayName = EMPTY;
        }

        if (imageName == null) {
            imageName = EMPTY;
        }

        return new LockdownMenuItem(displayName, uri, imageName, shouldAutoLaunchFlag);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUri() {
        return uri.toString();
    }

    public String getUriScheme() {
        return uri.getScheme();
    }

    public boolean isUrl() {
        final String uriScheme = getUriScheme();
        // This is an exact, case-sensitive match. "https" counts as a URL, but "HTTPS" or a URI
        // with no scheme (a null scheme) does not.
        return STR_HTTP.equals(uriScheme) || STR_HTTPS.equals(uriScheme);
    }

    public String getImageName() {
        return imageName;
    }

    public boolean shouldAutoLaunch() {
        return shouldAutoLaunchFlag;
    }

    /**
     * This is the package name of the item.
     * @return returns the package name
     */
    public String getPackageName() {
        return uri.getHost();
    }

    /**
     * Returns the scheme specific part of the {@link LockdownMenuItem#uri}.
     * @return the string without beginning double slash.
     */
    public String getSchemeSpecificPart() {
        return uri.getSchemeSpecificPart().substring(LENGTH_OF_DOUBLE_SLASH);
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object instanceof LockdownMenuItem) {
            final LockdownMenuItem that = (LockdownMenuItem) object;
            // URIs are compared by their string form and the names null-safely, so two items built
            // from the same four arguments are equal.
            result = this.shouldAutoLaunch() == that.shouldAutoLaunch()
                    && stringsEqual(this.uri.toString(), that.getUri())
                    && stringsEqual(this.displayName, that.getDisplayName())
                    && stringsEqual(this.imageName, that.getImageName());
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields that equals compares, using the 17 and 37 multipliers, so
        // equal items produce equal hashes.
        int result = 17;
        result = 37 * result + this.displayName.hashCode();
        result = 37 * result + this.imageName.hashCode();
        result = 37 * result + this.uri.hashCode();
        result = 37 * result + (this.shouldAutoLaunch() ? 1 : 0);
        return result;
    }

    /**
     * Null-safe string equality: two nulls are equal, while one null and one value are not.
     */
    private boolean stringsEqual(String one, String other) {
        boolean result = false;
        if ((one != null) && (one.equals(other))) {
            result = true;
        } else if ((one == null) && (other == null)) {
            result = true;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // The package name here comes from the URI host, and it prints as null when the URI has
        // none.
        stringBuilder.append("displayName: ")
                .append(this.getDisplayName())
                .append(", uri: ")
                .append(this.getUri())
                .append(", packageName: ")
                .append(this.getPackageName())
                .append(", imageName: ")
                .append(this.getImageName())
                .append(", shouldAutoLaunchFlag: ")
                .append(this.shouldAutoLaunch())
        ;

        return stringBuilder.toString();
    }


}
