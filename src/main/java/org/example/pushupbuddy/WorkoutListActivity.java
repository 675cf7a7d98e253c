/*
 * Lists the stored workouts newest first through a cursor adapter that is re-queried on every
 * resume and after each delete from the context menu. A tap, or the menu's view item, opens
 * WorkoutActivity with the row's _id as an extra. One database connection lives from onCreate to
 * onDestroy and serves both the queries and the deletes.
 */
package org.example.pushupbuddy;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lists the saved workouts, newest first. A tap opens one, a long press can also delete it.
 */
public class WorkoutListActivity extends ListActivity {

	Database database;
	SimpleCursorAdapter listAdapter;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.workout_list);

		database = new Database (this);

		// Create list adapter. created_at is in seconds and shown as a local date and time.
		final SimpleDateFormat dateTimeFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
		// Starts with no cursor; onResume supplies the first one through loadWorkouts.
		listAdapter = new SimpleCursorAdapter (
			this,
			R.layout.workout_list_row,
			null,
			new String [] {"created_at", "pushup_count"},
			new int [] {R.id.created_at, R.id.pushup_count},
			0
		);
		listAdapter.setViewBinder (
			new SimpleCursorAdapter.ViewBinder () {
				public boolean setViewValue (View view, Cursor cursor, int columnIndex) {
					// Returning false leaves pushup_count to the adapter's default text binding.
					if (view.getId () != R.id.created_at) return false;
					((TextView) view).setText (dateTimeFormat.format (new Date (cursor.getLong (columnIndex) * 1000)));
					return true;
				}
			}
		);
		setListAdapter (listAdapter);

		registerForContextMenu (getListView ());
	}

	@Override
	protected void onResume () {
		super.onResume ();

		// Read the list again, as a workout may have been edited or deleted in the meantime
		loadWorkouts ();
	}

	@Override
	protected void onDestroy () {
		super.onDestroy ();
		// Dropping the cursor first makes the adapter close it while the connection is still open.
		listAdapter.changeCursor (null);
		database.close ();
	}

	void loadWorkouts () {
		// The adapter needs the _id column, and its values become the ids passed to the click and
		// context menu handlers.
		listAdapter.changeCursor (database.query ("SELECT _id, created_at, pushup_count FROM workouts ORDER BY created_at DESC"));
	}

	void openWorkout (long id) {
		startActivity (new Intent (this, WorkoutActivity.class).putExtra ("org.example.pushupbuddy.Id", id));
	}

	@Override
	protected void onListItemClick (ListView listView, View view, int position, long id) {
		openWorkout (id);
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		getMenuInflater ().inflate (R.menu.workout_list_row, menu);
	}

	@Override
	public boolean onContextItemSelected (MenuItem item) {
		long id = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo ()).id;

		// Any item other than view deletes the workout.
		if (item.getItemId () == R.id.view) {
			openWorkout (id);
		}
		else {
			// Deletes by _id on the shared connection, then re-queries so the row disappears at
			// once.
			database.exec ("DELETE FROM workouts WHERE _id = ?", new Object [] {id});
			loadWorkouts ();
		}
		return true;
	}
}
