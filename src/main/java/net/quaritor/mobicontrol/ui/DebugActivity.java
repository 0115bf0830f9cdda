/*
 * Debug screen for the agent: it shows the package name and offers spinners to pick an MDM and an
 * RC API, and then switch to them. It also has an SD card spinner, an uninstall action, a link to
 * the database view and a database wipe. onCreate inflates the layout and injects the fields
 * before it wires any view. The switch button then enforces both selections through
 * AgentConfigurationManager and restarts the application. The remaining public methods take a
 * View, which is the shape of layout-declared click handlers.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.agent.Agent;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.configuration.AgentConfigurationManager;
import net.quaritor.mobicontrol.configuration.ApiConfiguration;
import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.RcApi;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Senders;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

/**
 * This is the debug activity.
 */
public class DebugActivity extends Activity
{
    /**
     * The injected fields stay null until onCreate calls injectMembers, so no method may use them
     * before that point.
     */
    @Inject
    private AgentConfiguration agentConfiguration;

    @Inject
    private DeviceAdministrationManager deviceAdministrationManager;

    @Inject
	@Agent
    private String packageNameString;

    @Inject
    private Logger logger;

    @Inject
    private MessageBus messageBus;

    @Inject
    private AgentManager agentManager;
    
    @Inject
    private AgentConfigurationManager agentConfigurationManager; 
    
    private static final String PACKAGE_STRING_PREFIX = "Package: ";

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug);

        // Injection has to run before the next lines, because packageNameString is read right
        // after it and the helper methods use agentConfiguration and logger.
        BaseApplication.getInjector().injectMembers(this);

        TextView packageName = (TextView) findViewById(R.id.debug_package_name);
        packageName.setText(PACKAGE_STRING_PREFIX + packageNameString);
        
        createApiSwitchImplementations();
        createSdCardSpinnerAdapter();
        
    }
    
    /**
     * Each spinner is filled from the active configuration's compatible MDMs and RC APIs. One
     * click applies both selections in a fixed order: the MDM switch first, then the RC API, then
     * the restart.
     */
    private void createApiSwitchImplementations()
    {
		final Spinner mdmSpinner = (Spinner) findViewById(R.id.mdm_spinner);
		final Spinner rcSpinner = (Spinner) findViewById(R.id.rc_spinner);
		
		Set<Mdm> compatibleMdms = agentConfiguration
				.getApiConfiguration()
				.getCompatibleMdms();
		
		populateMdmSpinner(compatibleMdms, mdmSpinner);
		
		List<RcApi> compatibleRcApis = agentConfiguration
				.getRcConfiguration()
				.getCompatibleRcApis();
		
		populateRcSpinner(compatibleRcApis, rcSpinner);
    	
        Button btn = (Button) findViewById(R.id.btnSwitch);
        btn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled first so that a second tap cannot start another switch
				// while the restart is under way.
				btn.setEnabled(false);
				Mdm mdm = (Mdm)mdmSpinner.getSelectedItem();
				// switchActiveMdm returns an ApiConfiguration, and that returned value is the one
				// that gets enforced.
				ApiConfiguration api = agentConfiguration
						.getApiConfiguration()
						.switchActiveMdm(mdm);
				agentConfigurationManager.enforceApiConfiguration(api);	
				
				
				RcApi rcApi = (RcApi)rcSpinner.getSelectedItem();
				agentConfigurationManager.enforceRc(rcApi);
				
				//restart the agent.
				BaseApplication.rollbackAndRestart();
				
			}
		});
    }
    
    private void populateMdmSpinner(Set<Mdm> devApiConfigurations, Spinner spinner)
    {
		// The set is copied into a list for the adapter, so the item order is the set's iteration
		// order.
		MdmSpinnerAdapter mdmSpinnerAdapter = new MdmSpinnerAdapter(this, 
				new ArrayList<Mdm>(devApiConfigurations), R.layout.spinner_item);
		spinner.setAdapter(mdmSpinnerAdapter);
    }
    
    private void populateRcSpinner(List<RcApi> devRcConfigurations, Spinner spinner)
    {
		SpinnerAdapter rcSpinnerAdapter = 
				new RcSpinnerAdapter(this, devRcConfigurations, R.layout.spinner_item);
		spinner.setAdapter(rcSpinnerAdapter);
    }

    private void createSdCardSpinnerAdapter()
    {
        SdCardManager sdCardManager = BaseApplication.getInjector().getInstance(SdCardManager.class);

        // A missing manager is only logged. The spinner is still built and the same reference is
        // handed to the adapter.
        if(sdCardManager == null)
        {
            logger.error("Could not check SD card, couldn't find manager");
        }
                
        final Spinner spinnerSDCard = (Spinner)findViewById(R.id.spinnerSDCard);

        SpinnerAdapter sdCardSpinnerAdapter = new SdCardSpinnerAdapter(this, R.id.spinnerSDCard, R.id.sdCardSwitch, sdCardManager, logger);
        spinnerSDCard.setAdapter(sdCardSpinnerAdapter);
    }
    
    /**
     * Uninstall the agent by :
     * 1. deactivate the device admin. 
     * 2. issue a delete intent.
     */
	public void uninstallClick(View src)
	{
		// The config-ready flag is cleared before device admin is disabled. Admin is only touched
		// when it is active, and the delete intent is issued in every case.
		if(deviceAdministrationManager.isAdminActive()){
			disableDeviceAdminReactivation();			
			deviceAdministrationManager.disableAdmin();
		}
			
        // The URI is built from the running app's own package, for example "package:" followed by
        // getPackageName(). It does not use the injected packageNameString.
        Uri packageURI = Uri.parse(String.format("package:%s", getPackageName()));
        Intent uninstallIntent =  new Intent(Intent.ACTION_DELETE, packageURI);
        startActivity(uninstallIntent);			
	}
	
	private void disableDeviceAdminReactivation(){
		agentManager.setConfigReady(false);
	}

	public void startStatusActivity(View src)
	{
        // FLAG_ACTIVITY_NO_HISTORY keeps the database screen out of the back stack once the user
        // leaves it.
        Intent intent = new Intent(this, DatabaseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
	}
	
	public void clearDatabaseClick(View src)
	{
        // The wipe is requested by a bus message, not done here. The send is silent and uses a
        // sender that continues on failure.
        messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.agentWipe"), Senders.continueOnFailure());
	}
	
}
