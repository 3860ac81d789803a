package com.coloros.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.Button;
import android.widget.FrameLayout;

import com.coloros.videoeditor.main.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Shared views and dialogs: the policy dialog's buttons, the loading shimmer and the round image. */
@RunWith(RobolectricTestRunner.class)
public class CommonViewsTest {

    /** Each policy-dialog button runs the action whose text it shows. */
    @Test
    public void policyDialogButtonRunsTheActionItShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> ran = new ArrayList<>();
        CustomAlertDialog dialog = CustomAlertDialog.createPolicyDialog(activity)
                .setPositiveButton("Agree", (d, which) -> ran.add("agree"))
                .setNegativeButton("Disagree", (d, which) -> ran.add("disagree"));
        dialog.show();
        Button agree = dialog.findViewById(R.id.btn_keep_use);
        Button disagree = dialog.findViewById(R.id.btn_no_use);
        assertEquals("Agree", agree.getText().toString());
        assertEquals("Disagree", disagree.getText().toString());
        agree.performClick();
        assertEquals("agree", ran.get(0));
    }

    /** A shimmer told to run by itself after it is made starts on its first layout. */
    @Test
    public void lightningViewSetToAutoRunStartsOnLayout() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LightningView view = new LightningView(activity);
        view.setAutoRun(true);
        activity.setContentView(view, new FrameLayout.LayoutParams(200, 100));
        ShadowLooper.idleMainLooper();
        Field running = LightningView.class.getDeclaredField("running");
        running.setAccessible(true);
        assertTrue(running.getBoolean(view));
    }

    /** A bordered image laid out as a circle and then turned into a rounded square still draws. */
    @Test
    public void roundImageSwitchedFromCircleToBorderedSquareDraws() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RoundImageView view = new RoundImageView(activity);
        view.setHasBorder(true);
        view.setImageBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        activity.setContentView(view, new FrameLayout.LayoutParams(80, 80));
        ShadowLooper.idleMainLooper();
        view.setType(1);
        view.draw(new Canvas(Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
    }
}
