/*
 * Each test drives the app's screens under Robolectric the way a user moves through them, using
 * the ScreenFlow helpers. A screen starts from the intent the previous screen started. Results go
 * back by hand through receiveResult. Each test then checks views, toasts, files in the Ghostify
 * pictures folder, or bitmaps in the shared memory cache under the keys CI1 and CI2. The private
 * helpers chain together. ghostSelection builds Options with two generated JPEGs, ghostEffects
 * touches the ghost and goes forward, and imageEffects goes forward once more. pick and back act
 * out the result round trip of a picker screen and of a back button. Every test starts with an
 * emptied cache, so cached reads see only that test's renders.
 */
package com.apps.Albitron.Ghostify.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.apps.Albitron.Ghostify.Helpers.GenericFileProvider;
import com.apps.Albitron.Ghostify.Helpers.Options;
import com.apps.Albitron.Ghostify.Helpers.Photos;
import com.apps.Albitron.Ghostify.Helpers.Utils;
import com.apps.Albitron.Ghostify.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * One test for each thing the app does, each started from the screen that leads to it.
 */
public class FeaturesTest extends ScreenFlow {

    @Test
    public void startWithPermissionsShowsTheSourceChoiceAndBanner() {
        // startApp grants all three permissions before setup, so the source choice stays up.
        SourceSelectActivity source = startApp();

        assertNotNull(source.findViewById(R.id.layout_source_selection_autocamera));
        assertNotNull(source.findViewById(R.id.layout_source_selection_manual));
        LinearLayout banner = source.findViewById(R.id.adView);
        // Utils.ApplyAd puts a fresh AdView into the holder, which is why the banner's first child
        // is checked.
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void startRefusedShowsAToastAndFinishes() {
        // No permissions are granted here, so setup leaves a request pending, and the test answers
        // it itself.
        SourceSelectActivity source = Robolectric.buildActivity(SourceSelectActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(source).getLastRequestedPermission();

        // Only the first of the three results is denied, and that is enough for the screen to
        // toast and finish.
        source.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertEquals(source.getString(R.string.insufficient_permissions), ShadowToast.getTextOfLatestToast());
        assertTrue(source.isFinishing());
    }

    @Test
    public void autocameraTakesBackgroundThenGhostAndLeadsToGhostSelection() throws Exception {
        SourceSelectActivity source = startApp();
        // A first delay of zero means the first countdown asks for focus at once.
        Utils.setSharedPrefsInt(app.getString(R.string.preferences_delay_seconds_1), 0, app);
        // A second apart, so that the two photos get different names
        Utils.setSharedPrefsInt(app.getString(R.string.preferences_delay_seconds_2), 1, app);
        // The countdowns run on their own threads here, as on a device
        ShadowPausedAsyncTask.reset();

        // The countdown threads are left to run, so the test polls for the autofocus request in
        // focus rather than only idling the looper.
        source.findViewById(R.id.button_source_selection_autocamera).performClick();
        ShadowActivity.IntentForResult request = shadowOf(source).getNextStartedActivityForResult();
        // The auto camera is started for a result under request code 13, and that result is handed
        // back to the source screen further down.
        assertEquals(13, request.requestCode);
        ActivityController<AutocameraActivity> screen = Robolectric.buildActivity(AutocameraActivity.class, request.intent).setup();
        AutocameraActivity autocamera = screen.get();
        // The camera is read from the private field so the test can drive the shadow's autofocus
        // callback and later check its release.
        Camera camera = ReflectionHelpers.getField(autocamera, "CAMERA");

        // The button starts the countdown; then there is one focus for the background and one for
        // the ghost.
        autocamera.findViewById(R.id.button).performClick();
        focus(camera);
        focus(camera);

        assertEquals(Activity.RESULT_OK, shadowOf(autocamera).getResultCode());
        Intent result = shadowOf(autocamera).getResultIntent();
        // Both shots have been written as separate files in the Ghostify pictures folder.
        assertEquals(2, ghostifyPictures().list().length);
        // Robolectric does not deliver the auto camera's result by itself, so the test passes it
        // back. The source screen then starts the ghost selection with the two paths in its
        // Options.
        shadowOf(source).receiveResult(request.intent, Activity.RESULT_OK, result);
        Intent ghostSelection = shadowOf(source).getNextStartedActivity();
        assertEquals(GhostSelectActivity.class.getName(), ghostSelection.getComponent().getClassName());
        Options options = (Options) ghostSelection.getSerializableExtra("APP_OPTIONS");
        assertEquals(result.getStringExtra("FILE1"), options.getPhotoPathImage1());
        assertEquals(result.getStringExtra("FILE2"), options.getPhotoPathImage2());
        // Destroying the activity controller has to release the camera.
        screen.destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    /** Waits for the countdown to ask for focus, then focuses, which takes the picture. */
    private static void focus(Camera camera) throws InterruptedException {
        // The loop polls at most 500 times, 10 ms apart, so it waits about five seconds for the
        // countdown thread to request autofocus.
        for (int i = 0; i < 500 && !shadowOf(camera).hasRequestedAutoFocus(); i++) {
            Thread.sleep(10);
        }
        // A successful focus runs the callback, and idle then runs whatever it posted to the main
        // looper.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        idle();
    }

    @Test
    public void manualSelectionTakesACameraPhotoAndAGalleryCopy() throws Exception {
        ImageSelectActivity select = manualSelection();
        File dir = app.getCacheDir();

        // Background from a camera app, written through the app's file provider
        ResolveInfo cameraApp = new ResolveInfo();
        // Without a registered resolver for ACTION_IMAGE_CAPTURE, the camera choice would have no
        // app to start.
        cameraApp.activityInfo = new android.content.pm.ActivityInfo();
        cameraApp.activityInfo.packageName = "camera.app";
        cameraApp.activityInfo.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        // The file provider has to exist so that the content resolver can open the EXTRA_OUTPUT
        // uri for writing.
        Robolectric.buildContentProvider(GenericFileProvider.class).create();
        ShadowActivity.IntentForResult capture = chooseSource(select, R.id.button_selection_background, 1);
        // The test plays the camera app by writing the background JPEG's bytes to the uri the
        // screen asked for.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] background = Files.readAllBytes(new File(Photos.jpeg(dir, "b.jpg", Photos.halves(60, 40, Color.BLUE, Color.GREEN), 0)).toPath());
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(background);
        }
        // The camera app returns an empty intent, because the photo already sits at the output
        // uri.
        shadowOf(select).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        // With only one of the two photos chosen, forward stays disabled.
        assertFalse(select.findViewById(R.id.button_image_selection_forwards).isEnabled());

        // Ghost from the gallery, copied into a local file
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] ghost = Files.readAllBytes(new File(Photos.jpeg(dir, "g.jpg", Photos.halves(60, 40, Color.RED, Color.RED), 0)).toPath());
        // Registering the stream makes the picked content uri readable with the ghost's bytes.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(ghost));
        ShadowActivity.IntentForResult gallery = chooseSource(select, R.id.button_selection_ghost, 0);
        shadowOf(select).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // idle delivers the copy's result, which is posted to the main looper.
        idle();

        assertTrue(select.findViewById(R.id.button_image_selection_forwards).isEnabled());
        select.findViewById(R.id.button_image_selection_forwards).performClick();
        Options options = (Options) shadowOf(select).getNextStartedActivity().getSerializableExtra("APP_OPTIONS");
        // Byte equality shows that both photos are stored exactly as received, with no
        // re-encoding.
        assertArrayEquals(background, Files.readAllBytes(new File(options.getPhotoPathImage1()).toPath()));
        assertArrayEquals(ghost, Files.readAllBytes(new File(options.getPhotoPathImage2()).toPath()));
    }

    @Test
    public void ghostSelectionMarksTheTouchedPointAndClears() throws Exception {
        // The ghost photo is all yellow, so a red pixel can only come from the touch mark.
        GhostSelectActivity select = ghostSelection();
        ImageView ghost = select.findViewById(R.id.imageview_ghost_selection_ghost);

        // The touch at (60, 20) turns that pixel red, while (10, 80), far from it, stays unmarked.
        touch(ghost, 60, 20);
        assertEquals(Color.RED, shown(ghost).getPixel(60, 20));
        assertNotEquals(Color.RED, shown(ghost).getPixel(10, 80));

        // Clear takes the mark away again once its result has run on idle.
        select.findViewById(R.id.button_ghost_selection_clear).performClick();
        idle();
        assertNotEquals(Color.RED, shown(ghost).getPixel(60, 20));
    }

    @Test
    public void ghostEffectPickedMovesTheSeekBarAndItsChangeRendersCI1() throws Exception {
        GhostSelectActivity select = ghostSelection();
        GhostEffectActivity effects = ghostEffects(select);
        // This is the render of CI1 before any effect, kept as the reference.
        Bitmap first = cached("CI1");

        // The ghost effect picker answers under request code 18, and a newly picked effect sets
        // the bar back to 0.
        pick(effects, R.id.imagebutton_ghost_effect_select_effect, 18, GhostEffectSelectActivity.class, R.id.sepia_button_both);
        SeekBar bar = effects.findViewById(R.id.seek_bar_ghost_effect);
        assertEquals(0, bar.getProgress());

        // Moving the bar renders CI1 again. At the touched point (60, 20) the colour changes,
        // while (10, 80) in the other half stays as it was.
        bar.setProgress(100);
        Bitmap sepia = cached("CI1");
        assertNotEquals(first.getPixel(60, 20), sepia.getPixel(60, 20));
        assertEquals(first.getPixel(10, 80), sepia.getPixel(10, 80));
        // The view shows the very bitmap stored in the cache, not a copy of it.
        assertSame(sepia, shown(effects.findViewById(R.id.imageview_ghost_effect_main)));

        // Back from the image effects, the bar still sets the sepia; back on the ghost selection
        // and forward again, the edit is kept
        back(effects, imageEffects(effects), R.id.button_image_effect_backwards);
        bar.setProgress(30);
        // 30 is the last sepia setting. The opacity, never touched, comes back as 50.
        back(select, effects, R.id.button_ghost_effect_backwards);
        select.findViewById(R.id.button_ghost_selection_forwards).performClick();
        Options kept = (Options) shadowOf(select).getNextStartedActivity().getSerializableExtra("APP_OPTIONS");
        assertEquals(30, kept.getSepiaGhost());
        assertEquals(50, kept.getOpacityBoth());
    }

    @Test
    public void imageEffectsRotateFlipAndColourCI2() throws Exception {
        GhostEffectActivity effects = ghostEffects(ghostSelection());
        ImageEffectActivity image = imageEffects(effects);
        // CI2 starts at the photos' own 120 px width.
        assertEquals(120, cached("CI2").getWidth());

        // The image effect picker answers under request code 19.
        pick(image, R.id.imagebutton_image_effect_select_effect, 19, ImageEffectSelectActivity.class, R.id.button_rotate_right);
        // The bar's greyscale moves without turning the image again
        ((SeekBar) image.findViewById(R.id.seek_bar_image_effect)).setProgress(70);
        // Turning right swaps the sides, so 120 x 90 becomes 90 x 120.
        Bitmap turned = cached("CI2");
        assertEquals(90, turned.getWidth());
        assertEquals(120, turned.getHeight());

        pick(image, R.id.imagebutton_image_effect_select_effect, 19, ImageEffectSelectActivity.class, R.id.button_flip);
        Bitmap flipped = cached("CI2");
        // The colours come from a JPEG, so they are compared loosely. The flip brings the other
        // half's colour into the corner that was green after the turn.
        assertTrue(Photos.near(Color.GREEN, turned.getPixel(10, 10)));
        assertTrue(Photos.near(Color.BLUE, flipped.getPixel(10, 10)));

        pick(image, R.id.imagebutton_image_effect_select_effect, 19, ImageEffectSelectActivity.class, R.id.blackandwhite_button_both);
        ((SeekBar) image.findViewById(R.id.seek_bar_image_effect)).setProgress(0);
        // With black and white at progress 0, the red, green and blue channels come out equal.
        int grey = cached("CI2").getPixel(10, 60);
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.green(grey), Color.blue(grey));

        // Back hands the edits to the ghost effects, which hand them on going forward again
        back(effects, image, R.id.button_image_effect_backwards);
        effects.findViewById(R.id.button_ghost_effect_forwards).performClick();
        Options kept = (Options) shadowOf(effects).getNextStartedActivity().getSerializableExtra("APP_OPTIONS");
        // Both the turn by 90 and the flip survive the way back and the next start forward.
        assertEquals(90, kept.getRotationAdditional());
        assertTrue(kept.isImageFlipped());
    }

