/*
 * Runs MagicBallActivity as a plug-in of ToolboxActivity and reuses the static helpers of
 * MagicBallActivityTest to tap, ask and read the plug-in's screen. The host copies the plug-in's
 * images and sounds into its files folder in onCreate and then creates the plug-in, so every check
 * here goes through a host that is built first. Native graphics mode gives bitmaps real pixels,
 * which the sameAs checks depend on.
 */
package com.tellatra.magicball;

import static com.tellatra.magicball.MagicBallActivityTest.PROMPT;
import static com.tellatra.magicball.MagicBallActivityTest.answer;
import static com.tellatra.magicball.MagicBallActivityTest.ask;
import static com.tellatra.magicball.MagicBallActivityTest.part;
import static com.tellatra.magicball.MagicBallActivityTest.player;
import static com.tellatra.magicball.MagicBallActivityTest.shows;
import static com.tellatra.magicball.MagicBallActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;

import toolbox.ToolboxActivity;

/** MagicBall as a plug-in inside the stand-in toolbox host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostedTest {

    @Before
    public void playable() {
        // Every data source gets a 1000 ms clip with no preparation delay, so the plug-in's
        // players can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
    }

    @Test
    public void opensAsksAndSharesInsideHost() throws Exception {
        ToolboxActivity host = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        MagicBallActivity plugin = host.plugin;
        // The plug-in's container is placed straight into the host's content view, as its first
        // child.
        assertSame(plugin.mContainer,
                ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0));
        // The starting ball must match, pixel for pixel, the PNG the host copied into
        // magicball/res/drawable-xhdpi.
        Bitmap ball = ((BitmapDrawable) ((ImageView) part(plugin, 1)
                .findViewById(MagicBallActivity.ID_BALLIMAGE)).getDrawable()).getBitmap();
        assertTrue(ball.sameAs(BitmapFactory.decodeFile(new File(host.getFilesDir(),
                "magicball/res/drawable-xhdpi/mumber_8.png").getPath())));

        // Sound starts off, so it is switched on first; otherwise mpBad would not reach STARTED.
        tap(plugin, 1, MagicBallActivity.ID_SOUNDIMG);
        // A draw of 15 gives randomInt 16, which falls in the angry range.
        ask(plugin, 15);
        assertTrue(shows(plugin, MagicBallActivity.ID_BALLIMAGE, "angry.png"));
        assertEquals("Do not count on it", answer(plugin));
        assertEquals(State.STARTED, player(plugin, "mpBad").getState());

        tap(plugin, 0, BaseActivity.ID_4_BTN_SHARE);
        // The share intent is started through the host, so it is read from the host's shadow.
        assertEquals(Intent.ACTION_SEND, shadowOf(host).getNextStartedActivity().getAction());
        tap(plugin, 0, BaseActivity.ID_4_BTN_BACK);
        assertTrue(host.isFinishing());
    }

    @Test
    public void missingSoundFilesAreLoggedAndScreenStillAnswers() throws Exception {
        // Only onCreate runs here, so the copied sounds already exist and can be deleted before
        // onStart and onResume run.
        ActivityController<ToolboxActivity> controller =
                Robolectric.buildActivity(ToolboxActivity.class).create();
        File raw = new File(controller.get().getFilesDir(), "magicball/res/raw");
        // listFiles is not null because onCreate made the folder; each delete must succeed for the
        // test to go on.
        for (File sound : raw.listFiles()) {
            assertTrue(sound.delete());
        }
        controller.start().resume();
        assertFalse(ShadowLog.getLogsForTag("e3").isEmpty());

        MagicBallActivity plugin = controller.get().plugin;
        // With its file gone, mpGood is never prepared and stays IDLE.
        assertEquals(State.IDLE, player(plugin, "mpGood").getState());
        ask(plugin, 0);
        // Even without sounds, a tap on the ball still replaces the prompt with an answer.
        assertFalse(PROMPT.equals(answer(plugin)));
    }
}
