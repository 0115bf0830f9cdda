/*
 * Guice module that wires the communication feature. It binds integer message types to message
 * providers and to handlers, binds state ids to state factories, and builds a map of binary
 * sub-type strategies. It also binds the connection, state machine, queue, timer and manager
 * classes, mostly as singletons. configure runs the handler setup, then the provider setup, then
 * the state bindings, then the strategy hook. Subclasses extend it by overriding the protected
 * configure methods and by adding entries through the exposed map binders.
 */
package net.quaritor.comm.communication.module;

import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.comm.BinaryDataMsgStrategy;
import net.quaritor.comm.CommBinaryDataMsg;
import net.quaritor.comm.CommBinaryDataSubType;
import net.quaritor.comm.CommConnInfoMsg;
import net.quaritor.comm.CommContentBlockMsg;
import net.quaritor.comm.CommContentSyncMsg;
import net.quaritor.comm.CommDeltaPackageListMsg;
import net.quaritor.comm.CommDevConfigMsg;
import net.quaritor.comm.CommErrorMsg;
import net.quaritor.comm.CommGeneralReqMsg;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.CommPulseMsg;
import net.quaritor.comm.CommScriptMsg;
import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.comm.communication.WakeLockManager;
import net.quaritor.comm.communication.module.providers.DSConnectedStateProvider;
import net.quaritor.comm.communication.module.providers.DSConnectingStateProvider;
import net.quaritor.comm.communication.module.providers.DisconnectedStateProvider;
import net.quaritor.comm.communication.module.providers.EnrolledStateProvider;
import net.quaritor.comm.communication.module.providers.EnrollingConnectedStateProvider;
import net.quaritor.comm.communication.module.providers.EnrollmentConnectingStateProvider;
import net.quaritor.comm.communication.net.ConnectionContext;
import net.quaritor.comm.communication.net.ConnectionFactory;
import net.quaritor.comm.communication.net.MCConnectionContext;
import net.quaritor.comm.communication.net.MCWireMessageDecoder;
import net.quaritor.comm.communication.net.WireMessageDecoder;
import net.quaritor.comm.communication.processing.IncomingMessageQueue;
import net.quaritor.comm.communication.processing.MCIncomingMessageQueue;
import net.quaritor.comm.communication.processing.MCMessageQueue;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.communication.processing.PulseMessageTimer;
import net.quaritor.comm.communication.statemachine.MobiControlStateMachine;
import net.quaritor.comm.communication.statemachine.StateFactory;
import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.communication.statemachine.StateMachineApi;
import net.quaritor.comm.communication.statemachine.StateMachineInternal;
import net.quaritor.comm.communication.statemachine.States;
import net.quaritor.comm.communication.statemachine.state.DisconnectingState;
import net.quaritor.comm.communication.statemachine.state.GeneralizedStateFactory;
import net.quaritor.comm.connectionschedule.ConnectionScheduleItemParser;
import net.quaritor.comm.connectionschedule.ConnectionScheduleManager;
import net.quaritor.comm.connectionschedule.ConnectionScheduleSettingsStorage;
import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.comm.handlers.AcknowledgingHandler;
import net.quaritor.comm.handlers.BinaryMessageHandler;
import net.quaritor.comm.handlers.ContentSyncHandler;
import net.quaritor.comm.handlers.DeviceConfigHandler;
import net.quaritor.comm.handlers.DeviceGeneralReqMessageHandler;
import net.quaritor.comm.handlers.DeviceInfoHandler;
import net.quaritor.comm.handlers.DirectoryInfoHandler;
import net.quaritor.comm.handlers.ErrorMessageHandler;
import net.quaritor.comm.handlers.FileBlockHandler;
import net.quaritor.comm.handlers.FileInfoHandler;
import net.quaritor.comm.handlers.PulseHandler;
import net.quaritor.comm.handlers.RemoteControlHandler;
import net.quaritor.comm.handlers.ScriptHandler;
import net.quaritor.comm.handlers.TunnelRemoteControlEngineFactory;
import net.quaritor.comm.misc.AlgAES;
import net.quaritor.comm.misc.SymmetricAlgorithm;
import net.quaritor.comm.provider.CommMsgProvider;
import net.quaritor.comm.provider.ContentInfoMsgProvider;
import net.quaritor.comm.provider.DevInfoMsgProvider;
import net.quaritor.comm.provider.DirectoryInfoProvider;
import net.quaritor.comm.provider.DirectoryRequestMsgProvider;
import net.quaritor.comm.provider.FileBlockMsgProvider;
import net.quaritor.comm.provider.FileInfoMsgProvider;
import net.quaritor.comm.provider.RcMsgProvider;
import net.quaritor.comm.provider.UniversalCommMsgProvider;
import net.quaritor.mobicontrol.CommMessageProviders;
import net.quaritor.mobicontrol.contentmanagement.ContentInfoHandler;
import net.quaritor.mobicontrol.location.MessageHandler;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.remotecontrol.RemoteControlEngineFactory;

