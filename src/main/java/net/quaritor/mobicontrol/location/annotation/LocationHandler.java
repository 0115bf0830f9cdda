/*
 * Guice binding qualifier for parameters, kept at runtime so the injector can read it when picking
 * a binding.
 */
package net.quaritor.mobicontrol.location.annotation;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface LocationHandler { }
