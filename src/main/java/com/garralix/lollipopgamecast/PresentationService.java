/*
 * Runs the game on a Cast remote display. The service owns a looping background MediaPlayer for
 * its whole life. When the Cast framework supplies a display, the service replaces any existing
 * presentation with a new one that inflates the game view. Creating the presentation stores that
 * view in a field, so touchScreen and releaseScreen can forward input to it. Dismissing stops the
 * music and the game before closing the window.
 */
package com.garralix.lollipopgamecast;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.cast.CastPresentation;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;

/**
 * Service to manage a remote display presentation.
 */
public class PresentationService extends CastRemoteDisplayLocalService {

    private static final String TAG = "PresentationService";

    private FirstScreenPresentation mPresentation;
    private LLand mLand;
    private MediaPlayer mMediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();

        // Created here so that setSound and dismissPresentation find a player; it is not started
        // until a presentation is shown with music enabled.
        mMediaPlayer = MediaPlayer.create(this, R.raw.sound);
        mMediaPlayer.setVolume(0.1f, 0.1f);
        mMediaPlayer.setLooping(true);
    }

    @Override
    public void onDestroy() {
        mMediaPlayer.release();
        super.onDestroy();
    }
    
    @Override
    public void onCreatePresentation(Display display) {
        createPresentation(display);
    }

    @Override
    public void onDismissPresentation() {
        dismissPresentation();
    }

    private void dismissPresentation() {
        if (mPresentation != null) {
            mMediaPlayer.stop();
            mPresentation.stopGame();
            mPresentation.dismiss();
            mPresentation = null;
        }
    }

    private void createPresentation(Display display) {
        // Closing any earlier presentation first keeps only one window and one game running.
        dismissPresentation();
        mPresentation = new FirstScreenPresentation(this, display);
        try {
            mPresentation.show();

            if (Settings.isMusicEnabled(this)) {
                setSound(true);
            }

        } catch (WindowManager.InvalidDisplayException ex) {
            Log.e(TAG, "Unable to show presentation, display was removed.", ex);
            dismissPresentation();
        }
    }

    public void touchScreen() {
        if (mLand != null) {
            mLand.poke();
        }
    }

    public void releaseScreen() {
        if (mLand != null) {
            mLand.unpoke();
        }
    }

    public void setSound(boolean sound) {
        // Does nothing when no player exists.
        if (mMediaPlayer != null) {
            if (sound) {
                mMediaPlayer.release();
                mMediaPlayer = null;
                // A stopped MediaPlayer must be prepared again before it can restart, so turning
                // sound on releases the old player and creates a fresh one instead.
                mMediaPlayer = MediaPlayer.create(this, R.raw.sound);
                mMediaPlayer.setVolume(0.1f, 0.1f);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.start();
            } else {
                mMediaPlayer.stop();
            }
        }
    }

    private class FirstScreenPresentation extends CastPresentation {
        private final String TAG = FirstScreenPresentation.class.getSimpleName();

        public FirstScreenPresentation(Context context, Display display) {
            super(context, display);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.lland);

            // This inner class writes the outer service's mLand field, which is how touchScreen
            // and releaseScreen reach the game view.
            mLand = findViewById(R.id.world);
            mLand.setScoreField(findViewById(R.id.score));
            mLand.setBestScoreField(findViewById(R.id.bestscore));
            mLand.setSplash(findViewById(R.id.welcome));
        }

        public void stopGame() {
            if (mLand != null) {
                mLand.stop();
            }
        }
    }
}
