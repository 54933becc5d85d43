/*
 * Shows the second photo blended as a ghost over the first and lets the user tune one ghost effect
 * at a time with a single seek bar. The Options object arrives as an intent extra. The seek bar
 * and effect picker edit it in place, and it is passed forward to the image effects screen or back
 * to the previous one. Drawing has two paths. A background task decodes, rotates, sizes and caches
 * both photos and then blends them. Seek bar moves reblend at once from those cached bitmaps. Each
 * blend is also stored in the options cache under the key CI1.
 */
package com.apps.Albitron.Ghostify.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.apps.Albitron.Ghostify.Helpers.EffectLibrary;
import com.apps.Albitron.Ghostify.Helpers.Options;
import com.apps.Albitron.Ghostify.Helpers.Utils;
import com.apps.Albitron.Ghostify.R;

/**
 * Request code 18 belongs to the effect picker and 16 to the image effects screen;
 * onActivityResult has a special case only for 18.
 */
public class GhostEffectActivity extends baseActivity {
    /**
     * Shared, mutable state read by the listeners and the background task; it is replaced as a
     * whole when a returning screen hands back its own copy.
     */
    private Options APP_OPTIONS;   // all the image details
    /**
     * Shared by successive UpdateMainImageTask runs: each new task dismisses whatever dialog is
     * still held here before building its own.
     */
    public ProgressDialog dialog = null;       // used to show updating progress

    /*
        ---------------------------------------------------------------------------------------------
        Activity get created
        ---------------------------------------------------------------------------------------------
    */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_4_ghost_effects);

        // Apply the AD
        LinearLayout ll = findViewById(R.id.adView);
        Utils.ApplyAd(ll, this, getString(R.string.banner_ad_unit_id_debug), getString(R.string.banner_ad_unit_id));

        Utils.Analytics_RegisterScreen(getApplication(), "GhostEffect");

        // Load the options from the last activity
        APP_OPTIONS = (Options)getIntent().getSerializableExtra("APP_OPTIONS");
        // Options handed back from this screen keep its last effect, but the thumbnail and seek bar
        // start as the opacity ones, so the effect does too.
        APP_OPTIONS.setCurrentEffect(Utils.Effects.GHOST_BOTH);

        // Create the click listeners
        final ClickListener myClickListener = new ClickListener();
        final SeekbarListener mySeekbarListener = new SeekbarListener();

        // Add the clicks to the respective buttons
        final ImageButton button_next = findViewById(R.id.button_ghost_effect_forwards);
        // All three buttons share one ClickListener, which dispatches on the view id.
        button_next.setOnClickListener(myClickListener);

        final ImageButton button_back = findViewById(R.id.button_ghost_effect_backwards);
        button_back.setOnClickListener(myClickListener);

        final ImageButton button_select_effect = findViewById(R.id.imagebutton_ghost_effect_select_effect);
        button_select_effect.setOnClickListener(myClickListener);

        // Add the listeners to the seekbars
        final SeekBar sb = findViewById(R.id.seek_bar_ghost_effect);
        // Android calls this listener for programmatic setProgress changes as well as drags, so
        // updateCurrentEffectThumbnail triggers it too.
        sb.setOnSeekBarChangeListener(mySeekbarListener);

        // draw the main image
        updateMainImage();
    } // onCreate

    /*
*         Updates the main image
* */
    private void updateMainImage() {
        // get the rotation of image 1 and image 2
        APP_OPTIONS.setRotationImage1(EffectLibrary.getRotation(APP_OPTIONS.getPhotoPathImage1()));
        // Rotation is read from each photo file before the task starts, because the task's width
        // and height swap and its bitmap loading both depend on these values.
        APP_OPTIONS.setRotationImage2(EffectLibrary.getRotation(APP_OPTIONS.getPhotoPathImage2()));
        // Each call builds a new task, and its constructor replaces any open progress dialog.
        new UpdateMainImageTask(this).execute();
    }

