/*
 * Robolectric tests of the CSV screens reached from the main menu. They cover importing lines with
 * different separators, rejecting a bad file as a whole, a failed export to a missing folder, and
 * an export that imports back to the same rows. Each test mounts external storage and uses the
 * default file path under it.
 */
package org.example.pushupbuddy;

import static java.util.Arrays.asList;
import static org.example.pushupbuddy.Helpers.chooseFromMenu;
import static org.example.pushupbuddy.Helpers.insertWorkout;
import static org.example.pushupbuddy.Helpers.latestDialogMessage;
import static org.example.pushupbuddy.Helpers.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CsvTest {

    /**
     * Puts the stored totals beside the data, so a test sees what import derived from each line,
     * oldest first.
     */
    static final String WORKOUTS = "SELECT created_at, pushup_count, set_count, time_elapsed, data FROM workouts ORDER BY created_at";

    MainActivity main;
    File file;

    /**
     * Storage is mounted before the main screen opens, because the menu refuses import when it is
     * not.
     */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        file = new File(Environment.getExternalStorageDirectory(), "pushup_workout_log.csv");
    }

    @Test
    public void importsTwoWorkouts() throws Exception {
        // The first line joins date and data with a semicolon and has no time; the second uses a
        // comma followed by a space.
        Files.write(file.toPath(), "2026-01-02;10 30\n2026-01-03 08:15:30, 5 20 40 6 25\n".getBytes());
        Activity activity = open(R.id.import_csv, ImportCsvActivity.class);
        activity.findViewById(R.id.button).performClick();

        assertEquals("Imported from " + file, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The time-less line counts as midnight. The data 5 20 40 6 25 is 5 pushups over 20, a gap
        // of 40, then 6 over 25, which gives 11 pushups, 2 sets and 20 + 40 + 25 = 85 elapsed.
        assertEquals(asList(seconds("2026-01-02 00:00:00") + " 10 1 30 10 30", seconds("2026-01-03 08:15:30") + " 11 2 85 5 20 40 6 25"),
                rows(WORKOUTS));
    }

    @Test
    public void importErrorsShowDialogAndAddNothing() throws Exception {
        Activity activity = open(R.id.import_csv, ImportCsvActivity.class);
        activity.findViewById(R.id.button).performClick();
        // Before any file is written, the default path does not exist.
        assertEquals("File not found", latestDialogMessage());

        // The second line has a gap but no set after it
        Files.write(file.toPath(), "2026-01-02,10 30\n2026-01-03,10 30 20\n".getBytes());
        activity.findViewById(R.id.button).performClick();
        // One bad line fails the whole import, so the valid first line is not stored either and
        // the screen stays open.
        assertEquals("Invalid file format", latestDialogMessage());
        assertEquals(0, rows(WORKOUTS).size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exportsWorkoutsThatImportReadsBack() throws Exception {
        // Inserted newest first, to show that export orders its lines by created_at.
        insertWorkout(seconds("2026-01-03 08:15:30"), "5 20 40 6 25");
        insertWorkout(seconds("2026-01-02 07:00:00"), "10 30");
        List<String> saved = rows(WORKOUTS);
        Activity activity = open(R.id.export_csv, ExportCsvActivity.class);
        EditText path = activity.findViewById(R.id.input);
        assertEquals(file.toString(), path.getText().toString());
        // Points into a folder that does not exist, so FileWriter fails and the export creates no
        // folder.
        path.setText(file.getParent() + "/missing/" + file.getName());
        activity.findViewById(R.id.button).performClick();
        assertEquals("Failed to open or write to file", latestDialogMessage());
        assertFalse(new File(path.getText().toString()).getParentFile().exists());
        assertFalse(activity.isFinishing());

        path.setText(file.toString());
        activity.findViewById(R.id.button).performClick();

        assertEquals("Exported to " + file, ShadowToast.getTextOfLatestToast());
        assertEquals(asList("2026-01-02 07:00:00,10 30", "2026-01-03 08:15:30,5 20 40 6 25"), Files.readAllLines(file.toPath()));

        // Clearing the table and importing the export must restore identical rows, totals
        // included, since times are written to the second.
        main.menuCommands.deleteAllWorkouts();
        open(R.id.import_csv, ImportCsvActivity.class).findViewById(R.id.button).performClick();
        assertEquals(saved, rows(WORKOUTS));
    }

    Activity open(int menuItem, Class<? extends Activity> screen) {
        chooseFromMenu(main, menuItem);
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static int seconds(String dateTime) throws Exception {
        // Gives local-time seconds since the epoch, the unit created_at uses and the zone the
        // export formats in.
        return (int) (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime() / 1000);
    }
}
