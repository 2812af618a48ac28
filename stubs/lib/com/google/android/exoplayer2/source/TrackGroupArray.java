// Stand-in for ExoPlayer 2's TrackGroupArray (a type in a listener method). The stand-in player
// does not demux, so the tracks it reports are always empty.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
