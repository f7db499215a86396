/*
 * Text view that paints its glyphs with a two-colour linear gradient from resources instead of a
 * flat colour.
 */
package com.talvovio.row.calls.utils;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talvovio.row.calls.R;

/**
 * Custom TextView with Gradient
 */

public class GradientTextView extends TextView {

    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
// Rebuilding only when the bounds change keeps the gradient sized to the view. For example, a 200
// by 50 view runs from (0,0) to (200,50), and CLAMP holds the end colours beyond that line.
if(changed){
    getPaint().setShader(new LinearGradient(0, 0, getWidth(), getHeight(),
            ContextCompat.getColor(getContext(),R.color.text_start_gradient),
            ContextCompat.getColor(getContext(),R.color.text_end_gradient),
            Shader.TileMode.CLAMP));
        }

    }
}
