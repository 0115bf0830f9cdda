/*
 * Guice binding annotation, kept at runtime and allowed only on parameters, that marks the
 * injected int the wipe managers take as androidPlatform.
 */
package net.quaritor.mobicontrol.device;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
// Platform annotation for injectable parameters
public @interface Platform {
}
