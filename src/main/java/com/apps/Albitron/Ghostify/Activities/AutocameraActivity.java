/*
 * Runs a two-shot timed capture with the legacy Camera API: a background photo, then after a
 * second countdown a ghost photo, and hands both file paths back to the caller. The capture button
 * starts TakeBackgroundPhoto, whose wait ends in an autofocus request. mAutoFocus then fires the
 * shot and mPicture saves it. mPicture uses TAKINGPICTURE to decide whether to start
 * TakeGhostPhoto or to return FILE1 and FILE2 through setResult and finish. CAMERA and
 * PREVIEW_RUNNING are shared by these callbacks and the background tasks, and each camera swap
 * follows one order: stop preview, clear the frame, release, reopen, attach a new AutocameraView.
 */
package com.apps.Albitron.Ghostify.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.apps.Albitron.Ghostify.Camera.AutocameraView;
import com.apps.Albitron.Ghostify.Fragments.Dialog_Tips;
import com.apps.Albitron.Ghostify.Helpers.Utils;
import com.apps.Albitron.Ghostify.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Its result intent carries FILE1 and FILE2 extras only once the second picture has been handled;
 * the close button ends the process instead of returning a result.
 */
public class AutocameraActivity extends Activity
{
    //region Variables
    private Camera CAMERA = null;                    // Camera
    private AutocameraView AUTOCAMERA_VIEW = null;  // Camera view

    /**
     * Path of the first saved photo, the background shot; mPicture fills it while it is null and
     * fills FILE2 after that.
     */
    String FILE1 = null;
    /**
     * Path of the second, ghost photo; stays null until the second picture callback.
     */
    String FILE2 = null;

    /**
     * Fallbacks used when neither the delay preference nor saved state holds a value.
     */
    final int DELAY_SECONDS_1_DEFAULT = 5;
    final int DELAY_SECONDS_2_DEFAULT = 6;
    /**
     * Seconds to wait before the background shot; also saved across rotation.
     */
    int DELAY_SECONDS_1;
    int DELAY_SECONDS_2;
    /**
     * Set true whenever preview is started here; the camera swaps check it before calling
     * stopPreview.
     */
    boolean PREVIEW_RUNNING;

    /**
     * Kept so onStop can dismiss the tips dialog.
     */
    private DialogFragment dialogTips = null;
    /**
     * Loaded by TakeGhostPhoto during its countdown; the beep and shutter threads play through
     * their own players.
     */
    MediaActionSound MAS;
    //endregion

    //region Click listeners

    //region Camera switch
    protected View.OnClickListener switchClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int newCameraID = 0;
            // The preference is read with default 1, as when the camera was opened, so an unset
            // value switches to camera 0. Only ids 0 and 1 are ever stored.
            if (Utils.getSharedPrefsInt(getString(R.string.preferences_current_camera), getApplicationContext(), 1) == 0)
                newCameraID = 1;

            // The new id is stored before reopening so the open below and the later front-camera
            // mirroring both read it.
            Utils.setSharedPrefsInt(getString(R.string.preferences_current_camera), newCameraID, getApplicationContext());

            // Preview is stopped only if one was started; the camera must then be released before
            // another can be opened.
            if (PREVIEW_RUNNING)
                CAMERA.stopPreview();

            //  reset viewer
            FrameLayout camera_view = findViewById(R.id.autocamera_view);
            // Clears the old preview view, which was built around the camera being released.
            camera_view.removeAllViews();

