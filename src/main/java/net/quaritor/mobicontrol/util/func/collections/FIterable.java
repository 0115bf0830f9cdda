package net.quaritor.mobicontrol.util.func.collections;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.util.func.functions.F;
import net.quaritor.mobicontrol.util.func.functions.F2;

/**
 * Functional view of a sequence of items. Each step makes a new list, so the source is read once,
 * when the view is created.
 */
public class FIterable<T> implements Iterable<T> {
    private final List<T> items;

    protected FIterable(final List<T> items) {
        this.items = items;
    }

    public static <T> FIterable<T> of(final Iterable<T> items) {
        return new FIterable<>(copy(items));
    }

    @SafeVarargs
    public static <T> FIterable<T> of(final T... items) {
        final List<T> list = new ArrayList<>();
        Collections.addAll(list, items);
        return new FIterable<>(list);
    }

    public static <T> FIterable<T> of(final Enumeration<T> items) {
        return new FIterable<>(Collections.list(items));
    }

    protected static <T> List<T> copy(final Iterable<T> items) {
        final List<T> list = new ArrayList<>();
        for (final T item : items) {
            list.add(item);
        }
        return list;
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    public FIterable<T> filter(final F<Boolean, ? super T> predicate) {
        return new FIterable<>(select(predicate));
    }

    protected List<T> select(final F<Boolean, ? super T> predicate) {
        final List<T> result = new ArrayList<>();
        for (final T item : items) {
            if (predicate.f(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public <R> FIterable<R> map(final F<R, ? super T> mapper) {
        final List<R> result = new ArrayList<>();
        for (final T item : items) {
            result.add(mapper.f(item));
        }
        return new FIterable<>(result);
    }

    public <R> FIterable<R> flatMap(final F<? extends Iterable<R>, ? super T> mapper) {
        final List<R> result = new ArrayList<>();
        for (final T item : items) {
            for (final R mapped : mapper.f(item)) {
                result.add(mapped);
            }
        }
        return new FIterable<>(result);
    }

    public Optional<T> findFirst(final F<Boolean, ? super T> predicate) {
        for (final T item : items) {
            if (predicate.f(item)) {
                return Optional.fromNullable(item);
            }
        }
        return Optional.absent();
    }

    public boolean any(final F<Boolean, ? super T> predicate) {
        return findFirst(predicate).isPresent();
    }

    public boolean all(final F<Boolean, ? super T> predicate) {
        for (final T item : items) {
            if (!predicate.f(item)) {
                return false;
            }
        }
        return true;
    }

    public <R> R reduce(final R initial, final F2<R, R, ? super T> accumulator) {
        R result = initial;
        for (final T item : items) {
            result = accumulator.f(result, item);
        }
        return result;
    }

    public void apply(final F<Void, ? super T> procedure) {
        for (final T item : items) {
            procedure.f(item);
        }
    }

    public List<T> toList() {
        return new ArrayList<>(items);
    }

    public Set<T> toSet() {
        return new LinkedHashSet<>(items);
    }
}
