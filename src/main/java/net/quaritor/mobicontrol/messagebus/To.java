package net.quaritor.mobicontrol.messagebus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A marker used to specify destination of a method.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface To {

    /**
     * Returns the destination.
     *
     * @return a destination.
     */
    String value();

    /**
     * Returns the action messages must match; empty accepts any action.
     *
     * @return the action
     */
    String action() default "";
}
