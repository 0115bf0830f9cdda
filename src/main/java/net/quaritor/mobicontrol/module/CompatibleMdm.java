/*
 * Runtime-retained annotation for types that lists the Mdm values a type declares itself
 * compatible with, so reflection can read it.
 */
package net.quaritor.mobicontrol.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.quaritor.mobicontrol.configuration.Mdm;

/**
 * Defines compatible MDM vendor(s).
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface CompatibleMdm {
    Mdm[] value();
}
