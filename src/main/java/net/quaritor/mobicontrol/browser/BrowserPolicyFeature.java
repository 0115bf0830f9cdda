/*
 * Guice binding annotation that tells the browser FeatureProcessor apart from other
 * FeatureProcessor bindings.
 */
package net.quaritor.mobicontrol.browser;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface BrowserPolicyFeature {
}
