package org.example.pushupbuddy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Exports one workout per line in the format that ImportCsvActivity reads: the date and time,
 * a comma, then the serialized workout data.
 */
public class ExportCsvActivity extends Activity {

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);

		setContentView (R.layout.csv);

		// Set up the button
		Button button = (Button) findViewById (R.id.button);
		button.setText ("Export");
		button.setOnClickListener (
			new View.OnClickListener () {
				public void onClick (View view) {
					exportCsv ();
				}
			}
		);

		if (savedInstanceState == null) {
			// Initialize the path to the CSV file
			((EditText) findViewById (R.id.input)).setText (
				new File (Environment.getExternalStorageDirectory (), "pushup_workout_log.csv").toString ()
			);
		}
	}

	@Override
	protected Dialog onCreateDialog (int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder (this);
		builder.setMessage ("Failed to open or write to file");
		builder.setNeutralButton ("Close", null);
		return builder.create ();
	}

	void exportCsv () {
		// Get file name of the CSV file
		File outputFileName = new File (((EditText) findViewById (R.id.input)).getText ().toString ());

		// Read all workouts, oldest first
		Database database = new Database (this);
		Cursor cursor = database.query ("SELECT created_at, data FROM workouts ORDER BY created_at");
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");

		try {
			// Write one line per workout
			BufferedWriter output = new BufferedWriter (new FileWriter (outputFileName));
			while (cursor.moveToNext ()) {
				output.write (dateTimeFormat.format (new Date (cursor.getLong (0) * 1000)) + "," + cursor.getString (1));
				output.newLine ();
			}
			output.close ();
			finish ();
			Toast.makeText (this, "Exported to " + outputFileName, Toast.LENGTH_SHORT).show ();
		}
		catch (IOException e) {
			showDialog (0);
		}
		finally {
			cursor.close ();
			database.close ();
		}
	}
}
