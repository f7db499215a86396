/*
 * Gives a button one of five bundled Poppins faces chosen by name in the layout. Both constructors
 * that receive XML attributes go through init(AttributeSet), which reads the CustomTextFont
 * string, maps it to an asset font and recycles the attribute array. The context-only constructor
 * calls init(), which loads Regular directly.
 */
package com.talvovio.row.calls.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.talvovio.row.calls.R;

public class MuliFontButton extends AppCompatButton {

    /**
     * Raw name read from the first CustomTextFont entry; null when the layout leaves it unset, and
     * it is read only inside init.
     */
    @Nullable
    String fontStyle;

    public MuliFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public MuliFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MuliFontButton(Context context) {
        super(context);
        init();
    }

    public void init(AttributeSet attrs) {
        // Index 0 is the first entry of the CustomTextFont styleable; the string has to be taken
        // before recycle() hands the array back.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextFont);
        fontStyle = array.getString(0);
        if (fontStyle != null) {
            switch (fontStyle) {
                case "Regular":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Regular.ttf"), Typeface.NORMAL);
                    break;
                // Bold is the only case that passes Typeface.BOLD as the style; every other face
                // is set with NORMAL.
                case "Bold":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Bold.ttf"), Typeface.BOLD);
                    break;
                case "Light":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Light.ttf"), Typeface.NORMAL);
                    break;
                case "ExtraLight":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-ExtraLight.ttf"), Typeface.NORMAL);
                    break;
                case "Medium":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Medium.ttf"), Typeface.NORMAL);
                    break;
                // Any name outside the five cases, such as a misspelling, still gets Regular
                // rather than the platform default face.
                default:
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Regular.ttf"), Typeface.NORMAL);
                    break;
            }
        } else {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Regular.ttf"), Typeface.NORMAL);
        }
        // Sits after the whole if/else so that every branch releases the array exactly once.
        array.recycle();
    }

    public void init() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Regular.ttf"), Typeface.NORMAL);
    }
}
