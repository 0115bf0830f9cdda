/*
 * Base class for Guice modules that add entries to shared collections: script commands, apply
 * handlers, message handlers, snapshot items, policy checkers, policy providers, VPN readers and
 * managers, and pending-action fragments. Each field holds a binder that is assigned from outside
 * before the module's configure runs. A subclass then calls the getters inside configure to add
 * its entries. Because FeatureModuleVisitor hands every module the same binder instances, entries
 * from all feature modules end up in one map or set per type.
 */
package net.quaritor.mobicontrol.module;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.location.MessageHandler;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.pendingaction.fragments.PendingActionFragment;
import net.quaritor.mobicontrol.policy.PolicyChecker;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandler;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.vpn.VpnProfileMatcher;
import net.quaritor.mobicontrol.vpn.VpnSettingsManager;
import net.quaritor.mobicontrol.vpn.reader.VpnClientSettingsReader;
import net.quaritor.mobicontrol.vpn.reader.VpnProtocolSettingsReader;

/**
 * Base class for features implemented with Guice modules. Provides access to the map binder of {@link net.quaritor.mobicontrol.script.Commands}
 */
public abstract class FeatureModule extends AbstractModule {

    /**
     * Null until a visitor assigns it, so calling the getter from a constructor, or in a module
     * that no visitor has seen, returns null.
     */
    private MapBinder<String, ScriptCommand> scriptCommandBinder;
    private MapBinder<String, ApplyCommandHandler> applyCommandBinder;
    /**
     * With a MapBinder, the same key contributed by two modules makes injector creation fail
     * unless duplicates are permitted.
     */
    private MapBinder<Integer, MessageHandler> messageHandlerBinder;

    /**
     * A Multibinder collects into a set, so several modules can each add checkers without choosing
     * keys.
     */
    private Multibinder<PolicyChecker> policyCheckerBinder;

    private MapBinder<String, SnapshotItem> snapshotItemBinder;

    private PolicyProviderBinder policyProviderBinder;

    /**
     * FeatureModuleVisitor assigns neither this binder nor the two VPN reader binders below, so
     * these three stay null unless a caller uses their public setters.
     */
    private MapBinder<VpnProfileMatcher, VpnSettingsManager> vpnPolicyManagerBinder;
    private MapBinder<String, VpnClientSettingsReader> vpnClientSettingsReaderBinder;
    private MapBinder<String, VpnProtocolSettingsReader> vpnProtocolSettingsReaderBinder;
    private MapBinder<PendingActionType, PendingActionFragment> pendingActionWorkerBinder;

    public MapBinder<String, ScriptCommand> getScriptCommandBinder() {
        return scriptCommandBinder;
    }
    
    /**
     * This setter and the other package-private ones can only be called from this package, which
     * is how FeatureModuleVisitor injects the shared binders.
     */
    void setScriptCommandBinder(final MapBinder<String, ScriptCommand> scriptCommandBinder) {
        this.scriptCommandBinder = scriptCommandBinder;
    }
    
    public MapBinder<String, ApplyCommandHandler> getApplyCommandBinder() {
        return applyCommandBinder;
    }
    
    void setApplyCommandBinder(final MapBinder<String, ApplyCommandHandler> applyCommandBinder) {
        this.applyCommandBinder = applyCommandBinder;
    }
    
    public MapBinder<Integer, MessageHandler> getMessageHandlerBinder() {
        return messageHandlerBinder;
    }
    
    void setMessageHandlerBinder(final MapBinder<Integer, MessageHandler> messageHandlerBinder) {
        this.messageHandlerBinder = messageHandlerBinder;
    }
    
    public Multibinder<PolicyChecker> getPolicyCheckerBinder() {
        return policyCheckerBinder;
    }
    
    void setPolicyCheckerBinder(final Multibinder<PolicyChecker> policyCheckerBinder) {
        this.policyCheckerBinder = policyCheckerBinder;
    }
    
    public MapBinder<String, SnapshotItem> getSnapshotItemBinder() {
        return snapshotItemBinder;
    }
    
    void setSnapshotItemBinder(final MapBinder<String, SnapshotItem> snapshotItemBinder) {
        this.snapshotItemBinder = snapshotItemBinder;
    }

    public PolicyProviderBinder getPolicyProviderBinder() {
        return policyProviderBinder;
    }

    void setPolicyProviderBinder(final PolicyProviderBinder policyProviderBinder) {
        this.policyProviderBinder = policyProviderBinder;
    }

    public MapBinder<VpnProfileMatcher, VpnSettingsManager> getVpnPolicyManagerBinder() {
        return vpnPolicyManagerBinder;
    }

    /**
     * Sets VPN policy manager binder.
     *
     * @param vpnPolicyManagerBinder binder to set.
     */
    public void setVpnPolicyManagerBinder(final MapBinder<VpnProfileMatcher, VpnSettingsManager> vpnPolicyManagerBinder) {
        this.vpnPolicyManagerBinder = vpnPolicyManagerBinder;
    }

    public MapBinder<String, VpnClientSettingsReader> getVpnClientSettingsReaderBinder() {
        return vpnClientSettingsReaderBinder;
    }

    /**
     * Sets VPN client settings reader binder.
     *
     * @param vpnClientSettingsReaderBinder binder to set.
     */
    public void setVpnClientSettingsReaderBinder(final MapBinder<String, VpnClientSettingsReader> vpnClientSettingsReaderBinder) {
        this.vpnClientSettingsReaderBinder = vpnClientSettingsReaderBinder;
    }

    public MapBinder<String, VpnProtocolSettingsReader> getVpnProtocolSettingsReaderBinder() {
        return vpnProtocolSettingsReaderBinder;
    }

    /**
     * Set VPN protocol reader binder.
     *
     * @param vpnProtocolSettingsReaderBinder binder to set.
     */
    public void setVpnProtocolSettingsReaderBinder(final MapBinder<String, VpnProtocolSettingsReader> vpnProtocolSettingsReaderBinder) {
        this.vpnProtocolSettingsReaderBinder = vpnProtocolSettingsReaderBinder;
    }

    /**
     * Sets the binder of {@link PendingActionFragment}s by {@link PendingActionType}.
     * @param pendingActionWorkerBinder Map binder for {@link PendingActionType}
     */
    public void setPendingActionWorkerBinder(final MapBinder<PendingActionType, PendingActionFragment> pendingActionWorkerBinder) {
        this.pendingActionWorkerBinder = pendingActionWorkerBinder;
    }

    public MapBinder<PendingActionType, PendingActionFragment> getPendingActionWorkerBinder() {
        return pendingActionWorkerBinder;
    }
}
