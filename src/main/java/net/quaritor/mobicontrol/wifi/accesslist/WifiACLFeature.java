package net.quaritor.mobicontrol.wifi.accesslist;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binding annotation for Wi-Fi ACL feature.
 * 
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.PARAMETER })
public @interface WifiACLFeature {
}
