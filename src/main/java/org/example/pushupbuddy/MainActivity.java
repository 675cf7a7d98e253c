/*
 * Main screen that starts and stops MainService, which reads the proximity sensor. The service
 * pushes live workout changes to this activity through the static MainService.mainActivity
 * reference and update. The Start/Stop button reads MainService.mainService, which is non-null
 * while the service runs, so its label follows the service's state. Menu items and dialogs with an
 * id above 0 are handled by MenuCommands. Dialog 0 reports a missing proximity sensor.
 */
package org.example.pushupbuddy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class MainActivity extends BaseWorkoutActivity {

	Button button;
	MenuCommands menuCommands;

	public MainActivity () {
		menuCommands = new MenuCommands (this);
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		// Must come before super.onCreate so that the base class finds its views in this layout.
		setContentView (R.layout.main);

		super.onCreate (savedInstanceState);

		// Show the activity over the lock screen
		getWindow ().addFlags (WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		// Set tip text
		TextView emptyView = (TextView) findViewById (android.R.id.empty);
		// Without LinkMovementMethod the link in the tip text would not respond to taps.
		emptyView.setMovementMethod (LinkMovementMethod.getInstance ());
		emptyView.setText (Html.fromHtml (
			"To start a new workout, press the Start button and place this device under any of your legs, so your pushups are detected by the proximity sensor without problem when you do them in good form. "
			+ "<a href=http://pushupbuddy.example>More advice"
		));

		// Create and initialize button
		button = (Button) findViewById (R.id.button);
		button.setOnClickListener (
			new View.OnClickListener () {
				public void onClick (View view) {
					// Start or stop the service depending on its state
					if (MainService.mainService != null) {
						// Stopping the service runs its onDestroy, which saves the workout and
						// stores the new row id in workoutId.
						stopService (new Intent (MainActivity.this, MainService.class));
						button.setText ("Start");
					}
					else if (!((SensorManager) getSystemService (Context.SENSOR_SERVICE)).getSensorList (Sensor.TYPE_PROXIMITY).isEmpty ()) {
						// Clears the previous workout's id so that context-menu edits are not
						// written to an old row before the new workout is saved.
						workoutId = -1;
						startService (new Intent (MainActivity.this, MainService.class));
						button.setText ("Stop");
					}
					else {
						// Dialog id 0 is built below in onCreateDialog.
						showDialog (0);
					}
				}
			}
		);

		// Set button text depending on the service is running or not
		button.setText (MainService.mainService == null ? "Start" : "Stop");

		// Create and initialize button
		Button workoutListButton = (Button) findViewById (R.id.workout_list_button);
		workoutListButton.setOnClickListener (
			new View.OnClickListener () {
				public void onClick (View view) {
					startActivity (new Intent (MainActivity.this, WorkoutListActivity.class));
				}
			}
		);

		// Make the main activity accessible to the service
		MainService.mainActivity = this;
	}

	@Override
	protected void onDestroy () {
		super.onDestroy ();
		// Keeps the service from calling update on a destroyed activity.
		MainService.mainActivity = null;
	}

	@Override
	protected void onResume () {
		super.onResume ();

		// If volume controls are used for alerts, and the alerts are all disabled, disable the volume controls
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences (this);
		// The volume keys control the music stream if any of these spoken alerts is on. Their
		// defaults of true match those in MainService.loadPreferences.
		setVolumeControlStream (
			preferences.getBoolean ("count_loud", true)
			|| preferences.getBoolean ("tell_progress", true)
			|| preferences.getBoolean ("rest_reminder", true)
			|| preferences.getBoolean ("overdue_reminder", true)
			? AudioManager.STREAM_MUSIC
			: AudioManager.USE_DEFAULT_STREAM_TYPE
		);
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		getMenuInflater ().inflate (R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		return menuCommands.onOptionsItemSelected (item.getItemId ());
	}

	@Override
	protected Dialog onCreateDialog (int id) {
		Dialog dialog;
		// Ids above 0 belong to MenuCommands; only id 0 is the sensor dialog.
		if (id > 0) {
			dialog = menuCommands.onCreateDialog (id);
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder (this);
			builder.setMessage ("Your device doesn't have a proximity sensor and can't detect pushups.");
			builder.setNeutralButton ("Close", null);
			dialog = builder.create ();
		}
		return dialog;
	}
}
