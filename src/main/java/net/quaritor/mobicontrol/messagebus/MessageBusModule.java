/*
 * Guice module that builds one MessageBus, backed by a single worker thread for async sends, and
 * installs two type listeners so injected objects are attached to that bus automatically.
 */
package net.quaritor.mobicontrol.messagebus;

import com.google.inject.AbstractModule;
import com.google.inject.matcher.Matchers;

import java.util.concurrent.Executors;

import net.quaritor.mobicontrol.module.Id;

/**
 * Message bus module. During injection this module resolves
 * message listener registration.
 */
@Id("messagebus")
public class MessageBusModule extends AbstractModule {

    @Override
    protected void configure() {
        final MessageBus messageBus = new MessageBus(Executors.newSingleThreadExecutor());

        // Both registrars see every type through Matchers.any() and filter instances themselves:
        // one handles MessageListener implementers, the other handles @Subscriber classes.
        bindListener(Matchers.any(), new MessageListenerRegistrar(messageBus));
        bindListener(Matchers.any(), new SubscriberRegistrar(messageBus));

        // Binding the very instance the registrars hold means injected code sends on the bus that
        // listeners were registered with.
        bind(MessageBus.class).toInstance(messageBus);
    }

}
