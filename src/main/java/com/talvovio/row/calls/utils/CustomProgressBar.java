/*
 * Covers the screen with a non-cancelable dialog that plays a frame animation until dismissed.
 * ProgressBarShow must run before ProgressBarDismiss, which closes the dialog that ProgressBarShow
 * stored.
 */
package com.talvovio.row.calls.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.talvovio.row.calls.R;

/**
 * Custom Progress Bar
 */
public class CustomProgressBar {

    Dialog progressDialog;
    Context context;
    public static Animation rotation;

    public CustomProgressBar(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new dialog and replaces the field, so only the latest one can be
     * dismissed later.
     */
    public void ProgressBarShow() {
        progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
        progressDialog.setContentView(R.layout.custom_progressbar);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        progressDialog.setCancelable(false);
        progressDialog.show();
        ImageView loadImage = (ImageView)progressDialog.findViewById(R.id.load_image);
        final AnimationDrawable animationDrawable = (AnimationDrawable) loadImage.getDrawable();
        // Starting the frame animation is posted to the view's queue so it runs after the shown
        // dialog's view is attached.
        loadImage.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable.start();
            }
        });
    }

    public void ProgressBarDismiss() {
        try {
            rotation.cancel();
        } catch (Exception e) {
        }
        // Throws NullPointerException if ProgressBarShow has not been called on this instance.
        progressDialog.dismiss();
    }
}
