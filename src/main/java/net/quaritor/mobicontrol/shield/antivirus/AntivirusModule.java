package net.quaritor.mobicontrol.shield.antivirus;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseActivationManager;
import net.quaritor.mobicontrol.shield.definition.Definition;
import net.quaritor.mobicontrol.shield.definition.DefinitionApplyCommandHandler;
import net.quaritor.mobicontrol.shield.definition.DefinitionItem;
import net.quaritor.mobicontrol.shield.definition.DefinitionProcessor;
import net.quaritor.mobicontrol.shield.definition.ForceDefinitionsUpdateCommand;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineClearCommand;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineProcessor;
import net.quaritor.mobicontrol.shield.scan.Scan;
import net.quaritor.mobicontrol.shield.scan.ScanApplyCommandHandler;
import net.quaritor.mobicontrol.shield.scan.ScanCommand;
import net.quaritor.mobicontrol.shield.scan.ScanProcessor;

/**
 * The antivirus: its licence, active protection, scans, definitions and quarantine.
 */
@Id("antivirus")
public class AntivirusModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(AntivirusLicenseActivationManager.class).in(Singleton.class);
        bind(BaseLicenseActivationManager.class).annotatedWith(Antivirus.class).to(AntivirusLicenseActivationManager.class);
        bind(AntivirusManager.class).in(Singleton.class);
        bind(ApplicationHandler.class).in(Singleton.class);
        bind(FileHandler.class).in(Singleton.class);
        bind(AntivirusProcessor.class).in(Singleton.class);
        bind(ScanProcessor.class).in(Singleton.class);
        bind(DefinitionProcessor.class).in(Singleton.class);
        bind(QuarantineProcessor.class).in(Singleton.class);
        bind(FeatureProcessor.class).annotatedWith(Antivirus.class).to(AntivirusProcessor.class);
        bind(FeatureProcessor.class).annotatedWith(Scan.class).to(ScanProcessor.class);
        bind(FeatureProcessor.class).annotatedWith(Definition.class).to(DefinitionProcessor.class);

        getScriptCommandBinder().addBinding(AntivirusLicenseCommand.NAME).to(AntivirusLicenseCommand.class);
        getScriptCommandBinder().addBinding(ScanCommand.NAME).to(ScanCommand.class);
        getScriptCommandBinder().addBinding(ForceDefinitionsUpdateCommand.NAME).to(ForceDefinitionsUpdateCommand.class);
        getScriptCommandBinder().addBinding(QuarantineClearCommand.NAME).to(QuarantineClearCommand.class);
        getApplyCommandBinder().addBinding(AntivirusApplyCommandHandler.NAME).to(AntivirusApplyCommandHandler.class);
        getApplyCommandBinder().addBinding(ScanApplyCommandHandler.NAME).to(ScanApplyCommandHandler.class);
        getApplyCommandBinder().addBinding(DefinitionApplyCommandHandler.NAME).to(DefinitionApplyCommandHandler.class);
        getSnapshotItemBinder().addBinding(AntivirusLicenseSnapshotItem.NAME).to(AntivirusLicenseSnapshotItem.class);
        getSnapshotItemBinder().addBinding(DefinitionItem.NAME).to(DefinitionItem.class);
    }
}
