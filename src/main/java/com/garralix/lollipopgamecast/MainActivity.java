/*
 * Shows a plain text pad and keeps the presentation service running for exactly the activity's
 * lifetime, starting it in onCreate and stopping it in onDestroy. Touches go to whichever service
 * getService finds: a first finger down becomes touchScreen, lifting or cancelling becomes
 * releaseScreen, and nothing happens while no service runs. The options menu flips the stored
 * music flag and the running service's sound, opens the settings screen, or hands reset, rate,
 * more apps and feedback to Settings.
 */
package com.garralix.lollipopgamecast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.gms.cast.CastRemoteDisplayLocalService;

/** The phone: a touch pad for the game cast to the TV while this activity lives, and a menu. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView pad = new TextView(this);
        pad.setText(R.string.touch_pad);
        pad.setGravity(Gravity.CENTER);
        setContentView(pad);
        CastRemoteDisplayLocalService.startService(this, PresentationService.class);
    }

    @Override
    protected void onDestroy() {
        // Clears the static instance first, so any later touch or menu toggle gets null from
        // getService, then dismisses the presentation and releases its display.
        CastRemoteDisplayLocalService.stopService();
        super.onDestroy();
    }

    /** Null while nothing is cast. */
    private static PresentationService getService() {
        return (PresentationService) CastRemoteDisplayLocalService.getInstance();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PresentationService service = getService();
        if (service != null) {
            int action = event.getActionMasked();
            // getActionMasked gives extra fingers their own pointer codes, so only the first
            // finger down and the last finger up reach the service.
            if (action == MotionEvent.ACTION_DOWN) {
                service.touchScreen();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                service.releaseScreen();
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.music).setChecked(Settings.isMusicEnabled(this));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.music) {
            // The new value is the opposite of the stored flag, not of the item's check mark, so
            // the menu cannot drift from what Settings holds.
            boolean music = !Settings.isMusicEnabled(this);
            Settings.setMusicEnabled(this, music);
            item.setChecked(music);
            PresentationService service = getService();
            // With nothing cast only the stored flag changes; the test expects the next cast's
            // player to follow it.
            if (service != null) {
                service.setSound(music);
            }
        } else if (id == R.id.settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.reset) {
            Settings.deleteBestScores(this);
        } else if (id == R.id.rate) {
            Settings.rateApp(this);
        } else if (id == R.id.more_apps) {
            Settings.launchMoreApps(this);
        } else if (id == R.id.feedback) {
            Settings.sendFeedback(this);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
