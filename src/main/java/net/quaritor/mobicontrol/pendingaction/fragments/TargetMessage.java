/*
 * A runtime-retained annotation naming a message destination (value) and an optional action, which
 * defaults to empty; it is read by reflection when a message is sent.
 */
package net.quaritor.mobicontrol.pendingaction.fragments;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface TargetMessage {

	public String value();

	public String action() default "";
}
