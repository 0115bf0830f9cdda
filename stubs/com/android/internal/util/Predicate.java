package com.android.internal.util;

/**
 * Stand-in for the framework's hidden predicate interface (com.android.internal.util.Predicate,
 * gone from the SDK the build compiles against).
 */
public interface Predicate<T> {

    boolean apply(T t);
}
