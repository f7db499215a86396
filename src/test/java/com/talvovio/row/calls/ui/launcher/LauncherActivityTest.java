/*
 * Robolectric tests of the launcher screen against the test server from AppTestBase. A new user
 * waits for the domain config to reach CustomPreferences and is then sent to SmsSend. A signed-up
 * user goes straight to Home. A stopped server leaves a domain that was stored earlier untouched.
 */
package com.talvovio.row.calls.ui.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.talvovio.row.calls.AppTestBase;
import com.talvovio.row.calls.tinkerLibs.hdLibService;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.ui.home.Home;
import com.talvovio.row.calls.ui.sms.SmsSend;

import org.junit.Test;

public class LauncherActivityTest extends AppTestBase {

    @Test
    public void newUserGetsTheDomainConfigAndGoesToSignUp() throws Exception {
        final CustomPreferences preferences = new CustomPreferences(app);
        LauncherActivity launcher = launch(LauncherActivity.class);

        // The domain config arrives asynchronously, so the test polls the preferences until they
        // match the server's domain before it checks the stage and readiness.
        waitUntil(() -> preferences.getAPIDomain().equals(server.getDomain()));
        assertEquals(server.getStage(), preferences.getAPIStage());
        assertTrue(hdLibService.isReady());
        next(launcher, SmsSend.class);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void signedUpUserGoesHome() throws Exception {
        signedUpUser("447700900123");
        LauncherActivity launcher = launch(LauncherActivity.class);
        assertEquals(Home.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableConfigLeavesTheStoredDomain() throws Exception {
        CustomPreferences preferences = new CustomPreferences(app);
        preferences.setAPIDomain("api.before.test");
        server.stop();
        LauncherActivity launcher = launch(LauncherActivity.class);
        next(launcher, SmsSend.class);
        // The sleep followed by idle gives the failing config request time to finish and post its
        // outcome, so the assertion sees the final stored value rather than the value from before
        // the request ended.
        Thread.sleep(200);
        idle();
        assertEquals("api.before.test", preferences.getAPIDomain());
    }
}