    @Test
    public void saveWritesAJpegAndShareSendsIt() throws Exception {
        ImageEffectActivity image = imageEffects(ghostEffects(ghostSelection()));
        image.findViewById(R.id.button_image_effect_forwards).performClick();
        // Forward from the image effects leads to the save and share screen.
        SaveOrShareActivity save = next(image, SaveOrShareActivity.class);

        save.findViewById(R.id.button_save_share_save).performClick();
        idle();
        assertEquals(save.getString(R.string.toast_message_save), ShadowToast.getTextOfLatestToast());
        File[] saved = ghostifyPictures().listFiles();
        assertEquals(1, saved.length);
        // One file is saved, and it keeps the photos' 120 px width, well under the 1500 px limit
        // that ScreenRulesTest checks.
        assertEquals(120, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());

        save.findViewById(R.id.button_save_share_share).performClick();
        // Share starts a chooser that wraps an ACTION_SEND of a JPEG.
        Intent chooser = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream uri's path decodes as an image, so it points at a real file.
        assertNotNull(BitmapFactory.decodeFile(stream.getPath()));
    }

    @Test
    public void settingsOpenFromTheMenuAndTheAutocameraReadsTheDelay() {
        SourceSelectActivity source = startApp();
        // The menu item opens the settings, as baseActivity's options menu does.
        assertTrue(shadowOf(source).getOptionsMenu().performIdentifierAction(R.id.action_settings, 0));
        SettingsActivity settings = next(source, SettingsActivity.class);

        SeekBar delay = settings.findViewById(R.id.delay_seconds_1);
        delay.setProgress(7);
        // setProgress alone does not end a touch, so the listener's onStopTrackingTouch is called
        // directly to store the value and update the label.
        settings.onStopTrackingTouch(delay);
        assertEquals("7", ((TextView) settings.findViewById(R.id.delay_1_current_progress)).getText().toString());

        source.findViewById(R.id.button_source_selection_autocamera).performClick();
        AutocameraActivity autocamera = next(source, AutocameraActivity.class);
        // The auto camera reads back the same 7 seconds.
        assertEquals(7, autocamera.DELAY_SECONDS_1);
    }

