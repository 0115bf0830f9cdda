package net.quaritor.mobicontrol.admin;

/**
 * An {@link AdminRunnableWithResult} that holds its default value and description.
 */
public abstract class BaseAdminRunnableWithResult<V, T extends Throwable> implements AdminRunnableWithResult<V, T> {
    private final V defaultValue;
    private final String description;

    protected BaseAdminRunnableWithResult(final V defaultValue, final String description) {
        this.defaultValue = defaultValue;
        this.description = description;
    }

    @Override
    public V getDefault() {
        return defaultValue;
    }

    @Override
    public String describe() {
        return description;
    }
}
