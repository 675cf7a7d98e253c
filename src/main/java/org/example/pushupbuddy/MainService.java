package org.example.pushupbuddy;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import java.util.List;
import java.util.Locale;

/**
 * Background worker service.
 */
public class MainService extends Service {

	/**
	 * Instance of the service singleton. It is null when the service isn't running.
	 */
	static MainService mainService;

	/**
	 * Instance of the activity singleton. It is null when the activity is inactive.
	 */
	static MainActivity mainActivity;

	// System services and helpers
	SharedPreferences preferences;
	AlarmManager alarmManager;
	SensorManager sensorManager;
	TextToSpeech textToSpeech;
	boolean speechInitialized;
	PendingIntent alarmIntent;
	Runnable alarmRunnable; // Runnable that will be called when the next scheduled alarm happens
	PowerManager.WakeLock wakeLock;

	// Workout data
	Workout workout;
	Set currentSet;
	int createdAt; // System time in seconds when the workout started
	/**
	 * -1 means no pushup is in progress.
	 */
	int pushupStartTime = -1; // Time of a possible pushup begin event in milliseconds relative to startTime
	/**
	 * -1 means no begin event has been seen yet.
	 */
	long startTime = -1; // Elapsed realtime in milliseconds when the first pushup began
	int pushupEndTime; // Time of a possible pushup end event in milliseconds relative to startTime
	int overdueTime; // How far behind the rest plan we are (in milliseconds)

	// Preferences
	boolean preferenceCountLoud;
	boolean preferenceTellProgress;
	boolean preferenceTellReady;
	boolean preferenceRestReminder;
	boolean preferenceOverdueReminder;
	int preferencePushupMinTime;
	int preferenceRestTimeOut;
	int preferenceRestDuration;
	int preferenceOverdueInterval;

