/*
 * Turns one rule value such as "ITM=3,5; DEVH=64; DEVL=32; CS0=1" into a CollectedItems group.
 * KeyValueString splits the keys. The watermarks are read in kilobytes and converted to bytes.
 * Each item id is paired with a schedule looked up in ScheduleStorage. Any NumberFormatException
 * from the numeric fields is rethrown as CollectedItemsParseException.
 */
package net.quaritor.mobicontrol.datacollection;

import com.google.inject.Inject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;

import org.jetbrains.annotations.NotNull;

/**
 * Parser for representation of collected items parameters.
 */
class CollectedItemsParser {

    @VisibleForTesting
    static final String DEVH_TOKEN = "DEVH";
    @VisibleForTesting
    static final String DEVL_TOKEN = "DEVL";

    @VisibleForTesting
    static final String ITEMS_TOKEN = "ITM";
    @VisibleForTesting
    static final String SCHEDULE_ID_TOKEN = "CS0";

    @VisibleForTesting
    static final int BYTES_IN_KBYTE = 1024;

    private final ScheduleStorage scheduleStorage;

    @Inject
    CollectedItemsParser(@NotNull final ScheduleStorage scheduleStorage) {
        this.scheduleStorage = scheduleStorage;
    }

    /**
     * Parses parameters of collected item from settings. {@code value} should contain in key-value format: ITM=i1,i2,...,iN; DEVH=Hi; DEVL=Lo; CS0=Schedule_ID.
     * Hi and Lo - hi and low watermarks in kilobytes
     *
     * @param value - string representation of collected item settings
     * @param ruleId - id of rule that to which collected items belong
     * @param section - name of {@value CollectedItemsStorage#SECTION_DATA_COLLECTION} or
     * {@value CollectedItemsStorage#SECTION_TEM_COLLECTION}
     *
     * @return parsed {@link net.quaritor.mobicontrol.datacollection.CollectedItems}
     */
    public CollectedItems parse(final String value, final int ruleId, final String section) {
        Assert.notNull(value, "value parameter can't be null.");

        try {
            // Only NumberFormatException is translated, so other runtime failures from doParse
            // pass through unchanged.
            return doParse(value, ruleId, section);
        } catch (final NumberFormatException e) {
            throw new CollectedItemsParseException(value, e);
        }
    }

    private CollectedItems doParse(final String value, final int ruleId, final String section) {
        final KeyValueString keyValueStr = new KeyValueString(value);

        // A missing DEVH gives 0, while DEVH=64 gives 64 * 1024 = 65536 bytes. The multiplication
        // is done in int before the value is stored as a long watermark.
        final int hiWaterMark = keyValueStr.getInt(DEVH_TOKEN, 0) * BYTES_IN_KBYTE;
        final int lowWaterMark = keyValueStr.getInt(DEVL_TOKEN, 0) * BYTES_IN_KBYTE;

        List<Integer> collectedItemIds = parseItemIds(keyValueStr.getString(ITEMS_TOKEN));

        final Set<CollectedItem> collectedItems = new HashSet<>();
        CollectedItems items;
        for (final Integer id : collectedItemIds) {
            // Every item in the rule shares the same CS0 schedule id. The lookup still keys on
            // rule, item and section, so each item can get its own Schedule.
            final int scheduleId = keyValueStr.getInt(SCHEDULE_ID_TOKEN, 0);
            final Schedule schedule = scheduleStorage.get(scheduleId, ruleId, id, section);
            // If any item has no schedule, the whole rule becomes an empty group with zero
            // watermarks. Items already gathered in this loop are dropped.
            if (schedule == null) {
                items = new CollectedItems(new HashSet<CollectedItem>(), 0, 0);
                return items;
            } else {
                // Only TEM items keep their rule id, and DataCollection items get rule id 0.
                // CollectedDataStorage keys stored records on this rule id.
                final CollectedItem collectedItem = new CollectedItem(id, isTemRule(section) ? ruleId : 0, schedule);
                collectedItems.add(collectedItem);
            }
        }

        items = new CollectedItems(collectedItems, hiWaterMark, lowWaterMark);

        return items;
    }

    private boolean isTemRule(final String section) {
        return CollectedItemsStorage.SECTION_TEM_COLLECTION.equals(section);
    }

    /**
     * Single quotes are removed before splitting on commas, so "'3,5'" becomes [3, 5]. A
     * non-numeric token throws NumberFormatException, and parse turns it into
     * CollectedItemsParseException.
     */
    private static List<Integer> parseItemIds(final String tokens) {
        final List<String> itemTokens = StringUtils.split(StringUtils.removeSingleQuotes(tokens), ",");
        return FIterable.of(itemTokens).map(new F<Integer, String>() {
            @Override
            public Integer f(final String p) {
                return Integer.valueOf(p);
            }
        }).toList();
    }

}
