/*
 * Guice binding annotation; runtime retention lets the injector read it when matching bindings.
 */
package net.quaritor.mobicontrol.logging;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface MdmLog {}
