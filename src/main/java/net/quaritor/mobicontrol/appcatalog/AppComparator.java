/*
 * Sort orders for catalog entries, each constant its own Comparator with a numeric id from 0 to 3,
 * exposed through getId. Name and developer orders compare lowercased strings; cost is ascending
 * price; installed order puts uninstalled entries first.
 */
package net.quaritor.mobicontrol.appcatalog;

import java.util.Comparator;

public enum  AppComparator implements Comparator<AppCatalogEntry> {

        SORT_BY_NAME(0) {
            @Override
            public int compare(AppCatalogEntry object1, AppCatalogEntry object2) {
                // Lowercasing both names makes "apple" and "Apple" compare as equal.
                return object1.getName().toLowerCase().compareTo(object2.getName().toLowerCase());
            }
        },
        SORT_BY_COST(1) {
            @Override
            public int compare(AppCatalogEntry object1, AppCatalogEntry object2) {
                // Ascending. For prices 2 and 5 the result is -1, and equal prices give 0.
                return object1.getPrice() < object2.getPrice() ?
                        -1 : object1.getPrice() == object2.getPrice() ? 0 : 1 ;
            }
        },
        SORT_BY_INSTALLED(2) {
            @Override
            public int compare(AppCatalogEntry object1, AppCatalogEntry object2) {
                // Returns -1 only when the first entry is not installed and the second is;
                // both-installed and neither-installed pairs tie.
                return !object1.isAppInstalled() && object2.isAppInstalled() ?
                        -1 : object1.isAppInstalled() && !object2.isAppInstalled() ? 1 : 0;
            }
        },
    SORT_BY_DEVELOPER(3) {
        @Override
        public int compare(AppCatalogEntry object1, AppCatalogEntry object2) {
            return object1.getVendor().toLowerCase().compareTo(object2.getVendor().toLowerCase());
        }
    };

    private int id;
    public int getId(){
        return this.id;
    }

    AppComparator(int i){
        this.id = i;
    }
}
