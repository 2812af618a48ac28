// Stand-in for ExoPlayer 2's DefaultBandwidthMeter. The stand-in player loads each source in one go
// and never adapts to bandwidth; the caller only creates one and hands it to the data source factory.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
