package net.quaritor.mobicontrol.util.func.collections;

import java.util.List;

import net.quaritor.mobicontrol.util.func.functions.F;

/**
 * {@link FIterable} whose filter keeps the Iter type.
 */
public class Iter<T> extends FIterable<T> {

    private Iter(final List<T> items) {
        super(items);
    }

    public static <T> Iter<T> of(final Iterable<T> items) {
        return new Iter<>(copy(items));
    }

    @Override
    public Iter<T> filter(final F<Boolean, ? super T> predicate) {
        return new Iter<>(select(predicate));
    }
}
