package com.midalia.hellodistillerremotecontrol;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: every preference in res/xml/pref_settings.xml is stored in the default
 * SharedPreferences under its key, where the rest of the app reads it.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_settings);
    }
}
