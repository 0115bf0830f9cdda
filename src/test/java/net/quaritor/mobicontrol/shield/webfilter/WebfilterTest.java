package net.quaritor.mobicontrol.shield.webfilter;

import com.google.common.base.Optional;
import com.obdator.secureweb.client.CategoryList;
import com.obdator.secureweb.client.SecureWeb;

import java.util.concurrent.Callable;

import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.lockdown.KioskDevice;
import net.quaritor.mobicontrol.policies.PolicyDevice;
import net.quaritor.mobicontrol.shield.activation.LicenseState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.await;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static net.quaritor.mobicontrol.agent.AgentDevice.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The web filter, from the agent's start with the deployment-server stand-in: its licence, and
 * the filter lists written behind it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentDevice.NewProcessApplication.class)
public class WebfilterTest {
    private static final int FEATURE_NOT_SUPPORTED = 366;

    @Test
    public void theKeyIsRefusedAndBehindActivationCategoriesAllowListAndBlockPageAreWrittenAndWiped() throws Exception {
        try (PolicyDevice device = PolicyDevice.connect()) {
            device.run("__webfilterlicense KEY-2");
            final WebFilterLicenseStorage licence = get(WebFilterLicenseStorage.class);
            assertEquals(Optional.of(LicenseState.ACTIVATING_ERROR_LICENSE_CHECK_FAILURE), licence.getState());
            assertFalse(licence.getLicenseKey().isPresent());
            set("Webfilter", "Enabled", "1");
            KioskDevice.activateDeviceAdmin();
            device.run("apply WebFilter");
            assertEquals("Web filter is not supported on this device.", device.awaitNotice(FEATURE_NOT_SUPPORTED));

            set("Webfilter", "BlkUrl", "block.example.com/page");
            set("Webfilter", "WhiteUrlCnt", "1");
            set("Webfilter", "Url0", "http://ok.example.com");
            set("Webfilter", "IgnrDomain0", "1");
            set("Webfilter", "WebFiltrCats", "2");
            set("Webfilter", "Cat0", "Gambling");
            set("Webfilter", "Cat1", "NoSuchCategory");
            get(SecureWebManager.class).apply(get(WebfilterConfigStorage.class).get());
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return SecureWeb.getIgnoredUrlList(application()).size() == 1;
                }
            });
            assertEquals("http://block.example.com/page", SecureWeb.getPreferences(application()).getBlockUrl());
            assertEquals("http://ok.example.com", SecureWeb.getIgnoredUrlList(application()).get(0));
            final CategoryList categories = SecureWeb.getCategoryList(application());
            assertTrue(categories.isBlocked(Category.Gambling.getId()));
            assertFalse(categories.isBlocked(Category.Games.getId()));

            // The wipe applies the empty policy.
            get(SecureWebManager.class).apply(WebfilterConfig.empty());
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return SecureWeb.getPreferences(application()).getBlockUrl() == null;
                }
            });
            assertEquals(0, SecureWeb.getIgnoredUrlList(application()).size());
            assertFalse(categories.isBlocked(Category.Gambling.getId()));
        }
    }
}
