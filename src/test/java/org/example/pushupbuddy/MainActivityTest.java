/*
 * Robolectric tests that drive the main screen and its counting service with a simulated proximity
 * sensor and a clock that moves only through Helpers.after. start builds the service from the
 * intent the Start button sent and reports speech ready, pushup sends a near reading then a far
 * one, and stop sends the second click and destroys the service. Spoken phrases, screen texts and
 * rows of the workouts table are compared with exact expectations, so the waits are chosen to
 * cross set and rest boundaries.
 */
package org.example.pushupbuddy;

import static java.util.Arrays.asList;
import static org.example.pushupbuddy.Helpers.after;
import static org.example.pushupbuddy.Helpers.chooseFromContextMenu;
import static org.example.pushupbuddy.Helpers.chooseFromMenu;
import static org.example.pushupbuddy.Helpers.insertWorkout;
import static org.example.pushupbuddy.Helpers.latestDialogMessage;
import static org.example.pushupbuddy.Helpers.rows;
import static org.example.pushupbuddy.Helpers.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    MainActivity activity;
    ShadowSensorManager sensors;
    ServiceController<MainService> service;
    /**
     * Created here but registered only in start, so a test that never calls start sees a device
     * without a proximity sensor.
     */
    Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);

    @Before
    public void openMainScreen() {
        MainService.mainService = null;     // statics outlive a test that failed
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("org.example.pushupbuddy");
        activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        // Alarms fire as the clock passes them
        ShadowAlarmManager.setAutoSchedule(true);
    }

    @Test
    public void startShowsTipAndNeedsProximitySensor() {
        // With no workout running, the list's empty view shows the tip and the button offers
        // Start.
        assertTrue(text(android.R.id.empty).startsWith("To start a new workout"));
        assertEquals("Start", text(R.id.button));

        activity.findViewById(R.id.button).performClick();
        assertEquals("Your device doesn't have a proximity sensor and can't detect pushups.", latestDialogMessage());
        // The refusal comes before any service is started.
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void countsSpeaksAndSavesWorkout() {
        start();
        pushup();
        pushup();
        after(96000);                       // set ends 6 s after the last count, rest is over 90 s later
        after(30500);                       // one overdue interval
        pushup();
        after(6000);

        // Speech comes in this order: ready on init, each count, the set summary after the
        // time-out, the rest prompt, an overdue warning after a further 30 s, then the final
        // summary with totals.
        assertEquals(asList("ready", "1", "2", "Set 1 done in 3 seconds. 2 pushups", "Begin next set",
                "30 seconds overdue for next set", "ready", "1",
                "Set 2 done in 1 second. 1 pushup in this set. 3 pushups total. Total time 2 minutes and 12 seconds"),
                shadowOf(service.get().textToSpeech).getSpokenTextList());
        // Totals are 2 sets and 3 pushups, 131500 ms shown as 2:12, and 131500 / 3 ≈ 43.8 seconds
        // per pushup.
        assertEquals("2 3 2:12 43.8", texts(activity.getWindow().getDecorView(),
                R.id.set_count, R.id.pushup_count, R.id.time_elapsed, R.id.seconds_per_pushup));
        // Row 1 is set 2: 1 pushup starting at 3000 + 127500 = 130500 ms, shown as 2:11, and
        // lasting 1000 ms.
        assertEquals("2 1 2:11 0:01 1.0", texts(activity.getListAdapter().getView(1, null, activity.getListView()),
                R.id.set_number, R.id.pushup_count, R.id.start_time, R.id.time_elapsed, R.id.seconds_per_pushup));

        stop();
        // Data holds set 1 (2 pushups in 3000 ms), the 127500 ms rest and set 2 (1 pushup in 1000
        // ms); the three durations sum to time_elapsed.
        assertEquals(asList(activity.workoutId + " 3 2 131500 2 3000 127500 1 1000"),
                rows("SELECT _id, pushup_count, set_count, time_elapsed, data FROM workouts"));
    }

    @Test
    public void editsSetsAfterStop() {
        start();
        pushup();
        pushup();
        after(96000);
        pushup();
        stop();

        chooseFromContextMenu(activity, 0, 0);          // +1 on set 1
        // Only set 1's count changes, to 3; the durations and the gap stay, so the total becomes
        // 4.
        assertEquals(asList("4 2 3 3000 97000 1 1000"), rows("SELECT pushup_count, set_count, data FROM workouts"));
        chooseFromContextMenu(activity, 1, 1);          // -1 on the only pushup of set 2
        // Removing the last pushup of set 2 drops that set and the gap before it, leaving 3
        // pushups in 3000 ms.
        assertEquals(asList("3 1 3000 3 3000"), rows("SELECT pushup_count, set_count, time_elapsed, data FROM workouts"));
        assertEquals(1, activity.getListAdapter().getCount());
    }

    @Test
    public void menuCountsAndDeletesWorkoutsAndGuardsStorage() {
        insertWorkout(1000, "10 30");
        chooseFromMenu(activity, R.id.count_workouts);
        // The wording is singular for one workout and plural for zero further down.
        assertEquals("1 workout", latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        chooseFromMenu(activity, R.id.delete_all_workouts);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button cancels, and after(0) runs what the click posted before the table is
        // checked.
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        after(0);
        assertEquals(1, rows("SELECT * FROM workouts").size());
        chooseFromMenu(activity, R.id.delete_all_workouts);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        after(0);
        assertEquals(0, rows("SELECT * FROM workouts").size());
        chooseFromMenu(activity, R.id.count_workouts);
        assertEquals("0 workouts", latestDialogMessage());

        // Storage is not mounted in this test, so import is refused with a dialog.
        chooseFromMenu(activity, R.id.import_csv);
        assertEquals("SD card is not available", latestDialogMessage());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Once storage is mounted, export is still refused because the table is now empty, and
        // neither refusal starts an activity.
        chooseFromMenu(activity, R.id.export_csv);
        assertEquals("There are no workouts to export.", latestDialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void preferencesTakeEffectInRunningService() {
        start();
        chooseFromMenu(activity, R.id.preferences);
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(9, preferences.getPreferenceScreen().getPreferenceCount());

        ((EditTextPreference) preferences.findPreference("set_time_out")).setText("2000");
        ((CheckBoxPreference) preferences.findPreference("count_loud")).setChecked(false);
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(2000, stored.getInt("set_time_out", 0));
        assertFalse(stored.getBoolean("count_loud", true));

        pushup();
        after(2000);                        // the set ends 2 s after the count, not 6 s
        // With count_loud off, the count of 1 is not spoken, only ready and the set summary.
        assertEquals(asList("ready", "Set 1 done in 1 second. 1 pushup"), shadowOf(service.get().textToSpeech).getSpokenTextList());
        chooseFromContextMenu(activity, 0, 1);  // -1 on the only pushup of the live workout keeps it
        stop();
        // One set of 1 pushup lasting 1000 ms is saved.
        assertEquals(asList("1 1 1 1000"), rows("SELECT pushup_count, set_count, data FROM workouts"));
    }

    void start() {
        // The sensor has to exist before the Start click, which checks for it.
        sensors.addSensor(proximity);
        activity.findViewById(R.id.button).performClick();
        assertEquals("Stop", text(R.id.button));
        // Robolectric records the start request without running it, so the test builds the service
        // from that intent and calls only create.
        service = Robolectric.buildService(MainService.class, shadowOf(activity).getNextStartedService()).create();
        // The text-to-speech stand-in leaves it to the test to report the engine ready
        shadowOf(service.get().textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    void stop() {
        activity.findViewById(R.id.button).performClick();
        assertEquals("Start", text(R.id.button));
        assertEquals(MainService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        // The stop request is only recorded, so the test destroys the service it built; callers
        // read rows only after this.
        service.destroy();
    }

    /** Near for a second, then far; the count comes half a second later. */
    void pushup() {
        proximity(0);
        after(1000);
        proximity(5);
        after(1000);
    }

    void proximity(float distance) {
        // Each event carries one value, the distance, where 0 is near and 5 is far in these tests.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {distance}).build());
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
