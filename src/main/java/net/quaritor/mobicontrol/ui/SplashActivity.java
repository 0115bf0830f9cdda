/*
 * Shows a splash screen that starts the agent startup sequence and then routes to the main screen
 * or to enrollment. The activity passes itself to the controller as both context and listener,
 * then starts it. The controller's onReady callback picks the next screen, and the splash then
 * closes itself.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import net.quaritor.mobicontrol.agent.startup.AgentInitStateListener;
import net.quaritor.mobicontrol.agent.startup.StartupController;
import net.quaritor.mobicontrol.ui.enrollment.EnrollmentActivity;

public class SplashActivity extends Activity implements AgentInitStateListener {
    private StartupController startupController;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d("soti","[ui][SplashActivity][onCreate] - start");
        super.onCreate(savedInstanceState);
        // Passing zero for both animation resources suppresses the transition, so the splash
        // appears without an enter animation.
        overridePendingTransition(0, 0);
        startupController = new StartupController(this, this, getIntent());
        startupController.start();
        Log.d("soti","[ui][SplashActivity][onCreate] - end");
    }

    @Override
    public void onReady() {
        // If configuration was already received, settings are checked and a connection started
        // before Main opens with the app_starting extra. Otherwise the device still goes through
        // enrollment.
        if (startupController.isConfigReceived()) {
            startupController.checkSettingsAndConnect();
            startMainActivity();
        } else {
            Log.d("soti","[SplashActivity] launching EnrollmentActivity");
            startEnrollmentActivity();
        }
        // Finishing here takes the splash off the back stack, so pressing back on the next screen
        // does not return to it.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        overridePendingTransition(0, 0);
    }

    private void startMainActivity() {
        final Intent intent = new Intent(getApplicationContext(), Main.class);
        intent.putExtra("app_starting", true);
        startActivity(intent);
    }

    private void startEnrollmentActivity() {
        final Intent enrollmentIntent = new Intent(this, EnrollmentActivity.class);
        enrollmentIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // CLEAR_TOP makes an enrollment activity already in the task come forward, closing the
        // activities above it.
        enrollmentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(enrollmentIntent);
    }

}
