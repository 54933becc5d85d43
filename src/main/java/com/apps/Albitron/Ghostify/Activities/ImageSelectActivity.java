/*
 * Lets the user pick a background image and a ghost image, each from the gallery or the camera.
 * The chosen paths are stored in the Options object passed in the starting intent.
 * ShowImageSourceDialog turns the user's choice into a request code: 1 or 2 for the camera, 3 or 4
 * for the gallery. onActivityResult routes on that code. Camera results reuse the temp file path
 * recorded by createTempFile. Gallery results are copied into a local file by DownloadImageTask on
 * a worker thread. updateImages redraws both thumbnails and enables the forward button once both
 * paths exist. Going backward returns the updated Options to the caller; going forward passes them
 * on to GhostSelectActivity.
 */
package com.apps.Albitron.Ghostify.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.apps.Albitron.Ghostify.Helpers.EffectLibrary;
import com.apps.Albitron.Ghostify.Helpers.Options;
import com.apps.Albitron.Ghostify.Helpers.Utils;
import com.apps.Albitron.Ghostify.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen: Select the images
 *
 */
public class ImageSelectActivity extends baseActivity {

    /**
     * Holds the file most recently created for an outgoing camera or gallery request. Each new
     * request overwrites it.
     */
    File PHOTO_FILE;

    /**
     * Shared state for the whole screen. The result handlers and the background copy write the
     * chosen image paths here, and updateImages reads them back.
     */
    private Options APP_OPTIONS;