/*
        ---------------------------------------------------------------------------------------------
        Return to this activity from other activities
        ---------------------------------------------------------------------------------------------
    */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return leaves both the options and the image untouched.
        if (resultCode == RESULT_OK) {
            // edit the options data with the main data. The image effects screen hands back its
            // own current effect, so the one shown here is kept.
            Utils.Effects shownEffect = APP_OPTIONS.getCurrentEffect();
            // The effect picker returns only EFFECT, so for request 18 this extra is absent and
            // the current options stay in use.
            if (data.getExtras().getSerializable("APP_OPTIONS") != null)
                APP_OPTIONS = (Options)data.getExtras().getSerializable("APP_OPTIONS");
            APP_OPTIONS.setCurrentEffect(shownEffect);


            // add this back into the local values and draw
            if (requestCode == 18)
                if (data.getSerializableExtra("EFFECT") != null) {
                    // The effect must be set before the thumbnail update, because setProgress
                    // there fires onProgressChanged, which writes the bar value into the field of
                    // whichever effect is current.
                    APP_OPTIONS.setCurrentEffect((Utils.Effects) data.getSerializableExtra("EFFECT"));
                    Utils.Analytics_RegisterEvent(getApplication(), "Effect", APP_OPTIONS.getCurrentEffect().toString());
                    updateCurrentEffectThumbnail(APP_OPTIONS.getCurrentEffect());
                }

            // redraw the main image
            updateMainImage();
        }
    }
/*
    Updates the thumbnail of the current effect
 */
    private void updateCurrentEffectThumbnail(Utils.Effects CurrentEffect) {
        final ImageView TargetImage = findViewById(R.id.imagebutton_ghost_effect_select_effect);


        final SeekBar main_seek_bar = findViewById(R.id.seek_bar_ghost_effect);
        // The cases must match those in SeekbarListener.onProgressChanged, so the bar shows the
        // same field it later writes. For example, SEPIA_GHOST shows the sepia icon and moves the
        // bar to getSepiaGhost(), and GHOST_BOTH falls to the opacity default.
        switch (CurrentEffect) {
            case BLACKANDWHITE_GHOST:
                TargetImage.setImageResource(R.drawable.ghost_grey);
                main_seek_bar.setProgress(APP_OPTIONS.getGreyscaleGhost());
                break;
            case SEPIA_GHOST:
                TargetImage.setImageResource(R.drawable.ghost_sepia);
                main_seek_bar.setProgress(APP_OPTIONS.getSepiaGhost());
                break;
            case BRIGHTNESS_GHOST:
                TargetImage.setImageResource(R.drawable.ghost_bright);
                main_seek_bar.setProgress(APP_OPTIONS.getBrightnessGhost());
                break;
            case NOISE_GHOST:
                TargetImage.setImageResource(R.drawable.ghost_noise);
                main_seek_bar.setProgress(APP_OPTIONS.getNoiseGhost());
                break;
            case CENTRE_FADE_IMAGE_2:
                TargetImage.setImageResource(R.drawable.ghost_cf);
                main_seek_bar.setProgress(APP_OPTIONS.getCFImage2());
                break;
            default:
                TargetImage.setImageResource(R.drawable.ghost_trans);
                main_seek_bar.setProgress(APP_OPTIONS.getOpacityBoth());
                break;
        }
    }




