// Stand-in for ExoPlayer 2's DefaultTrackSelector. With no decoding there is one audio stream and
// nothing to choose, so it holds no state.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
}
