/*
 * show draws the window's decor view into an ARGB_8888 bitmap, writes it as a PNG, and then
 * printTexts walks the view tree depth first. launch is also how MagicBallActivityTest gets a
 * fresh, resumed screen for each test.
 */
package com.tellatra.magicball;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.io.FileOutputStream;

import toolbox.ToolboxActivity;

/**
 * README's start command: starts the app under Robolectric as Android's launcher does, and then
 * inside the stand-in toolbox host; saves a PNG of each window under target/ and prints the text it
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Starts the manifest's launcher activity and brings it to resumed. */
    static ActivityController<? extends Activity> launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher activity is looked up from the manifest, so the test starts whatever the
        // manifest names; with no launcher activity the intent is null and the next line throws.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup runs create, start, post-create and resume and makes the activity visible, so show
        // can draw its window.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Lets every sound prepare, as a device's player would. */
    @Before
    public void playable() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
    }

    @Test
    public void launcher() throws Exception {
        // The path is relative to the working directory, and target/ must already exist or
        // FileOutputStream throws.
        show(launch().get(), "target/magicball.png");
    }

    @Test
    public void hosted() throws Exception {
        show(Robolectric.buildActivity(ToolboxActivity.class).setup().get(), "target/toolbox.png");
    }

    private static void show(Activity activity, String png) throws Exception {
        View window = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view has no width or height yet.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw real pixels into the bitmap.
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " saved " + png);
        printTexts(window);
    }

    private static void printTexts(View view) {
        // Text views with no text are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, depth first, so nested texts print right after
            // their parents.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
