/*
 * Shows an image notification over a transparent window. The heading comes from the "title" extra,
 * and the picture is loaded by Picasso from the URL in the "image" extra. Picasso fetches in the
 * background and fills imageView when the download finishes. The close icon finishes the activity.
 */
package com.talvovio.row.calls.ui.notification;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvovio.row.calls.R;
import com.squareup.picasso.Picasso;

public class FCMNotificationImage extends Activity {

    TextView headingView;
    ImageView imageView;
    ImageView closeView;

    @Nullable
    String title;
    @Nullable
    String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made transparent before setContentView so that only the layout's own views cover the
        // screen underneath.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.fcm_notification_image);
        headingView = (TextView) findViewById(R.id.txtHeading);
        imageView = (ImageView) findViewById(R.id.image_load);
        closeView = (ImageView) findViewById(R.id.closeTxt);

        // initialise  notification data
        Bundle extras = getIntent().getExtras();
        title = extras.getString("title");
        imageUrl = extras.getString("image");

        // display notification image and heading
        try {
            // Any exception while starting the load is swallowed, so the heading is still set and
            // the screen opens without a picture.
            Picasso.with(getApplicationContext()).load(imageUrl).into(imageView);
        } catch (Exception e) {
        }
        headingView.setText(title);

        // close view
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon is the only control; it just finishes the activity.
                finish();
            }
        });

    }

}
