/*
 * Guice qualifier for parameters, selecting the firewall-specific binding, as
 * ApplyFirewallControlHandler does for its FeatureProcessor.
 */
package net.quaritor.mobicontrol.firewall;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface FirewallFeature {
}
