/*
 * Guice type listener that, after injection, scans any instance whose class carries Subscriber for
 * methods annotated with Subscribe. It registers one MethodMessageListener per method and
 * destination on the MessageBus. Each wrapper filters by the To action and then invokes the method
 * reflectively, either with no argument or with the Message. Signatures are checked while
 * registering, so an incompatible method throws IllegalStateException during injection rather than
 * at delivery. Unlike MessageListenerRegistrar, the instance need not implement MessageListener.
 */
package net.quaritor.mobicontrol.messagebus;

import android.text.TextUtils;
import android.util.Log;

import com.google.inject.TypeLiteral;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.ReflectionUtils;
import net.quaritor.mobicontrol.util.func.functions.F2;

/**
 * Handles injection of a {@link Subscriber} annotated instance and attaches
 * its {@link Subscribe} annotated methods to a message bus.
 */
public class SubscriberRegistrar implements TypeListener {

    private final MessageBus messageBus;

    public SubscriberRegistrar(final MessageBus messageBus) {
        Assert.notNull(messageBus, "messageBus parameter can't be null.");

        this.messageBus = messageBus;
    }

    @Override
    public <I> void hear(final TypeLiteral<I> typeLiteral, final TypeEncounter<I> typeEncounter) {
        typeEncounter.register(new InjectionListener<I>() {
                                   @Override
                                   public void afterInjection(final I instance) {
                                       // Only classes marked Subscriber are scanned; Subscribe
                                       // methods on any other class are never attached.
                                       if (ReflectionUtils.isAnnotatedWith(instance.getClass(), Subscriber.class)) {
                                           handleSubscriber(instance);
                                       }
                                   }
                               }
        );
    }

    private void handleSubscriber(final Object instance) {
        final Class<?> instanceClass = instance.getClass();
        // Maps each method to the Subscribe annotation chosen by MethodAnnotationMatcher.
        final Map<Method, Subscribe> subscribes = ReflectionUtils.findMethodAnnotations(instanceClass, new MethodAnnotationMatcher());

        if (subscribes.isEmpty()) {
            Log.w("soti", instanceClass + " declares @"
                    + Subscriber.class + ", but does not provide @"
                    + Subscribe.class + " target methods"
            );
        } else {
            // Logs the thread name and the whole method-to-subscription map at info level each
            // time a subscriber is injected.
            Log.i("soti", Thread.currentThread().getName()
                    + "|[SubscriberRegistrar][handleSubscriber] - "
                    + instance.getClass() + " subscribes: " + subscribes
            );

            // Methods are validated and registered one at a time, so an exception part way through
            // leaves the earlier methods already registered.
            for (final Map.Entry<Method, Subscribe> entry : subscribes.entrySet()) {
                registerMethodListener(instance, entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Attaches a method which handles messages to a message bus.
     * Method must have zero number of parameters or single {@link Message}
     *
     * @param instance  instance of a method caller.
     * @param method    method itself.
     * @param subscribe subscriber.
     */
    private void registerMethodListener(final Object instance, final Method method, final Subscribe subscribe) {
        // Validation comes before setAccessible and registration, so an incompatible method gets
        // no destination at all.
        validateMethodSignature(method);

        // Lets private or package-private handler methods be invoked reflectively later, whichever
        // thread sends the message.
        method.setAccessible(true);

        for (final To destinationMeta : subscribe.value()) {
            final String destination = destinationMeta.value();
            final String action = destinationMeta.action();

            // Each destination gets its own wrapper, and the wrapper does not override equals, so
            // the bus duplicate check compares wrappers by identity and never by method.
            messageBus.registerListener(destination, new MethodMessageListener(action, method, instance));
        }
    }

    private static void validateMethodSignature(final Method method) {
        final Class<?>[] parameterTypes = method.getParameterTypes();
        final String message = String.format("Method %s is not compatible with %s."
                + " Method should have zero arguments or single %s argument", method, Subscribe.class, Message.class
        );

        // Examples: m() and m(Message) pass, while m(String) and m(Message, Object) throw; a
        // subtype of Message is rejected too, because the check uses equals rather than
        // isAssignableFrom.
        if (parameterTypes.length > 1) {
            throw new IllegalStateException(message);
        }

        if (parameterTypes.length == 1) {
            if (!parameterTypes[0].equals(Message.class)) {
                throw new IllegalStateException(message);
            }
        }
    }

    /**
     * Simple message listener which handles message and passes them to the given method.
     */
    private static class MethodMessageListener implements MessageListener {

        private final Object instance;

        private final Method method;

        private final String action;

        public MethodMessageListener(final String action, final Method method, final Object instance) {
            this.action = action;
            this.method = method;
            this.instance = instance;
        }

        @Override
        public void receive(final Message message) throws MessageListenerException {
            // An empty action accepts every message; with an action such as "start", a message for
            // which isSameAction("start") is false returns without invoking the method.
            if (!TextUtils.isEmpty(action) && !message.isSameAction(action)) {
                return;
            }

            try {
                invoke(message);
            } catch (final IllegalAccessException e) {
                // IllegalAccessException is rethrown unchecked, which MessageBus wraps as
                // MessageBusException; an exception thrown inside the handler arrives as
                // InvocationTargetException and becomes MessageListenerException, which the
                // continueOnFailure sender logs and skips.
                throw new IllegalStateException(e);
            } catch (final InvocationTargetException e) {
                throw new MessageListenerException(e);
            }
        }

        private void invoke(final Message message) throws IllegalAccessException, InvocationTargetException {
            // The parameter count picks the call form; validateMethodSignature has already limited
            // it to zero parameters or one Message.
            if (method.getParameterTypes().length == 0) {
                method.invoke(instance);
            } else {
                method.invoke(instance, message);
            }
        }
    }

    /**
     * Returns the first Subscribe among a method's annotations, or null when the method has none.
     */
    private static class MethodAnnotationMatcher extends F2<Subscribe, Method, List<Annotation>> {
        @Override
        public Subscribe f(final Method method, final List<Annotation> annotations) {
            Subscribe subscribe = null;

            for (final Annotation annotation : annotations) {
                if (annotation instanceof Subscribe) {
                    subscribe = (Subscribe) annotation;

                    break;
                }
            }

            return subscribe;
        }
    }
}
