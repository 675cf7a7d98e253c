package org.example.pushupbuddy;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class WorkoutActivity extends BaseWorkoutActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.workout);
        super.onCreate(savedInstanceState);

        // A missing extra gives id 0.
        workoutId = getIntent().getLongExtra("org.example.pushupbuddy.Id", 0);
        Database database = new Database(this);
        Cursor cursor = database.query("SELECT data FROM workouts WHERE _id = " + workoutId);
        cursor.moveToNext();

        Workout workout = new Workout();
        workout.unserialize(cursor.getString(0));

        cursor.close();
        database.close();
        // The stored data string is rebuilt into sets and totals, then handed to update.
        update(workout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.workout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item of this menu removes the workout; the item is not inspected.
        removeWorkout();
        return true;
    }
}
