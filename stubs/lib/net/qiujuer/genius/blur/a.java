// Stand-in for the blur of the Genius-Android library (obfuscated net.qiujuer.genius.blur.a):
// blurs a bitmap with a given radius. Here: three passes of a box blur over the ARGB pixels,
// each pass horizontal then vertical, edges extended; three box passes come close to a gaussian.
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
     * Averages each pixel with the radius pixels on either side along one direction, with a
     * running sum per channel. A line has length pixels, step apart; lines start lineStep apart.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        int window = 2 * radius + 1;
        int last = length - 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int k = -radius; k <= radius; k++) {
                int c = in[start + Math.min(Math.max(k, 0), last) * step];
                sa += c >>> 24;
                sr += (c >> 16) & 0xff;
                sg += (c >> 8) & 0xff;
                sb += c & 0xff;
            }
            for (int x = 0; x < length; x++) {
                out[start + x * step] = ((sa / window) << 24) | ((sr / window) << 16) | ((sg / window) << 8) | (sb / window);
                int leaving = in[start + Math.max(x - radius, 0) * step];
                int entering = in[start + Math.min(x + radius + 1, last) * step];
                sa += (entering >>> 24) - (leaving >>> 24);
                sr += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                sg += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                sb += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }
}
