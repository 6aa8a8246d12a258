/*
 * Blurs a bitmap for Glide by working on a copy shrunk by SAMPLING. Two passes of the same box
 * blur run over the pixel array: first along rows into tmp, then along columns back into pixels.
 * The blurred, still small bitmap is returned, and the input is left unchanged.
 */
package com.vallaria.tv.util.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Blurs the image: scaled down by SAMPLING, then a box blur of RADIUS across and down.
 */
public class BlurTransformation extends BitmapTransformation {

    private static final int SAMPLING = 4;
    private static final int RADIUS = 4;

    public BlurTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Dividing by SAMPLING can give 0 for images narrower or shorter than 4 pixels, so each
        // side is kept at least 1; a 10 by 3 image becomes 2 by 1.
        int w = Math.max(1, toTransform.getWidth() / SAMPLING);
        int h = Math.max(1, toTransform.getHeight() / SAMPLING);
        Bitmap small = Bitmap.createScaledBitmap(toTransform, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Row pass: lines are w long, there are h of them, the step is 1 and the next line starts
        // w further on.
        blur(pixels, tmp, w, h, 1, w);
        // Column pass on tmp: lines are h long, there are w of them, the step is w and the next
        // column starts 1 further on; the result overwrites pixels.
        blur(tmp, pixels, h, w, w, 1);
        // small is reused only when it is mutable and not the input bitmap; otherwise a mutable
        // ARGB_8888 copy is written, so toTransform is never changed.
        Bitmap result = small.isMutable() && small != toTransform ? small : small.copy(Bitmap.Config.ARGB_8888, true);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each pixel with its RADIUS neighbours along lines of length len; step moves along a
     * line and next from one line to the next.
     */
    private static void blur(int[] in, int[] out, int len, int lines, int step, int next) {
        for (int line = 0; line < lines; line++) {
            int base = line * next;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges: an interior pixel averages 9 values, while i
                // = 0 averages only indexes 0 to 4.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++) {
                    int p = in[base + k * step];
                    // An unsigned shift keeps the alpha byte from becoming negative.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                // Each channel is an integer average, truncated toward zero.
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    @Override
    public String getId() {
        // Both constants are part of the id, so changing either gives a different id.
        return "BlurTransformation(" + SAMPLING + "," + RADIUS + ")";
    }
}
