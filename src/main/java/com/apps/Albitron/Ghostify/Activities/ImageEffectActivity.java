/*
 * Applies whole-image effects to the combined image cached under "CI1", stores the result under
 * "CI2" and shows it. The Options object arrives in the "APP_OPTIONS" extra, is changed by the
 * seek bar and by the effect picker, is saved and restored with instance state, and is handed back
 * on the back button or forward to the save or share screen. The effect picker is opened with
 * request code 19, and its result sets the current effect; rotate and flip change the stored
 * rotation or flip state at once. After a change the code starts a fresh background task that
 * renders from "CI1" with every stored setting while a progress dialog is shown.
 */
package com.apps.Albitron.Ghostify.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.apps.Albitron.Ghostify.Helpers.EffectLibrary;
import com.apps.Albitron.Ghostify.Helpers.Options;
import com.apps.Albitron.Ghostify.Helpers.Utils;
import com.apps.Albitron.Ghostify.R;

public class ImageEffectActivity extends baseActivity {
    // Global/session variables:
    private Options _appOptions;
    /**
     * Shared by successive UpdateMainImageTask instances: each new task dismisses and replaces
     * whatever dialog is here, and onStop dismisses it too.
     */
    public ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_5_image_effects);

        final LinearLayout ll = findViewById(R.id.adView);
        Utils.ApplyAd(ll, this, getString(R.string.banner_ad_unit_id_debug), getString(R.string.banner_ad_unit_id));
        Utils.Analytics_RegisterScreen(getApplication(), "ImageEffect");

        // Setup Options
        final Intent intent = getIntent();
        _appOptions = (Options) intent.getSerializableExtra("APP_OPTIONS");
        // Reset on every creation, so until another effect is picked the seek bar reads and writes
        // the greyscale value.
        _appOptions.setCurrentEffect(Utils.Effects.BLACKANDWHITE_BOTH);

        // Load Click Listener
        final ClickListener myClickListener = new ClickListener();
        final SeekbarListener mySeekbarListener = new SeekbarListener();

        final ImageButton button_next = findViewById(R.id.button_image_effect_forwards);
        button_next.setOnClickListener(myClickListener);

        final ImageButton button_back = findViewById(R.id.button_image_effect_backwards);
        button_back.setOnClickListener(myClickListener);

        final ImageButton button_select_effect = findViewById(R.id.imagebutton_image_effect_select_effect);
        button_select_effect.setOnClickListener(myClickListener);

        final SeekBar sb = findViewById(R.id.seek_bar_image_effect);
        // setProgress calls in updateCurrentEffectThumbnail also fire this listener when the value
        // changes, which stores the value back and starts a render.
        sb.setOnSeekBarChangeListener(mySeekbarListener);

        // Load the main image
        updateMainImage();
    }


    // This will generate the main image. It calls a class which runs asynchronously to load
    // and display the image using the current set of processes.
    private void updateMainImage() {
        // A new task is built per call because an AsyncTask instance can be executed only once.
        final UpdateMainImageTask task = new UpdateMainImageTask(this);
        task.execute();
    }

    @SuppressWarnings("SameParameterValue")
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Process any changes that might have occurred on the previous activity
        if (resultCode == RESULT_OK) {
            if (data.getExtras().getSerializable("APP_OPTIONS") != null) {
                // Options returned by the child screen replace the local ones, so settings made
                // there are kept here.
                _appOptions = (Options) data.getExtras().getSerializable("APP_OPTIONS");
            }

            // Apply the effect chosen on the effect selection screen
            if (requestCode == 19) {
                // Only read for request code 19, the code used when the effect picker is opened
                // from onClick.
                if (data.getSerializableExtra("EFFECT") != null) {
                    _appOptions.setCurrentEffect((Utils.Effects) data.getSerializableExtra("EFFECT"));

                    // Register chosen effect with analytics
                    Utils.Analytics_RegisterEvent(getApplication(), "Effect", _appOptions.getCurrentEffect().toString());

                    // Rotation and flip are applied straight away
                    switch (_appOptions.getCurrentEffect()) {
                        case ROTATE_LEFT:
                            _appOptions.setRotationAdditional(_appOptions.getRotationAdditional() - 90);
                            break;
                        case ROTATE_RIGHT:
                            _appOptions.setRotationAdditional(_appOptions.getRotationAdditional() + 90);
                            break;
                        case FLIP:
                            _appOptions.setImageFlipped(!_appOptions.isImageFlipped());
                            break;
                    }
                }
            }

            // Load the image, apply whatever effects settings we have
            updateCurrentEffectThumbnail(_appOptions.getCurrentEffect());
            // Runs after the thumbnail and seek bar are refreshed, so the render uses the values
            // the bar has just written back.
            updateMainImage();
        }
    }

    // Update the thumbnail and seek bar from the chosen effect
    private void updateCurrentEffectThumbnail(final Utils.Effects CurrentEffect) {
        // Update the thumbnail to the relevant effect
        final ImageButton TargetImage = findViewById(R.id.imagebutton_image_effect_select_effect);
        final SeekBar main_seek_bar = findViewById(R.id.seek_bar_image_effect);

        // Set the seek bar from saved values
        switch (CurrentEffect) {
            case SEPIA_BOTH:
                TargetImage.setImageResource(R.drawable.ghost_sepia);
                main_seek_bar.setProgress(_appOptions.getSepiaBoth());
                break;
            case BRIGHTNESS_BOTH:
                TargetImage.setImageResource(R.drawable.ghost_bright);
                main_seek_bar.setProgress(_appOptions.getBrightnessBoth());
                break;
            case NOISE_BOTH:
                TargetImage.setImageResource(R.drawable.ghost_noise);
                main_seek_bar.setProgress(_appOptions.getNoiseBoth());
                break;
            case VIGNETTE_BOTH:
                TargetImage.setImageResource(R.drawable.vignette);
                main_seek_bar.setProgress(_appOptions.getVignetteBoth());
                break;
            case BLACKANDWHITE_BOTH:
                TargetImage.setImageResource(R.drawable.ghost_grey);
                main_seek_bar.setProgress(_appOptions.getGreyscaleBoth());
                break;
            default:
                TargetImage.setImageResource(R.drawable.ghost_grey);
                main_seek_bar.setProgress(_appOptions.getGreyscaleBoth());
                break;
        }
    }

    // Calls the update image function asynchronously. Dialog displayed while loading or processing.
    private class UpdateMainImageTask extends AsyncTask<Object, Void, String> {
        /**
         * Runs on the calling thread and discards any dialog left by an earlier task before
         * creating this task's own dialog in the shared field.
         */
        public UpdateMainImageTask(final ImageEffectActivity act) {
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
         * Runs on the UI thread before doInBackground, showing the dialog created in the
         * constructor.
         */
        protected void onPreExecute() {
            // Show a dialog message
            if (dialog != null) {
                dialog.dismiss();
            }

            dialog.setMessage(getString(R.string.progress_message_updating));
            dialog.show();
        }

        /**
         * Renders only when a "CI1" bitmap is cached; otherwise nothing changes and the view keeps
         * its previous image.
         */
        protected String doInBackground(final Object... args) {
            // Shortcut pointing to appOptions
            Options appOptionsRef = _appOptions;

            if (appOptionsRef.getBitmapFromMemCache("CI1") != null) {
                // One call applies brightness, greyscale, noise, sepia, the watermark string, the
                // extra rotation, the flip flag and vignette, all read from the current options.
                Bitmap combined_image_2 = EffectLibrary.applyImageEffects(appOptionsRef.getBitmapFromMemCache("CI1"), appOptionsRef.getBrightnessBoth(), appOptionsRef.getGreyscaleBoth(), appOptionsRef.getNoiseBoth(), appOptionsRef.getSepiaBoth(), getString(R.string.watermark), true, _appOptions.getRotationAdditional(), _appOptions.isImageFlipped(), appOptionsRef.getVignetteBoth());
                appOptionsRef.addBitmapToMemoryCache("CI2", combined_image_2);

                // Add the image to the screen
                updateMainImage updateMainImageRunner = new updateMainImage(combined_image_2, findViewById(R.id.imageview_image_effect_main));
                // The view may only be changed on the UI thread, so the new bitmap is posted there
                // instead of being set from this background thread.
                runOnUiThread(updateMainImageRunner);
            }
            return "true";
        }

        /**
         * Clears the shared field on every path so the next task starts with no stale dialog.
         */
        protected void onPostExecute(final String success) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            } catch (final Exception e) {
                dialog = null;
            } finally {
                dialog = null;
            }
        }
    }

    // Helper class which actually updates the image on the screen (run on UI thread)
    private static class updateMainImage implements Runnable {
        /**
         * Bitmap and target view are captured at construction; run skips the update when the
         * bitmap is null.
         */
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
        // Only dismissed, not cleared; a task still running will clear the field in onPostExecute.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored options carry the current effect and all levels, so the re-render matches
        // the state before the activity was recreated.
        _appOptions = (Options) savedInstanceState.getSerializable("APP_OPTIONS");

        // Update the main image with the restored options
        updateMainImage();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the current options
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("APP_OPTIONS", _appOptions);
    }

    // Seek bar handler
    public class SeekbarListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Stores the bar's value in the field of the current effect and then renders again, so a
         * drag starts a new render task for each step of progress.
         */
        public void onProgressChanged(final SeekBar sb, final int progress, final boolean fromUser) {
            if (_appOptions != null) {
                switch (_appOptions.getCurrentEffect()) {
                    case SEPIA_BOTH:
                        _appOptions.setSepiaBoth(sb.getProgress());
                        break;
                    case BRIGHTNESS_BOTH:
                        _appOptions.setBrightnessBoth(sb.getProgress());
                        break;
                    case NOISE_BOTH:
                        _appOptions.setNoiseBoth(sb.getProgress());
                        break;
                    case VIGNETTE_BOTH:
                        _appOptions.setVignetteBoth(sb.getProgress());
                        break;
                    // A rotate or flip is applied once when it is picked. While it is current, the
                    // seek bar shows and sets the greyscale value, as its thumbnail does.
                    case ROTATE_LEFT:
                    case ROTATE_RIGHT:
                    case FLIP:
                    case BLACKANDWHITE_BOTH:
                        _appOptions.setGreyscaleBoth(sb.getProgress());
                        break;
                    default:
                        // Any effect not listed above writes the opacity value.
                        _appOptions.setOpacityBoth(sb.getProgress());
                        break;
                }
                updateMainImage();
            }
        }

        public void onStartTrackingTouch(final SeekBar sb) {
        }

        public void onStopTrackingTouch(final SeekBar sb) {
        }
    }

    // Click handler
    public class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.button_image_effect_backwards:
                    // Pass options back to the previous activity preserving previously set values
                    final Intent intent = new Intent(v.getContext(), GhostEffectActivity.class);
                    intent.putExtra("APP_OPTIONS", _appOptions);
                    // setResult delivers these options to whichever activity started this one for
                    // a result; the class named in the intent does not route the result.
                    setResult(RESULT_OK, intent);
                    finish();
                    break;

                case R.id.button_image_effect_forwards:
                    final Intent intent2 = new Intent(v.getContext(), SaveOrShareActivity.class);
                    intent2.putExtra("APP_OPTIONS", _appOptions);
                    // Started without a result, so changes made on the save or share screen do not
                    // come back here.
                    startActivity(intent2);
                    break;
                case R.id.imagebutton_image_effect_select_effect:
                    // Go to the select effect screen
                    final Intent intent3 = new Intent(v.getContext(), ImageEffectSelectActivity.class);
                    // No options are sent; onActivityResult reads the "EFFECT" extra and replaces
                    // options only if that screen returns them.
                    startActivityForResult(intent3, 19);
                    break;
            }
        }
    }
}
