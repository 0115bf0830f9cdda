/*
 * Runtime-retained type annotation listing DeviceModel values, readable through reflection while
 * the application runs.
 */
package net.quaritor.mobicontrol.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.quaritor.mobicontrol.configuration.DeviceModel;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface CompatibleModel {
    DeviceModel[] value();
}
