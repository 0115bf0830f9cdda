package net.quaritor.mobicontrol.messagebus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marker which informs {@link MessageBus} of the destinations a
 * method or listener class receives messages from.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Subscribe {

    /**
     * An array of destinations.
     *
     * @return an array of destinations.
     */
    To[] value();

}
