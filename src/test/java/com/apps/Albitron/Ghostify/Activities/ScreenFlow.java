package com.apps.Albitron.Ghostify.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.apps.Albitron.Ghostify.Helpers.Options;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen that the given one started last. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        return start(screen, shadowOf(from).getNextStartedActivity());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static File ghostifyPictures() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Ghostify");
    }
}
