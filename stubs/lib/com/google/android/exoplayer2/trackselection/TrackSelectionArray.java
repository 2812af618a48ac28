// Stand-in for ExoPlayer 2's TrackSelectionArray (a type in a listener method). The stand-in player
// has no tracks, so the selection it reports is always empty.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
