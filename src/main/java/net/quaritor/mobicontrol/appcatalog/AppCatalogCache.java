/*
 * Keeps the full catalog in memory, sorted by name, with a count of market (consumer-type)
 * entries, and serves filtered, sorted views of it. A single AppCatalogFilters instance holds the
 * search text, filter flag and tab state; setSearchFilter, switchTab and each getFilteredList call
 * change it, so a view depends on the calls made before it. Until setCompleteList is called, lists
 * are empty and both counts are zero.
 */
package net.quaritor.mobicontrol.appcatalog;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;

import org.jetbrains.annotations.NotNull;

public class AppCatalogCache {
    public static final String INITIAL_SEARCH_STRING = "";
    /**
     * Holds the list object passed to setCompleteList and not a copy, so later changes by the
     * caller show up here.
     */
    private List<AppCatalogEntry> fullAppCatEntries = new ArrayList<AppCatalogEntry>();
    private int numberOfMarketApp = 0;
    private final AppCatalogFilters filter = new AppCatalogFilters(true, 15, INITIAL_SEARCH_STRING);

    /**
     * Recounts market entries on every call; with 3 consumer entries and 2 of other types, the
     * market count is 3 and getNumberOfEnterpriseApp gives 2.
     */
    public void setCompleteList(List<AppCatalogEntry> completeList) {
        this.fullAppCatEntries = completeList;
        int startingCount = 0;
        for (final AppCatalogEntry appCatalogEntry : this.fullAppCatEntries) {
            if (appCatalogEntry.isMarketApp()) {
                startingCount++;
            }
        }
        numberOfMarketApp = startingCount;
        // sorts the given list in place
        Collections.sort(this.fullAppCatEntries, AppComparator.SORT_BY_NAME);
    }

    public List<AppCatalogEntry> getFullAppCatEntries() {
        return fullAppCatEntries;
    }

    public void setSearchFilter(final String text) {
        filter.setSearch(text);
    }

    /**
     * The filter flag is stored in the shared filter, so it persists into later calls. sortFlag is
     * used as an index into AppComparator.values(), so it must be a valid ordinal. The result is a
     * new list, and sorting it leaves the full list in name order.
     */
    public List<AppCatalogEntry> getFilteredList(int sortFlag, int filterFlag) {
        filter.setFilterFlag(filterFlag);

        List<AppCatalogEntry> res = FIterable.of(fullAppCatEntries).filter(new F<Boolean, AppCatalogEntry>() {
            @Override
            public Boolean f(final AppCatalogEntry appCatalogEntry) {
                return filter.apply(appCatalogEntry);
            }
        }).toList();
        Collections.sort(res, AppComparator.values()[sortFlag]);

        return res;
    }

    public void switchTab() {
        filter.switchTabFilter();
    }

    public boolean isMarketTab() {
        return filter.isMarketTab();
    }

    public int getNumberOfMarketApp() {
        return numberOfMarketApp;
    }

    /**
     * Derived as total minus market count, so every non-consumer type counts as enterprise.
     */
    public int getNumberOfEnterpriseApp() {
        return fullAppCatEntries.size() - numberOfMarketApp;
    }

    /**
     * Linear scan returning the first entry whose app id equals the argument; entries with a null
     * id never match.
     */
    public Optional<AppCatalogEntry> getAppCatalogEntry(@NotNull final String desiredAppId) {
        final List<AppCatalogEntry> allData = getFullAppCatEntries();

        for (final AppCatalogEntry entry : allData) {
            if (desiredAppId.equals(entry.getAppId())) {
                return Optional.of(entry);
            }
        }

        return Optional.absent();
    }
}
