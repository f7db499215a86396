package com.talvovio.row.calls.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The field holding the address (number) to call.
 */
public class AddressText extends AppCompatEditText {
    public AddressText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
