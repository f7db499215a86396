/*
 * Shows two kinds of feedback to the user: a modal error dialog with a title, body and OK button,
 * and a custom-layout toast near the bottom of the screen. Each constructor fills only the fields
 * its display methods read. The title/body constructor feeds ErrorPopUp, and the message/duration
 * constructor feeds the two toast methods, which differ only in the layout they inflate.
 */
package com.talvovio.row.calls.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talvovio.row.calls.R;

/**
 * Class For ERROR_SUCCESS POPUP
 */
public class CustomDisplay {
    Context context;
    String title, body,toastMessage;
    int toastDuration;

    /**
     * Stores the dialog text; toastMessage stays null and toastDuration stays 0, which equals
     * Toast.LENGTH_SHORT.
     */
    public CustomDisplay(Context context, String title, String body) {
        this.context=context;
        this.title=title;
        this.body=body;
    }

    /**
     * @param context
     * @param toastMessage
     * @param duration
     * toast duration should be  : Toast.LENGTH_LONG  or  Toast.LENGTH_SHORT
     */
    public CustomDisplay(Context context, String toastMessage, int duration) {
        this.context=context;
        this.toastMessage=toastMessage;
        this.toastDuration =duration;
    }


    /**
     * Function To Show Custom Error Popup.
     */
    public void ErrorPopUp() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_networkerrorpopup);
        // Both cancel paths are turned off, so the back key and outside touches do nothing and the
        // OK button is the only way to close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView ttitle = (TextView) dialog.findViewById(R.id.title);
        TextView tbody = (TextView) dialog.findViewById(R.id.body);
        ttitle.setText(title);
        tbody.setText(body);
        final Button butn = (Button) dialog.findViewById(R.id.ok_butn);
        butn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void   displayCustomToastNormal(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cast means context must be an Activity, otherwise this throws ClassCastException.
        View layout = inflater.inflate(R.layout.toast_custom_white,
                (ViewGroup) ((Activity)context).findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.toastMessage);
        text.setText(toastMessage);
        Toast toast = new Toast(context);
        // Places the toast at the bottom, raised 100 pixels.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(toastDuration);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Same flow as displayCustomToastNormal with only the inflated layout changed, so the Activity
     * requirement applies here too.
     */
    public void   displayCustomToastColorPrimary(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_custom_colorprimary,
                (ViewGroup) ((Activity) context).findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.toastMessage);
        text.setText(toastMessage);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(toastDuration);
        toast.setView(layout);
        toast.show();
    }

}
