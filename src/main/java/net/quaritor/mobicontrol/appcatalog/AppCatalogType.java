/*
 * Two catalog app types, each with a label returned by toString and a public numeric id:
 * Enterprise 1, Consumer 0.
 */
package net.quaritor.mobicontrol.appcatalog;

import org.jetbrains.annotations.Nullable;

public enum AppCatalogType {

    APP_TYPE_ENTERPRISE ("Enterprise",1),
    APP_TYPE_CONSUMER("Consumer",0);


    public final int id;
    private final String type;

    AppCatalogType(String type, int id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public String toString() {
        return type;
    }

    /**
     * Matches the label case-insensitively, so "enterprise" gives APP_TYPE_ENTERPRISE. An unknown
     * or null name returns null, because equalsIgnoreCase(null) is false.
     */
    @Nullable
    public static  AppCatalogType fromString(String name) {
        final AppCatalogType[] values = AppCatalogType.values();
        for (AppCatalogType value : values) {
            if (value.toString().equalsIgnoreCase(name)){
                return value;
            }
        }
        return null;
    }

}
