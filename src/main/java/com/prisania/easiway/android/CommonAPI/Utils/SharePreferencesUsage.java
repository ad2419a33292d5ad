package com.prisania.easiway.android.CommonAPI.Utils;

import android.content.SharedPreferences;

/**
 * Holds the app's preferences file and its editor for code that has no Context of its own. The
 * landing screens bind them at start.
 */
public class SharePreferencesUsage {

    private static SharePreferencesUsage instance = null;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public static SharePreferencesUsage getInstance() {
        if (instance == null) {
            instance = new SharePreferencesUsage();
        }
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public void setSharedPreferences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    public void setEditor(SharedPreferences.Editor editor) {
        this.editor = editor;
    }
}
