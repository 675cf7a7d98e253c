package org.example.pushupbuddy;

import static java.util.Arrays.asList;
import static org.example.pushupbuddy.Helpers.after;
import static org.example.pushupbuddy.Helpers.chooseFromContextMenu;
import static org.example.pushupbuddy.Helpers.latestDialogMessage;
import static org.example.pushupbuddy.Helpers.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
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
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    MainActivity activity;
    ShadowSensorManager sensors;
    ServiceController<MainService> service;
    Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);

    @Before
    public void openMainScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("org.example.pushupbuddy");
        activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        // Alarms fire as the clock passes them
        ShadowAlarmManager.setAutoSchedule(true);
    }

    @Test
    public void startShowsTipAndNeedsProximitySensor() {
        assertTrue(text(android.R.id.empty).startsWith("To start a new workout"));
        assertEquals("Start", text(R.id.button));

        activity.findViewById(R.id.button).performClick();
        assertEquals("Your device doesn't have a proximity sensor and can't detect pushups.", latestDialogMessage());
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

        assertEquals(asList("ready", "1", "2", "Set 1 done in 3 seconds. 2 pushups", "Begin next set",
                "30 seconds overdue for next set", "ready", "1",
                "Set 2 done in 1 second. 1 pushup in this set. 3 pushups total. Total time 2 minutes and 12 seconds"),
                shadowOf(service.get().textToSpeech).getSpokenTextList());
        assertEquals("2 3 2:12 43.8", text(R.id.set_count) + " " + text(R.id.pushup_count) + " "
                + text(R.id.time_elapsed) + " " + text(R.id.seconds_per_pushup));
        View row = activity.getListAdapter().getView(1, null, activity.getListView());
        assertEquals("2 1 2:11 0:01 1.0", rowText(row));

        stop();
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
        assertEquals(asList("4 2 3 3000 97000 1 1000"), rows("SELECT pushup_count, set_count, data FROM workouts"));
        chooseFromContextMenu(activity, 1, 1);          // -1 on the only pushup of set 2
        assertEquals(asList("3 1 3000 3 3000"), rows("SELECT pushup_count, set_count, time_elapsed, data FROM workouts"));
        assertEquals(1, activity.getListAdapter().getCount());
    }

    void start() {
        sensors.addSensor(proximity);
        activity.findViewById(R.id.button).performClick();
        assertEquals("Stop", text(R.id.button));
        service = Robolectric.buildService(MainService.class, shadowOf(activity).getNextStartedService()).create();
        // The text-to-speech stand-in leaves it to the test to report the engine ready
        shadowOf(service.get().textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    void stop() {
        activity.findViewById(R.id.button).performClick();
        assertEquals("Start", text(R.id.button));
        assertEquals(MainService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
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
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {distance}).build());
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String rowText(View row) {
        StringBuilder text = new StringBuilder();
        for (int id : new int[] {R.id.set_number, R.id.pushup_count, R.id.start_time, R.id.time_elapsed, R.id.seconds_per_pushup}) {
            text.append(text.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return text.toString();
    }
}
