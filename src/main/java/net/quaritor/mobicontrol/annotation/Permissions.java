package net.quaritor.mobicontrol.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Groups the permissions that the annotated code needs.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Permissions {
    Permission[] value();
}
