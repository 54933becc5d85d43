/*
 * Entry screen where the user picks between the autocamera and manual image sources. onCreate
 * first checks the camera, storage and internet permissions, then either builds the screen at once
 * or requests them. After a request, the screen is built in onRequestPermissionsResult only if
 * every permission is granted. The Options object is created here and handed to the chosen screen
 * with startActivityForResult, and Options sent back in a result replace it. After the autocamera
 * screen returns OK, the two file paths it sends are stored and the ghost selection screen is
 * opened.
 */
package com.apps.Albitron.Ghostify.Activities;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.apps.Albitron.Ghostify.Helpers.Options;
import com.apps.Albitron.Ghostify.Helpers.Utils;
import com.apps.Albitron.Ghostify.R;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class SourceSelectActivity extends baseActivity {
    private Options APP_OPTIONS;

    /**
     * Requested together under request code 1; onRequestPermissionsResult does not check the code.
     */
    private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET};
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean result = true;
        // A single denial fails the whole set; an empty grantResults array leaves result true and
        // the screen is built.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                result = false;
            }
        }
        if (!result) {
            Toast.makeText(this, R.string.insufficient_permissions, Toast.LENGTH_LONG).show();
            // Without the permissions the screen closes instead of showing its layout.
            finish();
        } else {
            afterGotPermission();
        }
    }

    private boolean hasMissingPermissions(String[] permissions) {
        // Runtime permission checks apply only above API 22 (LOLLIPOP_MR1).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (permissions == null) {
                // A null list counts as nothing missing.
                return false;
            }

            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(this, permission)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Returns as soon as one permission is found not granted.
                    return true;
                }
            }

            return false;
        } else {
            // At API 22 and below this reports permissions as missing, so onCreate calls
            // requestPermissions there too and the screen is built from its callback.
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set only once the permissions are confirmed, either here or in
        // onRequestPermissionsResult.
        if (hasMissingPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        } else {
            afterGotPermission();
        }

        // Runs after either branch; when a request is pending, Crashlytics starts before the
        // screen is built.
        Fabric.with(this, new Crashlytics());
    }

    protected void afterGotPermission() {
        setContentView(R.layout.activity_1_source_selection);

        LinearLayout ll = findViewById(R.id.adView);
        Utils.ApplyAd(ll, this, getString(R.string.banner_ad_unit_id_debug), getString(R.string.banner_ad_unit_id));
        Utils.Analytics_RegisterScreen(this.getApplication(), "SourceSelect");

        // Options are created only when none exist yet.
        if (APP_OPTIONS == null) {
            ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
            // getMemoryClass gives the app's approximate heap limit in megabytes, and the Options
            // are built with it.
            APP_OPTIONS = new Options(am.getMemoryClass());
        }

        ClickListener myClickListener = new ClickListener();

        // The whole row and its button share one listener, so either starts the same flow.
        LinearLayout layout_autocamera = findViewById(R.id.layout_source_selection_autocamera);
        layout_autocamera.setOnClickListener(myClickListener);

        ImageButton button_autocamera = findViewById(R.id.button_source_selection_autocamera);
        button_autocamera.setOnClickListener(myClickListener);

        LinearLayout layout_manual = findViewById(R.id.layout_source_selection_manual);
        layout_manual.setOnClickListener(myClickListener);

        ImageButton button_manual = findViewById(R.id.button_source_selection_manual);
        button_manual.setOnClickListener(myClickListener);
    }

    public class ClickListener implements View.OnClickListener {
        //***** onClick *****
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_source_selection_autocamera:
                case R.id.button_source_selection_autocamera:
                    APP_OPTIONS.setCurrentSource(Utils.ImageSources.AUTOCAMERA);
                    Intent intent = new Intent(v.getContext(), AutocameraActivity.class);
                    intent.putExtra("APP_OPTIONS", APP_OPTIONS);
                    // Request code 13 marks the autocamera flow, which onActivityResult handles.
                    startActivityForResult(intent, 13);
                    break;

                case R.id.layout_source_selection_manual:
                case R.id.button_source_selection_manual:
                    APP_OPTIONS.setCurrentSource(Utils.ImageSources.MANUAL);
                    Intent intent1 = new Intent(v.getContext(), ImageSelectActivity.class);
                    intent1.putExtra("APP_OPTIONS", APP_OPTIONS);
                    // Request code 12 marks the manual flow; onActivityResult only takes its
                    // returned Options.
                    startActivityForResult(intent1, 12);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored and the current Options are kept.
        if (resultCode == RESULT_OK) {
            // Options returned in the extras replace the current ones; if none are returned, the
            // current ones stay.
            if (data.getExtras().getSerializable("APP_OPTIONS") != null){
                APP_OPTIONS = (Options)data.getExtras().getSerializable("APP_OPTIONS");
            }
            switch (requestCode) {
                case 13:
                    // FILE1 becomes image 1, which SaveOrShareActivity uses as the background, and
                    // FILE2 becomes image 2, the ghost.
                    APP_OPTIONS.setPhotoPathImage1(data.getExtras().getString("FILE1"));
                    APP_OPTIONS.setPhotoPathImage2(data.getExtras().getString("FILE2"));

                    // Go to Ghost Select upon return
                    Intent intent = new Intent(getApplicationContext(), GhostSelectActivity.class);
                    intent.putExtra("APP_OPTIONS", APP_OPTIONS);
                    // Request code 14; when it returns, onActivityResult only takes the returned
                    // Options.
                    startActivityForResult(intent, 14);
            }
        }
    }
}
