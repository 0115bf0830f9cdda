package net.quaritor.mobicontrol.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.util.func.functions.F2;

/**
 * Annotation lookups over a class and its superclasses.
 */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    public static boolean isAnnotatedWith(final Class<?> clazz, final Class<? extends Annotation> annotation) {
        return !findClassAnnotations(clazz, annotation).isEmpty();
    }

    /**
     * The annotations of that type on the class and each of its superclasses, nearest first.
     */
    public static <A extends Annotation> List<A> findClassAnnotations(final Class<?> clazz, final Class<A> annotation) {
        final List<A> found = new ArrayList<>();
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            final A value = current.getAnnotation(annotation);
            if (value != null) {
                found.add(value);
            }
        }
        return found;
    }

    /**
     * Gives each method the class and its superclasses declare, whatever its access, the matcher's
     * result for its annotations, keeping the methods whose result is not null.
     */
    public static <A> Map<Method, A> findMethodAnnotations(final Class<?> clazz, final F2<A, Method, List<Annotation>> matcher) {
        final Map<Method, A> found = new LinkedHashMap<>();
        for (Class<?> type = clazz; type != null && type != Object.class; type = type.getSuperclass()) {
            for (final Method method : type.getDeclaredMethods()) {
                final A value = matcher.f(method, Arrays.asList(method.getAnnotations()));
                if (value != null) {
                    found.put(method, value);
                }
            }
        }
        return found;
    }
}
