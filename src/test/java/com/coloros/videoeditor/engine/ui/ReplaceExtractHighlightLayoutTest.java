package com.coloros.videoeditor.engine.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.util.Size;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The picker's replace-clip preview: the bands around the clip follow the clip's shape. */
@RunWith(RobolectricTestRunner.class)
public class ReplaceExtractHighlightLayoutTest {

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1000);
    }

    /** MaterialReplaceFragment sets the clip's size after the preview's first layout. */
    @Test
    public void clipSizeSetAfterLayoutShapesTheBands() {
        ReplaceExtractHighlightLayout highlight = new ReplaceExtractHighlightLayout(RuntimeEnvironment.getApplication());
        layout(highlight);

        highlight.setRatio(new Size(1080, 1920)); // a portrait clip
        layout(highlight);

        Rect region = highlight.getHighLightRegin();
        assertEquals(1000, region.height());
        assertEquals(1000 * 1080 / 1920, region.width(), 2);
    }
}
