package util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap in plain Java: a box blur, once across and once down, with edge pixels repeated.
 */
public class BlurUtil {

    /**
     * Returns a new ARGB_8888 bitmap of the same size and only reads the source. A radius of 0 or
     * less copies the pixels unblurred. The context is never read.
     */
    public Bitmap blur(Context context, Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        if(radius > 0) {
            int[] temp = new int[w * h];
            // Across: w pixels per row, 1 apart, rows w apart. Down: h pixels per column, w apart,
            // columns 1 apart, writing back into pixels.
            boxBlur(pixels, temp, w, h, radius, 1, w);
            boxBlur(temp, pixels, h, w, radius, w, 1);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each pixel with the radius pixels on both sides along one direction.
     * len pixels per line, lines lines; step goes along a line, lineStep from one line to the next.
     */
    private void boxBlur(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        // Window width: radius 2 averages 5 pixels. Integer division truncates, so no channel can
        // exceed 255.
        int size = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Seeds the sum for pixel 0. Clamped indices count the first pixel radius extra times
            // on the left.
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + clamp(i, len) * step];
                // >>> keeps alpha unsigned; >> would sign-extend any alpha above 127.
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Written before sliding, while the sum covers i-radius to i+radius.
                out[base + i * step] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                // Slides the window by one: adds the pixel entering at i+radius+1 and drops the
                // one leaving at i-radius. Both are clamped at the ends.
                int add = in[base + clamp(i + radius + 1, len) * step];
                int remove = in[base + clamp(i - radius, len) * step];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }
    }

    /**
     * Pins an index into 0..len-1, so any radius works, even one longer than the line.
     */
    private int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