    /** The ghost selection screen as the manual selection starts it: a background of blue over green, a yellow ghost. */
    private GhostSelectActivity ghostSelection() throws Exception {
        Options options = new Options(0);
        options.setCurrentSource(Utils.ImageSources.MANUAL);
        // Both photos are 120 x 90, which later tests rely on for widths and pixel positions.
        options.setPhotoPathImage1(Photos.jpeg(app.getCacheDir(), "background.jpg", Photos.halves(120, 90, Color.BLUE, Color.GREEN), 0));
        options.setPhotoPathImage2(Photos.jpeg(app.getCacheDir(), "ghost.jpg", Photos.halves(120, 90, Color.YELLOW, Color.YELLOW), 0));
        // start checks that the intent names this screen and delivers it through a Parcel.
        return start(GhostSelectActivity.class, new Intent(app, GhostSelectActivity.class).putExtra("APP_OPTIONS", options));
    }

    /** The ghost effects screen, after a touch in the blue half of the ghost selection. */
    private GhostEffectActivity ghostEffects(GhostSelectActivity select) {
        touch(select.findViewById(R.id.imageview_ghost_selection_ghost), 60, 20);
        // The touch enables forward, and forward starts the ghost effects.
        select.findViewById(R.id.button_ghost_selection_forwards).performClick();
        return next(select, GhostEffectActivity.class);
    }

