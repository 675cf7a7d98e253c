/*
 * Checks the Workout data format and both time formatters without starting any screen or service.
 */
package org.example.pushupbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkoutTest {

    @Test
    public void serializesGapsBetweenSetsAndRejectsBadData() {
        Workout workout = new Workout();
        // The data is 10 pushups over 30, a gap of 20, then 8 over 30, so set 2 runs from 50 to
        // 80, giving 18 pushups and 80 elapsed.
        workout.unserialize("10 30 20 8 30");
        Set second = workout.sets.get(1);
        assertEquals("2 18 80 50 80", workout.setCount + " " + workout.pushupCount + " " + workout.timeElapsed
                + " " + second.startTime + " " + second.endTime);
        assertEquals("10 30 20 8 30", workout.serialize());

        // Both empty data and a negative duration must throw NumberFormatException.
        for (String data : new String[] {"", "10 -30"}) {
            try {
                new Workout().unserialize(data);
                fail(data);
            }
            catch (NumberFormatException expected) {
            }
        }
    }

    @Test
    public void formatsTimesForSpeechAndScreen() {
        MainService service = new MainService();
        // Speech rounds to whole seconds (400 → 0, 61400 → 61, 89600 → 90) and picks singular or
        // plural words.
        assertEquals("0 seconds|1 minute|1 minute and 1 second|1 minute and 30 seconds|2 minutes|2 minutes and 1 second",
                String.join("|", service.formatTime(400), service.formatTime(60000), service.formatTime(61400),
                        service.formatTime(89600), service.formatTime(120000), service.formatTime(121000)));
        // The screen form is m:ss, with hours added once past an hour, as in 3725000 ms = 1:02:05;
        // 59600 rounds up to 1:00.
        assertEquals("1:00 1:02:05", BaseWorkoutActivity.formatTime(59600) + " " + BaseWorkoutActivity.formatTime(3725000));
    }
}
