package com.obdator.engine;

/**
 * Stand-in for the engine SDK's match result (com.obdator, outside code): the definition that
 * matched.
 */
class DefinitionMetadata {
    private final String spyName;
    private final DefinitionCategoryEnum category;
    private final int definitionId;

    DefinitionMetadata(final String spyName, final DefinitionCategoryEnum category, final int definitionId) {
        this.spyName = spyName;
        this.category = category;
        this.definitionId = definitionId;
    }

    String getSpyName() {
        return spyName;
    }

    int getDefinitionId() {
        return definitionId;
    }

    @Override
    public String toString() {
        return spyName + " (" + category + ", " + definitionId + ')';
    }
}
