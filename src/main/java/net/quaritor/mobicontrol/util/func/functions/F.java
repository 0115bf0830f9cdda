package net.quaritor.mobicontrol.util.func.functions;

/**
 * First order generic function.
 * From formal point of view P -> R
 */
public interface F<R, P> {
    /**
     * Maps one param to a result. R is the first type parameter and P the second, so the order is
     * reversed from P -> R.
     */
    R f(P param);
}
