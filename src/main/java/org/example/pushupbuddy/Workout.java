/*
 * Holds a workout as a list of sets plus running totals, and converts it to and from a
 * space-separated string of non-negative integers. For each set, serialize writes the pushup count
 * and the duration; before every set after the first, it also writes the gap since the previous
 * set ended. unserialize reads that format back, rebuilding absolute times from zero.
 */
package org.example.pushupbuddy;

import java.util.ArrayList;

class Workout {
    int setCount;
    int pushupCount;
    int timeElapsed;
    ArrayList<Set> sets = new ArrayList<Set>();

    String serialize() {
        StringBuilder stringBuilder = new StringBuilder();
        boolean started = false;
        int lastTime = 0;
        // Example: sets (0,10,30) and (50,8,70) serialize to "10 30 20 8 20".
        for (Set set: sets) {
            if (started) {
                stringBuilder.append(" ");
                stringBuilder.append(set.startTime - lastTime);
                stringBuilder.append(" ");
            }
            started = true;
            stringBuilder.append(set.pushupCount);
            stringBuilder.append(" ");
            stringBuilder.append(set.endTime - set.startTime);
            lastTime = set.endTime;
        }
        return stringBuilder.toString();
    }

    void unserialize(String data) {
        String[] tokens = data.split(" ");
        int i = 0;

        // Trace for "10 30 20 8 20": the first set is 0 to 30 with 10 pushups; the next starts at
        // 30+20=50 and ends at 70. The totals add onto the existing fields, so use a fresh
        // Workout.
        while (i < tokens.length) {
            setCount++;
            Set set = new Set();

            if (i < 1) {
                set.startTime = 0;
            }
            else {
                set.startTime = timeElapsed + parseUnsignedInt(tokens[i++]);
            }

            set.pushupCount = parseUnsignedInt(tokens[i++]);
            set.endTime = timeElapsed = set.startTime + parseUnsignedInt(tokens[i++]);
            pushupCount += set.pushupCount;
            sets.add(set);
        }
    }

    int parseUnsignedInt(String string) {
        int value = Integer.parseInt(string);

        if (value < 0) {
            throw new NumberFormatException("Unexpected negative number");
        }
        return value;
    }
}
