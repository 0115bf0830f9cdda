/*
 * Holds one container's program-control list: package names, permissions and signatures together
 * with an optional ProgramControlMode. The constructor copies all three input lists, and the
 * getters return unmodifiable views. Later changes to the caller's lists therefore don't reach the
 * stored state, and the returned lists can't be used to modify it.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.container.Container;

import org.jetbrains.annotations.NotNull;

public class ApplicationList {
    private final Container container;
    private final Optional<ProgramControlMode> mode;
    private final List<String> packageNames;
    private final List<String> permissions;
    private final List<String> signatures;

    /**
     * Package-private so code in this package can build a list whose mode is absent; the public
     * factory of always supplies a mode.
     */
    ApplicationList(@NotNull final Container container,
                    @NotNull final Optional<ProgramControlMode> mode,
                    @NotNull final List<String> packageNames,
                    @NotNull final List<String> permissions,
                    @NotNull final List<String> signatures) {

        this.container = container;
        this.mode = mode;
        this.packageNames = new ArrayList<>(packageNames);
        this.permissions = new ArrayList<>(permissions);
        this.signatures = new ArrayList<>(signatures);
    }

    @NotNull
    public static ApplicationList of(@NotNull final Container container,
                              @NotNull final ProgramControlMode mode,
                              @NotNull final List<String> packageNames,
                              @NotNull final List<String> permissions,
                              @NotNull final List<String> signatures) {

        // Guava's Optional.of throws NullPointerException for a null mode.
        return new ApplicationList(container, Optional.of(mode), packageNames, permissions, signatures);
    }

    public Container getContainer() {
        return container;
    }

    /**
     * Only package names count, so a list that has permissions or signatures but no package names
     * reports empty.
     */
    public boolean isEmpty() {
        return packageNames.isEmpty();
    }

    public boolean isSameMode(ProgramControlMode mode) {
        // Returns false whenever the stored mode is absent, whatever argument is passed.
        return this.mode.isPresent() && this.mode.get() == mode;
    }

    @NotNull
    public List<String> getPackageNames() {
        return Collections.unmodifiableList(packageNames);
    }

    @NotNull
    public List<String> getPermissions() {
        return Collections.unmodifiableList(permissions);
    }

    @NotNull
    public List<String> getSignatures() {
        return Collections.unmodifiableList(signatures);
    }

    /**
     * Exact, case-sensitive match through List.contains.
     */
    public boolean containsPackageName(@NotNull String packageName) {
        return packageNames.contains(packageName);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ApplicationList{");
        // Only package names are printed; container, mode, permissions and signatures are left
        // out.
        sb.append("packageNames=").append(packageNames);
        sb.append('}');
        return sb.toString();
    }
}
