package net.quaritor.mobicontrol.util.func.functions;

/**
 * Predicate function.
 * From formal point of view P -> boolean
 */
public abstract class Predicate<P> implements F<Boolean, P> {
    @Override
    public abstract Boolean f(P param);

    /**
     * Predicate function always evaluates to False.
     */
    public static <T> Predicate<T> falsePredicate() {
        // A new anonymous instance is made on every call. The param is ignored, so null is
        // accepted.
        return new Predicate<T>() {
            @Override
            public Boolean f(T param) {
                return Boolean.FALSE;
            }
        };
    }
}
