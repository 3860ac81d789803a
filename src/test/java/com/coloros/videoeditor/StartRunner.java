/*
 * Drives the app's start the way a user would: it builds the launcher activity from a
 * MAIN/LAUNCHER intent, then repeatedly takes the intent the current activity started and builds
 * that activity. Each screen is captured with show, and the screens listed in BUTTONS are clicked
 * through. A screen started for result hands its result back to its caller, which becomes current
 * again so that the next start is read from it. show idles the main looper before reading or
 * drawing, and printTexts walks the view tree recursively.
 */
package com.coloros.videoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * README's start command: Robolectric, the host, creates AppImpl from the manifest, starts the launcher and
 * follows the activities it starts to the home screen. Each screen is written as a PNG under target/screens/
 * and its visible texts are printed. Accepting the statement and leaving the guide are clicks on their own
 * buttons. This is the one short runner that does the host's part (run: mvn -B test -Dtest=StartRunner).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartRunner {
    /**
     * Maps an activity class name to the id of the button that leaves it. Screens that are not
     * listed are only captured, never clicked.
     */
    private static final Map<String, Integer> BUTTONS = new HashMap<>();

    static {
        BUTTONS.put(StatementActivity.class.getName(), R.id.statement_agree);
        BUTTONS.put(GuideTempActivity.class.getName(), R.id.start_btn);
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity current = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        show(current, 0);
        Dialog migration = ShadowDialog.getLatestDialog(); // on a first start, the package migration's dialog
        if (migration != null) {
            System.out.println("   dialog shown and closed:");
            printTexts(migration.getWindow().getDecorView(), false);
        }
        // Caps the run at seven screens after the launcher, so screens that keep starting each
        // other still end.
        for (int screen = 1; screen < 8; screen++) {
            // The first start comes only after the launcher's background migration, so it is
            // polled. Later starts are already recorded after a click and a looper idle, so one
            // read is enough.
            Intent next = screen == 1 ? StartTest.awaitNextStarted(current) : shadowOf(current).getNextStartedActivity();
            // No further activity was started, so the last screen has been reached.
            if (next == null) {
                break;
            }
            // The same start may also be queued as a for-result entry. It is consumed only when
            // filterEquals matches it to the plain intent, comparing action, data, type, component
            // and categories but not extras. Without this, a stale for-result record would stay
            // behind.
            ShadowActivity.IntentForResult forResult = shadowOf(current).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent.filterEquals(next)) {
                shadowOf(current).getNextStartedActivityForResult();
            } else {
                // Cleared so that a plain start never tries to hand a result back below.
                forResult = null;
            }
            // Kept because current is replaced next, and a for-result screen has to report back to
            // this activity.
            Activity caller = current;
            current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            show(current, screen);
            Integer button = BUTTONS.get(current.getClass().getName());
            if (button != null) {
                current.findViewById(button).performClick();
                ShadowLooper.idleMainLooper();
                // For a for-result screen, its result code and data go to the caller, and the
                // looper is idled so the caller can react. The caller then becomes current,
                // because its next start comes from it (for example the launcher opening the guide
                // once the statement is accepted).
                if (forResult != null) {
                    shadowOf(caller).receiveResult(next, shadowOf(current).getResultCode(),
                            shadowOf(current).getResultIntent());
                    ShadowLooper.idleMainLooper();
                    current = caller;
                }
            }
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        // Runs pending main-thread work first, so the screen is laid out and its texts are set
        // before being read or drawn.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        System.out.println("== screen " + screen + ": " + name);
        printTexts(root, true);
        // An unmeasured decor view has zero size, and createBitmap rejects a zero width or height,
        // so such a screen is only printed.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Files are named by index and class: screen 2 showing GuideTempActivity becomes
            // target/screens/2-GuideTempActivity.png. A rerun overwrites the same files.
            File file = new File("target/screens/" + screen + "-" + name + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   png: " + file);
        }
    }

    private static void printTexts(View view, boolean shownOnly) {
        // Screens use isShown, which also requires every ancestor to be visible and the view to be
        // attached. The closed migration dialog checks only each view's own visibility, so its
        // texts still print.
        if (shownOnly ? !view.isShown() : view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped. A hidden view returns early above, which prunes its whole
        // subtree.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), shownOnly);
            }
        }
    }
}