public abstract class BaseCommunicationModule extends FeatureModule {

	/**
	 * Both binders are null until configure runs the matching method, so their getters return null
	 * before that. A subclass that overrides either method without calling super leaves the field
	 * null.
	 */
	private MapBinder<Integer, CommMsgProvider> mapBinderConfigureMessageProviders;
    private MapBinder<Integer, MessageHandler> mapBinderConfigureMessageHandlers;

    @Override
	protected void configure() {

		// Handlers are set up before providers, so the provider binder is not created until
		// configureMessageHandlers has returned. An override that calls
		// getMapBinderConfigureMessageProviders from inside configureMessageHandlers therefore
		// gets null.
		configureMessageHandlers();
		configureMessageProviders();
		configureStateProviderBinding();

		// Starts empty and is filled only by the configureBinaryMessageStrategies hook. Binding it
		// with toInstance injects this same map object wherever the map is requested.
		final Map<CommBinaryDataSubType, Class<? extends BinaryDataMsgStrategy>> configuredBinaryStrategies = new HashMap<CommBinaryDataSubType, Class<? extends BinaryDataMsgStrategy>>();
		configureBinaryMessageStrategies(configuredBinaryStrategies);
		// A TypeLiteral subclass is needed because generic type arguments are erased, so a plain
		// Map.class key could not tell this map apart from other maps.
		bind(new TypeLiteral<Map<CommBinaryDataSubType, Class<? extends BinaryDataMsgStrategy>>>() {
		}).toInstance(configuredBinaryStrategies);

		bind(ConnectionContext.class).to(MCConnectionContext.class).in(Singleton.class);
		
		bind(ConnectionSettings.class).in(Singleton.class);
		bind(ConnectionScheduleSettingsStorage.class).in(Singleton.class);
		bind(ConnectionFactory.class).in(Singleton.class);
		
		// Both state machine interfaces resolve to MobiControlStateMachine, each in singleton
		// scope.
		bind(StateMachineInternal.class).to(MobiControlStateMachine.class).in(Singleton.class);
		bind(StateMachineApi.class).to(MobiControlStateMachine.class).in(Singleton.class);
		
		// Singleton, so all outgoing sends, including CommunicationManager's device info, go
		// through one queue instance.
		bind(OutgoingConnection.class).to(MCMessageQueue.class).in(Singleton.class);
		// Unscoped: Guice creates a new incoming queue and a new decoder for each injection.
		bind(IncomingMessageQueue.class).to(MCIncomingMessageQueue.class);
		bind(WireMessageDecoder.class).to(MCWireMessageDecoder.class);

		bind(PulseMessageTimer.class).in(Singleton.class);
		// Singleton, so the listener list in CommunicationManager lives as long as the injector.
		bind(CommunicationManager.class).in(Singleton.class);
        bind(ConnectionScheduleManager.class).in(Singleton.class);
		bind(ConnectionScheduleItemParser.class).in(Singleton.class);
		// Singleton, so the lock flags read by init are shared by everyone that injects the wake
		// lock manager.
		bind(WakeLockManager.class).in(Singleton.class);
		// Unscoped: each injection gets a fresh AlgAES instance.
		bind(SymmetricAlgorithm.class).to(AlgAES.class);
	}