    /** The image effects screen, forward from the ghost effects. */
    private static ImageEffectActivity imageEffects(GhostEffectActivity effects) {
        effects.findViewById(R.id.button_ghost_effect_forwards).performClick();
        return next(effects, ImageEffectActivity.class);
    }

    /** Touches the image view where it shows the bitmap's pixel (x, y). */
    private static void touch(ImageView view, float x, float y) {
        float[] point = {x, y};
        // The image matrix maps bitmap coordinates to view coordinates, so the touch lands on that
        // pixel however the view scales the bitmap.
        view.getImageMatrix().mapPoints(point);
        // A down followed by an up makes a complete tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, point[0], point[1], 0));
        }
        idle();
    }

    /** Opens the effect picker from the screen, picks the effect and hands the result back. */
    private static void pick(Activity screen, int selectButton, int requestCode, Class<? extends Activity> picker, int effectButton) {
        screen.findViewById(selectButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        // The picker is started from the exact intent the screen sent.
        Activity select = start(picker, request.intent);
        select.findViewById(effectButton).performClick();
        // The picker's own result code and intent go back to the screen under its request, and
        // idle then runs the render that follows.
        shadowOf(screen).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        idle();
    }

    /** Goes back from the screen with its back button, handing its result to the one that started it. */
    private static void back(Activity to, Activity screen, int backButton) {
        screen.findViewById(backButton).performClick();
        // The target screen started this one for a result, so its latest request for a result is
        // the one being answered.
        ShadowActivity.IntentForResult forward = shadowOf(to).getNextStartedActivityForResult();
        // The result goes through delivered, so the target gets parcelled copies of the Options,
        // as on a device.
        shadowOf(to).receiveResult(forward.intent, shadowOf(screen).getResultCode(), delivered(shadowOf(screen).getResultIntent()));
        idle();
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static Bitmap cached(String key) {
        // The cache is process-wide, so a fresh Options reads what the screens stored.
        return new Options(0).getBitmapFromMemCache(key);
    }
}
