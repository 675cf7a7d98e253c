/*
 * Fills the settings screen from the preferences XML resource after the base onCreate; each
 * preference stores its own value.
 */
package org.example.pushupbuddy;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the settings that MainService.loadPreferences reads.
 */
public class PreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		addPreferencesFromResource (R.xml.preferences);
	}
}
