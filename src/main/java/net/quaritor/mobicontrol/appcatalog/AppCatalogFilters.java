/*
 * Decides whether a catalog entry should be shown, combining a market/non-market tab choice, a bit
 * set of category flags and a search string. apply first requires the entry's market status to
 * match the tab. With no flags set, every entry on that tab passes. Otherwise the selected
 * categories are OR-ed together and the result is AND-ed with the search match. Setters change the
 * state in place, so one instance can be reused as the user switches tab, search or flags.
 */
package net.quaritor.mobicontrol.appcatalog;

public class AppCatalogFilters {

    public static final int FILTER_NONE = 0 ;
    public static final int FILTER_BY_NEW = 1 ;
    public static final int FILTER_BY_MANDATORY = 2 ;
    public static final int FILTER_BY_FREE = 4 ;
    public static final int FILTER_BY_PAID = 8 ;
    /**
     * Equals 15 (1|2|4|8); AppCatalogStorage keeps the same value as its default filter flag.
     */
    public static final int FILTER_BY_ALL = FILTER_BY_NEW | FILTER_BY_MANDATORY | FILTER_BY_FREE | FILTER_BY_PAID;
    private boolean isMarketTabFlag;
    private int filterFlag;
    private String searchText;

    public AppCatalogFilters(boolean forMarket, int currentFlags, String searchString) {
        this.isMarketTabFlag = forMarket;
        this.filterFlag = currentFlags;
        this.searchText = searchString;
    }

    public boolean apply (AppCatalogEntry item) {
        boolean result = false ;
        if (shouldBeVisibleOnSelectedTab(item)) {
            // With no flags set, the search text is not checked at all, so searching has no effect
            // until some flag is chosen.
            if (noFiltersSelected()) {
                result = true;
            } else {
                // result starts false, so the first check may assign instead of OR. With flags 6
                // (MANDATORY|FREE), a paid mandatory entry gives false, then true.
                if ((filterFlag & FILTER_BY_FREE) == FILTER_BY_FREE) {
                    result = item.isFree() ;
                }
                if ((filterFlag & FILTER_BY_MANDATORY) == FILTER_BY_MANDATORY) {
                    result |= item.isMandatory();
                }
                if ((filterFlag & FILTER_BY_NEW) == FILTER_BY_NEW) {
                    result |= item.isNew();
                }
                if ((filterFlag & FILTER_BY_PAID) == FILTER_BY_PAID) {
                    // FREE and PAID together (12) admit every entry on the tab, before the search
                    // check.
                    result |= !item.isFree();
                }
                result &= item.contains(searchText);
            }
        }
        return result;

    }

    private boolean noFiltersSelected() {
        return filterFlag == FILTER_NONE;
    }

    private boolean shouldBeVisibleOnSelectedTab(AppCatalogEntry item) {
        return item.isMarketApp() == isMarketTabFlag;
    }

    public void setSearch(String searchString) {
        searchText = searchString;
    }

    public void switchTabFilter() {
        isMarketTabFlag = !isMarketTabFlag;
    }

    public boolean isMarketTab() {
        return isMarketTabFlag;
    }

    public void setFilterFlag(int flag) {
        filterFlag=flag;
    }
}
