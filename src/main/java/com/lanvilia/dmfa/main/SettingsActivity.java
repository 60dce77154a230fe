package com.lanvilia.dmfa.main;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.lanvilia.dmfa.main.structs.AD;

import idm.full.downloader.download.manager.R;

/**
 * The user settings that the app reads from its default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme has to be set before super.onCreate, because the window's views are built with
        // the theme in force at that point.
        setTheme(AD.getInstance(getBaseContext()).getSelectedApplicationTheme_Preferences());
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
