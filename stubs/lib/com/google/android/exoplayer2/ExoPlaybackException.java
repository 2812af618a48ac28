// Stand-in for ExoPlayer 2's ExoPlaybackException (ExoMediaPlayer only names the type in a listener
// method). The stand-in player reports a failed load as playback state 7, not through onPlayerError.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
