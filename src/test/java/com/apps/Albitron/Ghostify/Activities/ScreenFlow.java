package com.apps.Albitron.Ghostify.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import com.apps.Albitron.Ghostify.Helpers.Options;
import com.apps.Albitron.Ghostify.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/**
 * Base of the screen tests: the screens are started as the app joins them, from the intent that
 * the previous screen started. AsyncTasks run at once on the calling thread, their results on the
 * next idle of the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenFlow {

    protected Application app;

    @Before
    public void setUpScreens() {
        app = RuntimeEnvironment.getApplication();
        // As on a device, the public Pictures folder lies under external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new Options(0).clearMemCache();
    }

    protected void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET);
    }

    protected SourceSelectActivity startApp() {
        grantPermissions();
        return Robolectric.buildActivity(SourceSelectActivity.class).setup().get();
    }

    /** The manual selection screen, opened from the source choice. */
    protected ImageSelectActivity manualSelection() {
        SourceSelectActivity source = startApp();
        source.findViewById(R.id.button_source_selection_manual).performClick();
        return next(source, ImageSelectActivity.class);
    }

    /** Taps a photo's button on the manual selection and picks gallery (0) or camera (1). */
    protected static ShadowActivity.IntentForResult chooseSource(ImageSelectActivity select, int button, int item) {
        select.findViewById(button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(select).getNextStartedActivityForResult();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, delivered(intent)).setup().get();
        idle();
        return activity;
    }

    /** The screen that the given one started last. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        return start(screen, shadowOf(from).getNextStartedActivity());
    }

    /** The intent as another screen receives it on a device: through a Parcel, so with copies of its extras. */
    protected static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static File ghostifyPictures() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Ghostify");
    }
}
