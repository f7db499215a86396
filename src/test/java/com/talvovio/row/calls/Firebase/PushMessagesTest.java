/*
 * Feeds data-only messages straight into the messaging service's onMessageReceived and checks what
 * each message type leads to. Type 4 is saved to the message table and opens a text screen when
 * the app is in front. When the app is not in front, it posts a notification and bumps a counter
 * in preferences instead. Type 3 carries an image URL, type 2 replaces the API domain and stage,
 * and a non-numeric type is read as 0. Tests that depend on where the app is call appInFront
 * before receive, and the last test expects a token given to onNewToken to reach the server once
 * Home starts.
 */
package com.talvovio.row.calls.Firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.talvovio.row.calls.AppTestBase;
import com.talvovio.row.calls.R;
import com.talvovio.row.calls.data.sqlite.CallLogDatabaseHelper;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.ui.home.Home;
import com.talvovio.row.calls.ui.messagecenter.MessageCenter;
import com.talvovio.row.calls.ui.notification.FCMNotification;
import com.talvovio.row.calls.ui.notification.FCMNotificationImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PushMessagesTest extends AppTestBase {
    /**
     * Built as a field, so each test method gets a freshly created service, since JUnit makes a
     * new test object per method.
     */
    private final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    /** The device lists only the app's own task, in front or not; its process tells which. */
    private void appInFront(boolean inFront) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The top activity is a component in the app's own package, so the task reads as the
        // app's; only the process importance differs between the two cases.
        task.topActivity = new ComponentName(app.getPackageName(), app.getPackageName() + ".Main");
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = inFront ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ShadowActivityManager activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        activityManager.setTasks(Collections.singletonList(task));
        activityManager.setProcesses(Collections.singletonList(process));
    }

    /**
     * Pairs alternate key and value, e.g. ("type", "4", "title", "Hello") gives {type=4,
     * title=Hello}. An odd count throws on the missing value, and a repeated key keeps its last
     * value.
     */
    private void receive(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build());
    }

    /**
     * Each call takes the next activity started on the application off Robolectric's queue, so
     * null means nothing was started.
     */
    private Intent opened() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aTextMessageWithTheAppInFrontIsStoredAndShown() throws Exception {
        appInFront(true);
        // A type 4 message in front is both stored, as the table count shows, and shown at once;
        // the started intent is launched to read its heading and body.
        receive("type", "4", "title", "Hello", "message", "Cheaper calls to India today");
        assertEquals(1, new CallLogDatabaseHelper(app).getMessageCount());
        Intent intent = opened();
        assertEquals(FCMNotification.class.getName(), intent.getComponent().getClassName());
        FCMNotification screen = launch(FCMNotification.class, intent);
        assertEquals("Hello", ((TextView) screen.findViewById(R.id.txtHeading)).getText().toString());
        assertEquals("Cheaper calls to India today", ((TextView) screen.findViewById(R.id.txtMessage)).getText().toString());
    }

    @Test
    public void aTextMessageWithTheAppInTheBackgroundIsNotified() throws Exception {
        appInFront(false);
        receive("type", "4", "title", "Hello", "message", "Cheaper calls");
        // In the background no screen opens; the unread counter in the default preferences becomes
        // 1 and exactly one notification is posted.
        assertNull(opened());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("messagecount", 0));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // The notification's PendingIntent is unwrapped to its saved Intent, which must lead to
        // the message list.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MessageCenter.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void anImageMessageOpensTheImageScreen() throws Exception {
        // The served image is the app's launcher PNG, read relative to the working directory, so
        // the test must run from the module root.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
        // Port 0 lets the system pick a free loopback port; the real port is read back below to
        // build the URL.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/offer.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        images.start();
        try {
            appInFront(true);
            String url = "http://127.0.0.1:" + images.getAddress().getPort() + "/offer.png";
            receive("type", "3", "title", "Offer", "message", "See the offer", "image", url);
            Intent intent = opened();
            assertEquals(FCMNotificationImage.class.getName(), intent.getComponent().getClassName());
            assertEquals(url, intent.getStringExtra("image"));
            FCMNotificationImage screen = launch(FCMNotificationImage.class, intent);
            assertEquals("Offer", ((TextView) screen.findViewById(R.id.txtHeading)).getText().toString());
        } finally {
            // Stopping in finally frees the port even when an assertion fails; 0 means no wait for
            // open exchanges.
            images.stop(0);
        }
    }

    @Test
    public void aDomainMessageStoresTheNewApiDomain() {
        // No appInFront call, since this message is checked only through what it leaves in
        // CustomPreferences.
        receive("type", "2", "domain", "api2.row-calls.test", "stage", "v2");
        CustomPreferences preferences = new CustomPreferences(app);
        assertEquals("api2.row-calls.test", preferences.getAPIDomain());
        assertEquals("v2", preferences.getAPIStage());
    }

    @Test
    public void aTypeThatIsNotANumberIsTakenAsZero() {
        appInFront(true);
        // "promo" is not a number; the test expects it read as type 0, which still opens the text
        // screen but, unlike type 4, stores nothing.
        receive("type", "promo", "title", "Hi", "message", "Plain text");
        Intent intent = opened();
        assertEquals(FCMNotification.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, new CallLogDatabaseHelper(app).getMessageCount());
    }

    @Test
    public void aNewTokenIsSentWithTheProfileOnHomesNextResume() throws Exception {
        startFirebase();
        signedUpUser("447700900123");
        // The token only reaches the server after Home starts, so the check polls the account's
        // fcmKey until the upload arrives.
        service.onNewToken("token-from-the-host");
        launch(Home.class);
        waitUntil(() -> "token-from-the-host".equals(server.account("447700900123").fcmKey));
    }
}
