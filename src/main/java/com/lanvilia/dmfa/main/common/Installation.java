package com.lanvilia.dmfa.main.common;

import android.content.SharedPreferences;

import com.lanvilia.dmfa.main.structs.AD;

import java.util.UUID;

/**
 * A random id made on first use and kept under pref_app_installion_unique_id, so it stays the same
 * for the life of the installation.
 */
public class Installation {

    // Called from tasks, the push thread and timers, so the first id is made and stored only once.
    public static synchronized String id(SharedPreferences prefs) {
        String id = prefs.getString(AD.PREF_APP_INSTALLION_UNIQUE_ID, null);
        // An empty stored value counts as missing.
        if (id == null || id.length() == 0) {
            id = UUID.randomUUID().toString();
            // commit, not apply, writes before it returns, so the id is stored before any caller
            // uses it.
            prefs.edit().putString(AD.PREF_APP_INSTALLION_UNIQUE_ID, id).commit();
        }
        return id;
    }
}
