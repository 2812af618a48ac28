// Stand-in for the blur of the Genius-Android library (obfuscated net.qiujuer.genius.blur.a):
// blurs a bitmap with a given radius. Here: three passes of a box blur over the ARGB pixels,
// each pass horizontal then vertical; three box passes come close to a gaussian.
package net.qiujuer.genius.blur;

import android.graphics.Bitmap;

public final class a {

    private static final int PASSES = 3;

    private a() {
    }

    /**
     * Returns the bitmap blurred with the given radius in pixels. With canReuseInBitmap the pixels
     * of the given (mutable) bitmap are replaced and it is returned; otherwise a blurred copy is.
     */
    public static Bitmap a(Bitmap original, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap ? original : original.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < PASSES; pass++) {
            // rows of pixels into temp, then columns of temp back into pixels
            boxBlur(pixels, temp, w, h, 1, w, radius);
            boxBlur(temp, pixels, h, w, w, 1, radius);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with the pixels up to radius away on either side along one direction,
     * with a running sum per channel; near the ends only the pixels inside the image count. A line
     * has length pixels, step apart; lines start lineStep apart.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            int count = 0;
            for (int k = 0; k <= radius && k < length; k++) {
                int c = in[start + k * step];
                sa += c >>> 24;
                sr += (c >> 16) & 0xff;
                sg += (c >> 8) & 0xff;
                sb += c & 0xff;
                count++;
            }
            for (int x = 0; x < length; x++) {
                out[start + x * step] = ((sa / count) << 24) | ((sr / count) << 16) | ((sg / count) << 8) | (sb / count);
                if (x - radius >= 0) {
                    int c = in[start + (x - radius) * step];
                    sa -= c >>> 24;
                    sr -= (c >> 16) & 0xff;
                    sg -= (c >> 8) & 0xff;
                    sb -= c & 0xff;
                    count--;
                }
                if (x + radius + 1 < length) {
                    int c = in[start + (x + radius + 1) * step];
                    sa += c >>> 24;
                    sr += (c >> 16) & 0xff;
                    sg += (c >> 8) & 0xff;
                    sb += c & 0xff;
                    count++;
                }
            }
        }
    }
}
