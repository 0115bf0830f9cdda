/*
 * Guice binding annotation for parameters. It selects the executor bound for the pipeline, as used
 * in ExecutionPipeline's constructor.
 */
package net.quaritor.mobicontrol.pipeline;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Pipeline {
}
