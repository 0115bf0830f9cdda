package net.quaritor.mobicontrol.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a member whose visibility is wider than its production use, so that tests can reach it.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface VisibleForTesting {
}
