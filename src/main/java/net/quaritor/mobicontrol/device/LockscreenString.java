package net.quaritor.mobicontrol.device;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Guice annotation for LockscreenString feature.
 * @see LockscreenStringProcessor
 */
@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface LockscreenString {
}
