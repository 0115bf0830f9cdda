/*
 * Marks command classes whose arguments DefaultCommandExecutor must not log; runtime retention
 * lets its isAnnotationPresent check see the annotation.
 */
package net.quaritor.mobicontrol.script;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExcludeFromLogs {

}