	// Quasi-constants
	SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener () {
		public void onSharedPreferenceChanged (SharedPreferences sharedPreferences, String key) {
			loadPreferences ();
		}
	};
	SensorEventListener sensorEventListener = new SensorEventListener () {

		public void onAccuracyChanged (Sensor sensor, int accuracy) {}

		public void onSensorChanged (SensorEvent event) {
			// Any sensor change cancels the pending scheduled call
			alarmManager.cancel (alarmIntent);

			// Values below 1 are treated as near, meaning a pushup begins. Anything else is
			// treated as far, meaning it ends.
			if (event.values [0] < 1) {
				// Pushup begin event
				if (pushupStartTime < 0) {
					// The first begin event fixes startTime, so the first pushup always starts at
					// 0 and all later times are offsets from it.
					if (startTime < 0) {
						// We have not seen any pushup begin events yet. The time is relative to the time when we first saw the event.
						createdAt = (int) (System.currentTimeMillis () / 1000);
						pushupStartTime = 0;
						startTime = SystemClock.elapsedRealtime ();
					}
					else {
						// An int offset covers about 24.8 days of milliseconds.
						pushupStartTime = (int) (SystemClock.elapsedRealtime () - startTime);
					}
					// currentSet is null between sets, so "ready" is spoken only at the first
					// begin of a set.
					if (currentSet == null && preferenceTellReady && speechInitialized) {
						// Tell that we are now ready for the next set
						speak ("ready");
					}
				}
			}
			else {
				// Pushup end event
				if (pushupStartTime >= 0) {
					// This pushup end event completes a pushup begin event
					pushupEndTime = (int) (SystemClock.elapsedRealtime () - startTime);

					// Schedule counting for the end of this pushup
					callDelayed (countRunnable, preferencePushupMinTime);
				}
			}
		}
	};
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver () {
		// alarmRunnable holds only the latest callback, so only one delayed call is ever pending.
		// callDelayed replaces the previous one.
		public void onReceive (Context context, Intent intent) {
			// A delayed call was just performed. Execute runnable that performs the call.
			alarmRunnable.run ();
		}
	};
	/**
	 * Chain: count, then end of set after the rest time-out, then rest reminder after the rest
	 * duration, then overdue reminders every interval. Any sensor event cancels the chain.
	 */
	Runnable countRunnable = new Runnable () {
		public void run () {
			// Create workout object if it doesn't already exist
			if (workout == null) workout = new Workout ();

			// A pushup was completed. Create a new set if it doesn't already exist.
			if (currentSet == null) {
				++workout.setCount;
				currentSet = new Set ();
				// A set starts at the begin time of its first pushup.
				currentSet.startTime = pushupStartTime;
				workout.sets.add (currentSet);
			}

			// Update set and workout
			pushupStartTime = -1;
			currentSet.endTime = pushupEndTime;
			++currentSet.pushupCount;
			++workout.pushupCount;
			// Total time ends with the last pushup and excludes any rest after it.
			workout.timeElapsed = pushupEndTime;

			// Update user interface
			if (mainActivity != null) mainActivity.update (workout);

			// Prepare for timing out
			callDelayed (endSetRunnable, preferenceRestTimeOut);

			if (preferenceCountLoud && speechInitialized) {
				// Count the pushup
				speak ("" + currentSet.pushupCount);
			}
		}
	};
	Runnable endSetRunnable = new Runnable () {
		public void run () {
			// A set has ended

			// Tell how long it took to complete this set and how many pushups were done in this set and in total
			if (preferenceTellProgress && speechInitialized) {
				// Example: set 2 from 95,000 to 125,400 ms with 15 of 40 pushups says "Set 2 done
				// in 30 seconds. 15 pushups in this set. 40 pushups total. Total time 2 minutes
				// and 5 seconds."
				String progress =
					"Set " + workout.setCount
					+ " done in " + formatTime (pushupEndTime - currentSet.startTime)
					+ ". " + (currentSet.pushupCount > 1 ? currentSet.pushupCount + " pushups" : "1 pushup")
				;
				if (workout.setCount > 1) {
					progress += " in this set. " + workout.pushupCount
						+ " pushups total. Total time " + formatTime (pushupEndTime)
					;
				}
				speak (progress);
			}

			// Forget this set and prepare for resting
			currentSet = null;
			// A rest duration of 0 disables both the rest reminder and the overdue reminders.
			if (preferenceRestDuration > 0) {
				callDelayed (beginSetRunnable, preferenceRestDuration);
			}
		}
	};
	Runnable beginSetRunnable = new Runnable () {
		public void run () {
			// Resting period is over, it's time to begin the next set
			if (preferenceRestReminder && speechInitialized) {
				speak ("Begin next set");
			}
			if (preferenceOverdueInterval > 0) {
				// Prepare for getting overdue
				overdueTime = preferenceOverdueInterval;
				callDelayed (overdueRunnable, preferenceOverdueInterval);
			}
		}
	};
	Runnable overdueRunnable = new Runnable () {
		public void run () {
			// We are now one more overdue interval behind our schedule
			if (preferenceOverdueReminder && speechInitialized) {
				speak (formatTime (overdueTime) + " overdue for next set");
			}
			// Checked again because preferences can change while reminders repeat.
			if (preferenceOverdueInterval > 0) {
				// Prepare for getting one more interval overdue
				overdueTime += preferenceOverdueInterval;
				callDelayed (overdueRunnable, preferenceOverdueInterval);
			}
		}
	};

