/*
 * Checks EffectLibrary's pixel effects on solid 100 x 100 bitmaps, reading single pixels back with
 * getPixel. Each test builds fresh bitmaps, and the ghost calls pass points as parallel x and y
 * arrays.
 */
package com.apps.Albitron.Ghostify.Helpers;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectLibraryTest {

    private static final int[] NO_POINTS = new int[0];

    private static Bitmap solid(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    /** Only the given effect moves from its neutral value; no watermark, turn or flip. */
    private static int imageEffect(int colour, int brightness, int greyscale, int sepia, int vignette, int x, int y) {
        // On the 100 x 100 bitmap, (50, 50) is the centre and (0, 0) a corner, the two spots the
        // vignette checks read.
        return EffectLibrary.applyImageEffects(solid(colour), brightness, greyscale, 0, sepia, "", false, 0, false, vignette)
                .getPixel(x, y);
    }

    @Test
    public void ghostShowsByOpacityOnlyWithinTheCentreFadeOfItsPoints() {
        Bitmap background = solid(Color.BLUE);
        Bitmap ghost = solid(Color.RED);

        // With no points, a fourth argument of 100 shows the ghost's red here. The pointless call
        // below differs only by giving 50, and it leaves the blue.
        Bitmap everywhere = EffectLibrary.applyGhostEffects(background, ghost, 50, 100, NO_POINTS, NO_POINTS, 100, 50, 0, 0);
        assertEquals(Color.RED, everywhere.getPixel(90, 90));

        // Radius 50 is 25 px around the point at (20, 20)
        Bitmap faded = EffectLibrary.applyGhostEffects(background, ghost, 50, 50, new int[]{20}, new int[]{20}, 100, 50, 0, 0);
        assertEquals(Color.RED, faded.getPixel(20, 20));
        // (80, 80) lies about 85 px from the point, outside its 25 px, so the background shows.
        assertEquals(Color.BLUE, faded.getPixel(80, 80));

        Bitmap pointless = EffectLibrary.applyGhostEffects(background, ghost, 50, 50, NO_POINTS, NO_POINTS, 100, 50, 0, 0);
        assertEquals(Color.BLUE, pointless.getPixel(20, 20));
    }

    @Test
    public void imageEffectsGreySepiaClampedBrightnessAndVignette() {
        int orange = Color.rgb(200, 100, 0);

        // Greyscale moved from its neutral 50 to 0 gives the plain mean, (200 + 100 + 0) / 3 =
        // 100, in each channel.
        assertEquals(Color.rgb(100, 100, 100), imageEffect(orange, 50, 0, 0, 0, 50, 50));
        // Sepia aims at grey + 60, grey + 30 and grey
        assertEquals(Color.rgb(160, 130, 100), imageEffect(orange, 50, 50, 100, 0, 50, 50));
        // Brightness 100 adds 144, 0 takes 144 away, each channel held within 0..255
        assertEquals(Color.rgb(255, 244, 144), imageEffect(orange, 100, 50, 0, 0, 50, 50));
        // 200 - 144 = 56, while 100 - 144 and 0 - 144 are held at 0.
        assertEquals(Color.rgb(56, 0, 0), imageEffect(orange, 0, 50, 0, 0, 50, 50));

        // Full vignette keeps the centre white and blackens the corner; at 50 the corner keeps
        // 127.
        assertEquals(Color.WHITE, imageEffect(Color.WHITE, 50, 50, 0, 100, 50, 50));
        assertEquals(Color.BLACK, imageEffect(Color.WHITE, 50, 50, 0, 100, 0, 0));
        assertEquals(Color.rgb(127, 127, 127), imageEffect(Color.WHITE, 50, 50, 0, 50, 0, 0));
    }

    @Test
    public void ghostSelectionIsRedWithinThePointsAndGreyElsewhere() {
        // Radius 10 is 5 px around the point at (10, 10)
        Bitmap mask = EffectLibrary.ghostSelection(solid(Color.rgb(30, 60, 90)), 10, new int[]{10}, new int[]{10});

        // (12, 12) is under 3 px from the point, inside its 5 px.
        assertEquals(Color.RED, mask.getPixel(12, 12));
        // Outside the points the photo is greyed: (30 + 60 + 90) / 3 = 60.
        assertEquals(Color.rgb(60, 60, 60), mask.getPixel(20, 20));
    }

    @Test
    public void scaleFactorsTakeThePowerOfTwoAboveTheRatio() {
        // The ratios here are 4 and 3, giving a conservative factor of 4 and an aggressive one of
        // 8. A picture smaller than the target gets 1.
        assertEquals(4, EffectLibrary.getConservativeScaleFactor(4000, 3000, 1000, 1000));
        assertEquals(8, EffectLibrary.getAggressiveScaleFactor(4000, 3000, 1000, 1000));
        assertEquals(1, EffectLibrary.getConservativeScaleFactor(500, 400, 1000, 1000));
    }
}
