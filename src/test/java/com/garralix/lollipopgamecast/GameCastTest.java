/*
 * Runs the app end to end: each test casts through Play.launch, takes the latest dialog as the TV
 * presentation and finds the LLand view in it. Play comes from touch events sent to the phone
 * activity and from Play.run moving the looper clock in 15 ms frames. Options are written straight
 * to the default shared preferences before a cast or a poke, because LLand reads them when each
 * game starts. The game is observed through LLand's package-private fields and the score and
 * splash views, and music through the running service's player.
 */
package com.garralix.lollipopgamecast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Presentation;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.gms.cast.CastRemoteDisplayLocalService;

/** The app as a user runs it: the game cast to the TV and played from the phone's pad and menu. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class GameCastTest {

    private final Context mApp = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> mPhone;
    private Presentation mTv;
    private LLand mLand;

    private static MediaPlayer player() {
        // Reached by reflection on the running service, so this only works while something is
        // cast; getInstance is null otherwise.
        return ReflectionHelpers.getField(CastRemoteDisplayLocalService.getInstance(), "mMediaPlayer");
    }

    private void choose(String difficulty) {
        // commit writes synchronously, so the next game or Settings read already sees the new
        // difficulty.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("settings_difficulty", difficulty).commit();
    }

    private void cast() throws Exception {
        mPhone = Play.launch();
        mTv = (Presentation) ShadowDialog.getLatestDialog();
        mLand = mTv.findViewById(R.id.world);
    }

    private ShadowActivity phone() throws Exception {
        cast();
        return shadowOf(mPhone.get());
    }

    private String text(int id) {
        return ((TextView) mTv.findViewById(id)).getText().toString();
    }

    private boolean splash() {
        return mTv.findViewById(R.id.welcome).isShown();
    }

    /** Holds the pad while the robot is below the next gap's middle. */
    private void fly(String score) {
        // At 15 ms a frame, 1000 frames bound the flight to about 15 s; it also stops on a crash,
        // when the splash returns, or once the score reads the target.
        for (int frame = 0; frame < 1000 && !splash() && !text(R.id.score).equals(score); frame++) {
            float aim = mLand.getHeight() / 2f;
            for (LLand.Obstacle obstacle : mLand.mObstacles) {
                if (!obstacle.passed) {
                    // Obstacles are appended at the right edge and all move left at one speed, so
                    // the first unpassed one in the list is the nearest. Aiming at its gap's
                    // middle, a gap starting at 200 px with mGap 300 gives an aim of 350 px.
                    aim = obstacle.top + mLand.mGap / 2f;
                    break;
                }
            }
            // Screen y grows downwards, so a robot below the aim holds the pad to rise and one
            // above it lets go to fall.
            touch(mLand.mY > aim ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP);
            Play.run(15);
        }
    }

    private void crash() {
        touch(MotionEvent.ACTION_UP);
        // With the pad released only gravity acts, and three seconds is long enough for the test
        // to expect a crash and the splash back.
        Play.run(3000);
        assertTrue(splash());
    }

    private void touch(int action) {
        Play.touch(mPhone.get(), action);
    }

    private long vibrated() {
        // The shadow reports the length of the last vibrate call, so 0 means the game never
        // vibrated; LLand asks for 100 ms on a crash.
        return shadowOf((Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void castShowsTheGameWithMusicUntilCastingStops() throws Exception {
        cast();
        assertTrue(mTv.isShowing());
        // A nonzero id puts the presentation on the virtual display rather than on the default
        // display, whose id is 0.
        assertNotEquals(0, mTv.getDisplay().getDisplayId());
        MediaPlayer player = player();
        assertTrue(player.isPlaying());
        touch(MotionEvent.ACTION_DOWN);
        Play.run(100);
        mPhone.destroy();
        float y = mLand.mY;
        Play.run(1000);
        assertFalse(mTv.isShowing());
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
        // An unchanged mY over a further second of frames shows the game loop stopped along with
        // the cast.
        assertEquals(y, mLand.mY, 0);
    }

    @Test
    public void thePadFliesTheRobotAndACrashSavesOnlyANewBestOfItsDifficulty() throws Exception {
        choose("veryeasy");
        // Vibration is off for this first crash, so vibrated() must still read 0 afterwards.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("settings_vibration", false).commit();
        cast();
        touch(MotionEvent.ACTION_DOWN);
        assertFalse(splash());
        fly("2");
        assertEquals("2", text(R.id.score));
        crash();
        assertEquals("2", text(R.id.bestscore));
        assertEquals(2, Settings.getBestScore(mApp));
        assertEquals(0, vibrated());
        choose("hard");
        // Best scores are kept per difficulty: after a best of 2 on very easy, hard still reads 0.
        assertEquals(0, Settings.getBestScore(mApp));

        // The next poke starts a new game; its lower score leaves the best alone.
        choose("veryeasy");
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("settings_vibration", true).commit();
        touch(MotionEvent.ACTION_DOWN);
        assertFalse(splash());
        // Each new game resets the score to 0 while the best stays on screen.
        assertEquals("0", text(R.id.score));
        crash();
        // The second game scores less than 2, so gameOver neither saves nor shows a new best.
        assertEquals("2", text(R.id.bestscore));
        assertEquals(2, Settings.getBestScore(mApp));
        assertEquals(100, vibrated());
    }

    @Test
    public void theMusicItemFlipsThePlayerAndTheChoiceHoldsForTheNextCast() throws Exception {
        phone().clickMenuItem(R.id.music);
        assertFalse(Settings.isMusicEnabled(mApp));
        assertFalse(player().isPlaying());
        mPhone.destroy();
        ShadowActivity phone = phone();
        assertFalse(player().isPlaying());
        phone.clickMenuItem(R.id.music);
        assertTrue(Settings.isMusicEnabled(mApp));
        assertTrue(player().isPlaying());
        // ASSERT makes any player call in an invalid state fail, so creating the presentation a
        // second time checks that the running service reuses its player without misusing it.
        shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        CastRemoteDisplayLocalService.getInstance().onCreatePresentation(mTv.getDisplay());
    }

    @Test
    public void resetZeroesTheBestScoresOfAllDifficulties() throws Exception {
        String[] difficulties = { "veryeasy", "easy", "normal", "hard", "veryhard" };
        for (String difficulty : difficulties) {
            choose(difficulty);
            // Each call writes the best score of whichever difficulty was chosen just before it.
            Settings.setBestScore(mApp, 7);
        }
        phone().clickMenuItem(R.id.reset);
        for (String difficulty : difficulties) {
            choose(difficulty);
            assertEquals(0, Settings.getBestScore(mApp));
        }
    }

    @Test
    public void rateAndMoreAppsOpenTheMarketAndNoMarketIsNoError() throws Exception {
        ShadowActivity phone = phone();
        phone.clickMenuItem(R.id.rate);
        assertEquals("market://details?id=com.garralix.lollipopgamecast", phone.getNextStartedActivity().getDataString());
        phone.clickMenuItem(R.id.more_apps);
        assertEquals("market://search?q=pub:\"Example Studio\"", phone.getNextStartedActivity().getDataString());
        // With this set, startActivity throws when no activity resolves the intent; both clicks
        // must still pass, and nothing is recorded as started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        phone.clickMenuItem(R.id.rate);
        phone.clickMenuItem(R.id.more_apps);
        assertNull(phone.getNextStartedActivity());
    }

    @Test
    public void feedbackOpensAnEmailChooser() throws Exception {
        ShadowActivity phone = phone();
        phone.clickMenuItem(R.id.feedback);
        Intent chooser = phone.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send feedback with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] { "feedback@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("[LOLLIPOP GAME][1.0][" + Build.VERSION.SDK_INT + "][" + Build.MANUFACTURER + " "
                + Build.MODEL + "]", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theSettingsScreenOffersWhatSettingsReadsAndTheNextGameUsesIt() throws Exception {
        ShadowActivity phone = phone();
        phone.clickMenuItem(R.id.settings);
        // The settings screen is built from the intent that the menu click started.
        PreferenceActivity screen = Robolectric.buildActivity(SettingsActivity.class, phone.getNextStartedActivity())
                .setup().get();
        assertValues(screen, "settings_difficulty", "veryeasy", "easy", "normal", "hard", "veryhard");
        assertValues(screen, "settings_background", "random", "day", "night", "twilight", "sunset");
        assertValues(screen, "settings_direction", "random", "leftright", "rightleft");
        assertValues(screen, "settings_robot_color", "random", "green", "red", "blue", "white", "pink", "yellow");
        assertTrue(((CheckBoxPreference) screen.findPreference("settings_vibration")).isChecked());

        ((ListPreference) screen.findPreference("settings_difficulty")).setValue("veryhard");
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(mApp.getResources().getDimensionPixelSize(R.dimen.obstacle_gap_very_hard), mLand.mGap);
    }

    private static void assertValues(PreferenceActivity screen, String key, String... values) {
        assertArrayEquals(values, ((ListPreference) screen.findPreference(key)).getEntryValues());
    }
}
