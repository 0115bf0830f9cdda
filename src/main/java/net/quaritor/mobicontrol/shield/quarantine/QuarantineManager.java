/*
 * Wraps the obdator engine's static Quarantine API together with the injected Context. Each lookup
 * reloads the quarantine with Quarantine.refresh and then scans it by index. It filters by
 * MalwareFoundType and, for single-item lookups, also by package name or original file path.
 * Quarantine and restore each take one item and pass it to the engine as a one-element list along
 * with the caller's delegate.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import android.content.Context;

import com.android.internal.util.Predicate;
import com.google.inject.Inject;
import com.obdator.engine.MalwareFoundItem;
import com.obdator.engine.MalwareFoundType;
import com.obdator.engine.Quarantine;
import com.obdator.engine.QuarantineDelegate;
import com.obdator.engine.QuarantineItem;
import com.obdator.engine.RestoreDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.util.Assert;

public class QuarantineManager {

    private final Context context;

    @Inject
    public QuarantineManager(Context context) {
        // A missing Context fails here at construction rather than at the first engine call.
        Assert.notNull(context, "context parameter can't be null.");
        this.context = context;
    }


    protected void startQuarantine(MalwareFoundItem malwareFoundItem, QuarantineDelegate quarantineDelegate) {
        // The engine call takes a list, so the single item is wrapped with Arrays.asList.
        Quarantine.startQuarantine(context, quarantineDelegate, Arrays.asList(malwareFoundItem));
    }

    protected void startRestore(QuarantineItem quarantineItem, RestoreDelegate restoreDelegate) {
        Quarantine.startRestore(context, restoreDelegate, Arrays.asList(quarantineItem));
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    protected List<QuarantineItem> findApplications() {
        return findAll(new Predicate<QuarantineItem>() {
            @Override
            public boolean apply(QuarantineItem quarantineItem) {
                // Matches every quarantined installed app, whatever its package.
                return quarantineItem.getMalwareFoundType() == MalwareFoundType.InstalledApp;
            }
        });
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    protected List<QuarantineItem> findFiles() {
        return findAll(new Predicate<QuarantineItem>() {
            @Override
            public boolean apply(QuarantineItem quarantineItem) {
                // Matches every quarantined file entry; installed apps are excluded.
                return quarantineItem.getMalwareFoundType() == MalwareFoundType.File;
            }
        });
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    protected QuarantineItem findApplication(final String applicationPackage) {
        return find(new Predicate<QuarantineItem>() {
            @Override
            public boolean apply(QuarantineItem quarantineItem) {
                // The type is checked first, so the package name is compared only for
                // installed-app entries. The package must match exactly, including case.
                return quarantineItem.getMalwareFoundType() == MalwareFoundType.InstalledApp && quarantineItem.getPackageName().equals(applicationPackage);
            }
        });
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    protected QuarantineItem findFile(final String originalFilePath) {
        return find(new Predicate<QuarantineItem>() {
            @Override
            public boolean apply(QuarantineItem quarantineItem) {
                // Follows the same pattern as findApplication, but matches the path the file had
                // before it was quarantined.
                return quarantineItem.getMalwareFoundType() == MalwareFoundType.File && quarantineItem.getOriginalFilePath().equals(originalFilePath);
            }
        });
    }

    protected void clear() {
        // QuarantineProcessor calls this only after it has collected and notified the quarantined
        // apps and files.
        Quarantine.clear();
    }

    private static QuarantineItem find(Predicate<QuarantineItem> itemPredicate) {
        QuarantineItem result;
        // Refresh runs before the size is read so the index range reflects the current engine
        // state. The scan stops at the first match, so among duplicates the lowest index wins;
        // null means nothing matched.
        Quarantine.refresh();
        int size = Quarantine.size();
        for (int i = 0; i < size; i++) {
            QuarantineItem item = Quarantine.get(i);
            if (itemPredicate.apply(item)) {
                result = item;
                return result;
            }
        }
        result = null;
        return result;
    }

    private static List<QuarantineItem> findAll(Predicate<QuarantineItem> itemPredicate) {
        Quarantine.refresh();
        // A new list is built on each call, so an empty quarantine or no matches gives an empty
        // list, not null.
        List<QuarantineItem> result = new ArrayList<QuarantineItem>();
        int size = Quarantine.size();
        for (int i = 0; i < size; i++) {
            QuarantineItem item = Quarantine.get(i);
            if (itemPredicate.apply(item)) {
                result.add(item);
            }
        }
        return result;
    }

}
