/*
 * Schedule processor for shield features that makes all schedule work depend on a license. doApply
 * sets up the schedule through the base processor only while a license is available. Each
 * scheduled run is submitted to the execution pipeline, where the license is checked again and
 * activated if needed, and then the subclass's handleScheduleInternal does the work. When no
 * license is available or activation fails, a warning goes to DS over the message bus. doWipe
 * removes the schedule and clears the stored interval.
 */
package net.quaritor.mobicontrol.shield;

import android.content.Context;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.BaseScheduleProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseActivationManager;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;

@Subscriber
public abstract class BaseShieldScheduleProcessor<T extends BaseScheduleStorage> extends BaseScheduleProcessor<T> {

    /**
     * Kept as the typed T so that getScheduleStorage returns the subclass's storage type; it is
     * the same object passed to the super constructor.
     */
    private final T scheduleStorage;
    private final BaseLicenseActivationManager licenseActivatorManger;
    private final MessageBus messageBus;
    private final Context context;
    private final Logger logger;

    protected BaseShieldScheduleProcessor(final Scheduler scheduler,
                                          final T scheduleStorage,
                                          final BaseLicenseActivationManager licenseActivatorManger,
                                          final MessageBus messageBus,
                                          final AdminContext adminContext,
                                          final Context context,
                                          final ExecutionPipeline executionPipeline,
                                          final Logger logger) {
        super(scheduler, scheduleStorage, adminContext, executionPipeline, logger);
        this.scheduleStorage = scheduleStorage;
        this.licenseActivatorManger = licenseActivatorManger;
        this.messageBus = messageBus;
        this.context = context;
        this.logger = logger;
    }

    protected BaseLicenseActivationManager getLicenseActivatorManger() {
        return licenseActivatorManger;
    }

    /**
     * The schedule is removed before the stored interval is deleted, so a later getSchedule on the
     * storage returns the subclass default.
     */
    @Override
    protected void doWipe() throws FeatureProcessorException {
        logger.debug("[%s][doWipe] - begin", this);
        removeSchedule();
        scheduleStorage.clean();
        logger.debug("[%s][doWipe] - end", this);
    }

    /**
     * Without a license the base apply is skipped entirely: no schedule is set up and nothing is
     * sent to DS here.
     */
    @Override
    protected void doApply() throws FeatureProcessorException {
        logger.debug("[%s][doApply] - begin", this);
        // Only process schedule when there is a valid license.
        if (licenseActivatorManger.isLicenseAvailable()) {
            super.doApply();
        }
        logger.debug("[%s][doApply] - end", this);
    }

    @Override
    protected Logger getLogger() {
        return logger;
    }

    @Override
    protected T getScheduleStorage() {
        return scheduleStorage;
    }

    /**
     * The work runs on the execution pipeline, not on the caller's thread. The license is checked
     * again when the task runs, not only in doApply. Without a license the schedule is removed and
     * DS is warned.
     */
    @Override
    protected void handleSchedule() {
        getExecutionPipeline().submit(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                // Inside the anonymous task, this is the SimpleTask, so these log lines print the
                // task's toString rather than the processor's simple class name.
                logger.debug("[%s][handleScheduleInternal]$[run] - begin", this);
                if (licenseActivatorManger.isLicenseAvailable()) {
                    logger.debug("[%s][handleScheduleInternal]$[run] - license is active - can proceed", this);
                    activateLicenseAndHandleSchedule();
                } else {
                    removeSchedule();
                    sendLicenseIsNotActivatedToDs();
                    logger.error("[%s][handleScheduleInternal]$[run] - can not activated licence", this);
                }
                logger.debug("[%s][handleScheduleInternal]$[run] - end", this);
            }
        });
    }

    private void activateLicenseAndHandleSchedule() {
        try {
            // If activation throws LicenseActivationException, the subclass handling is skipped
            // and DS is warned; unlike the no-license branch, the schedule stays in place.
            licenseActivatorManger.activateLicenseIfNeeded();
            // Actual implementation is in sub-classes
            handleScheduleInternal();
        } catch (LicenseActivationException e) {
            sendLicenseIsNotActivatedToDs();
            logger.error("[BaseScheduleProcessor][handleScheduleInternal] can not activated licence.", e);
        }
    }

    private void sendLicenseIsNotActivatedToDs() {
        logger.info("[%s][handleScheduleInternal] - license is inactive - sending message to DS.", this);
        // The text comes from a string resource and is sent at WARN level; both failure paths use
        // this same message.
        final Message message = DsMessage.make(context.getString(R.string.license_is_not_activated), McEvent.CUSTOM_MESSAGE, LogLevel.WARN);
        messageBus.sendMessageSilently(message);
    }

    /**
     * Performs the implementation specific schedule handling.
     */
    protected abstract void handleScheduleInternal();

    /**
     * The simple class name labels the log lines that pass this from the processor's own methods.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
