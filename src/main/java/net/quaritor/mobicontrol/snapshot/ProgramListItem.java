/*
 * Turns the collector's list of installed applications into one snapshot entry. add delegates to
 * fillApplication and wraps collector failures in SnapshotItemException, and the item is left out
 * of partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationInfo;
import net.quaritor.mobicontrol.appcontrol.ApplicationListCollector;
import net.quaritor.mobicontrol.appcontrol.ApplicationListCollectorException;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.jetbrains.annotations.NotNull;

/**
 * The Class ProgramListItem implements SnapshotItem interface override add
 * method to add Installed Applications List.
 */
public class ProgramListItem implements SnapshotItem {

    public static final String NAME = "ProgramListItem";
    private static final String SN_PROGRAM = "program";

    private final ApplicationListCollector appCollector;

    /**
     * Instantiates a new programs list item.
     *
     * @param appCollector the ApplicationListCollector
     */
    @Inject
    public ProgramListItem(@NotNull final ApplicationListCollector appCollector) {
        this.appCollector = appCollector;
    }

    @Override
    public void add(final KeyValueString items) throws SnapshotItemException {
        try {
            fillApplication(items);
        } catch (final ApplicationListCollectorException e) {
            throw new SnapshotItemException(e);
        }
    }

    /**
     * Numbers each application from zero in list order, so the keys are program0, program1 and so
     * on. Each value is the app's info wrapped in double quotes, e.g. info Maps becomes "Maps"
     * under program0.
     */
    public void fillApplication(final KeyValueString items) throws ApplicationListCollectorException {
        int index = 0;
        KeyValueString programItems = new KeyValueString();

        List<ApplicationInfo> apps = appCollector.getInstalledApplications();
        for (ApplicationInfo app : apps) {
            programItems.addString(SN_PROGRAM + index, "\"" + app.getInfo() + "\"");
            index++;
        }
        // The numbered pairs are collapsed into one piped string, and no Programs key is written
        // when that string is null or empty.
        String programs = programItems.asPipedString();
        if (!TextUtils.isEmpty(programs)) {
            items.addString("Programs", programs);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }

}