    /**
     * One progress dialog is shared across copy tasks. A task creates it only when none exists,
     * and onPostExecute sets it back to null so the next task builds a fresh one.
     */
    public ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_2_manual_selection);

        LinearLayout ll = findViewById(R.id.adView);
        Utils.ApplyAd(ll, this, getString(R.string.banner_ad_unit_id_debug), getString(R.string.banner_ad_unit_id));
        Utils.Analytics_RegisterScreen(getApplication(), "ManualImageSelect");

        Intent intent = getIntent();
        // The starting intent must carry an Options extra under "APP_OPTIONS". Every later step
        // reads and writes through this object.
        APP_OPTIONS = (Options) intent.getSerializableExtra("APP_OPTIONS");

        // The screen size is stored so that thumbnails can later be scaled to fit the display.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        APP_OPTIONS.setScreenWidth(size.x);
        APP_OPTIONS.setScreenHeight(size.y);

        ClickListener myClickListener = new ClickListener();

        ImageButton image_button_background = findViewById(R.id.button_image_selection_background);
        image_button_background.setOnClickListener(myClickListener);

        Button button_background = findViewById(R.id.button_selection_background);
        button_background.setOnClickListener(myClickListener);

        ImageButton image_button_ghost = findViewById(R.id.button_image_selection_ghost);
        image_button_ghost.setOnClickListener(myClickListener);

        Button button_ghost = findViewById(R.id.button_selection_ghost);
        button_ghost.setOnClickListener(myClickListener);

        ImageButton button_forward = findViewById(R.id.button_image_selection_forwards);
        button_forward.setOnClickListener(myClickListener);
        // Forward stays disabled until updateImages sees both image paths set.
        button_forward.setEnabled(false);

        ImageButton button_backward = findViewById(R.id.button_image_selection_backwards);
        button_backward.setOnClickListener(myClickListener);

    }

    /**
     * Ask whether the image (1 = background, 2 = ghost) comes from the gallery or the camera
     */
    private void ShowImageSourceDialog(final int whichImage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Sphinx_Dialog_Alert);

        String title = getString(R.string.image_source_selection_header);
        final CharSequence[] items = {"Gallery", "Camera"};

        builder.setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item index 0 is Gallery and index 1 is Camera, following the order of
                        // the items array. Background (whichImage 1) maps to gallery code 3 or
                        // camera code 1, and ghost maps to 4 or 2; onActivityResult relies on
                        // these exact codes.
                        if (which == 0) {
                            if (whichImage == 1)
                                StartGalleryIntent(3);
                            else
                                StartGalleryIntent(4);
                        } else if (which == 1) {
                            if (whichImage == 1)
                                StartCameraIntent(1);
                            else
                                StartCameraIntent(2);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alertDialog = builder.create();

        //this makes the dialog pretty
        alertDialog.show();
        // getIdentifier returns 0 when the platform has no view id with that name. findViewById
        // then finds nothing, which is why the divider is null-checked before it is coloured.
        int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
        View divider = alertDialog.findViewById(dividerId);
        if (divider != null)
            divider.setBackgroundColor(getResources().getColor(R.color.GhostifyGreen));
    }


    /**
     * Start the android gallery up for the photo selection intent
     */
    private void StartGalleryIntent(int caller_id) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        // The field is reset first so that a failed createTempFile leaves it null and the request
        // is not started.
        PHOTO_FILE = null;
        try {
            PHOTO_FILE = createTempFile("Image" + caller_id);
        } catch (IOException ex) {
        }

        // Continue only if the File was successfully created
        if (PHOTO_FILE != null) {
            try {
                String title = getString(R.string.gallery_title);
                // The caller id becomes the request code, so a gallery pick for the background
                // comes back as 3 and one for the ghost as 4.
                startActivityForResult(Intent.createChooser(intent, title), caller_id);
            } catch (ActivityNotFoundException e) {
                // Log the error
                Log.e("Error", e.getMessage());
            }
        }
    }

    /**
     * Start the android camera up for the photo taking intent
     */
    private void StartCameraIntent(int caller_id) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera intent is sent only when some installed activity can handle
        // ACTION_IMAGE_CAPTURE; otherwise the tap does nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            PHOTO_FILE = null;
            try {
                PHOTO_FILE = createTempFile("Image" + caller_id);
            } catch (IOException ex) {
            }

            // Continue only if the File was successfully created
            if (PHOTO_FILE != null) {
                // The camera app writes its full image into this content URI, not into the result
                // intent. FileProvider requires the authority string to match a provider declared
                // with that authority.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this,
                                getApplicationContext()
                                        .getPackageName() + ".my.package.name.provider",
                                PHOTO_FILE));
                // Grants the receiving camera app permission on the content URI that points at the
                // temp file.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(takePictureIntent, caller_id);
            }
        }
    }

    /**
     * Common method to create a temp file
     *
     * @param filename The file name
     * @return File
     * @throws IOException when the filename can't be found/created
     */
    private File createTempFile(String filename) throws IOException {
        File file;
        File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        // Files go into a Ghostify folder under the public Pictures directory. If the folder is
        // missing and mkdirs fails, the method returns null instead of a file.
        File picsDir = new File(sdDir, "/Ghostify/");
        boolean doSave = true;
        if (!picsDir.isDirectory()) {
            doSave = picsDir.mkdirs();
        }

        if (doSave) {
            // createTempFile appends a unique number between the prefix and the suffix, so
            // repeated requests with the same caller id never reuse a name. For example, prefix
            // Image1 gives Image1<number>.jpg.
            file = File.createTempFile(
                    filename,  /* prefix */
                    ".jpg",         /* suffix */
                    picsDir      /* directory */
            );

            // Recording the path here is what lets onActivityResult find the camera photo for
            // codes 1 and 2. This must happen before the camera activity starts.
            APP_OPTIONS.setTempFileName(file.getAbsolutePath());
            MediaScannerConnection.scanFile(ImageSelectActivity.this, new String[]{APP_OPTIONS.getTempFileName()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } else {
            //directory could not be created
            file = null;
        }
        return file;
    }

    public class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The image button and the text button of each slot open the same source dialog, with
            // slot 1 for the background and slot 2 for the ghost.
            switch (v.getId()) {
                case R.id.button_selection_background:
                case R.id.button_image_selection_background:
                    ShowImageSourceDialog(1);
                    break;
                case R.id.button_selection_ghost:
                case R.id.button_image_selection_ghost:
                    ShowImageSourceDialog(2);
                    break;
                // Backward hands the current Options back to whoever started this screen, with
                // RESULT_OK, so the selections made here are not lost.
                case R.id.button_image_selection_backwards: {
                    Intent intent = new Intent(v.getContext(), GhostSelectActivity.class);
                    intent.putExtra("APP_OPTIONS", APP_OPTIONS);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                }
                // Request code 14 reaches onActivityResult with none of the handled codes, so a
                // return from GhostSelectActivity only triggers updateImages.
                case R.id.button_image_selection_forwards: {
                    Intent intent = new Intent(v.getContext(), GhostSelectActivity.class);

                    intent.putExtra("APP_OPTIONS", APP_OPTIONS);
                    startActivityForResult(intent, 14);
                    break;
                }
            }
        }
    }

    /*
        Result of opening another activity for a result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            //From camera
            if (requestCode != 3 && requestCode != 4) {
                if (requestCode == 1) {
                    Utils.Analytics_RegisterEvent(getApplication(), "ImageSource", "Camera_background");
                    //We wrote the file with the name from our function, get it
                    APP_OPTIONS.setPhotoPathImage1(APP_OPTIONS.getTempFileName());

                } else if (requestCode == 2) {
                    Utils.Analytics_RegisterEvent(getApplication(), "ImageSource", "Camera_ghost");
                    //We wrote the file with the name from our function, get it
                    APP_OPTIONS.setPhotoPathImage2(APP_OPTIONS.getTempFileName());

                } else if (requestCode == 9) {
                    //Capturing an image, get the contentUri
                    Utils.Analytics_RegisterEvent(getApplication(), "ImageSource", "Ghostcam_background");
                    // For code 9, the path comes from the returned intent's "contentUri" extra
                    // instead of the temp file.
                    APP_OPTIONS.setPhotoPathImage1(data.getStringExtra("contentUri"));

                } else if (requestCode == 10) {
                    Utils.Analytics_RegisterEvent(getApplication(), "ImageSource", "Ghostcam_ghost");
                    //Capturing an image, get the contentUri
                    APP_OPTIONS.setPhotoPathImage2(data.getStringExtra("contentUri"));
                }

            } else {
                //From Gallery
                Utils.Analytics_RegisterEvent(getApplication(), "ImageSource", "Gallery");

                // A gallery pick returns a content URI, which may not be readable as a plain file
                // path. It is therefore copied to local storage before use.
                Uri myUri = data.getData();
                // The request code travels with the URI, so the task knows whether to fill the
                // background slot (3) or the ghost slot (4).
                new DownloadImageTask(this).execute(myUri, requestCode);
            }
        }
        // This runs for every result, cancelled ones included. For gallery picks it runs before
        // the copy has finished, and the task's onPostExecute calls it again once the new path is
        // set.
        updateImages();
    }

    /**
     * Show the selected images on their buttons and enable the forward button once both are set
     */
    private void updateImages() {

        // Each slot is drawn only when its path is set. The bitmap is scaled to the stored screen
        // size and rotated by the amount EffectLibrary reports for that file.
        if (APP_OPTIONS.getPhotoPathImage1() != null) {
            Bitmap imageBitmap = Utils.getScaledAndRotatedBitmap(APP_OPTIONS.getPhotoPathImage1(), APP_OPTIONS.getScreenWidth(), APP_OPTIONS.getScreenHeight(), EffectLibrary.getRotation(APP_OPTIONS.getPhotoPathImage1()));
            ImageButton button_background = findViewById(R.id.button_image_selection_background);
            button_background.setImageBitmap(imageBitmap);
        }

        if (APP_OPTIONS.getPhotoPathImage2() != null) {
            Bitmap imageBitmap = Utils.getScaledAndRotatedBitmap(APP_OPTIONS.getPhotoPathImage2(), APP_OPTIONS.getScreenWidth(), APP_OPTIONS.getScreenHeight(), EffectLibrary.getRotation(APP_OPTIONS.getPhotoPathImage2()));
            ImageButton button_ghost = findViewById(R.id.button_image_selection_ghost);
            button_ghost.setImageBitmap(imageBitmap);
        }


        // Forward becomes enabled only when both paths are non-null. Once enabled, it is never
        // disabled again here.
        if (APP_OPTIONS.getPhotoPathImage1() != null && APP_OPTIONS.getPhotoPathImage2() != null) {
            ImageButton button_forward = findViewById(R.id.button_image_selection_forwards);
            button_forward.setBackground(ContextCompat.getDrawable(this, R.drawable.forward));
            button_forward.setEnabled(true);
        }
    }

    /**
     * Create a filename from string
     */
    private File generateFileName() throws IOException {
        // The timestamp prefix is passed to createTempFile, which also overwrites the recorded
        // temp file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        return createTempFile(imageFileName);
    }


    /**
     * Async task to download a URI and store in a file
     *
     */
    private class DownloadImageTask extends AsyncTask<Object, Void, String> {
        public DownloadImageTask(ImageSelectActivity act) {
            // An existing dialog is reused, so two copy tasks running at the same time share a
            // single dialog.
            if (dialog == null) dialog = new ProgressDialog(act);
        }

        /**
         * The system calls this to perform work in a worker thread
         * and delivers it the parameters given to AsyncTask.execute()
         */
        protected String doInBackground(Object... urls) {
            int ret = 0;
            int rotation = 0;
            // The arguments must arrive as a Uri followed by an Integer request code, in that
            // order, or these casts throw.
            Uri imageUri = (Uri) urls[0];
            int requestCode = (Integer) urls[1];
            String localfile = "";

            try {
                // A null return from generateFileName, when the folder cannot be made, throws here
                // and is caught as error -4.
                localfile = generateFileName().getAbsolutePath();
                ret = DownloadImage(imageUri, localfile);
            } catch (Exception e) {
                Log.e("Ghostify", "DownloadErr:");
                // -4: no local file to copy into
                ret = -4;
            }

            Log.e("Ghostify", imageUri.toString());
            Log.e("Ghostify", localfile);

            // A failed copy leaves the chosen image as it was.
            if (ret != 0) {
                // Any non-zero code (-1 to -6) leaves both image slots as they were.
                Log.e("Ghostify", "DownloadErr:" + ret);
                return "download failed";
            }

            // Code 3 fills the background slot and every other code fills the ghost slot. The
            // rotation stored here is the initial 0.
            if (requestCode == 3) {
                APP_OPTIONS.setPhotoPathImage1(localfile);
                APP_OPTIONS.setRotationImage1(rotation);
            } else {
                APP_OPTIONS.setPhotoPathImage2(localfile);
                APP_OPTIONS.setRotationImage2(rotation);
            }

            return "all well on the home front";
        }


        @Override
        protected void onPreExecute() {
            // Any dialog left from earlier is dismissed before the message is set and the dialog
            // is shown again.
            if (dialog != null) dialog.dismiss();
            dialog.setMessage(getString(R.string.progress_message_downloading));
            dialog.show();
        }

        protected void onPostExecute(String it) {
            try {
                if (dialog != null) dialog.dismiss();
                updateImages();
            } catch (Exception e) {

            } finally {
                // Clearing the shared field lets the next DownloadImageTask construct a new
                // dialog.
                dialog = null;
            }
        }

    }

    /**
     * Copy an image from a content URI into a local file
     *
     * @param imageURI      The image
     * @param localfilename Local filename to save to
     * @return 0 on success, a negative error code otherwise
     */
    private int DownloadImage(Uri imageURI, String localfilename) {
        InputStream is;
        OutputStream os = null;
        int status = 0;
        // Failing to open the content URI returns -1, and a null stream returns -2. Neither case
        // has created an output file yet.
        try {
            is = getContentResolver().openInputStream(imageURI);
            if (is == null) return -2;
        } catch (Exception e) {
            return -1;
        }
        try {
            File saveTo = new File(localfilename);

            try {
                os = new FileOutputStream(saveTo);
            } catch (Exception e) {
                is.close();
                return -3;
            }

            // The copy runs in 1024-byte chunks until read returns -1, counting the total bytes
            // written.
            byte[] buffer = new byte[1024];
            int len;
            int totallen = 0;
            while ((len = is.read(buffer)) != -1) {
                totallen += len;
                os.write(buffer, 0, len);
            }
            os.close();
            is.close();
            // A copy of 0 or 1 byte counts as a failure: a 1-byte source gives totallen 1 and
            // returns -5.
            if (totallen > 1) return status;

            return -5;

        } catch (Exception e) {

        } finally {
            // This cleanup runs on every exit from the try, including the returns above. It closes
            // both streams again and ignores any errors from doing so.
            try {
                os.close();
            } catch (Exception e) {
            }
            try {
                is.close();
            } catch (Exception e) {
            }
        }
        // Reached only when the copy loop or its closing step threw an exception.
        return -6;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The progress dialog is dismissed whenever the screen stops, pauses or is destroyed, so
        // it never remains shown after the screen goes away.
        if (dialog != null) dialog.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null) dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) dialog.dismiss();
    }

}
