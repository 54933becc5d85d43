package com.apps.Albitron.Ghostify.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.apps.Albitron.Ghostify.Helpers.EffectLibrary;
import com.apps.Albitron.Ghostify.Helpers.Options;
import com.apps.Albitron.Ghostify.Helpers.Utils;
import com.apps.Albitron.Ghostify.R;

/**
 * Second step of the flow: the user taps points on the ghost photo. The Options arrive under the
 * "APP_OPTIONS" extra and go back under the same key.
 */
public class GhostSelectActivity extends baseActivity {

    // Global/session variables:
    private Options _appOptions;
    public ProgressDialog dialog = null;

    // Maximum width or height of the image used for the output image
    private final int MAX_IMAGE_SIZE = 500;

    // Set to true to show debug information like timers
    static final boolean DEBUG_MODE = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_3_ghost_selection);

        LinearLayout ll = findViewById(R.id.adView);
        Utils.ApplyAd(ll, this, getString(R.string.banner_ad_unit_id_debug), getString(R.string.banner_ad_unit_id));
        Utils.Analytics_RegisterScreen(getApplication(), "GhostSelect");

        // Setup Options
        Intent intent = getIntent();
        // Every method here dereferences _appOptions, so the launching activity must supply it.
        _appOptions = (Options) intent.getSerializableExtra("APP_OPTIONS");

        // Load Click Listener
        GhostSelectActivity.ClickListener myClickListener = new GhostSelectActivity.ClickListener();
        GhostSelectActivity.TouchListener myTouchListener = new GhostSelectActivity.TouchListener();

        ImageButton button_next = findViewById(R.id.button_ghost_selection_forwards);
        button_next.setOnClickListener(myClickListener);

        ImageButton button_back = findViewById(R.id.button_ghost_selection_backwards);
        button_back.setOnClickListener(myClickListener);

        Button button_clear = findViewById(R.id.button_ghost_selection_clear);
        button_clear.setOnClickListener(myClickListener);

        ImageView mainImage = findViewById(R.id.imageview_ghost_selection_ghost);
        mainImage.setOnTouchListener(myTouchListener);

        // Load the main image
        updateMainImage();
    }

    @SuppressWarnings("SameParameterValue")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Process any changes that might have occurred on the previous activity
        if (resultCode == RESULT_OK) {
            // Options are replaced only when the result carries a new copy. Otherwise the current
            // ones are kept.
            if (data.getExtras().getSerializable("APP_OPTIONS") != null) {
                _appOptions = (Options) data.getExtras().getSerializable("APP_OPTIONS");
            }
        }

        // Runs for any result code and redraws from the "ghost" bitmap already in the memory
        // cache.
        updateImage();
    }

    // This is called from multiple places in order to update/override the image on screen
    private void updateImage() {
        // Redraw the cached ghost image with the x,y locations tapped so far

        ImageView iv = findViewById(R.id.imageview_ghost_selection_ghost);
        // Reads the bitmap that UpdateMainImageTask stored under "ghost", so it depends on that
        // task having run.
        Bitmap ghost_image = _appOptions.getBitmapFromMemCache("ghost");
        // Mark the selected points on the ghost image
        Bitmap combined_image = EffectLibrary.ghostSelection(ghost_image, 5, _appOptions.getClickedXs(), _appOptions.getClickedYs());
        iv.setImageBitmap(combined_image);
    }

    // This will generate the main image. It calls a class which runs asynchronously to load
    // and display the image using the current set of processes.
    private void updateMainImage() {
        // Exit if there is no file to load
        if (_appOptions.getPhotoPathImage2() == null) {
            // Without a photo path no task starts and no dialog is shown.
            return;
        }

        // Get the rotation
        _appOptions.setRotationImage2(EffectLibrary.getRotation(_appOptions.getPhotoPathImage2()));

        // Run the update on a background thread
        UpdateMainImageTask task = new UpdateMainImageTask(this);
        task.execute();
    }

    // Calls the update image function asynchronously. Dialog displayed while loading or processing.
    private class UpdateMainImageTask extends AsyncTask<Object, Void, String> {
        /**
         * Runs on the caller's thread. It dismisses any dialog left by an earlier task, so the
         * shared field only ever tracks one dialog.
         */
        public UpdateMainImageTask(GhostSelectActivity act) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            } catch (Exception e) {
                // nothing
            } finally {
                dialog = null;
            }
            dialog = new ProgressDialog(act);
        }

        /**
         * The constructor always creates the dialog, so it is never null when shown here.
         */
        protected void onPreExecute() {
            // Show a dialog message
            if (dialog != null) {
                dialog.dismiss();
            }

            dialog.setMessage(getString(R.string.progress_message_updating));
            dialog.show();
        }

        protected String doInBackground(final Object... args) {
            if (DEBUG_MODE) {
                Log.d("Performance:UMIT:", "getting images");
            }

            // Calculate target size of thumbnail
            // Get the dimensions of the bitmap
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // Decodes only the header to read the dimensions, without allocating pixel memory.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(_appOptions.getPhotoPathImage2(), bmOptions);
            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;

            // If the image is rotated 90 or 270 degrees then we need to swap the width and height
            if (_appOptions.getRotationImage2() == ExifInterface.ORIENTATION_ROTATE_90) {
                photoW = bmOptions.outHeight;
                photoH = bmOptions.outWidth;
            } else if (_appOptions.getRotationImage2() == ExifInterface.ORIENTATION_ROTATE_270) {
                photoW = bmOptions.outHeight;
                photoH = bmOptions.outWidth;
            }

            // Save the initial and default sizes
            _appOptions.setImage2Height(photoH);
            _appOptions.setImage2Width(photoW);

            if (_appOptions.getPhotoPathImage2() != null) {
                // Scale down to the required size
                int targetW = 0;
                int targetH = 0;

                // The longer side is capped at MAX_IMAGE_SIZE and the other side keeps the aspect
                // ratio. For example, 3000x4000 gives targetH 500, a scale of 0.125 and targetW
                // 375. A 300x200 photo stays 300x200 because it is never enlarged. The int cast
                // truncates.
                if (photoH > photoW) {
                    targetH = Math.min(MAX_IMAGE_SIZE, photoH);
                    float scaleFactor = ((float) targetH) / photoH;
                    targetW = (int) (photoW * scaleFactor);
                } else {
                    targetW = Math.min(MAX_IMAGE_SIZE, photoW);
                    float scaleFactor = ((float) targetW) / photoW;
                    targetH = (int) (photoH * scaleFactor);
                }
                _appOptions.setTargetHeight(targetH);
                _appOptions.setTargetWidth(targetW);

                if (DEBUG_MODE) {
                    Log.d("Performance:UMIT:", "Load images");
                }

                // Load the source images //
                Bitmap ghost_image;
                // The cache is keyed only by pixel count (targetW * targetH), so two shapes with
                // the same area count as unchanged. Both branches reload the file and clear every
                // cached entry. Only the else branch records the new size. A size of 0 always
                // takes the reload path that records it.
                if ((_appOptions.getLastCachedSize() == (targetW * targetH)) && (_appOptions.getLastCachedSize() > 0)) {
                    // The ghost size has not changed
                    ghost_image = Utils.getSizedAndRotatedBitmap(_appOptions.getPhotoPathImage2(), targetW, targetH, _appOptions.getRotationImage2());
                    _appOptions.clearMemCache();
                    _appOptions.addBitmapToMemoryCache("ghost", ghost_image);
                } else {
                    // Clear the cached images and reload the ghost
                    _appOptions.clearMemCache();
                    ghost_image = Utils.getSizedAndRotatedBitmap(_appOptions.getPhotoPathImage2(), targetW, targetH, _appOptions.getRotationImage2());
                    _appOptions.addBitmapToMemoryCache("ghost", ghost_image);
                    _appOptions.setLastCachedSize(targetW * targetH);
                }

                if (DEBUG_MODE) {
                    Log.d("Performance:UMIT:", "Images loaded");
                }

                if (DEBUG_MODE) {
                    Log.d("Performance:UMIT:", "Shall we apply effects?");
                }

                // Mark the selected points on the ghost image
                Bitmap combined_image = EffectLibrary.ghostSelection(ghost_image, 5, _appOptions.getClickedXs(), _appOptions.getClickedYs());

                if (DEBUG_MODE) {
                    Log.d("Performance:UMIT:", "Actually update the image");
                }

                // View changes must happen on the UI thread, so the finished bitmap is posted back
                // through a Runnable.
                GhostSelectActivity.updateMainImage updateMainImageRunner = new GhostSelectActivity.updateMainImage(combined_image, findViewById(R.id.imageview_ghost_selection_ghost));
                runOnUiThread(updateMainImageRunner);

                if (DEBUG_MODE) {
                    Log.d("Performance:UMIT:", "And I'm spent");
                }
            }

            return "true";
        }

        /**
         * Clearing the field lets the next task build a fresh dialog.
         */
        protected void onPostExecute(final String success) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            } catch (Exception e) {
                dialog = null;
            } finally {
                dialog = null;
            }
        }
    }

    /**
     * Static, so it keeps no reference to the activity. A null bitmap leaves the view as it is.
     */
    private static class updateMainImage implements Runnable {
        private Bitmap bmp = null;
        private ImageView iv = null;

        public updateMainImage(final Bitmap bmp, final ImageView iv) {
            this.bmp = bmp;
            this.iv = iv;
        }

        public void run() {
            if (bmp != null) {
                iv.setImageBitmap(bmp);
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is dismissed so its window does not outlive the activity.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored Options override the ones from the intent, and the image is rebuilt from
        // them.
        _appOptions = (Options) savedInstanceState.getSerializable("APP_OPTIONS");
        updateMainImage();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the current options
        super.onSaveInstanceState(savedInstanceState);
        // Options must be Serializable to be stored in the bundle.
        savedInstanceState.putSerializable("APP_OPTIONS", _appOptions);
    }

    // Touch handler
    public class TouchListener implements View.OnTouchListener {
        /**
         * Every touch event, DOWN and MOVE included, adds a point, so one drag records many
         * points. The image is redrawn only on ACTION_UP.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled = false;

            ImageView iv = findViewById(R.id.imageview_ghost_selection_ghost);


            // Map the touch point into image coordinates
            Matrix inverse = new Matrix();
            // The inverse image matrix turns view coordinates into bitmap pixels, undoing the
            // scaling and offset from the ImageView.
            iv.getImageMatrix().invert(inverse);

            float[] touchPoint = new float[] {event.getX(), event.getY()};
            inverse.mapPoints(touchPoint);

            // The values are truncated to int. A touch outside the drawn image maps to negative
            // values or values past the bitmap size.
            _appOptions.addClickedXY((int) touchPoint[0], (int) touchPoint[1]);

            // Returning true for DOWN and MOVE keeps the rest of the gesture coming to this
            // listener.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                updateImage();
                handled = false;
            } else {
                handled = true;
            }


            return handled;
        }
    }

    // Click handler
    public class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_ghost_selection_backwards:
                    // Pass options back to the image selector activity preserving previously set values
                    Intent intent = new Intent(v.getContext(), SourceSelectActivity.class);
                    // Handed back as the result so SourceSelectActivity keeps its earlier
                    // settings.
                    intent.putExtra("APP_OPTIONS", _appOptions);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;

                case R.id.button_ghost_selection_forwards:
                    // Pass options over to the next activity
                    Intent intent2 = new Intent(v.getContext(), GhostEffectActivity.class);
                    intent2.putExtra("APP_OPTIONS", _appOptions);
                    // Started for a result, so the options edited there come back on its back button.
                    startActivityForResult(intent2, 15);
                    break;

                case R.id.button_ghost_selection_clear:
                    // After clearing, the image is reloaded from the file, which also rebuilds the
                    // "ghost" cache entry.
                    _appOptions.clearClickedXandY();

                    // Reload the main image
                    updateMainImage();

                    break;
            }
        }
    }
}
