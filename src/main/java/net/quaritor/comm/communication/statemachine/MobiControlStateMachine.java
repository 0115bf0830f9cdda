/*
 * Keeps the connection's current state and moves between states built fresh from injected
 * factories. Two single-thread executors split the work: switcher applies switch requests one at a
 * time in submission order, and stateExecutor runs each new state's task, so a state starts only
 * after the previous one's run returns. The constructor starts the state marked as starting. After
 * each switch, a broadcast on the message bus carries the new state name, the server address and
 * the previous state's ordinal. Events go straight to whichever state instance is current.
 */
package net.quaritor.comm.communication.statemachine;

import android.os.Bundle;

import com.google.common.base.Optional;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.comm.communication.net.ConnectionContext;
import net.quaritor.comm.connectionsettings.DeploymentServer;
import net.quaritor.mobicontrol.event.EventMessage;
import net.quaritor.mobicontrol.event.EventMessageType;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

@Singleton
public class MobiControlStateMachine implements StateMachineApi, StateMachineInternal {
    public static final String PREV_STATE_ID_KEY = "PrevState";
    public static final String SERVER_KEY = "Server";

    /**
     * Every id the machine may switch to needs a factory here, or the switch throws and is only
     * logged.
     */
    private final Map<StateId, StateFactory> states;
    private final ConnectionContext context;
    private final MessageBus messageBus;
    private final Logger logger;
    private State currentState;
    private StateId currentStateId;
    private final ExecutorService stateExecutor;

    private final ExecutorService switcher;

    @Inject
    public MobiControlStateMachine(@States Map<StateId, StateFactory> states, ConnectionContext context,
                                   MessageBus messageBus, Logger logger) {
        this.logger = logger;
        Assert.notNull(states, "states parameter can't be null.");
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(messageBus, "messageBus parameter can't be null.");
        this.states = states;
        this.context = context;
        this.messageBus = messageBus;
        this.stateExecutor = Executors.newSingleThreadExecutor();
        this.switcher = Executors.newSingleThreadExecutor();
        setStartingState();
    }

    private void setStartingState() {
        // Takes the first key whose isStartingState is true; with StateId as shown only
        // DISCONNECTED qualifies, so leaving it out of the map makes construction throw.
        for (StateId stateId : states.keySet()) {
            if (stateId.isStartingState()) {
                currentStateId = stateId;
                currentState = newStateInstance(stateId);
                stateExecutor.submit(currentState);
                return;
            }
        }
        throw new StateMachineException("++[MobiControlStateMachine][setStartingState] No starting state exists");
    }

    private State getStateById(StateId stateId) {
        // Builds a new instance on every call; states are never reused, so anything kept inside a
        // State is lost when the machine leaves it.
        return newStateInstance(stateId);
    }

    private State newStateInstance(StateId stateId) {
        if (!states.containsKey(stateId)) {
            throw new StateMachineException("[MobiControlStateMachine][newStateInstance] Unknown state: " + stateId);
        }

        return states.get(stateId).newStateInstance(this);
    }

    @Override
    public void handleEvent(StateEvent event) {
        // Runs on the caller's thread; since switches are applied later on the switcher thread, an
        // event sent right after switchTo still reaches the state that was current before it.
        currentState.handleEvent(event);
    }

    @Override
    public StateId getCurrentState() {
        return currentStateId;
    }

    @Override
    public boolean isDisconnected() {
        return currentStateId == StateId.DISCONNECTING || currentStateId == StateId.DISCONNECTED
                || currentStateId == StateId.WAITING;
    }

    @Override
    public void switchTo(@NotNull final StateId stateId) {
        logger.debug("[MobiControlStateMachine][switchTo] Request to switch to to %s ", stateId);
        // Compared before queueing, so a request for the state already current is dropped here.
        if (stateId != currentStateId) {
            switcher.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        State prevState = currentState;
                        currentState = getStateById(stateId);
                        logger.debug("[MobiControlStateMachine][switchTo] switching from %s to %s start",
                                prevState.getClass().getSimpleName(), currentState.getClass().getSimpleName());
                        StateId prevStateId = currentStateId;
                        currentStateId = stateId;
                        // Queued behind the previous state's task on the single-thread executor,
                        // so it starts once that task has returned.
                        stateExecutor.submit(currentState);
                        sendStateChangeNotification(stateId, prevStateId);
                        logger.debug("[MobiControlStateMachine][switchTo] switching from %s to %s end",
                                prevState.getClass().getSimpleName(), currentState.getClass().getSimpleName());
                    } catch (Exception e) {
                        // An unknown id throws in getStateById before any field changes, so the
                        // machine stays in its previous state and the request is only logged.
                        logger.error("[MobiControlStateMachine][switchTo] failed to instantiate state " +
                                stateId, e);
                    }
                }
            });
        }
    }

    @Override
    public void sendStateChangeNotification(StateId currentStateId, StateId previousStateId) {
        Bundle messageData = new Bundle();
        Optional<DeploymentServer> server = context.getServer();
        // An absent server still writes the key, with an empty string.
        messageData.putString(SERVER_KEY, server.isPresent() ? server.get().getAddress() : "");
        // Receivers get the ordinal, so this value depends on the declaration order in StateId.
        messageData.putInt(PREV_STATE_ID_KEY, previousStateId.ordinal());

        logger.info("[MobiControlStateMachine][sendStateChangeNotification] sending state change notification %s", currentStateId);
        messageBus.sendMessageSilently(
                Message.forDestinationAndAction(Transportation.Destination.CONNECTION_STATE_CHANGED, currentStateId.name(), messageData));
    }

    @Override
    public void addEventLogInfoMessage(String text) {
        Bundle b = new Bundle();
        EventMessage eventMessage = new EventMessage(EventMessageType.EVENT_LOG_INFO, new Date(System.currentTimeMillis()), text);

        b.putParcelable("message", eventMessage);
        // No action is set; the event travels in the bundle under the "message" key.
        Message message = Message.forDestinationAndAction("net.quaritor.mobicontrol.ADD_LOG_EVENT", null, b);
        messageBus.sendMessageSilently(message);
    }

    @Override
    @NotNull
    public ConnectionContext getContext() {
        return context;
    }
}
