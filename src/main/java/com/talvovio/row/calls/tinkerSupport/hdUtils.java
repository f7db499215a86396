/*
 * Dumps the current logcat buffer and offers it through a chooser as a plain-text ACTION_SEND to
 * the given address.
 */
package com.talvovio.row.calls.tinkerSupport;

import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class hdUtils {

    /**
     * Hands the app's log to an e-mail app, addressed to the given address.
     */
    public static void collectLogs(Context context, String email) {
        StringBuilder log = new StringBuilder();
        try {
            // -d prints the buffered log and exits, so the read loop ends instead of following the
            // log.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            // On a failure the exception text is appended, so the message still goes out with
            // whatever was read.
            log.append(e);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getPackageName() + " logs");
        intent.putExtra(Intent.EXTRA_TEXT, log.toString());
        // Both the intent and the chooser get FLAG_ACTIVITY_NEW_TASK, so a non-activity Context
        // can start them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, "Send logs").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
