/*
 * Turns options-menu item ids into actions on the host activity and builds the dialogs those
 * actions request by number. onOptionsItemSelected either starts another activity or calls
 * showDialog with an id from 1 to 4, and onCreateDialog maps those same numbers back to a dialog.
 * Each database access opens its own Database and closes it before returning.
 */
package org.example.pushupbuddy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.Toast;

public class MenuCommands {
    Activity activity;

    public MenuCommands(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true for the five handled menu ids and false for any other id.
     */
    boolean onOptionsItemSelected(int id) {
        if (id == R.id.preferences) {
            activity.startActivity(new Intent(activity, PreferencesActivity.class));
        }
        else if (id == R.id.import_csv) {
            // CSV import needs external storage mounted; otherwise dialog 1, the SD card message,
            // is shown instead.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                activity.startActivity(new Intent(activity, ImportCsvActivity.class));
            }
            else {
                activity.showDialog(1);
            }
        }
        else if (id == R.id.export_csv) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                Database database = new Database(activity);
                // Probes for at least one workout row; with an empty table, dialog 2 is shown and
                // the export screen never opens.
                Cursor cursor = database.query("SELECT 1 FROM workouts LIMIT 1");

                if (cursor.moveToNext()) {
                    activity.startActivity(new Intent(activity, ExportCsvActivity.class));
                }
                else {
                    activity.showDialog(2);
                }

                cursor.close();
                database.close();
            }
            else {
                activity.showDialog(1);
            }
        }
        else if (id == R.id.count_workouts) {
            activity.showDialog(3);
        }
        else if (id == R.id.delete_all_workouts) {
            activity.showDialog(4);
        }
        else {
            return false;
        }
        return true;
    }

    Dialog onCreateDialog(int id) {
        // Ids map as 1 to the SD card message, 2 to the no-workouts message, 3 to the count and
        // anything from 4 up to the delete confirmation; for example, id 2 fails id < 2 and so
        // gets the no-workouts text.
        if (id < 3) {
            return createMessageDialog(id < 2? "SD card is not available" : "There are no workouts to export.");
        }
        else if (id < 4) {
            return createCountDialog();
        }
        else {
            return createDeleteAllDialog();
        }
    }

    Dialog createMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setNeutralButton("Close", null);
        return builder.create();
    }

    Dialog createCountDialog() {
        Database database = new Database(activity);
        // COUNT(*) always yields exactly one row, so moveToNext is not checked.
        Cursor cursor = database.query("SELECT COUNT(*) FROM workouts");
        cursor.moveToNext();
        int count = cursor.getInt(0);
        cursor.close();
        database.close();

        // For example, a count of 1 gives "1 workout" and a count of 0 gives "0 workouts".
        Dialog dialog = createMessageDialog( count == 1? "1 workout" : count + " workouts");
        // Removing dialog 3 on dismiss drops the cached dialog, so the next showDialog(3) queries
        // a fresh count instead of reusing the old text.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                activity.removeDialog(3);
            }
        });
        return dialog;
    }

    Dialog createDeleteAllDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Delete all workouts? This cannot be undone.");
        // Only the Delete button runs the deletion; Cancel has no listener and just closes the
        // dialog.
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteAllWorkouts();
            }
        });
        builder.setNeutralButton("Cancel", null);
        return builder.create();
    }

    void deleteAllWorkouts() {
        Database database = new Database(activity);
        // Removes every workout row, since there is no WHERE clause.
        database.exec("DELETE FROM workouts");
        database.close();
        Toast.makeText(activity, "All workouts are now deleted", Toast.LENGTH_SHORT).show();
    }
}
