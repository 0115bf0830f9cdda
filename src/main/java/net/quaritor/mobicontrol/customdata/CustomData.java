/*
 * Immutable name-value pair holding one custom data entry.
 */
package net.quaritor.mobicontrol.customdata;

public class CustomData {
    private final String name;
    private final String value;

    public CustomData(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Lets a failed read still report the entry's name, with an empty value.
     */
    public static CustomData empty(String name) {
        return new CustomData(name, "");
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