    public MapBinder<Integer, MessageHandler> getMapBinderConfigureMessageHandlers() {
        return mapBinderConfigureMessageHandlers;
    }

    public MapBinder<Integer, CommMsgProvider> getMapBinderConfigureMessageProviders() {
        return mapBinderConfigureMessageProviders;
    }

    /**
     * The returned binder is not used by configure. Registration happens as a side effect of the
     * addBinding calls.
     */
    private MapBinder<StateId, StateFactory> configureStateProviderBinding() {
		// The States annotation means consumers must inject Map<StateId, StateFactory> qualified
		// with @States. Binding the same StateId twice fails when the injector is created, because
		// duplicates are not permitted.
		MapBinder<StateId, StateFactory> stateBinder = MapBinder.newMapBinder(
				binder(),
				StateId.class,
				StateFactory.class,
				States.class);

		stateBinder.addBinding(StateId.DISCONNECTED).toProvider(DisconnectedStateProvider.class);
		stateBinder.addBinding(StateId.CONNECTING).toProvider(DSConnectingStateProvider.class);
		stateBinder.addBinding(StateId.CONNECTING_TO_ENROLLMENT_SERVER).toProvider(EnrollmentConnectingStateProvider.class);
        stateBinder.addBinding(StateId.CONNECTED).toProvider(DSConnectedStateProvider.class);
        stateBinder.addBinding(StateId.ENROLLING).toProvider(EnrollingConnectedStateProvider.class);
        // DISCONNECTING uses a single prebuilt factory instance, where every other state gets its
        // factory from a provider class.
        stateBinder.addBinding(StateId.DISCONNECTING).toInstance(GeneralizedStateFactory.newInstance(DisconnectingState.class));
        stateBinder.addBinding(StateId.ENROLLED).toProvider(EnrolledStateProvider.class);

		return stateBinder;
	}

	protected void configureMessageProviders() {

		// Keys are the integer CommMsgBase type constants. Providers bound with to are built by
		// Guice. Those bound with toInstance are single UniversalCommMsgProvider objects created
		// for one message class while this module is configured.
		mapBinderConfigureMessageProviders = MapBinder.newMapBinder(binder(), Integer.class, CommMsgProvider.class, CommMessageProviders.class);

		mapBinderConfigureMessageProviders.addBinding(CommMsgBase.COMM_DEVICE_CONFIG_MSG)
                .toInstance(UniversalCommMsgProvider.forClass(CommDevConfigMsg.class));
		mapBinderConfigureMessageProviders.addBinding(CommMsgBase.COMM_DEVICE_INFO_MSG).to(DevInfoMsgProvider.class);
		mapBinderConfigureMessageProviders.addBinding(CommMsgBase.COMM_MSGTYPE_CONNINFO)
                .toInstance(UniversalCommMsgProvider.forClass(CommConnInfoMsg.class));
		mapBinderConfigureMessageProviders.addBinding(CommMsgBase.DEVICE_SCRIPT_MSG)
                .toInstance(UniversalCommMsgProvider.forClass(CommScriptMsg.class));
		mapBinderConfigureMessageProviders.addBinding(CommMsgBase.DELTA_PACKAGE_LIST_MSG)
                .toInstance(UniversalCommMsgProvider.forClass(CommDeltaPackageListMsg.class));
        mapBinderConfigureMessageProviders.addBinding(CommMsgBase.DIRECTORY_REQUEST_MSG).to(DirectoryRequestMsgProvider.class);
		mapBinderConfigureMessageProviders.addBinding(CommMsgBase.BINARY_DATA_MSG)
                .toInstance(UniversalCommMsgProvider.forClass(CommBinaryDataMsg.class));
		mapBinderConfigureMessageProviders.addBinding(CommMsgBase.COMM_RC_MSG).to(RcMsgProvider.class);
		mapBinderConfigureMessageProviders.addBinding(CommMsgBase.FILE_BLOCK_MSG).to(FileBlockMsgProvider.class);
		mapBinderConfigureMessageProviders.addBinding(CommMsgBase.FILE_INFO_MSG).to(FileInfoMsgProvider.class);
        mapBinderConfigureMessageProviders.addBinding(CommMsgBase.DIRECTORY_INFO_MSG).to(DirectoryInfoProvider.class);

		// Type 24 gets its handler from the package module.
		mapBinderConfigureMessageProviders.addBinding(CommMsgBase.COMM_ERROR_MSG)
                .toInstance(UniversalCommMsgProvider.forClass(CommErrorMsg.class));
		mapBinderConfigureMessageProviders.addBinding(CommMsgBase.COMM_MSGTYPE_PULSE)
                .toInstance(UniversalCommMsgProvider.forClass(CommPulseMsg.class));
		mapBinderConfigureMessageProviders.addBinding(CommMsgBase.CONTENT_INFO_MSG).to(ContentInfoMsgProvider.class);
		mapBinderConfigureMessageProviders.addBinding(CommMsgBase.CONTENT_SYNC_MSG)
                .toInstance(UniversalCommMsgProvider.forClass(CommContentSyncMsg.class));
        mapBinderConfigureMessageProviders.addBinding(CommMsgBase.CONTENT_BLOCK_MSG)
                .toInstance(UniversalCommMsgProvider.forClass(CommContentBlockMsg.class));
        mapBinderConfigureMessageProviders.addBinding(CommMsgBase.DEVICE_GENERAL_REQ_MSG)
                .toInstance(UniversalCommMsgProvider.forClass(CommGeneralReqMsg.class));
	}

