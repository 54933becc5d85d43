/*
 * The tests check screen rules at the edges: a gallery uri that cannot be read, the size limit of
 * the final image with its touch points rescaled, and saving when the Ghostify folder cannot be
 * made.
 */
package com.apps.Albitron.Ghostify.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageButton;

import com.apps.Albitron.Ghostify.Helpers.Options;
import com.apps.Albitron.Ghostify.Helpers.Photos;
import com.apps.Albitron.Ghostify.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ScreenRulesTest extends ScreenFlow {

    @Test
    public void galleryUriThatCannotBeReadLeavesTheSelectionScreenUp() {
        ImageSelectActivity select = manualSelection();
        ShadowActivity.IntentForResult gallery = chooseSource(select, R.id.button_selection_background, 0);
        // Nothing is registered for this uri, so reading it fails.
        shadowOf(select).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
        idle();

        // The screen stays up with an empty preview and forward still disabled.
        assertFalse(select.isFinishing());
        ImageButton preview = select.findViewById(R.id.button_image_selection_background);
        assertNull(preview.getDrawable());
        assertFalse(select.findViewById(R.id.button_image_selection_forwards).isEnabled());
    }

    @Test
    public void finalImageIsAtMost1500PixelsWithThePointsRescaled() throws Exception {
        Options options = finalImageOptions();

        // Starting the save screen renders the final CI2 from the 2000 x 1000 photos.
        start(SaveOrShareActivity.class, new Intent(app, SaveOrShareActivity.class).putExtra("APP_OPTIONS", options));

        Bitmap result = options.getBitmapFromMemCache("CI2");
        // The width is capped at 1500 and the 2:1 sides are kept, giving 750.
        assertEquals(1500, result.getWidth());
        assertEquals(750, result.getHeight());
        // The point (100, 100) on the 500 px CI2 is scaled by 1500 / 500 = 3 to (300, 300), where
        // the red ghost shows. The original (100, 100) still shows the blue background.
        assertTrue(Photos.near(Color.RED, result.getPixel(300, 300)));
        assertTrue(Photos.near(Color.BLUE, result.getPixel(100, 100)));
    }

    @Test
    public void whenTheFolderCannotBeMadeSaveSaysNothingAndShareSendsNothing() throws Exception {
        SaveOrShareActivity save = start(SaveOrShareActivity.class, new Intent(app, SaveOrShareActivity.class).putExtra("APP_OPTIONS", finalImageOptions()));
        // A file where the folder goes
        ghostifyPictures().getParentFile().mkdirs();
        // A plain file at the folder's path keeps the folder from being made.
        assertTrue(ghostifyPictures().createNewFile());

        save.findViewById(R.id.button_save_share_save).performClick();
        idle();
        // Save then shows no toast, and share starts nothing.
        assertNull(ShadowToast.getLatestToast());

        save.findViewById(R.id.button_save_share_share).performClick();
        assertNull(shadowOf(save).getNextStartedActivity());
    }

    /** As the image effects screen leaves them: a 500 px wide CI2, a point on it, and 2000 px photos. */
    private Options finalImageOptions() throws Exception {
        Options options = new Options(0);
        options.setPhotoPathImage1(Photos.jpeg(app.getCacheDir(), "b.jpg", Photos.halves(2000, 1000, Color.BLUE, Color.BLUE), 0));
        options.setPhotoPathImage2(Photos.jpeg(app.getCacheDir(), "g.jpg", Photos.halves(2000, 1000, Color.RED, Color.RED), 0));
        options.addBitmapToMemoryCache("CI2", Bitmap.createBitmap(500, 250, Bitmap.Config.ARGB_8888));
        options.addClickedXY(100, 100);
        options.setCFGhost(10);
        // Opacity 100 lets the ghost's red show fully at the point.
        options.setOpacityBoth(100);
        return options;
    }
}
