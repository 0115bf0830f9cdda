package net.quaritor.mobicontrol.module;

import com.google.inject.Binder;
import com.google.inject.Module;

/**
 * Interface for visitors of Guice modules.
 */
public interface ModuleVisitor {

    /**
     * Supplies the Guice Binder that this visitor uses.
     */
    void init(Binder binder);

    void visit(Module module);

}
