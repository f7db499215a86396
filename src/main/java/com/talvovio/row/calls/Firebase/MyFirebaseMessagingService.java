/*
 * Receives Firebase Cloud Messaging tokens and data messages and turns them into stored
 * message-center rows and alerts the user can see. onNewToken saves the token in default shared
 * preferences and sets a refresh flag. onMessageReceived parses the payload's "type" field and
 * branches on it: type 2 replaces the API domain and stage, types 3, 4 and 5 write a
 * message-center row, and type 3 and unmatched types try to download an image through
 * getBitmapFromUrl. Each alerting branch checks whether this process is in the foreground. If it
 * is, an in-app activity opens through sendNotifyAppRunning or sendNotifyAppRunningImage. If not,
 * the "messagecount" preference goes up by one and sendNotification or sendNotificationImage posts
 * a system notification that opens MessageCenter.
 */
package com.talvovio.row.calls.Firebase;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talvovio.row.calls.R;
import com.talvovio.row.calls.data.sqlite.CallLogDatabaseHelper;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.ui.messagecenter.MessageCenter;
import com.talvovio.row.calls.ui.notification.FCMNotification;
import com.talvovio.row.calls.ui.notification.FCMNotificationImage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Random;

/**
 * Firebase calls onNewToken and onMessageReceived on a background thread, so the blocking image
 * download and database writes below do not run on the main thread.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Android instantiates the service itself, so it needs a public no-argument constructor.
     */
    public MyFirebaseMessagingService() {

    }

    // Home sends a new token to the server on its next resume.
    @Override
    public void onNewToken(@NonNull String token) {
        // A new token overwrites any earlier value under "FCMToken", and "FCMRefresh" marks it as
        // not yet sent; apply() updates the in-memory preferences at once and writes them to disk
        // asynchronously.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("FCMToken", token);
        editor.putBoolean("FCMRefresh", true);
        editor.apply();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        String title = "";
        String message = "";

        // A message with an empty data map produces no stored row and no alert. Missing "title" or
        // "message" keys leave those variables null, not "".
        if (remoteMessage.getData().size() > 0) {

            title = remoteMessage.getData().get("title");
            message = remoteMessage.getData().get("message");

            String type_mms = "";
            // If the "type" key is absent, get returns null and toString throws a
            // NullPointerException; it is caught here, so type_mms stays "".
            try {
                type_mms = remoteMessage.getData().get("type").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            int type = 0;

            // Whitespace is trimmed before parsing, so " 3 " gives 3. An empty, non-numeric or
            // out-of-range value gives 0 and ends up in the final else branch.
            try {
                type = Integer.parseInt(type_mms.trim());
            } catch (NumberFormatException e) {
                type = 0;
            }

            if (type == 1) {

                String duration = remoteMessage.getData().get("duration");
                String called_number = remoteMessage.getData().get("called_number");
                String call_cost = remoteMessage.getData().get("call_cost");
                String balance = remoteMessage.getData().get("balance");
                String flash_message = remoteMessage.getData().get("flash_message");

                ActivityManager.RunningAppProcessInfo appProcess = new ActivityManager.RunningAppProcessInfo();

                ActivityManager.getMyMemoryState(appProcess);

            } else if (type == 2) {
                // Type 2 only rewrites the server domain and stage kept by CustomPreferences; it
                // stores no row and shows nothing.
                String domain = remoteMessage.getData().get("domain");
                String stage = remoteMessage.getData().get("stage");
                CustomPreferences customPreferences = new CustomPreferences(getApplicationContext());
                customPreferences.setAPIDomain(domain);
                customPreferences.setAPIStage(stage);

            } else if (type == 3) { //Notification with image

                // getBitmapFromUrl catches its own failures and returns null. A bad or unreachable
                // URL therefore leaves imageString holding the URL text while image is null, and
                // the text-notification path below runs.
                Bitmap image = null;
                String imageString = "";
                try {
                    imageString = remoteMessage.getData().get("image");
                    image = getBitmapFromUrl(imageString);
                } catch (Exception e) {
                    imageString = "";
                    e.printStackTrace();
                }

                Calendar cal = Calendar.getInstance();

                // The row id is the current time in milliseconds as a decimal string, so two
                // messages stored in the same millisecond get the same id string.
                long milis = cal.getTimeInMillis();
                String id = milis + "";
                CallLogDatabaseHelper database = new CallLogDatabaseHelper(getApplicationContext());
                // The row is written before any alert is raised, so it is stored whichever alert
                // path runs afterwards. The helper is closed straight away because it lives only
                // for this one insert.
                database.insertMessageCenter(id, type, title, message, 1, imageString);
                database.close();

                // getMyMemoryState fills in this process's importance. IMPORTANCE_FOREGROUND means
                // the app is currently what the user sees, which selects the in-app path.
                ActivityManager.RunningAppProcessInfo appProcess = new ActivityManager.RunningAppProcessInfo();
                ActivityManager.getMyMemoryState(appProcess);

                if (image != null) { //image notification

                    // In the foreground an activity opens directly, and the unread counter is left
                    // unchanged.
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                        sendNotifyAppRunningImage(title, message, imageString);

                    } else {

                        // In the background the unread counter is read, increased and written
                        // back, e.g. 4 becomes 5. Only this path changes it.
                        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(this);
                        int messagecount = mPref.getInt("messagecount", 0);
                        messagecount = messagecount + 1;
                        SharedPreferences.Editor editor = mPref.edit();
                        editor.putInt("messagecount", messagecount);
                        editor.apply();

                        // The downloaded bitmap itself is passed on here, whereas the foreground
                        // path passes only the URL string.
                        sendNotificationImage(title, message, type, image);

                    }

                } else {  //text notification

                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                        sendNotifyAppRunning(title, message);

                    } else {

                        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(this);
                        int messagecount = mPref.getInt("messagecount", 0);
                        messagecount = messagecount + 1;
                        SharedPreferences.Editor editor = mPref.edit();
                        editor.putInt("messagecount", messagecount);
                        editor.apply();

                        sendNotification(title, message, type);

                    }

                }

            } else if (type == 4 || type == 5) { //4-text only notification

                // Types 4 and 5 never look at an "image" key: the row is stored with an empty
                // image string and then the same foreground/background split runs.
                Calendar cal = Calendar.getInstance();

                long milis = cal.getTimeInMillis();
                String id = milis + "";

                CallLogDatabaseHelper database = new CallLogDatabaseHelper(getApplicationContext());
                database.insertMessageCenter(id, type, title, message, 1, "");
                database.close();

                ActivityManager.RunningAppProcessInfo appProcess = new ActivityManager.RunningAppProcessInfo();
                ActivityManager.getMyMemoryState(appProcess);

                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                    sendNotifyAppRunning(title, message);

                } else {

                    SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(this);
                    int messagecount = mPref.getInt("messagecount", 0);
                    messagecount = messagecount + 1;
                    SharedPreferences.Editor editor = mPref.edit();
                    editor.putInt("messagecount", messagecount);
                    editor.apply();

                    sendNotification(title, message, type);

                }

            } else {

                // Types 0 and any value not handled above, including unparsable types, follow the
                // type 3 flow but write no message-center row.
                Bitmap image = null;
                String imageString = "";

                try {
                    imageString = remoteMessage.getData().get("image");
                    image = getBitmapFromUrl(imageString);
                } catch (Exception e) {
                    e.printStackTrace();
                    imageString = "";
                }

                ActivityManager.RunningAppProcessInfo appProcess = new ActivityManager.RunningAppProcessInfo();
                ActivityManager.getMyMemoryState(appProcess);

                if (image != null) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        sendNotifyAppRunningImage(title, message, imageString);
                    } else {
                        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(this);
                        int messagecount = mPref.getInt("messagecount", 0);
                        messagecount = messagecount + 1;
                        SharedPreferences.Editor editor = mPref.edit();
                        editor.putInt("messagecount", messagecount);
                        editor.apply();

                        sendNotificationImage(title, message, type, image);
                    }
                } else {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        sendNotifyAppRunning(title, message);
                    } else {
                        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(this);
                        int messagecount = mPref.getInt("messagecount", 0);
                        messagecount = messagecount + 1;
                        SharedPreferences.Editor editor = mPref.edit();
                        editor.putInt("messagecount", messagecount);
                        editor.apply();

                        sendNotification(title, message, type);
                    }
                }

            }

        }
    }

    /**
     * Posts a system notification that opens MessageCenter when tapped. The launcher icon is the
     * large icon and the default notification sound plays.
     */
    public void sendNotification(String notificationTitle, String notificationMessage, int type) {

        Bitmap icon = BitmapFactory.decodeResource(getApplication().getResources(),
                R.drawable.ic_launcher);
        Random random = new Random();
        // A random value from 0 to 999 is both the notification id and the PendingIntent request
        // code. Different values keep earlier notifications on screen. A repeated value replaces
        // the earlier notification, and FLAG_UPDATE_CURRENT reuses the matching PendingIntent.
        int m = random.nextInt(1000);
        Intent notificationIntent = new Intent(this, MessageCenter.class);
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = PendingIntent.getActivity(this, m, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Notification Channel
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationCompat.Builder mBuilder = null;
        // From Android 8.0 a notification must name a channel. Creating channel "ID" again on each
        // call does not duplicate it: the existing channel is reused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("ID", "Oyster", importance);
            mNotifyMgr.createNotificationChannel(channel);

            // uses new
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), channel.getId());

        } else {
            // uses old one
            mBuilder = new NotificationCompat.Builder(getApplicationContext());

        }

        // setAutoCancel removes the notification from the shade when the user taps it.
        mNotifyMgr.notify(m,
                mBuilder
                        .setSmallIcon(R.drawable.notification_tinker)
                        .setTicker(notificationTitle)
                        .setLargeIcon(icon)
                        .setContentTitle(notificationTitle)
                        .setSound(defaultSoundUri)
                        .setContentText(notificationMessage)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .build());
    }

    /**
     * Same flow as sendNotification, but the downloaded bitmap is shown through BigPictureStyle
     * when the notification is expanded.
     */
    public void sendNotificationImage(String notificationTitle, String notificationMessage, int type, Bitmap image) {
        Bitmap icon = BitmapFactory.decodeResource(getApplication().getResources(),
                R.drawable.ic_launcher);
        Random random = new Random();
        // Random id from 0 to 999, used the same way as in sendNotification.
        int m = random.nextInt(1000);
        Intent intent = new Intent(this, MessageCenter.class);
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(this, m, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Notification Channel
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationCompat.Builder mBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("ID", "Oyster", importance);
            mNotifyMgr.createNotificationChannel(channel);

            // uses new
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), channel.getId());

        } else {
            // uses old one
            mBuilder = new NotificationCompat.Builder(getApplicationContext());

        }

        mNotifyMgr.notify(m,
                mBuilder
                        .setSmallIcon(R.drawable.notification_tinker)
                        .setTicker(notificationTitle)
                        .setLargeIcon(icon)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image))
                        .setContentTitle(notificationTitle)
                        .setSound(defaultSoundUri)
                        .setContentText(notificationMessage)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .build());
    }

    /**
     * Runs only while the app is in the foreground: it opens FCMNotification, passing title and
     * message as extras.
     */
    private void sendNotifyAppRunning(String title, String message) {
        Notification.Builder builder;
        Notification notification;

        // Above Jelly Bean the Notification.Builder path runs; otherwise the older Notification
        // constructor runs. Both branches start the same activity with the same extras.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            try {
                long when = System.currentTimeMillis();
                Intent notificationIntent = new Intent(this, FCMNotification.class);

                builder = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.notification_tinker)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setWhen(when);

                notification = builder.build();

                notificationIntent.putExtra("title", title);
                notificationIntent.putExtra("message", message);
                // A Service is not an Activity context, so startActivity from here needs
                // FLAG_ACTIVITY_NEW_TASK or the platform throws.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(notificationIntent);

                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_LIGHTS;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                long when = System.currentTimeMillis();
                Intent notificationIntent = new Intent(this, FCMNotification.class);

                notification = new Notification(R.drawable.notification_tinker, message, when);

                notificationIntent.putExtra("title", title);
                notificationIntent.putExtra("message", message);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(notificationIntent);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_LIGHTS;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Foreground counterpart for image messages: it opens FCMNotificationImage with the title and
     * the image URL string as extras. The message text is not passed.
     */
    private void sendNotifyAppRunningImage(String title, String message, String imageString) {
        Notification.Builder builder;
        Notification notification;

        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            try {
                long when = System.currentTimeMillis();
                Intent notificationIntent = new Intent(this, FCMNotificationImage.class);

                builder = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.notification_tinker)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setWhen(when);

                notification = builder.build();

                notificationIntent.putExtra("title", title);
                // The activity gets the URL and not the downloaded bitmap, so it has to load the
                // image again itself.
                notificationIntent.putExtra("image", imageString);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(notificationIntent);

                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_LIGHTS;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                long when = System.currentTimeMillis();
                Intent notificationIntent = new Intent(this, FCMNotificationImage.class);

                notification = new Notification(R.drawable.notification_tinker, message, when);

                notificationIntent.putExtra("title", title);
                notificationIntent.putExtra("image", imageString);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(notificationIntent);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_LIGHTS;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Blocking HTTP fetch on the calling thread that decodes the response body into a Bitmap. Any
     * exception gives null, and decodeStream also returns null when the bytes are not a decodable
     * image, so callers must handle null.
     */
    @Nullable
    public Bitmap getBitmapFromUrl(String imageUrl) {
        Bitmap bitmap;
        try {

            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            // connect() opens the connection explicitly before the stream is read; getInputStream
            // throws for an HTTP error status, which leads to the null return.
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
