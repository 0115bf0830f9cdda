/*
 * Creates one set of shared multibinders for a Guice binder and hands the same instances to every
 * FeatureModule it visits, so all feature modules add to common maps and sets. init must run
 * before visit, otherwise modules receive null binders; AggregateModule keeps this order by
 * initialising visitors first. Modules that are not a FeatureModule are left untouched.
 */
package net.quaritor.mobicontrol.module;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.comm.MessageHandlers;
import net.quaritor.mobicontrol.container.ContainerPolicies;
import net.quaritor.mobicontrol.container.PolicyProvider;
import net.quaritor.mobicontrol.location.MessageHandler;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.pendingaction.fragments.PendingActionFragment;
import net.quaritor.mobicontrol.policy.PolicyChecker;
import net.quaritor.mobicontrol.policy.PolicyCheckers;
import net.quaritor.mobicontrol.script.Commands;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandler;
import net.quaritor.mobicontrol.script.command.ApplyHandlers;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItems;

/**
 * Visiting guice modules and assigning corresponding binders to them if they extends
 * {@link net.quaritor.mobicontrol.module.FeatureModule}
 */
public class FeatureModuleVisitor implements ModuleVisitor {

    private MapBinder<String, ScriptCommand> commandsBinder;
    private MapBinder<String, ApplyCommandHandler> applyCommandBinder;
    private MapBinder<Integer, MessageHandler> messageHandlerBinder;
    private Multibinder<PolicyChecker> policyCheckerBinder;
    private MapBinder<String, SnapshotItem> snapshotItemBinder;
    private PolicyProviderBinder policyProviderBinder;
    private MapBinder<PendingActionType, PendingActionFragment> pendingActionWorkerBinder;

    /**
     * Each call replaces the stored binders, so the visitor serves one binder at a time; calling
     * init again points every later visit at the new binder.
     */
    public void init(final Binder binder) {
        commandsBinder = createCommandsBinder(binder);
        applyCommandBinder = createApplyCommandBinder(binder);
        messageHandlerBinder = createMessageHandlerBinder(binder);
        snapshotItemBinder = createSnapshotItemBinder(binder);
        policyCheckerBinder = createPolicyCheckerBinder(binder);
        policyProviderBinder = createPolicyProviderBinder(binder);
        // This binder has no qualifier annotation, unlike the others here, so it contributes to
        // the plain Map<PendingActionType, PendingActionFragment> key.
        pendingActionWorkerBinder = MapBinder.newMapBinder(binder, PendingActionType.class, PendingActionFragment.class);
    }

    @Override
    public void visit(final Module module) {
        // Only the seven binders created in init are assigned here; the VPN binders of
        // FeatureModule are left as they are.
        if (module instanceof FeatureModule) {
            final FeatureModule featureModule = (FeatureModule) module;

            featureModule.setScriptCommandBinder(commandsBinder);
            featureModule.setApplyCommandBinder(applyCommandBinder);
            featureModule.setMessageHandlerBinder(messageHandlerBinder);
            featureModule.setSnapshotItemBinder(snapshotItemBinder);
            featureModule.setPolicyCheckerBinder(policyCheckerBinder);
            featureModule.setPolicyProviderBinder(policyProviderBinder);
            featureModule.setPendingActionWorkerBinder(pendingActionWorkerBinder);
        }
    }

    private MapBinder<String, ScriptCommand> createCommandsBinder(final Binder binder) {
        // The Commands qualifier means a consumer must inject Map<String, ScriptCommand> annotated
        // with @Commands to receive these entries.
        return MapBinder.newMapBinder(binder, String.class, ScriptCommand.class, Commands.class);
    }

    private MapBinder<String, ApplyCommandHandler> createApplyCommandBinder(final Binder binder) {
        return MapBinder.newMapBinder(binder, String.class, ApplyCommandHandler.class, ApplyHandlers.class);
    }

    private Multibinder<PolicyChecker> createPolicyCheckerBinder(final Binder binder) {
        // Produces a Set<PolicyChecker> qualified with @PolicyCheckers rather than an unqualified
        // set.
        return Multibinder.newSetBinder(binder, PolicyChecker.class, PolicyCheckers.class);
    }

    private MapBinder<Integer, MessageHandler> createMessageHandlerBinder(final Binder binder) {
        return MapBinder.newMapBinder(binder, Integer.class, MessageHandler.class, MessageHandlers.class);
    }

    private MapBinder<String, SnapshotItem> createSnapshotItemBinder(final Binder binder) {
        return MapBinder.newMapBinder(binder, String.class, SnapshotItem.class, SnapshotItems.class);
    }

    private PolicyProviderBinder createPolicyProviderBinder(final Binder binder) {
        // The anonymous TypeLiteral subclasses carry the wildcard types Class<?> and
        // PolicyProvider<?>, which plain class literals cannot express; the map is qualified with
        // @ContainerPolicies.
        final MapBinder<Class<?>, PolicyProvider<?>> policyProviderBinder = MapBinder.newMapBinder(binder,
                new TypeLiteral<Class<?>>() {
                },
                new TypeLiteral<PolicyProvider<?>>() {
                },
                ContainerPolicies.class);

        return new PolicyProviderBinder(policyProviderBinder);
    }

}
