package net.quaritor.mobicontrol.util.func.collections;

import android.util.SparseArray;

/**
 * Map builders.
 */
public final class Maps {

    private Maps() {
    }

    /**
     * Builds a sparse array from alternating int keys and values.
     */
    @SuppressWarnings("unchecked")
    public static <V> SparseArray<V> sparseArray(final Object... keysAndValues) {
        final SparseArray<V> array = new SparseArray<>(keysAndValues.length / 2);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            array.put((Integer) keysAndValues[i], (V) keysAndValues[i + 1]);
        }
        return array;
    }
}
