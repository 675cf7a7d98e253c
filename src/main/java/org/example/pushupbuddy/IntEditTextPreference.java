package org.example.pushupbuddy;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * A number entry that stores an int, because MainService reads the times with getInt.
 */
public class IntEditTextPreference extends EditTextPreference {

	public IntEditTextPreference (Context context, AttributeSet attrs) {
		super (context, attrs);
	}

	@Override
	protected String getPersistedString (String defaultReturnValue) {
		return "" + getPersistedInt (0);
	}

	@Override
	protected boolean persistString (String value) {
		try {
			return persistInt (Integer.parseInt (value));
		}
		catch (NumberFormatException e) {
			// An empty or too long entry keeps the stored time
			return false;
		}
	}
}
