package net.quaritor.mobicontrol.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines the compatible platform (API level) range; 0 means no bound. A non-zero value pins both
 * bounds to one level.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface CompatiblePlatform {
    int value() default 0;

    int min() default 0;

    int max() default 0;
}
