// Stand-in for ExoPlayer 2's PlaybackParameters (ExoMediaPlayer only names the type in a listener
// method). The stand-in always plays at normal speed, so it never reports a change.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