            //  Restart camera
            CAMERA.release();
            CAMERA = Camera.open(Utils.getSharedPrefsInt(getString(R.string.preferences_current_camera), getApplicationContext(), 1));
            // A new preview view is needed because each AutocameraView is constructed with one
            // Camera instance.
            AUTOCAMERA_VIEW = new AutocameraView(getApplicationContext(), CAMERA);
            camera_view.addView(AUTOCAMERA_VIEW);
        }
    };
    //endregion

    //  Standard capture button (using delays)
    protected View.OnClickListener captureClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            //  Calls #TakeBackgroundPhoto(), see below
            v.setAlpha(0.5f);
            // Disabling the button keeps a second tap from starting another countdown over the
            // same camera and FILE1/FILE2.
            v.setEnabled(false);

            // The string argument is not read by the task.
            new TakeBackgroundPhoto().execute("0");
        }
    };
    //  Close button
    protected View.OnClickListener closeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Ends the whole process rather than finishing the activity, so no result is set and
            // onDestroy does not run.
            System.exit(0);
        }
    };

    //endregion

    //  Autofocus
    private Camera.AutoFocusCallback mAutoFocus = new Camera.AutoFocusCallback()
    {
        // Only a successful focus leads to takePicture; on a false result this callback does
        // nothing more.
        @Override
        public void onAutoFocus(boolean focussed, Camera camera)
        {
            if (focussed)
            {
                // set the focus mode
                Camera.Parameters params = camera.getParameters();

                // Continuous-picture focus is set only where the device lists it; otherwise the
                // current focus mode is kept.
                if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }

                camera.setParameters(params);

                //  Start the preview again so that is doesn't freeze up
                try
                {
                    // takePicture hands the JPEG bytes to mPicture later; it returns before the
                    // image arrives.
                    CAMERA.startPreview();
                    PREVIEW_RUNNING = true;
                    CAMERA.takePicture(null, null, mPicture);
                } catch (RuntimeException ex)
                {
                    //  Start things all over on a new camera with a new preview view, as the
                    //  camera switch does: only one client may hold a camera.
                    Utils.Analytics_RegisterEvent(getApplication(), "debugging", "Release catch thing");
                    // Same reopen sequence as the camera switch, using the stored camera id,
                    // followed by a second capture attempt.
                    FrameLayout camera_view = findViewById(R.id.autocamera_view);
                    camera_view.removeAllViews();
                    CAMERA.release();
                    CAMERA = Camera.open(Utils.getSharedPrefsInt(getString(R.string.preferences_current_camera), getApplicationContext(), 1));
                    AUTOCAMERA_VIEW = new AutocameraView(getApplicationContext(), CAMERA);
                    camera_view.addView(AUTOCAMERA_VIEW);
                    CAMERA.startPreview();
                    PREVIEW_RUNNING = true;
                    CAMERA.takePicture(null, null, mPicture);
                }

                // TAKINGPICTURE still describes the current shot here, because mPicture, which
                // clears it, runs only once the image is delivered.
                if (TAKINGPICTURE)
                    Utils.Analytics_RegisterEvent(getApplication(), "ImageSource", "AutoCamera_background");
                else
                    Utils.Analytics_RegisterEvent(getApplication(), "ImageSource", "AutoCamera_ghost");
            }
        }
    };

    //  Manipulate created photos
    private Camera.PictureCallback mPicture = new Camera.PictureCallback()
    {
        // Called with the JPEG bytes of each shot. It saves them, sets orientation, announces the
        // file to the media scanner, then either starts the ghost countdown or returns both paths.
        @Override
        public void onPictureTaken(byte[] data, Camera camera)
        {
            File pictureFile = getOutputMediaFile();
            // Without a file the shot is dropped, and neither the next countdown nor the result
            // follows.
            if (pictureFile == null)
            {
                Log.d("Error", "Error creating media file, check storage permissions: ");
                return;
            } else
            {
                // The first saved shot fills FILE1 and each later one fills FILE2, so capture
                // order decides which path is the background.
                if (FILE1 == null)
                    FILE1 = pictureFile.getAbsolutePath();
                else
                    FILE2 = pictureFile.getAbsolutePath();
            }

            try
            {
                // Raw camera bytes go to disk first; the portrait branch below reads them back
                // from this file.
                FileOutputStream fos = new FileOutputStream(pictureFile);
                fos.write(data);
                fos.close();

                Uri contentUri = Uri.fromFile(pictureFile);
                ExifInterface exif = new ExifInterface(pictureFile.getAbsolutePath());

                //  Need to rotate for portrait
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    //  Only images from the front facing camera get mirrored
                    if (getFrontCameraId() == Utils.getSharedPrefsInt(getString(R.string.preferences_current_camera), getApplicationContext(), 1))
                    {
                        // Front-camera portrait shots are decoded at full ARGB_8888 and mirrored
                        // before the file is rewritten.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = BitmapFactory.decodeFile(pictureFile.getAbsolutePath(), options);

                        int h = bitmap.getHeight();
                        int w = bitmap.getWidth();

                        // A vertical flip followed by a 180 degree rotation equals a horizontal
                        // flip: a point (x, y) goes to (x, -y), then to (-x, y).
                        Matrix matrixMirrorY = new Matrix();

                        // need to flip to match incoming image (like a mirror)
                        matrixMirrorY.preScale(1, -1);
                        matrixMirrorY.postRotate(180);

                        // createBitmap applies the matrix over the whole w by h image with
                        // filtering on.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrixMirrorY, true);

                        FileOutputStream out = new FileOutputStream(pictureFile);

                        // Overwrites the saved file with the mirrored image at JPEG quality 100.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                    }

                    // Portrait shots are tagged rotate-90 in EXIF rather than rotated in pixels;
                    // landscape shots are tagged normal.
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
                } else
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));

                exif.saveAttributes();

                // Asks the media scanner to index the new file so gallery apps can see it.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                sendBroadcast(mediaScanIntent);

            } catch (FileNotFoundException e)
            {
                Log.d("Error", "File not found: " + e.getMessage());
            } catch (IOException e)
            {
                Log.d("Error", "Error accessing file: " + e.getMessage());
            }

            //  Start the ghost photo capture
            Log.d("DEGBUG", "This should get things going!");
            // If an I/O error was caught above, the flow still reaches here with the path already
            // recorded. TAKINGPICTURE true means this was the background shot, so it is cleared
            // and the ghost countdown starts.
            if (TAKINGPICTURE)
            {
                TAKINGPICTURE = false;

                try
                {
                    new TakeGhostPhoto().execute("0");
                } catch (Exception ex)
                {
                    Log.d("Error", "Couldn't take a photo here. ");
                }
            } else
            {
                Intent intent = new Intent();
                intent.putExtra("FILE1", FILE1);
                intent.putExtra("FILE2", FILE2);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    };

    //region Auto-photo
    //  -- background

    boolean TAKINGPICTURE = true;

    /**
     * First countdown. It shows a toast on the UI thread, sleeps in the background, then requests
     * autofocus, which leads to the first picture.
     */
    private class TakeBackgroundPhoto extends AsyncTask<String, Integer, Long>
    {
        @Override
        protected void onPreExecute()
        {
            //  -- Toast
            Toast.makeText(getApplicationContext(), R.string.capture_click_confirm, Toast.LENGTH_SHORT).show();
        }

        /**
         * Sleeps one second per loop and, after each sleep, beeps when i is strictly between
         * DELAY_SECONDS_1 - 5 and DELAY_SECONDS_1 - 1. With the default 5, i runs 0 to 4 and beeps
         * at 1, 2 and 3. Any delay of 4 or more gives three beeps, 3 gives two, 2 gives one, and 1
         * or less gives none.
         */
        protected Long doInBackground(String... message)
        {
            //  -- Wait DELAY_SECONDS_1 seconds
            for (int i = 0; i < DELAY_SECONDS_1; i++)
            {
                try
                {
                    // An interrupted sleep is ignored and the loop simply moves on.
                    Thread.sleep(1000);
                } catch (Exception ignored)
                {
                }

                //  -- Beep for the last 3 seconds
                if ((i < DELAY_SECONDS_1 - 1) && (i > DELAY_SECONDS_1 - 5))
                    new beepThread().start();
            }

            //  -- Capture photo
            CAMERA.autoFocus(mAutoFocus);
            // The return value carries no meaning; autoFocus only starts focusing, and the picture
            // arrives later through mAutoFocus and mPicture.
            return 0L;
        }

        /**
         * Runs on the UI thread once the focus request has been made, so the toast and shutter
         * sound come at about capture time, before the file is saved.
         */
        protected void onPostExecute(Long result)
        {
            //  -- Toast
            Toast.makeText(getApplicationContext(), R.string.ghost_photo_capture_confirm, Toast.LENGTH_SHORT).show();

            //  -- Sound effect
            new shutterThread().start();
        }
    }

    public class shutterThread extends Thread
    {
        public void run()
        {
            MediaActionSound MAS = new MediaActionSound();
            // A fresh player on its own thread keeps sound setup off the caller.
            MAS.play(MediaActionSound.SHUTTER_CLICK);
        }
    }

    public class beepThread extends Thread
    {
        public void run()
        {
            MediaActionSound MAS = new MediaActionSound();
            // The start of video recording sound serves as the countdown beep.
            MAS.play(MediaActionSound.START_VIDEO_RECORDING);
        }
    }

    /**
     * Second countdown, started from mPicture after the background shot has been handled.
     */
    private class TakeGhostPhoto extends AsyncTask<String, Integer, Long>
    {
        /**
         * Preview is restarted first because takePicture leaves it stopped. With the default 6
         * seconds, beeps come at i = 2, 3 and 4, since i must be above 1 and below 5, and the
         * focus request follows the sixth second.
         */
        @Override
        protected Long doInBackground(String... message)
        {
            CAMERA.startPreview();
            PREVIEW_RUNNING = true;

            //  -- Wait DELAY_SECONDS_2 more seconds
            for (int i = 0; i < DELAY_SECONDS_2; i++)
            {
                try
                {
                    Thread.sleep(1000);
                } catch (Exception ignored)
                {
                }

                //  -- Beep for the last 3 seconds
                if ((i < DELAY_SECONDS_2 - 1) && (i > DELAY_SECONDS_2 - 5))
                {
                    // Each beep second reloads both sounds into the shared MAS field; the beep
                    // itself is played by beepThread's own player.
                    MAS = new MediaActionSound();
                    MAS.load(MediaActionSound.START_VIDEO_RECORDING);
                    MAS.load(MediaActionSound.SHUTTER_CLICK);
                    new beepThread().start();
                }
            }

            //  -- Capture photo
            CAMERA.autoFocus(mAutoFocus);

            return 0L;
        }

        @Override
        protected void onPostExecute(Long result)
        {
            //  --Toast
            Toast.makeText(getApplicationContext(), R.string.backgroud_photo_capture_confirm, Toast.LENGTH_SHORT).show();

            //  -- Sound effect
            new shutterThread().start();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Dismissal allows state loss because onStop can come after the instance state has been
        // saved.
        if (dialogTips != null)
        {
            dialogTips.dismissAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        //  Lets other apps and later launches open the camera
        if (CAMERA != null)
            CAMERA.release();
    }
    //endregion

    //  Create activity
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Utils.Analytics_RegisterScreen(getApplication(), "Autocamera");

        setContentView(R.layout.activity_2_autocamera);

        //  -- Camera switch

        ImageButton btnCameraSwitch = findViewById(R.id.camera_switch);
        btnCameraSwitch.setOnClickListener(switchClickListener);

        // With fewer than two cameras the switch is hidden and disabled, so the stored or default
        // camera is the one used.
        if (Camera.getNumberOfCameras() < 2)
        {
            //Disabling button if we don't have 2 cameras. This button will allow to switch between cameras.
            btnCameraSwitch.setEnabled(false);
            btnCameraSwitch.setVisibility(View.INVISIBLE);
        }

        //  -- Close button

        ImageButton imgClose = findViewById(R.id.imgClose);
        imgClose.setOnClickListener(closeClickListener);

        //  -- Capture button

        Button captureButton = findViewById(R.id.button);
        captureButton.setOnClickListener(captureClickListener);

        //  -- Show dialog with directions
        if (Utils.getSharedPrefsBool(getString(R.string.preferences_show_camera_tips), this, true))
        {
            ShowDialog_Tips();
            // Tips show once; clearing the flag makes later launches show the short hint toast
            // instead.
            Utils.setSharedPrefsBool(getString(R.string.preferences_show_camera_tips), false, this);
        } else
            Toast.makeText(this, R.string.autocamera_hint, Toast.LENGTH_LONG).show();

        //  -- Delay settings
        DELAY_SECONDS_1 = Utils.getSharedPrefsInt(getString(R.string.preferences_delay_seconds_1), this, DELAY_SECONDS_1_DEFAULT);
        DELAY_SECONDS_2 = Utils.getSharedPrefsInt(getString(R.string.preferences_delay_seconds_2), this, DELAY_SECONDS_2_DEFAULT);

        PREVIEW_RUNNING = false;

        // Opens the stored camera id, defaulting to 1; a failure to open is logged and leaves
        // CAMERA null.
        try
        {
            CAMERA = Camera.open(Utils.getSharedPrefsInt(getString(R.string.preferences_current_camera), getApplicationContext(), 1));
        } catch (Exception e)
        {
            Log.d("ERROR", "Failed to get camera: " + e.getMessage());
        }

        if (CAMERA == null)
        {
            Log.d("ERROR", "Camera is null: " + Utils.getSharedPrefsInt(getString(R.string.preferences_current_camera), getApplicationContext(), 1));
            finish();
        }

        //  -- Camera view
        AUTOCAMERA_VIEW = new AutocameraView(this, CAMERA);
        FrameLayout camera_view = findViewById(R.id.autocamera_view);

        //  -- Add view to the layout
        camera_view.addView(AUTOCAMERA_VIEW);
    }

    //  Restore from rotation
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState)
    {
        // Runs after onCreate, which has already opened a camera. It restores capture progress and
        // delays, then swaps in a fresh camera and preview view in the same order as the switch.
        super.onRestoreInstanceState(savedInstanceState);

        // Restored paths keep mPicture's FILE1-then-FILE2 ordering after recreation.
        FILE1 = savedInstanceState.getString("FILE1");
        FILE2 = savedInstanceState.getString("FILE2");

        TAKINGPICTURE = savedInstanceState.getBoolean("TAKINGPICTURE");
        PREVIEW_RUNNING = savedInstanceState.getBoolean("PREVIEW_RUNNING");

        //noinspection ConstantConditions
        DELAY_SECONDS_1 = savedInstanceState.getInt(getString(R.string.preferences_delay_seconds_1), DELAY_SECONDS_1_DEFAULT);
        DELAY_SECONDS_2 = savedInstanceState.getInt(getString(R.string.preferences_delay_seconds_2), DELAY_SECONDS_2_DEFAULT);

        if (PREVIEW_RUNNING)
            CAMERA.stopPreview();

        FrameLayout camera_view = findViewById(R.id.autocamera_view);
        camera_view.removeAllViews();

        CAMERA.release();
        CAMERA = Camera.open(Utils.getSharedPrefsInt(getString(R.string.preferences_current_camera), getApplicationContext(), 1));
        AUTOCAMERA_VIEW = new AutocameraView(getApplicationContext(), CAMERA);

        camera_view.addView(AUTOCAMERA_VIEW);
    }

    //  Save for rotation
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState)
    {
        // Delays are saved under the same string keys as their preferences, and
        // onRestoreInstanceState reads them back with the same defaults.
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putBoolean("TAKINGPICTURE", TAKINGPICTURE);

        savedInstanceState.putString("FILE1", FILE1);
        savedInstanceState.putString("FILE2", FILE2);

        savedInstanceState.putBoolean("PREVIEW_RUNNING", PREVIEW_RUNNING);

        savedInstanceState.putInt(getString(R.string.preferences_delay_seconds_1), DELAY_SECONDS_1);
        savedInstanceState.putInt(getString(R.string.preferences_delay_seconds_2), DELAY_SECONDS_2);
    }

    //  -- Front camera info
    int getFrontCameraId()
    {
        // Returns the index of the first front-facing camera, or -1 if there is none; mPicture
        // compares it with the stored id to decide on mirroring.
        Camera.CameraInfo ci = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++)
        {
            Camera.getCameraInfo(i, ci);
            if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                return i;
        }
        return -1; // No front-facing camera found
    }

    //  -- Create output location
    private File getOutputMediaFile()
    {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Photos go to a Ghostify folder under the shared Pictures directory.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_PICTURES), "/Ghostify/");

        // Create the storage directory if it does not exist
        boolean createdDir = true;
        // mkdirs runs only when the folder is missing; if it fails the method returns null and
        // mPicture drops the shot.
        if (!mediaStorageDir.isDirectory())
            createdDir = mediaStorageDir.mkdirs();

        // Create a media file name
        File mediaFile;
        // Names are IMG_ plus the date and the time to the second, with a .jpg extension.
        if (createdDir)
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
         else
            return null;

        return mediaFile;
    }

    //  -- Tips dialog
    public void ShowDialog_Tips()
    {
        // Three tips, each with the same image and no gravity; the three arrays are matched by
        // index.
        int drawables[] = new int[]{R.drawable.camera_auto,
                R.drawable.camera_auto,
                R.drawable.camera_auto};

        String text[] = new String[]{getString(R.string.tip_autocamera_1),
                getString(R.string.tip_autocamera_2),
                getString(R.string.tip_autocamera_3)};

        int position[] = new int[]{Gravity.NO_GRAVITY,
                Gravity.NO_GRAVITY,
                Gravity.NO_GRAVITY};

        dialogTips = Dialog_Tips.newInstance(this, drawables, text, position);
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        //noinspection ConstantConditions
        trans.add(dialogTips, "fragment_cameratips");
        // commitAllowingStateLoss lets the dialog be added even if state has already been saved.
        trans.commitAllowingStateLoss();
        Utils.setSharedPrefsBool(getString(R.string.preferences_show_camera_tips), false, this);
    }
}
