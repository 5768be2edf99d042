package com.jaldalix.gpstracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host from the launcher activity that the manifest names, with the
 * backend replacement serving, prints the visible texts of the screen it reaches and writes a
 * picture of it to target/start.png. Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        View root = screen.getWindow().getDecorView();
        // The decor view has a size only after setup has laid the activity out. A zero width would
        // make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, which under Maven is the module root.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    /**
     * Opens the activity that the launcher's Intent names and follows each screen that hands on to
     * another and closes, as the app does at its start; returns the screen that stays.
     */
    public static Activity launch() throws Exception {
        Host.backend();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity;
        do {
            // The class comes from the Intent's component, so any screen the manifest names is
            // built without listing it here.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start and resume and makes the activity visible, so its views are
            // measured.
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Work the screen has posted, such as handing on, runs before isFinishing is checked.
            shadowOf(Looper.getMainLooper()).idle();
            // Only a screen that finishes hands on. One that starts another screen but stays open
            // is the one returned.
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        } while (intent != null);
        return activity;
    }

    /**
     * The texts of the TextViews (buttons included) that are shown under root.
     */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        // isShown is false if this view or any ancestor is hidden, so a hidden branch is skipped
        // whole.
        if (!root.isShown()) {
            return texts;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(visibleTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
