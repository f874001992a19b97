/*
 * Drives MagicBallActivity, started as the launcher starts it, and checks what it shows, plays,
 * sends and broadcasts. The static helpers find views by position, click and then idle the main
 * looper, pin the random draw, compare bitmaps by pixels and reach the private MediaPlayer fields
 * by reflection; HostedTest uses them on the hosted plug-in. Each test gets a fresh activity from
 * launch, after the media info provider is set.
 */
package com.tellatra.magicball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagicBallActivityTest {
    /**
     * The answer button's text before any answer and again after a reset; HostedTest checks
     * against it too.
     */
    static final String PROMPT =
            "Ask the magic ball a yes-or-no question, then touch it to hear its answer.";

    /**
     * Kept so a test can drive later lifecycle steps, such as pause.
     */
    private ActivityController<? extends Activity> controller;
    private MagicBallActivity activity;

    @Before
    public void launch() throws Exception {
        // Set before launch, because the players are set up while the activity starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        controller = Start.launch();
        activity = (MagicBallActivity) controller.get();
    }

    /** 0 is the title bar, 1 the body. */
    static ViewGroup part(BaseActivity screen, int index) {
        // The cast fails if that child is not a ViewGroup, and an index past the last child gives
        // null.
        return (ViewGroup) screen.mContainer.getChildAt(index);
    }

    static String answer(BaseActivity screen) {
        // The answer is the body's third child, a Button; moving it in the layout breaks every
        // test that reads answers.
        return ((Button) part(screen, 1).getChildAt(2)).getText().toString();
    }

    static void tap(BaseActivity screen, int part, int id) {
        part(screen, part).findViewById(id).performClick();
        // Runs the tasks the click queued on the main looper, so the answer that follows a tap on
        // the ball is on screen before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks with the random draw fixed below its bound, so that randomInt is nextInt + 1. */
    static void ask(MagicBallActivity screen, int nextInt) {
        // Replaces the activity's random field; the draw is clamped to bound - 1 so it stays in
        // range: with a bound of 20, nextInt 15 draws 15 and nextInt 25 draws 19.
        screen.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return Math.min(nextInt, bound - 1);
            }
        };
        // If an answer already shows, this tap resets the ball instead of asking, so callers reset
        // first.
        tap(screen, 1, MagicBallActivity.ID_BALLIMAGE);
    }

    static boolean shows(MagicBallActivity screen, int id, String png) {
        ImageView view = part(screen, 1).findViewById(id);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The expected image comes from the activity's own decodeBitmap with its host and hosted
        // flag, so the same check serves launched and hosted screens.
        return shown.sameAs(((BitmapDrawable) screen.decodeBitmap(screen.mHostActivity,
                screen.mStartFromToolbox, png)).getBitmap());
    }

    static ShadowMediaPlayer player(MagicBallActivity screen, String field) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed; setAccessible lets
        // the test read the private player.
        Field f = MagicBallActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        return shadowOf((MediaPlayer) f.get(screen));
    }

    @Test
    public void opensTitleBarOverWhiteBody() {
        ViewGroup title = part(activity, 0);
        // The title text is the title bar's fourth child.
        assertEquals("MagicBall", ((TextView) title.getChildAt(3)).getText().toString());
        for (int id : new int[] {BaseActivity.ID_4_BTN_BACK, BaseActivity.ID_4_BTN_SHARE,
                BaseActivity.ID_4_BTN_FEEDBACK, BaseActivity.ID_4_BTN_HELP}) {
            assertTrue(title.findViewById(id).getBackground() instanceof BitmapDrawable);
        }
        assertEquals(0, title.findViewById(BaseActivity.ID_5_BTN_HELP_BT).getBackground().getAlpha());
        assertEquals(Color.WHITE, ((ColorDrawable) part(activity, 1).getBackground()).getColor());
        assertTrue(shows(activity, MagicBallActivity.ID_BALLIMAGE, "mumber_8.png"));
        assertTrue(shows(activity, MagicBallActivity.ID_SOUNDIMG, "sound_off.png"));
        assertEquals(PROMPT, answer(activity));
    }

    @Test
    public void tapOnBallShakesVibratesThenAnswers() {
        View ball = part(activity, 1).findViewById(MagicBallActivity.ID_BALLIMAGE);
        // Clicked without idling, so the state right after the tap is checked before the queued
        // answer runs.
        ball.performClick();
        assertSame(activity.ballTranslate, ball.getAnimation());
        // The vibration pattern is recorded at the tap, while the answer still shows the prompt.
        assertArrayEquals(new long[] {20, 200, 100, 200, 100, 200},
                shadowOf(activity.getSystemService(Vibrator.class)).getPattern());
        assertEquals(PROMPT, answer(activity));

        // Once the queued tasks run, both the answer text and the ball image have changed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PROMPT.equals(answer(activity)));
        assertFalse(shows(activity, MagicBallActivity.ID_BALLIMAGE, "mumber_8.png"));
    }

    @Test
    public void answerRangeSetsMoodTextAndSound() throws Exception {
        // Lets the tasks left from launch run before the sound is switched on.
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity, 1, MagicBallActivity.ID_SOUNDIMG);
        // Each row is draw, ball image, answer text and player; draws 0 to 9 give the happy set,
        // 10 to 14 sad and 15 to 19 angry, and the pairs 9/10 and 14/15 test both sides of each
        // boundary.
        Object[][] cases = {
                {0, "happy.png", "As I see it, yes", "mpGood"},
                {9, "happy.png", "You may rely on it", "mpGood"},
                {10, "sad.png", "Absolutely right", "mpSoso"},
                {14, "sad.png", "Concentrate and ask again", "mpSoso"},
                {15, "angry.png", "Do not count on it", "mpBad"},
                {19, "angry.png", "Very doubtful", "mpBad"},
        };
        for (Object[] c : cases) {
            ask(activity, (Integer) c[0]);
            assertTrue(c[1] + "", shows(activity, MagicBallActivity.ID_BALLIMAGE, (String) c[1]));
            assertEquals(c[2], answer(activity));
            assertEquals(State.STARTED, player(activity, (String) c[3]).getState());
            // The answer still shows, so this tap resets the ball and the next ask draws afresh.
            tap(activity, 1, MagicBallActivity.ID_BALLIMAGE);
        }
    }

    @Test
    public void tapWhileAnswerShowsResetsThenAsksAgain() {
        ask(activity, 3);
        // A tap while the answer from draw 3 shows puts back mumber_8 and the prompt instead of
        // drawing.
        tap(activity, 1, MagicBallActivity.ID_BALLIMAGE);
        assertTrue(shows(activity, MagicBallActivity.ID_BALLIMAGE, "mumber_8.png"));
        assertEquals(PROMPT, answer(activity));

        // Draw 12 gives randomInt 13, inside the sad range.
        ask(activity, 12);
        assertTrue(shows(activity, MagicBallActivity.ID_BALLIMAGE, "sad.png"));
        assertEquals("Better not tell you now", answer(activity));
    }

    @Test
    public void soundTogglesAndPlayersFollowResumeAndPause() throws Exception {
        String[][] players = {{"mpGood", "good"}, {"mpSoso", "soso"}, {"mpBad", "bad"}};
        shadowOf(Looper.getMainLooper()).idle();
        for (String[] p : players) {
            // Each player's data source must be the raw resource of the same name, addressed by
            // resource id in an android.resource URI, and it must be prepared after launch.
            int raw = ResourceIdHelper.getResourceId(activity, "raw", p[1]);
            assertEquals(DataSource.toDataSource(activity,
                    Uri.parse("android.resource://com.tellatra.magicball/" + raw)),
                    player(activity, p[0]).getDataSource());
            assertEquals(State.PREPARED, player(activity, p[0]).getState());
        }
        tap(activity, 1, MagicBallActivity.ID_SOUNDIMG);
        assertTrue(shows(activity, MagicBallActivity.ID_SOUNDIMG, "sound_on.png"));
        tap(activity, 1, MagicBallActivity.ID_SOUNDIMG);
        assertTrue(shows(activity, MagicBallActivity.ID_SOUNDIMG, "sound_off.png"));
        // Sound was switched on and off again, so this answer plays nothing and mpGood stays
        // prepared.
        ask(activity, 0);
        assertEquals(State.PREPARED, player(activity, "mpGood").getState());

        // Pausing must leave all three players in END, the state of a released player.
        controller.pause();
        for (String[] p : players) {
            assertEquals(State.END, player(activity, p[0]).getState());
        }
    }

    @Test
    public void backFinishes() {
        tap(activity, 0, BaseActivity.ID_4_BTN_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsSubjectAndText() {
        tap(activity, 0, BaseActivity.ID_4_BTN_SHARE);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/*", share.getType());
        assertEquals("APP Share", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Download:http://en.apps.example/"));
    }

    @Test
    public void feedbackViewsFeedbackUri() {
        tap(activity, 0, BaseActivity.ID_4_BTN_FEEDBACK);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://en.apps.example/feedback?stype1=feedback_20&stype2=plugin_magicball",
                view.getDataString());
    }

    @Test
    public void helpBroadcastsTextsAndScreenSize() {
        tap(activity, 0, BaseActivity.ID_5_BTN_HELP_BT);
        // Help is a broadcast from the application, not a started activity; get(0) is the first
        // one sent.
        Intent help = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        Display display = activity.getWindowManager().getDefaultDisplay();
        assertEquals("tooxbox.action.JUMP_HELP", help.getAction());
        assertEquals("MagicBall", help.getStringExtra("appName"));
        assertTrue(help.getStringExtra("helpText").startsWith("Start the software"));
        assertTrue(help.getStringExtra("appDescribe").startsWith("The magic ball is used"));
        // The screen size goes out as int extras matching the default display.
        assertEquals(display.getWidth(), help.getIntExtra("width", 0));
        assertEquals(display.getHeight(), help.getIntExtra("height", 0));
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseLocaleShowsChineseTexts() {
        assertEquals("魔法球", ((TextView) part(activity, 0).getChildAt(3)).getText().toString());
        assertTrue(answer(activity).startsWith("询问魔法8号球"));
        // Draw 0 is the first happy answer, here in Chinese.
        ask(activity, 0);
        assertEquals("就我所看，是的", answer(activity));
    }

    @Test
    public void resourceIdHelperFindsIdsAndStrings() {
        assertEquals(R.drawable.mumber_8, ResourceIdHelper.getResourceId(activity, "drawable", "mumber_8"));
        // getResourceId gives -1 rather than throwing for a missing name, an unknown or blank
        // type, a null name or a null context.
        assertEquals(-1, ResourceIdHelper.getResourceId(activity, "drawable", "missing"));
        assertEquals(-1, ResourceIdHelper.getResourceId(activity, "nosuchtype", "app_name"));
        assertEquals(-1, ResourceIdHelper.getResourceId(activity, "", "app_name"));
        assertEquals(-1, ResourceIdHelper.getResourceId(activity, "string", null));
        assertEquals(-1, ResourceIdHelper.getResourceId(null, "string", "app_name"));
        assertEquals("MagicBall", ResourceIdHelper.getCustomVarInStringResource(activity, "app_name"));
        // A missing string name gives null rather than an exception.
        assertNull(ResourceIdHelper.getCustomVarInStringResource(activity, "missing"));
    }
}
