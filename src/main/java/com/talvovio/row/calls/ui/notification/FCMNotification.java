/*
 * Shows a plain notification whose heading and body come from the "title" and "message" extras of
 * the launching intent, and closes when OK is pressed. The extras are read once in onCreate, so
 * the sender must put both strings in the intent. A missing key gives null, which leaves that
 * TextView blank.
 */
package com.talvovio.row.calls.ui.notification;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvovio.row.calls.R;

public class FCMNotification extends Activity {
    TextView headingView;
    TextView messageView;
    Button okButton;

    @Nullable
    String message;
    @Nullable
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fcm_notification);
        headingView = (TextView)findViewById(R.id.txtHeading);
        messageView = (TextView)findViewById(R.id.txtMessage);
        okButton = (Button) findViewById(R.id.btnOK);

        // initialise notification data
        Bundle extras = getIntent().getExtras();
        message = extras.getString("message");
        title = extras.getString("title");
        headingView.setText(title);
        messageView.setText(message);

        // ok button
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing is the only action; nothing records that the message was read.
                finish();
            }
        });

    }
}
