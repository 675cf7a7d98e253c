/*
 * Shows a workout as totals plus one list row per set, and lets the user adjust a set's pushup
 * count from a context menu. The `workout` field is replaced only through update, which also
 * refills the list adapter from workout.sets in order. Context-menu positions can therefore index
 * workout.sets directly. Each edit goes to the workouts row named by workoutId, or deletes that
 * row when the workout would become empty.
 */
package org.example.pushupbuddy;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class BaseWorkoutActivity extends ListActivity {

	/**
	 * A workoutId of -1 means the workout has no database row yet; MainService.onDestroy assigns
	 * the inserted row id here.
	 */
	ArrayAdapter <Set> listAdapter;
	TextView pushupCountView, setCountView, timeElapsedView, secondsPerPushupView;
	Workout workout;
	long workoutId = -1;

	static String formatTime (long time) {
		// Rounds milliseconds to the nearest second, e.g. 61499 ms gives 61 s, shown as "1:01";
		// 3600000 ms gives "1:00:00".
		long totalSeconds = (time + 500) / 1000;
		return totalSeconds < 3600
			? String.format ("%d:%02d", totalSeconds / 60, totalSeconds % 60)
			: String.format ("%d:%02d:%02d",
				totalSeconds / 3600,
				totalSeconds / 60 % 60,
				totalSeconds % 60
			);
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		// A subclass must call setContentView before this, or the findViewById lookups below
		// return null.
		super.onCreate (savedInstanceState);

		// Create and initialize views
		setCountView = (TextView) findViewById (R.id.set_count);
		pushupCountView = (TextView) findViewById (R.id.pushup_count);
		timeElapsedView = (TextView) findViewById (R.id.time_elapsed);
		secondsPerPushupView = (TextView) findViewById (R.id.seconds_per_pushup);

		// Create list adapter
		listAdapter = new ArrayAdapter <Set> (this, 0) {
			public View getView (int position, View view, ViewGroup parent) {
				// Recycled row views are reused, so each field below must be set every time.
				if (view == null) view = getLayoutInflater ().inflate (R.layout.set, parent, false);

				// Get set
				Set set = getItem (position);

				// Calculate times
				long setTimeElapsed = set.endTime - set.startTime;

				// Set up views
				((TextView) view.findViewById (R.id.set_number))
					.setText ("" + (position + 1));
				((TextView) view.findViewById (R.id.pushup_count))
					.setText ("" + set.pushupCount);
				((TextView) view.findViewById (R.id.start_time))
					.setText (formatTime (set.startTime));
				((TextView) view.findViewById (R.id.time_elapsed))
					.setText (formatTime (setTimeElapsed));
				((TextView) view.findViewById (R.id.seconds_per_pushup))
					.setText (String.format ("%.1f", .001 * setTimeElapsed / set.pushupCount));
				return view;
			}
		};
		setListAdapter (listAdapter);

		registerForContextMenu (getListView ());
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		getMenuInflater ().inflate (R.menu.set, menu);
	}

	@Override
	public boolean onContextItemSelected (MenuItem item) {
		// Adapter positions match indexes in workout.sets because update adds the sets in list
		// order.
		int setNumber = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo ()).position;
		Set set = workout.sets.get (setNumber);

		// Modify workout
		if (item.getItemId () == R.id.increment) {
			// Increment pushup count
			++workout.pushupCount;
			++set.pushupCount;
		}
		else {
			// Any item other than increment decrements: a set with 3 pushups drops to 2, a
			// one-pushup set is removed, and a lone one-pushup set deletes the workout.
			if (set.pushupCount > 1) {
				// Decrement pushup count of this set too
				--set.pushupCount;
			}
			else if (workout.setCount < 2) {
				// The workout would be empty. Delete it.
				if (workoutId >= 0) removeWorkout ();
				// Returns without update, since removeWorkout finishes the activity.
				return true;
			}
			else {
				// Remove set
				--workout.setCount;
				// Later sets shift down one index, so the list numbering is recomputed by update.
				workout.sets.remove (setNumber);
			}
			// Decrement pushup count
			--workout.pushupCount;
		}

		// Update workout in database
		if (workoutId > 0) {
			Database database = new Database (this);
			// time_elapsed is taken from the last remaining set's endTime.
			database.exec (
				"UPDATE workouts SET pushup_count = ?, set_count = ?, time_elapsed = ?, data = ? WHERE _id = ?",
				new Object [] {
					workout.pushupCount,
					workout.setCount,
					workout.sets.get (workout.setCount - 1).endTime,
					workout.serialize (),
					workoutId
				}
			);
			database.close ();
		}

		// Update user interface
		update (workout);

		return true;
	}

	void update (Workout newWorkout) {
		// Accept new workout
		workout = newWorkout;

		// Update fields
		setCountView.setText ("" + workout.setCount);
		pushupCountView.setText ("" + workout.pushupCount);
		timeElapsedView.setText (formatTime (workout.timeElapsed));
		// The dash avoids dividing by zero; e.g. 60000 ms over 40 pushups gives "1.5".
		secondsPerPushupView.setText (workout.pushupCount > 0
			? String.format ("%.1f", .001 * workout.timeElapsed / workout.pushupCount)
			: "-"
		);

		// Update list of sets
		listAdapter.setNotifyOnChange (false);
		// With change notifications off, clear and add do not refresh the list each time; one
		// notifyDataSetChanged does it at the end.
		listAdapter.clear ();
		for (Set set : workout.sets) listAdapter.add (set);
		listAdapter.notifyDataSetChanged ();
	}

	void removeWorkout () {
		// Remove the workout from database
		Database database = new Database (this);
		// Deletes the database row, then closes this screen.
		database.exec ("DELETE FROM workouts WHERE _id = ?", new Object [] {workoutId});
		database.close ();

		// Close the activity
		finish ();
	}
}