    protected void configureMessageHandlers() {

        // The binder comes from the base FeatureModule and is kept in the field so subclasses can
        // add handlers later through the getter.
        mapBinderConfigureMessageHandlers = getMessageHandlerBinder();
        mapBinderConfigureMessageHandlers.addBinding(CommMsgBase.COMM_DEVICE_INFO_MSG).to(DeviceInfoHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(CommMsgBase.DEVICE_SCRIPT_MSG).to(ScriptHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(CommMsgBase.DIRECTORY_INFO_MSG).to(DirectoryInfoHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(CommMsgBase.FILE_INFO_MSG).to(FileInfoHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(CommMsgBase.COMM_ERROR_MSG).to(ErrorMessageHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(CommMsgBase.COMM_MSGTYPE_PULSE).to(PulseHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(CommMsgBase.FILE_BLOCK_MSG).to(FileBlockHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(CommMsgBase.CONTENT_INFO_MSG).to(ContentInfoHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(CommMsgBase.CONTENT_SYNC_MSG).to(ContentSyncHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(CommMsgBase.BINARY_DATA_MSG).to(BinaryMessageHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(CommMsgBase.DEVICE_GENERAL_REQ_MSG).to(DeviceGeneralReqMessageHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(CommMsgBase.COMM_DEVICE_CONFIG_MSG).to(DeviceConfigHandler.class).in(Singleton.class);
        // Connection info, directory requests and content blocks all route to
        // AcknowledgingHandler.
        mapBinderConfigureMessageHandlers.addBinding(CommMsgBase.COMM_MSGTYPE_CONNINFO).to(AcknowledgingHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(CommMsgBase.DIRECTORY_REQUEST_MSG).to(AcknowledgingHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(CommMsgBase.CONTENT_BLOCK_MSG).to(AcknowledgingHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(CommMsgBase.COMM_RC_MSG).to(RemoteControlHandler.class).in(Singleton.class);
        // Bound here with the handlers, so an override of this method that skips super also drops
        // the remote control engine factory binding.
        bind(RemoteControlEngineFactory.class).to(TunnelRemoteControlEngineFactory.class);
    }

	/**
	 * Empty by default, which leaves the strategy map empty. Subclasses put sub-type to strategy
	 * class entries into the map passed in, before configure binds it.
	 */
	protected void configureBinaryMessageStrategies(
			Map<CommBinaryDataSubType, Class<? extends BinaryDataMsgStrategy>> configuredBinaryStrategies) {
	}
}
