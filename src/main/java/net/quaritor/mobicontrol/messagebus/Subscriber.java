package net.quaritor.mobicontrol.messagebus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation which marks a class whose {@link Subscribe} annotated methods
 * should be attached to the message bus by {@link SubscriberRegistrar}.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Subscriber {

}
