/*
 * Robolectric tests of the workout list and of the single-workout screen it opens, with rows put
 * straight into the table through Helpers.insertWorkout. openList clicks the main screen's list
 * button and builds the started activity through resume, so the adapter is already loaded.
 * openWorkout does the same for the screen that a list action started.
 */
package org.example.pushupbuddy;

import static java.util.Arrays.asList;
import static org.example.pushupbuddy.Helpers.chooseFromContextMenu;
import static org.example.pushupbuddy.Helpers.chooseFromMenu;
import static org.example.pushupbuddy.Helpers.insertWorkout;
import static org.example.pushupbuddy.Helpers.rows;
import static org.example.pushupbuddy.Helpers.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WorkoutListActivityTest {

    MainActivity main;

    @Before
    public void openMainScreen() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void listsWorkoutsNewestFirst() {
        // An empty table gives an empty adapter.
        assertEquals(0, openList().get().getListAdapter().getCount());

        insertWorkout(1000000, "10 30");
        // Inserted oldest first, so the list must reverse them; 5 20 40 6 25 totals 5 + 6 = 11
        // pushups.
        insertWorkout(2000000, "5 20 40 6 25");
        ListView list = openList().get().getListView();
        assertEquals(2, list.getCount());
        // date formats seconds with the list's pattern, so the expected text matches the adapter's
        // binding.
        assertEquals("11 pushups " + date(2000000), texts(list.getChildAt(0), R.id.pushup_count, R.id.pushups_label, R.id.created_at));
        assertEquals("10 pushups " + date(1000000), texts(list.getChildAt(1), R.id.pushup_count, R.id.pushups_label, R.id.created_at));
    }

    @Test
    public void opensAndEditsWorkout() {
        long id = insertWorkout(1000, "1 1000");
        WorkoutListActivity list = openList().get();
        // The id passed is the _id that insertWorkout returned, which the list hands to
        // WorkoutActivity.
        list.getListView().performItemClick(list.getListView().getChildAt(0), 0, id);
        WorkoutActivity workout = openWorkout(list);
        // Data 1 1000 is one set of 1 pushup over 1000 ms, shown as 1 set, 1 pushup, 0:01, 1.0 s
        // per pushup and set number 1.
        assertEquals("1 1 0:01 1.0 1", texts(workout.getWindow().getDecorView(),
                R.id.set_count, R.id.pushup_count, R.id.time_elapsed, R.id.seconds_per_pushup, R.id.set_number));

        chooseFromContextMenu(workout, 0, 0);           // +1
        assertEquals(asList("2 1 1000 2 1000"), rows("SELECT pushup_count, set_count, time_elapsed, data FROM workouts"));
        chooseFromContextMenu(workout, 0, 1);           // -1
        // Taking away the only remaining pushup deletes the whole workout and closes its screen.
        chooseFromContextMenu(workout, 0, 1);           // -1 on the last pushup
        assertEquals(0, rows("SELECT * FROM workouts").size());
        assertTrue(workout.isFinishing());
    }

    @Test
    public void deletesWorkoutFromItsScreenAndFromTheList() {
        insertWorkout(1000, "10 30");
        insertWorkout(2000, "5 20");
        ActivityController<WorkoutListActivity> list = openList();
        // Row 0 is the newest workout, created at 2000, and item 0 of its context menu opens it.
        chooseFromContextMenu(list.get(), 0, 0);        // view the newest
        WorkoutActivity workout = openWorkout(list.get());
        chooseFromMenu(workout, R.id.delete);
        assertTrue(workout.isFinishing());
        assertEquals(asList("1000"), rows("SELECT created_at FROM workouts"));

        // The list re-queries only in onResume, so it is paused and resumed to drop the row
        // deleted from the other screen.
        list.pause().resume();
        assertEquals(1, list.get().getListAdapter().getCount());
        // Item 1 deletes, and the list reloads at once without another resume.
        chooseFromContextMenu(list.get(), 0, 1);        // delete
        assertEquals(0, rows("SELECT * FROM workouts").size());
        assertEquals(0, list.get().getListAdapter().getCount());
    }

    ActivityController<WorkoutListActivity> openList() {
        main.findViewById(R.id.workout_list_button).performClick();
        return Robolectric.buildActivity(WorkoutListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    static WorkoutActivity openWorkout(Activity list) {
        return Robolectric.buildActivity(WorkoutActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }
}
