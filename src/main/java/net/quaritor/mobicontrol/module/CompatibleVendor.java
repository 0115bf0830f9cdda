/*
 * Runtime-retained annotation for types that lists the Vendor values a type declares itself
 * compatible with, so reflection can read it.
 */
package net.quaritor.mobicontrol.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.quaritor.mobicontrol.configuration.Vendor;

/**
 * Defines compatible device vendor(s).
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface CompatibleVendor {
    Vendor[] value();
}
