/*
 * Runtime-retained Guice binding annotation marking remote-control bindings, such as its
 * UnsupportedCommandHandler.
 */
package net.quaritor.mobicontrol.remotecontrol;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface Rc {
}
