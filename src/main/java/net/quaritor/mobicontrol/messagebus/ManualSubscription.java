package net.quaritor.mobicontrol.messagebus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks listener does not provide any subscription. This means that
 * listener should be manually registered in a {@link MessageBus}.
 * Use this annotation mainly as a mark.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ManualSubscription {

}
