/*
 * Text view that uses Poppins fonts loaded from the app's assets. The context-only constructor
 * applies Regular through init(). The two constructors that receive XML attributes call
 * init(AttributeSet), which picks the face named by the CustomTextFont attribute and otherwise
 * falls back to Regular.
 */
package com.talvovio.row.calls.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.talvovio.row.calls.R;

/**
 * TextView applying a font chosen by attribute
 */
public class FontText extends AppCompatTextView {
    @Nullable
    String fontName;

    /**
     * Used when the view is created in code without attributes, so only the Regular face can
     * apply.
     */
    public FontText(Context context) {
        super(context);
        init();
    }

    public FontText(Context context, AttributeSet attrs) {
        super(context, attrs);
       init(attrs);
    }

    public FontText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
       init(attrs);
    }

    public void init(AttributeSet attrs){
        // Index 0 is the first attribute in the CustomTextFont styleable; getString returns null
        // when the layout does not set it.
        TypedArray attributeArray = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.CustomTextFont);
         fontName = attributeArray.getString(0);
        // Example: "Light" loads Poppins-Light with NORMAL style, while null or an unlisted name
        // such as "Thin" loads Regular.
        if (fontName != null) {
            switch (fontName) {
                case "Regular":
                    Typeface regularface= Typeface.createFromAsset(getContext().getAssets()
                            , "fonts/Poppins-Regular.ttf");
                    setTypeface(regularface,Typeface.NORMAL);
                    break;
                // Only Bold passes BOLD as the style; every other branch passes NORMAL.
                case "Bold":
                    Typeface boldface=
                           Typeface.createFromAsset(getContext().getAssets()
                                ,"fonts/Poppins-Bold.ttf");
                    setTypeface(boldface,Typeface.BOLD);
                    break;
                case "Light":
                    Typeface lightface=Typeface.createFromAsset(getContext().getAssets()
                            ,"fonts/Poppins-Light.ttf");
                    setTypeface(lightface,Typeface.NORMAL);
                    break;
                case "ExtraLight":
                    Typeface extralightface=  Typeface.createFromAsset(getContext().getAssets()
                            , "fonts/Poppins-ExtraLight.ttf");
                    setTypeface(extralightface,Typeface.NORMAL);
                    break;
                case "Medium":
                    Typeface mediumface= Typeface.createFromAsset(getContext().getAssets()
                            ,"fonts/Poppins-Medium.ttf");
                    setTypeface(mediumface,Typeface.NORMAL);
                    break;
                default:
                    Typeface typeface = Typeface.createFromAsset(getContext().getAssets()
                            , "fonts/Poppins-Regular.ttf");
                    setTypeface(typeface,Typeface.NORMAL);
                    break;
            }
        } else {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets()
                    , "fonts/Poppins-Regular.ttf");
            setTypeface(typeface,Typeface.NORMAL);
        }
        // Recycling hands the TypedArray back for reuse, so it must come after the last read and
        // happen only once.
        attributeArray.recycle();
    }


    /**
     * createFromAsset throws a RuntimeException if the font file is missing from assets/fonts.
     */
    public void init(){
        Typeface regularface= Typeface.createFromAsset(getContext().getAssets()
                , "fonts/Poppins-Regular.ttf");
        setTypeface(regularface,Typeface.NORMAL);
    }
}
