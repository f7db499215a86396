package com.talvovio.row.calls.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * One key of the numpad. Its digit is typed by the numpad's click handling; the key knows whether
 * it plays a tone and which address field it types into.
 */
public class Digit extends AppCompatButton implements AddressAware {
    private boolean playDtmf;
    private AddressText address;

    public Digit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayDtmf(boolean playDtmf) {
        this.playDtmf = playDtmf;
    }

    @Override
    public void setAddressWidget(AddressText addressText) {
        address = addressText;
    }
}
