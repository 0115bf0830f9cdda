/*
 * Runs device actions after a delay: each method schedules one reboot, shutdown or wipe on the
 * injected scheduled executor and returns at once. The returned futures are discarded, so a
 * scheduled action can't be cancelled through this class.
 */
package net.quaritor.mobicontrol.device;

import com.google.inject.Inject;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DeviceService {

    private final ScheduledExecutorService executorService;
    private final DeviceManager deviceManager;
    private final DeviceWipeManager deviceWipeManager;


    @Inject
    public DeviceService(final ScheduledExecutorService executorService,
                         final DeviceManager deviceManager,
                         final DeviceWipeManager deviceWipeManager) {
        this.executorService = executorService;
        this.deviceManager = deviceManager;
        this.deviceWipeManager = deviceWipeManager;
    }


    public void reset(final String reason, int delayInSec) {
        // A delay of zero or less runs the task as soon as the executor can. For example,
        // reset("x", 30) reboots about thirty seconds later.
        executorService.schedule(new Runnable() {
            @Override
            public void run() {
                deviceManager.reboot(reason);
            }
        }, delayInSec, TimeUnit.SECONDS);
    }

    public void shutdown(int delayInSec) {
        executorService.schedule(new Runnable() {
            @Override
            public void run() {
                deviceManager.shutdown();
            }
        }, delayInSec, TimeUnit.SECONDS);
    }

    public void wipeDevice(int delayInSec) {
        executorService.schedule(new Runnable() {
            @Override
            public void run() {
                // With the base wipe managers, this call only submits a task to their execution
                // pipeline, so the wipe itself happens after a second asynchronous hop.
                deviceWipeManager.wipeDevice();
            }
        }, delayInSec, TimeUnit.SECONDS);
    }


    public void wipeDeviceAndExternalStorage(int delayInSec) {
        executorService.schedule(new Runnable() {
            @Override
            public void run() {
                deviceWipeManager.wipeDeviceAndExternalStorage();
            }
        }, delayInSec, TimeUnit.SECONDS);
    }
}
