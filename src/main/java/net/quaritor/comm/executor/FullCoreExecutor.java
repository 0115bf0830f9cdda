package net.quaritor.comm.executor;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to be used with {@link java.util.concurrent.ExecutorService} to tell the
 * DI container to inject one suitable for compute intensive tasks (i.e. using all of the CPU cores).
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface FullCoreExecutor {
}
