/*
 * Image view that sizes itself to its drawable's aspect ratio within the space its parent offers,
 * fitting either the full width or the full height.
 */
package com.dorbevik.calls.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ResizableImageView extends AppCompatImageView {
    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d == null) {
            super.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            return;
        }


        int height = d.getIntrinsicHeight();
        int width = d.getIntrinsicWidth();

        //=======SCALE FACTOR OF THE DRAWABLE
        float scaleFactor = 0.0f;
        if (height > 0)
            scaleFactor = width / (float) height;

        //======MEASURED IMAGE VIEW WIDTH AND HEIGHT
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        //==============COMPARE ASPECT RATIOS FOR BEST FIT=====//
        float measureScaleFactor = 0.0f;
        // A zero available height leaves this ratio at 0, so the drawable's ratio always wins and
        // the width-fit branch runs.
        if (measuredHeight > 0) {
            measureScaleFactor = measuredWidth / (float) measuredHeight;
        }

        // Example: a 200x100 drawable (ratio 2.0) in 400x400 space (ratio 1.0) keeps width 400 and
        // gets height 100*400/200 = 200; a 100x200 drawable (ratio 0.5) keeps height 400 and gets
        // width 100*400/200 = 200.
        if (scaleFactor >= measureScaleFactor) {
            //======FIT WIDTH ======//
            measuredHeight = height * measuredWidth / width;
        } else {
            //======FIT HEIGHT=======//
            measuredWidth = width * measuredHeight / height;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
