/*
 * Makes state instances by reflection for any BaseConnectionMachineState subclass whose public
 * constructor takes just a StateMachineInternal. The class is fixed when newInstance is called,
 * and each newStateInstance call looks up that constructor and invokes it with the machine it is
 * given.
 */
package net.quaritor.comm.communication.statemachine.state;

import java.lang.reflect.Constructor;

import net.quaritor.comm.communication.statemachine.State;
import net.quaritor.comm.communication.statemachine.StateFactory;
import net.quaritor.comm.communication.statemachine.StateMachineInternal;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Factory for creating {@link State} instances of class type parameter with one constructor argument: {@link StateMachineInternal}.
 *
 */
public final class GeneralizedStateFactory<T extends Class<? extends BaseConnectionMachineState>> implements StateFactory {
        private final T clazz;

    private GeneralizedStateFactory(T facadeClass) {
        // A null class is rejected here, when the factory is made, rather than later when the
        // first state is built.
        Assert.notNull(facadeClass, "t parameter can't be null.");

        this.clazz = facadeClass;
    }

    public static <T extends Class<? extends BaseConnectionMachineState>> GeneralizedStateFactory<T> newInstance(T facadeClass) {
        return new GeneralizedStateFactory<>(facadeClass);
    }
    
    @Override
    public State newStateInstance(StateMachineInternal machine) {
    	try {
    		// getConstructor finds public constructors only, so a subclass whose matching
    		// constructor is not public fails at this point.
    		Constructor<? extends State> ctor = clazz.getConstructor(StateMachineInternal.class);
    		return ctor.newInstance(machine);
    	} catch (Exception e) {
    		// Every reflection failure becomes an unchecked exception with the cause attached: no
    		// matching constructor, access errors, and exceptions thrown inside the constructor
    		// itself.
    		throw new IllegalStateException("[GeneralizedStateFactory][newStateInstance] Failed to create state instance", e);
    	}
    }

}
