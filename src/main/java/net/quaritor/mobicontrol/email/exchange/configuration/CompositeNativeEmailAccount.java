/*
 * Holds an immutable pair of a native account identifier and the container it belongs to, so the
 * pair can be used as a value key. Equality and hashing both combine the two fields. The container
 * is compared null-safely even though create only accepts a non-null one.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

import net.quaritor.mobicontrol.container.Container;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompositeNativeEmailAccount {
    private final String nativeId;
    private final Container container;

    /**
     * Private, so instances come only from create; this constructor itself tolerates a null
     * container.
     */
    private CompositeNativeEmailAccount(String nativeId, @Nullable Container container) {
        this.nativeId = nativeId;
        this.container = container;
    }

    public static CompositeNativeEmailAccount create(String nativeId, @NotNull Container container) {
        return new CompositeNativeEmailAccount(nativeId, container);
    }

    public String getNativeId() {
        return nativeId;
    }

    public Container getContainer() {
        return container;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final CompositeNativeEmailAccount that = (CompositeNativeEmailAccount) o;

        // Two accounts match only when both containers are null or equal and the native IDs are
        // equal; nativeId is dereferenced without a null check, so it must be non-null.
        return ((container == null) ? that.container == null : container.equals(that.container)) && nativeId.equals(that.nativeId);
    }

    @Override
    public int hashCode() {
        int result = nativeId.hashCode();
        // A null container contributes 0, which matches the null case in equals.
        result = 31 * result + (container == null ? 0 : container.hashCode());
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CompositeAccountId");
        sb.append("{nativeId='").append(nativeId).append('\'');
        sb.append(", container='").append(container).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
