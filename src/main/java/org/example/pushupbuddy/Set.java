/*
 * One set's start time, pushup count and end time.
 */
package org.example.pushupbuddy;

class Set {
    int startTime;
    int pushupCount;
    int endTime;
}