	@Override
	public void onCreate () {
		// Get preferences from settings
		preferences = PreferenceManager.getDefaultSharedPreferences (this);

		// Detect changes in preferences
		preferences.registerOnSharedPreferenceChangeListener (mOnSharedPreferenceChangeListener);

		// Load preferences
		loadPreferences ();

		// Create notification and make the service persistent
		Notification notification = new Notification ();
		notification.icon = R.drawable.ic_launcher;
		notification.setLatestEventInfo (
			this,
			"Pushups",
			null,
			PendingIntent.getActivity (
				this,
				0,
				new Intent (this, MainActivity.class),
				0
			)
		);
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		((NotificationManager) getSystemService (Context.NOTIFICATION_SERVICE)).notify (0, notification);

		// Initialize manager used to access sensors
		sensorManager = (SensorManager) getSystemService (Context.SENSOR_SERVICE);

		// Initialize manager used to access text to speech
		textToSpeech = new TextToSpeech (
			this,
			new TextToSpeech.OnInitListener () {
				@Override
				public void onInit (int status) {
					// Until this succeeds, speechInitialized stays false and every spoken message
					// is skipped.
					if (status == TextToSpeech.SUCCESS) {
						speechInitialized = true;
						textToSpeech.setLanguage (Locale.ENGLISH); // Ensure speech is in English
					}
				}
			}
		);

		// Start listening to proximity sensor
		List <Sensor> sensors = sensorManager.getSensorList (Sensor.TYPE_PROXIMITY);
		for (Sensor sensor : sensors) {
			sensorManager.registerListener (sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
		}

		// Listen to scheduled calls
		registerReceiver (
			broadcastReceiver,
			new IntentFilter ("org.example.pushupbuddy.ALARM")
		);

		// Initialize scheduled calls
		alarmIntent = PendingIntent.getBroadcast (
			this,
			0,
			new Intent ("org.example.pushupbuddy.ALARM"),
			0
		);
		alarmManager = (AlarmManager) getSystemService (Context.ALARM_SERVICE);

		// Acquire partial wake lock to keep listening to proximity sensor
		wakeLock = ((PowerManager) getSystemService (POWER_SERVICE)).newWakeLock (PowerManager.PARTIAL_WAKE_LOCK, "");
		wakeLock.acquire ();

		// Make the service singleton accessible to the activity singleton
		mainService = this;
	}

	@Override
	public void onDestroy () {
		// Make the service singleton inaccessible to the activity singleton
		mainService = null;

		// Save workout to database
		if (workout != null) {
			Database database = new Database (this);
			// A row is saved only if at least one pushup was counted, because workout is created
			// in countRunnable.
			long newId = database.database.compileStatement (
				"INSERT INTO workouts (created_at, pushup_count, set_count, time_elapsed, data) VALUES ("
					+ createdAt
					+ ", " + workout.pushupCount
					+ ", " + workout.setCount
					+ ", " + workout.timeElapsed
					+ ", '" + workout.serialize () + "')"
			).executeInsert ();
			database.close ();
			// Giving the activity the new id lets its context-menu edits update this row.
			if (mainActivity != null) mainActivity.workoutId = newId;
		}

		// Destroy notification
		((NotificationManager) getSystemService (Context.NOTIFICATION_SERVICE)).cancel (0);

		// Cancel timed calls
		alarmManager.cancel (alarmIntent);
		unregisterReceiver (broadcastReceiver);

		// Stop detecting the proximity sensor
		sensorManager.unregisterListener (sensorEventListener);

		// Stop detecting changes in preferences
		preferences.unregisterOnSharedPreferenceChangeListener (mOnSharedPreferenceChangeListener);

		// Stop text to speech
		speechInitialized = false;
		textToSpeech.shutdown ();
		textToSpeech = null;

		// Release the wake lock
		wakeLock.release ();
	}

	@Override
	public IBinder onBind (Intent intent) {
		return null;
	}

	/**
	 * Times are in milliseconds and must be stored as ints.
	 */
	void loadPreferences () {
		// Load preferences and set defaults if they are missing from the preferences file
		preferenceCountLoud = preferences.getBoolean ("count_loud", true);
		preferenceTellProgress = preferences.getBoolean ("tell_progress", true);
		preferenceTellReady = preferences.getBoolean ("tell_ready", true);
		preferenceRestReminder = preferences.getBoolean ("rest_reminder", true);
		preferenceOverdueReminder = preferences.getBoolean ("overdue_reminder", true);
		preferencePushupMinTime = preferences.getInt ("min_pushup_time", 500);
		preferenceRestTimeOut = preferences.getInt ("set_time_out", 6000);
		preferenceRestDuration = preferences.getInt ("rest_duration", 90000);
		preferenceOverdueInterval = preferences.getInt ("overdue_interval", 30000);
	}

	void callDelayed (Runnable callback, int delay) {
		// Delay execution after specified duration and use the alarm manager to ensure the execution happens even if the device is asleep
		alarmRunnable = callback;
		alarmManager.set (AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime () + delay, alarmIntent);
	}

	/**
	 * Convert a time span from milliseconds to words
	 */
	String formatTime (long time) {
		// Rounds to the nearest second: under 500 ms gives "0 seconds", 61,400 ms gives "1 minute
		// and 1 second", and 125,000 ms gives "2 minutes and 5 seconds".
		long seconds = (time + 500) / 1000;
		if (seconds == 1) return "1 second";
		if (seconds < 60) return seconds + " seconds";
		if (seconds < 61) return "1 minute";
		if (seconds < 62) return "1 minute and 1 second";
		if (seconds < 120) return "1 minute and " + (seconds % 60) + " seconds";
		if (seconds % 60 < 1) return (seconds / 60) + " minutes";
		if (seconds % 60 < 2) return (seconds / 60) + " minutes and 1 second";
		return (seconds / 60) + " minutes and " + (seconds % 60) + " seconds";
	}

	void speak (String text) {
		// Speak text, interrupting any message still being spoken
		textToSpeech.speak (text, TextToSpeech.QUEUE_FLUSH, null);
	}
}
