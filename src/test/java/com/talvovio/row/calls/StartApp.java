package com.talvovio.row.calls;

import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.ui.launcher.LauncherActivity;

import org.junit.Test;

import android.content.Intent;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (not part of the test suite): starts the API server stand-in, points the app
 * at it, launches the app under Robolectric and prints the screen it reached.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        startFirebase();
        final CustomPreferences preferences = new CustomPreferences(app);
        LauncherActivity launcher = launch(LauncherActivity.class);
        waitUntil(() -> preferences.getAPIDomain().equals(server.getDomain()) && launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("API domain from the config: " + preferences.getAPIDomain() + ", stage " + preferences.getAPIStage());
        System.out.println("The launcher opened: " + next.getComponent().getClassName());
    }
}
