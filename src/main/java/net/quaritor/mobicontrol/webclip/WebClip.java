/*
 * Holds one webclip's name, URL and icon path as an immutable value, and converts it to and from a
 * pipe-separated string used for the applied-state record. fromString reverses serialized as long
 * as no field contains a pipe. equals and hashCode cover all three fields, so clips can be matched
 * in sets and lists.
 */
package net.quaritor.mobicontrol.webclip;

import com.google.common.base.Optional;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class WebClip {

    private static final String SEPARATOR = "|";
    /**
     * The pipe is escaped because a bare "|" in a regex is an alternation of two empty patterns.
     */
    private static final Pattern SPLIT_PATTERN = Pattern.compile("\\|");

    private final String name;
    private final String url;
    private final String iconPath;

    WebClip(@NotNull String name, @NotNull String url, @NotNull String iconPath) {
        this.name = name;
        this.url = url;
        this.iconPath = iconPath;
    }

    public static Optional<WebClip> fromString(@NotNull String desc) {
        Optional<WebClip> result;
        final String[] elements = SPLIT_PATTERN.split(desc);
        if (elements.length < 2) {
            result = Optional.absent();
        } else {
            final String name = elements[0];
            final String url = elements[1];
            // serialized writes an empty icon as "name|url|". Pattern.split drops the trailing
            // empty element, so that string comes back with two elements, and the icon is restored
            // as "" here.
            final String icon = elements.length > 2 ? elements[2] : "";
            result = Optional.of(new WebClip(name, url, icon));
        }
        return result;
    }

    public String serialized() {
        return name + SEPARATOR + url + SEPARATOR + iconPath;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getIconPath() {
        return iconPath;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this != o) {
            if (o == null || getClass() != o.getClass()) {
                result = false;
            } else {

                WebClip webClip = (WebClip) o;

                if (iconPath != null ? !iconPath.equals(webClip.iconPath) : webClip.iconPath != null) {
                    result = false;
                } else if (name != null ? !name.equals(webClip.name) : webClip.name != null) {
                    result = false;
                } else if (url != null ? !url.equals(webClip.url) : webClip.url != null) {
                    result = false;
                }

            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal clips hash alike.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (iconPath != null ? iconPath.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "WebClip{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", iconPath='" + iconPath + '\'' +
                '}';
    }
}
