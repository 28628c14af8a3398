/*
 * Hosts the app under Robolectric, which records started services but does not run them. launch
 * builds the manifest's launcher activity, then takes the service intent that activity sent and
 * creates and starts that service by hand, which puts the game on a virtual display. run moves the
 * main looper clock in 15 ms steps, each drawing one frame, and touch sends one-finger events to
 * the phone activity. The play test holds and releases the pad, prints what phone and TV show, and
 * writes the TV window to target/tv.png.
 */
package com.garralix.lollipopgamecast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the app with Robolectric as the Android host: {@code mvn test -Dtest=Play}. Tests start it here too. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

    /** The host's part: creates the manifest's launcher activity and runs the service it started. */
    static ActivityController<? extends Activity> launch() throws Exception {
        // Robolectric has no audio device, and its frames are to follow the clock that run() moves.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // While paused, the Choreographer draws a frame only when the looper clock moves, so game
        // time follows run() and not wall time.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> phone = Robolectric.buildActivity(
                Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start).setup();
        // This is the intent MainActivity sent through startService in its onCreate.
        Intent cast = shadowOf(app).getNextStartedService();
        Robolectric.buildService(Class.forName(cast.getComponent().getClassName()).asSubclass(Service.class),
                cast).create().startCommand(0, 1);
        run(100);
        return phone;
    }

    /** A paused Choreographer draws one frame each time the clock moves. */
    static void run(long millis) {
        // The loop rounds up to whole 15 ms frames: run(100) idles 7 times, 105 ms in all.
        for (long time = 0; time < millis; time += 15) {
            ShadowLooper.idleMainLooper(15, TimeUnit.MILLISECONDS);
        }
    }

    static void touch(Activity phone, int action) {
        // Down time, event time and meta state are 0 and the point is fixed at (100, 100), since
        // MainActivity reads only the action.
        phone.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, 100, 0));
    }

    @Test
    public void play() throws Exception {
        Activity phone = launch().get();
        System.out.println("Phone: " + ((TextView) ((ViewGroup) phone.findViewById(android.R.id.content)).getChildAt(0)).getText());
        touch(phone, MotionEvent.ACTION_DOWN);
        // 300 ms held starts a game and lifts the robot, then 500 ms released lets it fall.
        run(300);
        touch(phone, MotionEvent.ACTION_UP);
        run(500);
        Dialog tv = ShadowDialog.getLatestDialog();
        System.out.println("TV: splash " + (tv.findViewById(R.id.welcome).isShown() ? "shown" : "hidden")
                + ", score " + ((TextView) tv.findViewById(R.id.score)).getText()
                + ", best score " + ((TextView) tv.findViewById(R.id.bestscore)).getText());
        View window = tv.getWindow().getDecorView();
        // The graphics mode set on this class draws real pixels into the ARGB_8888 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and try-with-resources closes the stream
        // even if compressing fails.
        try (FileOutputStream out = new FileOutputStream("target/tv.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("TV's window written to target/tv.png");
    }
}
