/*
 * Guice type listener that, after any instance is injected, registers it on the MessageBus when it
 * implements MessageListener. It registers the instance once for each To destination in the
 * Subscribe annotations found on its class. A listener with no Subscribe is left unregistered and
 * logged with a warning, unless it carries ManualSubscription. Each registration goes through
 * MessageBus.registerListener, which logs and skips a listener already present for that
 * destination.
 */
package net.quaritor.mobicontrol.messagebus;

import android.util.Log;

import com.google.inject.TypeLiteral;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.ReflectionUtils;

/**
 * Responsible for all injectables which implement {@link MessageListener} interface
 * registration so that all destinations are registered by {@link MessageBus}
 * which allows the bus to deliver all the messages to the correct listeners.
 */
public class MessageListenerRegistrar implements TypeListener {

    private final MessageBus messageBus;

    public MessageListenerRegistrar(final MessageBus messageBus) {
        Assert.notNull(messageBus, "messageBus parameter can't be null.");
        this.messageBus = messageBus;
    }

    @Override
    public <I> void hear(final TypeLiteral<I> typeLiteral, final TypeEncounter<I> typeEncounter) {
        // The type test runs on the concrete injected instance, so it covers every bound type,
        // including those whose declared type is not a listener.
        typeEncounter.register(new InjectionListener<I>() {
            @Override
            public void afterInjection(final I instance) {
                if (instance instanceof MessageListener) {
                    handleMessageListener((MessageListener) instance);
                }
            }
        });
    }

    private void handleMessageListener(final MessageListener instance) {
        final Class<?> instanceClass = instance.getClass();
        // Every Subscribe returned here is merged by collectDestinations, so destinations from
        // several annotations all apply.
        final List<Subscribe> subscribes = ReflectionUtils.findClassAnnotations(instanceClass, Subscribe.class);

        // Without Subscribe the listener gets no destinations at all; ManualSubscription only
        // silences the warning and leaves registration to the caller.
        if (subscribes.isEmpty()) {
            final List<ManualSubscription> manualSubscription = ReflectionUtils.findClassAnnotations(instanceClass, ManualSubscription.class);

            if (manualSubscription.isEmpty()) {
                Log.w("soti",
                        instanceClass + " implements message listener interface, but does not provide @" + Subscribe.class + " targets and it is not marked with " + ManualSubscription.class);
            }

        } else {
            final List<To> destinations = collectDestinations(subscribes);

            for (final To destination : destinations) {
                // Only the To value is used and its action is ignored, so a class-level listener
                // receives every action sent to the destination, unlike method subscriptions in
                // SubscriberRegistrar.
                messageBus.registerListener(destination.value(), instance);
            }
        }
    }

    /**
     * Flattens the To arrays in annotation order; a destination that repeats is kept here and then
     * dropped by the bus duplicate check.
     */
    private static List<To> collectDestinations(final List<Subscribe> subscribes) {
        final List<To> destinations = new ArrayList<To>();

        for (final Subscribe subscribe : subscribes) {
            destinations.addAll(Arrays.asList(subscribe.value()));
        }

        return destinations;
    }
}
