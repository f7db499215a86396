package com.talvovio.row.calls.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.talvovio.row.calls.R;

public class MuliFontEditText extends AppCompatEditText {

    public MuliFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A layout's CustomTextFont attribute chooses the font; without attributes it is Regular.
        init(attrs);
    }

    public MuliFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MuliFontEditText(Context context) {
        super(context);
        init();
    }

    @Nullable
    String fontStyle;

    public void init(AttributeSet attrs) {
        // Only the first CustomTextFont entry (index 0) is read; an absent attribute gives null
        // and takes the else branch.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextFont);
        fontStyle = array.getString(0);
        if (fontStyle != null) {
            switch (fontStyle) {
                case "Regular":
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Regular.ttf"), Typeface.NORMAL);
                    break;
                case "Bold":
                    // The single case passing Typeface.BOLD as the style; the other faces are
                    // applied with NORMAL.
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
                // Unrecognised names such as a misspelling land here and load the same Regular
                // asset as the explicit case.
                default:
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Regular.ttf"), Typeface.NORMAL);
                    break;
            }
        } else {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Regular.ttf"), Typeface.NORMAL);
        }
        // The array is released only after its string has been copied out; reading from it after
        // this call is not allowed.
        array.recycle();
    }


    /**
     * Used when no AttributeSet exists, so it never touches obtainStyledAttributes and leaves
     * fontStyle unset.
     */
    public void init() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Regular.ttf"), Typeface.NORMAL);
    }
}
