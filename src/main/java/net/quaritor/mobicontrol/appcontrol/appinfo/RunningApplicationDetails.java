/*
 * Bundles one running application's size, resource usage, tasks and services, and writes them to a
 * SotiDataBuffer in a fixed order. Size info comes first, then usage info, then the tasks and the
 * services, each as an int count followed by its entries. A reader must consume the fields in
 * exactly this order.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Details of a running application.
 */
public class RunningApplicationDetails {

    private final ApplicationSizeInfo applicationSizeInfo;
    private final ApplicationResourcesUsageInfo applicationResourcesUsageInfo;
    private final List<RunningTaskInfo> tasks;
    private final List<RunningServiceInfo> services;

    public RunningApplicationDetails(ApplicationSizeInfo applicationSizeInfo, ApplicationResourcesUsageInfo
            applicationResourcesUsageInfo, List<RunningTaskInfo> tasks, List<RunningServiceInfo> services) {
        this.applicationSizeInfo = applicationSizeInfo;
        this.applicationResourcesUsageInfo = applicationResourcesUsageInfo;
        // Collections.unmodifiableList throws NullPointerException on a null list, so tasks and
        // services must be non-null. The stored lists are read-only views, so later changes to the
        // caller's lists still show up when serializing.
        this.tasks = Collections.unmodifiableList(tasks);
        this.services = Collections.unmodifiableList(services);
    }

    public SotiDataBuffer serialize(SotiDataBuffer dst) throws IOException {
        // Neither info object is null-checked, so both must be non-null before serialize is
        // called.
        applicationSizeInfo.serialize(dst);
        applicationResourcesUsageInfo.serialize(dst);
        serializeTasksList(dst);
        serializeServicesList(dst);
        return dst;
    }

    private void serializeServicesList(SotiDataBuffer dst) throws IOException {
        if (services == null) {
            // An empty list is also written as count 0.
            dst.writeInt(0);
        } else {
            dst.writeInt(services.size());
            for (RunningServiceInfo task : services) {
                task.serialize(dst);
            }
        }
    }

    private void serializeTasksList(SotiDataBuffer dst) throws IOException {
        if (tasks == null) {
            dst.writeInt(0);
        } else {
            dst.writeInt(tasks.size());
            for (RunningTaskInfo task : tasks) {
                task.serialize(dst);
            }
        }
    }
}
