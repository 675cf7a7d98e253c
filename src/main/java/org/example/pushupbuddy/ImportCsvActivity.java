package org.example.pushupbuddy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Imports one workout per line: a date, then the serialized workout data, separated by a comma or
 * semicolon.
 */
public class ImportCsvActivity extends Activity {

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);

		setContentView (R.layout.csv);

		// Set up the button
		Button button = (Button) findViewById (R.id.button);
		button.setText ("Import");
		button.setOnClickListener (
			new View.OnClickListener () {
				public void onClick (View view) {
					importCsv ();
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

	/**
	 * Dialog ids: 0 is file not found, 1 is a read error, 2 or higher is a bad format. These match
	 * the showDialog calls in importCsv.
	 */
	@Override
	protected Dialog onCreateDialog (int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder (this);
		builder.setMessage (
			id < 1 ? "File not found"
			: id < 2 ? "Failed to open or read from file"
			: "Invalid file format"
		);
		builder.setNeutralButton ("Close", null);
		return builder.create ();
	}

	/**
	 * All rows go into one transaction that is marked successful only after the last line parses,
	 * so one bad line leaves the database unchanged.
	 */
	void importCsv () {
		// Get file name of the CSV file
		File inputFileName = new File (((EditText) findViewById (R.id.input)).getText ().toString ());

		// Open the database
		Database database = new Database (this);

		// Start a transaction so writing to the database is significantly faster
		database.beginTransaction ();

		try {
			// Open the CSV file for reading
			BufferedReader input = new BufferedReader (new FileReader (inputFileName));

			// Set up a date parser. The second is optional.
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd");

			// Set up pattern for parsing lines
			Pattern fieldPattern = Pattern.compile ("^\\s*([^,;]+)\\s*[,;]\\s*([^,;]+)\\s*([,;].*|$)");

			// Read the file line by line and insert the lines as records to the database
			for (;;) {
				// Read a line and end the loop when all lines have been read
				String line = input.readLine ();
				if (line == null) break;

				// Parse line
				Matcher fields = fieldPattern.matcher (line);
				// An empty line or a line with fewer than two fields aborts. The finally block
				// still ends the transaction unmarked, which discards the rows already inserted.
				if (!fields.matches ()) {
					input.close ();
					showDialog (2);
					return;
				}

				// Parse date
				String dateField = fields.group (1);
				Date date;
				try {
					// The full format is tried first, because the date-only format would also
					// accept a date-time and drop the time.
					date = dateTimeFormat.parse (dateField);
				}
				catch (ParseException e) {
					try {
						date = dateFormat.parse (dateField);
					}
					catch (ParseException k) {
						input.close ();
						showDialog (2);
						return;
					}
				}

				// Parse data
				Workout workout = new Workout ();
				try {
					workout.unserialize (fields.group (2));
				}
				catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					input.close ();
					showDialog (2);
					return;
				}

				// Insert record into the database
				database.exec (
					"INSERT INTO workouts (created_at, pushup_count, set_count, time_elapsed, data) VALUES (?, ?, ?, ?, ?)",
					new Object [] {
						(int) (date.getTime () / 1000),
						workout.pushupCount,
						workout.setCount,
						workout.timeElapsed,
						workout.serialize ()
					}
				);
			}

			// All lines imported successfully. Close the file.
			input.close ();
			database.setTransactionSuccessful ();
			finish ();
			Toast.makeText (this, "Imported from " + inputFileName, Toast.LENGTH_SHORT).show ();
		}
		catch (FileNotFoundException e) {
			showDialog (0);
		}
		catch (IOException e) {
			showDialog (1);
		}
		finally {
			database.endTransaction ();
			database.close ();
		}
	}
}
