package com.dorbevik.calls;

import android.app.Activity;
import android.view.ViewGroup;

import com.dorbevik.calls.view.DialpadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The two screens that only show their layouts. */
public class LayoutsTest extends AppTest {

    static int shown(Class<? extends Activity> screen) {
        return ((ViewGroup) Robolectric.buildActivity(screen).setup().get().findViewById(android.R.id.content)).getChildCount();
    }

    @Test
    public void layoutOnlyScreensShowTheirLayouts() {
        assertEquals(1, shown(CreatingTempDesign.class));
        assertEquals(1, shown(DialpadActivity.class));
    }
}
