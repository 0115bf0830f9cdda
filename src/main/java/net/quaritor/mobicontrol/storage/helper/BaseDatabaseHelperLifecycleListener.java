package net.quaritor.mobicontrol.storage.helper;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;

import org.jetbrains.annotations.NotNull;

/**
 * Subclasses open the database when the agent starts up. The shared helper is closed here after
 * shutdown, so subclasses need no close logic.
 */
@Subscriber
public abstract class BaseDatabaseHelperLifecycleListener {

    private final DatabaseHelper databaseHelper;

    protected BaseDatabaseHelperLifecycleListener(@NotNull final DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    /**
     * This method is called when amdm is initialized and started executing
     *
     * @param message message from message bus
     */
    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.pre_startup"))
    public void onAgentPreStartup(final Message message) {
        onOpen();
    }

    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_shutdown"))
    public void onAgentPostShutdown(final Message message) {
        // This runs for every subclass. Until the database is opened again, users of the helper
        // should expect no usable database.
        databaseHelper.close();
    }

    /**
     * This method called internally when onAgentPreStartup message is received.
     * Subclass must open database in this method.
     */
    protected abstract void onOpen();
}
