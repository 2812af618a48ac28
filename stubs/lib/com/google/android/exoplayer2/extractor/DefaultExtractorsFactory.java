// Stand-in for ExoPlayer 2's DefaultExtractorsFactory. The stand-in player does not decode, so
// there are no extractors to make; the caller only creates one and hands it to the media source.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
