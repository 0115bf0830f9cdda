package com.obdator.engine;

/**
 * Stand-in for the engine SDK's definition categories (com.obdator, outside code).
 */
enum DefinitionCategoryEnum {
    Virus(0),
    Trojan(1),
    Spyware(2),
    Adware(3);

    private final int value;

    DefinitionCategoryEnum(final int value) {
        this.value = value;
    }

    /**
     * Null for a number no category has.
     */
    static DefinitionCategoryEnum fromValue(final int value) {
        for (final DefinitionCategoryEnum category : values()) {
            if (category.value == value) {
                return category;
            }
        }
        return null;
    }
}
