/*
 * Tests that a JPEG with an EXIF turn loads exactly sized and upright, and that Options keeps
 * clicked x and y values as matched arrays.
 */
package com.apps.Albitron.Ghostify.Helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void sizedBitmapIsExactlyTheSizeAndTurnedUpright() throws Exception {
        // Stored 80 x 40, blue over green, to be turned 90° clockwise
        String path = Photos.jpeg(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg",
                Photos.halves(80, 40, Color.BLUE, Color.GREEN), ExifInterface.ORIENTATION_ROTATE_90);

        // Turned upright, the 80 x 40 photo is 40 x 80, which is then sized to exactly 30 x 50.
        Bitmap upright = Utils.getSizedAndRotatedBitmap(path, 30, 50, EffectLibrary.getRotation(path));

        assertEquals(30, upright.getWidth());
        assertEquals(50, upright.getHeight());
        // A clockwise quarter turn puts the blue top on the right, so (25, 25) is blue and (4, 25)
        // on the left is green.
        assertTrue(Photos.near(Color.BLUE, upright.getPixel(25, 25)));
        assertTrue(Photos.near(Color.GREEN, upright.getPixel(4, 25)));
    }

    @Test
    public void clickedPointsStayInPairsAndClearingKeepsArraysHandedOut() {
        Options options = new Options(0);
        options.addClickedXY(1, 2);
        options.addClickedXY(3, 4);
        int[] xs = options.getClickedXs();

        assertArrayEquals(new int[]{1, 3}, xs);
        assertArrayEquals(new int[]{2, 4}, options.getClickedYs());

        options.clearClickedXandY();
        assertEquals(0, options.getClickedXs().length);
        assertEquals(0, options.getClickedYs().length);
        // The array taken before clearing still holds 1 and 3, so clearing leaves arrays already
        // handed out untouched.
        assertArrayEquals(new int[]{1, 3}, xs);
    }
}
