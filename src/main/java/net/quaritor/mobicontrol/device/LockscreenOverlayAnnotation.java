package net.quaritor.mobicontrol.device;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Guice annotation used to decorate the LockscreenOverlayProcessor.
 *
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface LockscreenOverlayAnnotation {
}
