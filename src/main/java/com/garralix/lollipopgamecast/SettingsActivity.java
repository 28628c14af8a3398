package com.garralix.lollipopgamecast;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The game options, written to the default shared preferences that Settings reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
