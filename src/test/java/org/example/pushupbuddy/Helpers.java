package org.example.pushupbuddy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.PopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared steps of the tests: time passing, dialogs, context menus and the app's database. */
class Helpers {

    /** Lets time pass on the main looper, delivering what falls due (alarms too, when auto-scheduled). */
    static void after(long milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Fills a menu as the options menu is filled and picks an item of it. */
    static void chooseFromMenu(Activity activity, int id) {
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(id));
        after(0);
    }

    /** Long-presses a row of the list and picks an item of the context menu that opens. */
    static void chooseFromContextMenu(ListActivity activity, int row, int item) {
        after(0);
        activity.getListView().getChildAt(row).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** The texts of the views with these ids inside a view, joined by spaces. */
    static String texts(View view, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) texts.append(texts.length() > 0 ? " " : "").append(((TextView) view.findViewById(id)).getText());
        return texts.toString();
    }

    /** Saves a workout as the service does and returns its id. */
    static long insertWorkout(int createdAt, String data) {
        Workout workout = new Workout();
        workout.unserialize(data);
        Database database = new Database(RuntimeEnvironment.getApplication());
        database.exec("INSERT INTO workouts (created_at, pushup_count, set_count, time_elapsed, data) VALUES (?, ?, ?, ?, ?)",
                new Object[] {createdAt, workout.pushupCount, workout.setCount, workout.timeElapsed, data});
        database.close();
        return Long.parseLong(rows("SELECT MAX(_id) FROM workouts").get(0));
    }

    /** The rows that a query gives, each with its columns joined by spaces. */
    static List<String> rows(String sql) {
        Database database = new Database(RuntimeEnvironment.getApplication());
        Cursor cursor = database.query(sql);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder(cursor.getString(0));
            for (int i = 1; i < cursor.getColumnCount(); i++) row.append(' ').append(cursor.getString(i));
            rows.add(row.toString());
        }
        cursor.close();
        database.close();
        return rows;
    }
}
