/*
 * Keeps one scheduler registration in step with a stored schedule, running through the admin
 * pipeline of the parent class. Apply, triggered at service startup, re-reads the schedule from
 * storage, drops any registration under its id and registers it again. Wipe, triggered by an agent
 * wipe, only drops it. Each time the schedule fires, the listener calls the subclass's
 * handleSchedule.
 */
package net.quaritor.mobicontrol.processor;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.schedule.ScheduleListener;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.shield.BaseScheduleStorage;

@Subscriber
@SuppressWarnings("PMD.ImmutableField")
public abstract class BaseScheduleProcessor<T extends BaseScheduleStorage> extends BaseAdminFeatureProcessor {

    /**
     * Holds the registrations that addSchedule and removeSchedule change.
     */
    private final Scheduler scheduler;

    /**
     * Source of the schedule, read again on every add and remove, so a changed stored schedule
     * takes effect on the next apply.
     */
    private final T scheduleStorage;

    private final Logger logger;

    protected BaseScheduleProcessor(final Scheduler scheduler,
                                    final T scheduleStorage,
                                    final AdminContext adminContext,
                                    final ExecutionPipeline executionPipeline,
                                    final Logger logger) {
        super(adminContext, executionPipeline);

        this.scheduler = scheduler;
        this.scheduleStorage = scheduleStorage;
        this.logger = logger;
    }

    /**
     * Called from the registered listener each time the scheduler fires the stored schedule.
     */
    protected abstract void handleSchedule();

    /**
     * Only startup is subscribed here; unlike the notifiable base, no feature apply message
     * triggers this class.
     */
    @Override
    @Subscribe(@To("net.quaritor.mobicontrol.service.startup"))
    public void apply() throws FeatureProcessorException {
        super.apply();
    }

    @Override
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws FeatureProcessorException {
        super.wipe();
    }

    @Override
    protected void doApply() throws FeatureProcessorException {
        logger.debug("[%s][doApply] - begin", this);

        // Removing by id before adding makes apply repeatable: every run drops the current
        // registration and registers the freshly read schedule.
        removeSchedule();
        addSchedule();

        logger.debug("[%s][doApply] - end", this);
    }

    @Override
    protected void doWipe() throws FeatureProcessorException {
        logger.debug("[%s][doWipe] - begin", this);

        removeSchedule();

        logger.debug("[%s][doWipe] - end", this);
    }

    /**
     * The schedule is left as it is, and since rollback has no subscription here it runs only if
     * called directly.
     */
    @Override
    protected void doRollback() {
        // Do nothing.
    }

    protected Logger getLogger() {
        return logger;
    }

    protected T getScheduleStorage() {
        return scheduleStorage;
    }

    protected void addSchedule() {
        logger.debug("[%s][addSchedule] - begin", this);

        final Schedule schedule = scheduleStorage.getSchedule();

        logger.debug("[%s][addSchedule] - adding schedule: %s", this, schedule);
        // The anonymous listener links the scheduler back to this processor; onSchedule forwards
        // each firing to handleSchedule.
        scheduler.add(schedule, new ScheduleListener() {
            @Override
            public void onSchedule() {
                handleSchedule();
            }

            @Override
            public void onRemove() {
                // Do nothing.
            }
        });

        logger.debug("[%s][addSchedule] - end", this);
    }

    protected void removeSchedule() {
        logger.debug("[%s][removeSchedule] - begin", this);

        final Schedule schedule = scheduleStorage.getSchedule();

        logger.debug("[%s][removeSchedule] - removing schedule: %s", this, schedule);
        // Removal uses only the id of the schedule read now, so it targets whatever registration
        // shares that id.
        scheduler.remove(schedule.getId());

        logger.debug("[%s][removeSchedule] - end", this);
    }

    @Override
    public String toString() {
        // Fills the leading "[%s]" of every debug line above with the concrete subclass's simple
        // name.
        return getClass().getSimpleName();
    }
}
