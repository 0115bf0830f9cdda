package net.quaritor.mobicontrol.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a parameter through which a value is passed back out to the caller.
 */
@Target(ElementType.PARAMETER)
public @interface Out {
}
