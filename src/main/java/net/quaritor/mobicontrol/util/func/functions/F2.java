package net.quaritor.mobicontrol.util.func.functions;

/**
 * Second order generic function.
 * From formal point of view (P1, P2) -> R
 */
public abstract class F2<R, P1, P2> {
    public abstract R f(P1 first, P2 second);
}
