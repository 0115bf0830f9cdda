package net.quaritor.mobicontrol.storage.helper;

import com.google.inject.Inject;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the settings database when the agent starts up.
 */
public class DatabaseHelperLifecycleListener extends BaseDatabaseHelperLifecycleListener {
    private final DatabaseHelper databaseHelper;

    @Inject
    public DatabaseHelperLifecycleListener(@NotNull final DatabaseHelper databaseHelper) {
        super(databaseHelper);
        this.databaseHelper = databaseHelper;
    }

    @Override
    protected void onOpen() {
        databaseHelper.open();
    }
}
