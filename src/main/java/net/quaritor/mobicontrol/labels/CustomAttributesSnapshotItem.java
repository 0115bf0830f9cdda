package net.quaritor.mobicontrol.labels;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.jetbrains.annotations.NotNull;

/**
 * Puts each custom attribute into device info as CustomAttr.&lt;name&gt;=&lt;value&gt;.
 */
public class CustomAttributesSnapshotItem implements SnapshotItem {

    public static final String NAME = "CustomAttr";

    private final CustomAttributeStorage storage;

    @Inject
    public CustomAttributesSnapshotItem(@NotNull final CustomAttributeStorage storage) {
        Assert.notNull(storage, "storage parameter can't be null.");
        this.storage = storage;
    }

    @Override
    public void add(final KeyValueString items) {
        for (final Map.Entry<String, String> attribute : storage.getCustomAttributes().entrySet()) {
            items.addString(NAME + "." + attribute.getKey(), attribute.getValue());
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
