package com.talbeza.android.sh_onepiece.viewer.common;

import android.app.Activity;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.preference.PublisPreferenceManager;

/**
 * The viewer settings. The screen shows the preference XML given in the "data" extra (one of the
 * R.xml.setting_viewer_* screens, R.xml.setting_viewer_top when absent); with "asDialog" it takes
 * a dialog window. Values go to the default shared preferences, where
 * {@link com.talbeza.android.sh_onepiece.preference.PublisPreferenceManager} reads them.
 */
@SuppressWarnings("deprecation")
public class SettingViewerActivity extends PreferenceActivity {
    /**
     * The viewer the settings were opened from. The viewer sets it and clears it when it closes.
     */
    public static Activity currentActivity;

    /** The preference XML shown. */
    public int preferencesResId;

    /** The settings that the viewer reads as an Integer; their lists are stored through PublisPreferenceManager. */
    private static final int[] INTEGER_KEYS = { R.string.setting_key_doublespread, R.string.setting_key_sound,
            R.string.setting_key_font, R.string.setting_key_fontsize_percent };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getIntent().getBooleanExtra("asDialog", false)) {
            setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog);
        }
        super.onCreate(savedInstanceState);
        preferencesResId = getIntent().getIntExtra("data", R.xml.setting_viewer_top);
        addPreferencesFromResource(preferencesResId);
        final PublisPreferenceManager preferenceManager = PublisPreferenceManager.getInstance();
        for (final int key : INTEGER_KEYS) {
            ListPreference preference = (ListPreference) findPreference(getString(key));
            if (preference != null) {
                preference.setValue(String.valueOf(preferenceManager.getValue(key)));
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference changed, Object newValue) {
                        preferenceManager.putValue(key, Integer.valueOf((String) newValue));
                        return true;
                    }
                });
            }
        }
    }

    /**
     * @return true when the screen shows the novel settings, whose tap area preference differs
     *         from the comic one
     */
    public boolean isNovel() {
        return preferencesResId == R.xml.setting_viewer_epub_novel_top;
    }
}
