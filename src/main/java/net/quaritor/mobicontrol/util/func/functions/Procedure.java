package net.quaritor.mobicontrol.util.func.functions;

/**
 * Procedure function, represents idiom of imperative programming.
 */
public abstract class Procedure<P> implements F<Void, P> {
    @Override
    public Void f(final P param) {
        execute(param);

        // Void has no instances, so null is the only possible result.
        return null;
    }

    /**
     * Executes the procedure for param.
     */
    public abstract void execute(P param);
}
