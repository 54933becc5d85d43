/*
 * Builds the final ghost picture from the two chosen photos and lets the user save it, share it,
 * go home or step back. onCreate reads the Options passed under "APP_OPTIONS" and calls
 * createFinalImage. That method sizes both photos so the longer side is at most 1500 pixels,
 * rescales the stored click points to that size, runs the ghost and whole-image effects, and
 * caches the result as "CI2". The save and share handlers both read that cached "CI2" bitmap and
 * write it as a JPEG into Pictures/Ghostify through generateFileName, which also records the file
 * path in the Options. Home and back pass the same Options on to the next screen.
 */
package com.apps.Albitron.Ghostify.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.apps.Albitron.Ghostify.Helpers.EffectLibrary;
import com.apps.Albitron.Ghostify.Helpers.Options;
import com.apps.Albitron.Ghostify.Helpers.Utils;
import com.apps.Albitron.Ghostify.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveOrShareActivity extends baseActivity {

    /**
     * Holds the settings and cached bitmaps shared across screens; it arrives through the intent
     * and is handed on by the home and back buttons.
     */
    private Options APP_OPTIONS;
    /**
     * Click coordinates from the Options, scaled to the final target size by scaleXsAndYs and
     * passed to applyGhostEffects.
     */
    int[] newXs;
    int[] newYs;

    /**
     * Posted to the UI thread by SaveTask.onPostExecute after a successful save.
     */
    private Runnable showSavedToast = new Runnable(){
        public void run(){
            Toast t = Toast.makeText(getApplicationContext() , getString(R.string.toast_message_save), Toast.LENGTH_SHORT);
            t.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_6_save_share);

        LinearLayout ll = findViewById(R.id.adView);
        Utils.ApplyAd(ll, this, getString(R.string.banner_ad_unit_id_debug), getString(R.string.banner_ad_unit_id));
        Utils.Analytics_RegisterScreen(this.getApplication(), "SaveOrShare");

        Intent intent = getIntent();
        APP_OPTIONS = (Options) intent.getSerializableExtra("APP_OPTIONS");

        ClickListener myClickListener = new ClickListener();

        ImageView button_save = findViewById(R.id.button_save_share_save);
        button_save.setOnClickListener(myClickListener);
        ImageView button_share = findViewById(R.id.button_save_share_share);
        button_share.setOnClickListener(myClickListener);
        ImageView button_home = findViewById(R.id.button_save_share_home);
        button_home.setOnClickListener(myClickListener);
        ImageButton button_backward = findViewById(R.id.button_save_share_backwards);
        button_backward.setOnClickListener(myClickListener);

        // Runs on the UI thread before onCreate returns, so both photos are decoded and processed
        // before the screen is usable.
        createFinalImage();
    }


    private void createFinalImage() {
        // Read only the dimensions of the ghost image
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
        // pixels.
        BitmapFactory.decodeFile(APP_OPTIONS.getPhotoPathImage2(), bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Flip Height and Width, as necessary
        if (APP_OPTIONS.getRotationImage2() == ExifInterface.ORIENTATION_ROTATE_90 || APP_OPTIONS.getRotationImage2() == ExifInterface.ORIENTATION_ROTATE_270){
            // For a 90 or 270 degree EXIF rotation the upright picture has width and height
            // swapped, so the target sizes below are computed on the picture as it will appear.
            photoW = bmOptions.outHeight;
            photoH = bmOptions.outWidth;
        }

        // Stores the upright ghost dimensions before any scaling.
        APP_OPTIONS.setImage2Height(photoH);
        APP_OPTIONS.setImage2Width(photoW);

        if (APP_OPTIONS.getPhotoPathImage2() != null) {
            int target_height;
            int target_width;

            // Determine which side of the image is longer
            if (photoH > photoW) {
                // Height is longer, so normalize height to 1500
                target_height = Math.min(1500, photoH);
                // Example: photoH 4000 and photoW 3000 give target_height 1500 and target_width
                // (int)(3000 * 0.375) = 1125. Images shorter than 1500 keep their size, because
                // the factor is then 1.
                target_width = (int) (photoW * ((float) target_height / photoH));
            } else {
                // Width is longer, so normalize signficiant dimension to 1500
                target_width = Math.min(1500, photoW);
                // Square images also land here. Example: 4000 wide by 3000 high gives target_width
                // 1500 and target_height (int)(3000 * 0.375) = 1125.
                target_height = (int) (photoH * ((float) target_width / photoW));
            }


            APP_OPTIONS.setTargetHeight(target_height);
            APP_OPTIONS.setTargetWidth(target_width);

            // Must run before clearMemCache below, since it reads the earlier "CI2" bitmap to get
            // the old scale.
            scaleXsAndYs(target_height, target_width);

            // Retrieve ghost image (original, non-manipulated)
            Bitmap backgroundImage = Utils.getSizedAndRotatedBitmap(APP_OPTIONS.getPhotoPathImage1(), target_width, target_height, APP_OPTIONS.getRotationImage1());
            // Both photos are requested at the same target size, each with its own rotation.
            Bitmap ghostImage = Utils.getSizedAndRotatedBitmap(APP_OPTIONS.getPhotoPathImage2(), target_width, target_height, APP_OPTIONS.getRotationImage2());

            // Clear out referenced images from memory
            APP_OPTIONS.clearMemCache();
            APP_OPTIONS.addBitmapToMemoryCache("ghost", ghostImage);
            APP_OPTIONS.addBitmapToMemoryCache("background", backgroundImage);

            Bitmap combinedImage;
            // The ghost effects take newXs and newYs, which match this target size.
            combinedImage = EffectLibrary.applyGhostEffects(backgroundImage, ghostImage,
                    APP_OPTIONS.getBrightnessGhost(), APP_OPTIONS.getCFImage2(), this.newXs, this.newYs,
                    APP_OPTIONS.getOpacityBoth(), APP_OPTIONS.getGreyscaleGhost(), APP_OPTIONS.getNoiseGhost(),
                    APP_OPTIONS.getSepiaGhost());

            // A second pass over the combined picture adds the whole-image effects, the watermark
            // string, the extra rotation, the flip and the vignette.
            combinedImage = EffectLibrary.applyImageEffects(combinedImage, APP_OPTIONS.getBrightnessBoth(), APP_OPTIONS.getGreyscaleBoth(),
                    APP_OPTIONS.getNoiseBoth(), APP_OPTIONS.getSepiaBoth(), getString(R.string.watermark), true,
                    APP_OPTIONS.getRotationAdditional(), APP_OPTIONS.isImageFlipped(), APP_OPTIONS.getVignetteBoth());

            // Stores the full-size result under "CI2", where save and share read it.
            APP_OPTIONS.addBitmapToMemoryCache("CI2", combinedImage);
        }
    }

    /**
     * Scales the stored click points by the ratio of the new longer side to the longer side of the
     * cached "CI2" bitmap, which must exist when this runs. Example: an earlier "CI2" of 500 by
     * 375 and a new target of 1500 by 1125 give a factor of 3.0, so a click at x 120 becomes 360.
     * The cast truncates toward zero.
     */
    private void scaleXsAndYs(int height, int width) {
        int newMaxDimension = Math.max(height, width);
        Bitmap previous = APP_OPTIONS.getBitmapFromMemCache("CI2");
        int oldMaxDimension = Math.max(previous.getHeight(), previous.getWidth());

        float scalingFactor = (float) newMaxDimension / oldMaxDimension;

        this.newXs = new int[APP_OPTIONS.getClickedXs().length];
        for (int i = 0; i < APP_OPTIONS.getClickedXs().length; i++) {
            this.newXs[i] = (int) (APP_OPTIONS.getClickedXs()[i] * scalingFactor);
        }
        this.newYs = new int[APP_OPTIONS.getClickedYs().length];
        for (int i = 0; i < APP_OPTIONS.getClickedYs().length; i++) {
            this.newYs[i] = (int) (APP_OPTIONS.getClickedYs()[i] * scalingFactor);
        }
    }



    /**
     * Routes the four buttons by view id; each case works on the Options and the cached "CI2"
     * bitmap.
     */
    public class ClickListener implements View.OnClickListener {
        //***** onClick *****
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_save_share_save:
                    SaveTask saveTask = new SaveTask(SaveOrShareActivity.this);
                    // The save runs off the UI thread in SaveTask, using the cached result.
                    saveTask.execute(APP_OPTIONS.getBitmapFromMemCache("CI2"));
                    break;

                case R.id.button_save_share_share:
                    Bitmap bmp = APP_OPTIONS.getBitmapFromMemCache("CI2");
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");

                    // Share compresses the image at full JPEG quality into memory, writes it to a
                    // new file in Pictures/Ghostify, has it scanned and sends that file's Uri. When
                    // the file can't be made or written, nothing is shared.
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                    File f = null;
                    try {
                        f = generateFileName();
                        FileOutputStream fo = new FileOutputStream(f);
                        fo.write(bytes.toByteArray());
                        fo.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                    // Reaching here means f was created and written; scanning adds the new file to
                    // the media store.
                    MediaScannerConnection.scanFile(SaveOrShareActivity.this, new String[]{f.getAbsolutePath()}, null, null);

                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                    startActivity(Intent.createChooser(share, "Share Image"));
                    break;
                case R.id.button_save_share_home:
                    // Starts the source screen with the current Options without finishing this
                    // one.
                    Intent homeIntent = new Intent(v.getContext(), SourceSelectActivity.class);
                    homeIntent.putExtra("APP_OPTIONS", APP_OPTIONS);
                    SaveOrShareActivity.this.startActivity(homeIntent);
                    break;
                case R.id.button_save_share_backwards:
                    Intent backwardsIntent = new Intent(v.getContext(), ImageEffectActivity.class);
                    backwardsIntent.putExtra("APP_OPTIONS", APP_OPTIONS);
                    // Returns the Options to the caller as the result and closes this screen; as
                    // the last case it needs no break.
                    setResult(RESULT_OK, backwardsIntent);
                    finish();
            }
        }
    }

    /**
     * Saves the bitmap passed to execute() to the path recorded by generateFileName. Its result is
     * "success" only when the JPEG was written and closed; only then is it scanned and the toast
     * shown.
     */
    private class SaveTask extends AsyncTask<Object, Void, String> {
        private ProgressDialog dialog;

        public SaveTask(Context context) {
            // The dialog is built with the activity context passed in.
            dialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage(getString(R.string.progress_message_saving));
            this.dialog.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            // params[0] is the bitmap handed to execute().
            Bitmap bmp = (Bitmap)params[0];
            try {
                // The returned File is ignored. The call's side effect stores the new path in
                // APP_OPTIONS, which the stream below reads, so it must come first.
                generateFileName();
            } catch (IOException e) {
                return "fail";
            }

            FileOutputStream out = null;
            String res = null;

            try {
                // Writes over the empty file that was just created.
                out = new FileOutputStream(APP_OPTIONS.getTempFileName());
                if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, out))
                    res = "fail";
            } catch (Exception e) {
                e.printStackTrace();
                res = "fail";
            } finally {
                if (out != null) {
                    try {
                        out.close();
                        // res stays null when the stream could not be opened. It becomes "success"
                        // only after the JPEG was compressed and the stream has closed.
                        if (res == null) {
                            res = "success";
                            MediaScannerConnection.scanFile(SaveOrShareActivity.this, new String[]{APP_OPTIONS.getTempFileName()}, null, null);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        res = "fail";
                    }
                }
            }

            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            // The toast appears only if the dialog was still showing at this point and the save
            // succeeded.
            if (this.dialog.isShowing()){
                this.dialog.dismiss();
                if ("success".equals(result))
                    runOnUiThread(showSavedToast);
            }
        }

    }

    /**
     * The name is "JPEG_" plus a yyyyMMdd_HHmmss timestamp plus "_". File.createTempFile then adds
     * a generated unique part and ".jpg", so two saves in the same second still get different
     * files.
     */
    private File generateFileName() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        return createTempFile(imageFileName);
    }

    /**
     * Creates an empty .jpg under the public Pictures/Ghostify directory and records its path in
     * APP_OPTIONS. The callers have it scanned once it is written. It throws IOException if the
     * directory could not be made.
     */
    private File createTempFile(String filename) throws IOException{
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File appDir = new File(storageDir, "/Ghostify/");
        boolean hasDirBeenMade = true;
        // An existing directory counts as made; mkdirs returns false if it could not create the
        // directory.
        if (!appDir.isDirectory()){
            hasDirBeenMade = appDir.mkdirs();
        }

        File image = null;
        if (hasDirBeenMade){
            image = File.createTempFile(
                    filename,  /* prefix */
                    ".jpg",         /* suffix */
                    appDir      /* directory */
            );

            // SaveTask reads this recorded path back instead of using the returned File.
            APP_OPTIONS.setTempFileName(image.getAbsolutePath());
        } else
            throw new IOException("Could not make " + appDir);
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
