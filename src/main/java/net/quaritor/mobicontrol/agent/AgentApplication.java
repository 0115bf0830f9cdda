package net.quaritor.mobicontrol.agent;

import android.os.Build;

import net.quaritor.mobicontrol.ApplicationStateWrapper;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.bootstrap.ApplicationStrictModeFactory;
import net.quaritor.mobicontrol.bootstrap.InjectorBootstrapper;

/**
 * The agent's application: builds the agent's injector, which sends the lifecycle startup messages
 * once it is ready.
 */
public class AgentApplication extends BaseApplication {

    @Override
    protected ApplicationStateWrapper createStateWrapper() {
        return new ApplicationStateWrapper(this, InjectorBootstrapper.createDefault(), new AgentInjectorProvider(this),
                ApplicationStrictModeFactory.create(this, Build.VERSION.SDK_INT));
    }
}
