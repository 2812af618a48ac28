// Stand-in for ExoPlayer 2's Timeline: what the prepared media consists of. Callers only ask for
// the number of periods.
package com.google.android.exoplayer2;

public class Timeline {

    private final int periodCount;

    public Timeline(int periodCount) {
        this.periodCount = periodCount;
    }

    public int getPeriodCount() {
        return periodCount;
    }
}