/*
        ---------------------------------------------------------------------------------------------
        Button click listener function
        ---------------------------------------------------------------------------------------------
    */
    public class ClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Ids not listed below do nothing.
            switch (v.getId()) {


                case R.id.imagebutton_ghost_effect_select_effect:
                    // Select the ghost effect for image 2
                    Intent intent = new Intent(v.getContext(), GhostEffectSelectActivity.class);
                    // The result arrives in onActivityResult, which reads the EFFECT extra only
                    // for this request code.
                    startActivityForResult(intent, 18);
                    break;

                case R.id.button_ghost_effect_backwards: // back to ghost image selection activity
                    intent = new Intent(v.getContext(), GhostSelectActivity.class);
                    intent.putExtra("APP_OPTIONS", APP_OPTIONS);
                    // The edited options go back to the screen that opened this one, and no new
                    // activity is started.
                    setResult(RESULT_OK, intent);
                    finish();
                    break;

                case R.id.button_ghost_effect_forwards: // forwards to Image Effect Selection
                    intent = new Intent(v.getContext(), ImageEffectActivity.class);
                    intent.putExtra("APP_OPTIONS", APP_OPTIONS);
                    // Request code 16 has no special case: the returned options replace the
                    // current ones, the effect shown here is kept, and the image is redrawn.
                    startActivityForResult(intent, 16);
                    break;
            }
        }
    }

    /*
        ---------------------------------------------------------------------------------------------
        Updates the main image
        ---------------------------------------------------------------------------------------------
    */

    private class UpdateMainImageTask extends AsyncTask<Object, Void, String> {
        /**
         * Runs on the UI thread when updateMainImage creates the task. Any earlier dialog is
         * dismissed and dropped, and its exceptions are ignored, so the field holds at most the
         * one new dialog.
         */
        public UpdateMainImageTask(GhostEffectActivity act) {
            // Show the progress bar
            try {
                if (dialog != null)
                    dialog.dismiss();
            } catch (Exception ex) {
                // ignore
            } finally {
                dialog = null;
            }
            dialog = new ProgressDialog(act);
        }


        @Override
        protected void onPreExecute() {
            // Show the progress bar
            if(dialog!=null)
                dialog.dismiss();
            // The dialog here is the one built in the constructor, so it is non-null.
            dialog.setMessage(getString(R.string.progress_message_updating));
            dialog.show();
        }


        @Override
        protected String doInBackground(Object... params) {
            Bitmap combined_image, background_image, ghost_image;

            /*
                Load the images at correct rotation and size
             */
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // Only the file header is read, to get the raw pixel size; no pixels are decoded.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(APP_OPTIONS.getPhotoPathImage1(), bmOptions);
            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;

            // Work out orientation of image
            if (APP_OPTIONS.getRotationImage1() == ExifInterface.ORIENTATION_ROTATE_90) {
                // EXIF rotations of 90 or 270 degrees put the image on its side, so width and
                // height swap. For example, a 4000x3000 file tagged ROTATE_90 is recorded as 3000
                // wide and 4000 high.
                photoW = bmOptions.outHeight;
                photoH = bmOptions.outWidth;
            } else if (APP_OPTIONS.getRotationImage1() == ExifInterface.ORIENTATION_ROTATE_270) {
                photoW = bmOptions.outHeight;
                photoH = bmOptions.outWidth;
            }
            // Image 1's displayed size, after the swap, is saved in the options; the bitmaps below
            // are loaded at the target size instead.
            APP_OPTIONS.setImage1Width(photoW);
            APP_OPTIONS.setImage1Height(photoH);

            // The cached bitmaps are sized to this target, so it also drives the cache check
            // below.
            int height = APP_OPTIONS.getTargetHeight();
            int width = APP_OPTIONS.getTargetWidth();

            /*
                Check if the current size is same as stored
                    If not, reload the bitmaps;
             */
                background_image = APP_OPTIONS.getBitmapFromMemCache("background");
                ghost_image = APP_OPTIONS.getBitmapFromMemCache("ghost");
                // Both photos are reloaded when the target pixel count differs from the cached one
                // or when the background is missing. For example, a 1080x1920 target records
                // 2073600, and a later run with the same target reuses the cached pair.
                if ((APP_OPTIONS.getLastCachedSize() != (width * height)) || (background_image == null)) {

                    background_image = Utils.getSizedAndRotatedBitmap(APP_OPTIONS.getPhotoPathImage1(),
                            width,
                            height,
                            APP_OPTIONS.getRotationImage1());
                    ghost_image = Utils.getSizedAndRotatedBitmap(APP_OPTIONS.getPhotoPathImage2(),
                            width,
                            height,
                            APP_OPTIONS.getRotationImage2());


                    // Store the bitmaps in the cache
                    APP_OPTIONS.clearMemCache();
                    // The cache is emptied and then refilled, and the size is recorded after the
                    // bitmaps are stored, so it describes what the cache now holds.
                    APP_OPTIONS.addBitmapToMemoryCache("background", background_image);
                    APP_OPTIONS.addBitmapToMemoryCache("ghost", ghost_image);
                    APP_OPTIONS.setLastCachedSize(width * height);
                } // reloading bitmaps into cache

            // apply the effect to the bitmap
            combined_image = EffectLibrary.applyGhostEffects(
                    background_image,
                    ghost_image,
                    APP_OPTIONS.getBrightnessGhost(),
                    APP_OPTIONS.getCFImage2(),
                    APP_OPTIONS.getClickedXs(),
                    APP_OPTIONS.getClickedYs(),
                    APP_OPTIONS.getOpacityBoth(),
                    APP_OPTIONS.getGreyscaleGhost(),
                    APP_OPTIONS.getNoiseGhost(),
                    APP_OPTIONS.getSepiaGhost());

            // Store the combined image for passing it along easily
            APP_OPTIONS.addBitmapToMemoryCache("CI1",combined_image);

            // Views may only be changed on the UI thread, so the blended bitmap is handed to a
            // Runnable posted there instead of being set from this background thread.
            final updateMainImage updateMainImageRunner = new updateMainImage(combined_image, findViewById(R.id.imageview_ghost_effect_main));
            runOnUiThread(updateMainImageRunner);

            // onPostExecute does not read this value.
            return "true";
        }

        @Override
        protected void onPostExecute(String str) {
            // Runs on the UI thread after the blend. Exceptions from dismiss are ignored, and the
            // field is cleared either way.
            try{if (dialog!=null) dialog.dismiss(); }
            catch (Exception e){ }
            finally
            {
                dialog=null;
            }
        }
    }
    
    /**
     * Static, so it holds only the bitmap and view it is given and keeps no reference to the
     * activity.
     */
    private static class updateMainImage implements Runnable
    {
        private Bitmap bmp = null;
        private ImageView iv = null;
        public updateMainImage(Bitmap bmp, ImageView iv)
        {
            this.bmp=bmp;
            this.iv=iv;
        }

        @Override
        public void run() {
            // A null bitmap leaves the current image in place.
            if (bmp!=null) iv.setImageBitmap(bmp);
        }
    }
    

    /*
    SeekBar interaction for the value of the current effect
    * */
    public class SeekbarListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Only value changes matter; the start and stop of a touch need no action.
         */
        @Override
        public void onStopTrackingTouch(SeekBar sb) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar sb) {
        }

        @Override
        public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
            if (APP_OPTIONS != null) {
                ImageView PicImageView = findViewById(R.id.imageview_ghost_effect_main);

                // update the current seekbar
                switch (APP_OPTIONS.getCurrentEffect()) {
                    // Writes the bar value into the field of the current effect. This mapping must
                    // match updateCurrentEffectThumbnail, or the bar would show one field and
                    // write another.
                    case BLACKANDWHITE_GHOST:
                        APP_OPTIONS.setGreyscaleGhost(sb.getProgress());
                        break;
                    case SEPIA_GHOST:
                        APP_OPTIONS.setSepiaGhost(sb.getProgress());
                        break;
                    case BRIGHTNESS_GHOST:
                        APP_OPTIONS.setBrightnessGhost(sb.getProgress());
                        break;
                    case NOISE_GHOST:
                        APP_OPTIONS.setNoiseGhost(sb.getProgress());
                        break;
                    case CENTRE_FADE_IMAGE_2:
                        APP_OPTIONS.setCFImage2(sb.getProgress());
                        break;
                    default:
                        // GHOST_BOTH, the effect set in onCreate, lands here, as does any effect
                        // not listed.
                        APP_OPTIONS.setOpacityBoth(sb.getProgress());
                        break;
                }

                // re-draw the main image
                Bitmap combined;
                // Reblends right away on the UI thread from the cached background and ghost
                // bitmaps, so the preview follows the bar without starting the background task. It
                // relies on UpdateMainImageTask having filled that cache first.
                combined = EffectLibrary.applyGhostEffects(
                        APP_OPTIONS.getBitmapFromMemCache("background"),
                        APP_OPTIONS.getBitmapFromMemCache("ghost"),
                        APP_OPTIONS.getBrightnessGhost(),
                        APP_OPTIONS.getCFImage2(),
                        APP_OPTIONS.getClickedXs(),
                        APP_OPTIONS.getClickedYs(),
                        APP_OPTIONS.getOpacityBoth(),
                        APP_OPTIONS.getGreyscaleGhost(),
                        APP_OPTIONS.getNoiseGhost(),
                        APP_OPTIONS.getSepiaGhost());


                // Store the combined image for passing it along easily
                APP_OPTIONS.addBitmapToMemoryCache("CI1", combined);
                // The preview and the CI1 cache entry are updated together, so both hold the
                // latest blend.
                PicImageView.setImageBitmap(combined);
            }
        }
            }
}
