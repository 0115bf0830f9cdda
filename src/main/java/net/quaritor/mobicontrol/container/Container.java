package net.quaritor.mobicontrol.container;

import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * The container entity that {@link ContainerManager} operates with. This entity is not a real container itself, but
 * just something to identify the container for outside world.
 */
public class Container {
    public static final String DEVICE_CONTAINER_ID = "";

    private static final String TEMPORARY_PACKAGE_DEVICE_ID = "0";

    private final String id;

    /**
     * Package-private. Outside callers use fromId, which rejects null, or forDevice.
     */
    Container(@NotNull String id) {
        this.id = id;
    }

    /**
     * Creates container with the given id.
     *
     * @return representation of the container with the given id.
     */
    public static Container fromId(@NotNull String containerId) {
        Assert.notNull(containerId, "containerId parameter can't be null.");

        return new Container(containerId);
    }

    /**
     * Creates device container.
     *
     * @return representation of device container.
     */
    public static Container forDevice() {
        return new Container(DEVICE_CONTAINER_ID);
    }

    /**
     * Returns the id of this container.
     *
     * @return container id
     */
    public String getId() {
        return id;
    }

    /**
     * True for both DEVICE_CONTAINER_ID and TEMPORARY_PACKAGE_DEVICE_ID, so two containers can
     * both report device yet be unequal.
     */
    public boolean isDevice() {
        return id.equals(DEVICE_CONTAINER_ID) || id.equals(TEMPORARY_PACKAGE_DEVICE_ID);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Container container = (Container) o;

        // Equality and hash depend only on the exact id string, so the two device ids stay
        // distinct map keys.
        return id.equals(container.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Container");
        sb.append("{id='").append(id).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
