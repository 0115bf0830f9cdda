package net.quaritor.mobicontrol.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Documents an Android permission that the annotated code needs to call the target class.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Permission {
    String id();

    Class<?> target();
}
