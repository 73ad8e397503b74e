package com.dorbevik.calls;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View.MeasureSpec;

import com.dorbevik.calls.view.ResizableImageView;
import com.dorbevik.calls.view.SquareLayout;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The two measuring views. */
public class ViewsTest extends AppTest {

    static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    String measured(int drawableWidth, int drawableHeight) {
        ResizableImageView view = new ResizableImageView(app);
        view.setImageDrawable(new BitmapDrawable(app.getResources(),
                Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888)));
        view.measure(exactly(300), exactly(300));
        return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
    }

    @Test
    public void resizableImageViewFitsItsDrawablesAspect() {
        assertEquals("300x150", measured(200, 100));
        assertEquals("150x300", measured(100, 200));
    }

    @Test
    public void squareLayoutIsAsTallAsWide() {
        SquareLayout square = new SquareLayout(app);
        square.measure(exactly(200), exactly(500));
        assertEquals(200, square.getMeasuredHeight());
    }
}
