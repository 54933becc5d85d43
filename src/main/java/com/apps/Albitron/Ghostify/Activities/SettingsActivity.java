/*
 * Settings screen that shows and edits four stored preferences: one tips checkbox and three seek
 * bars. onCreate reads each value with a default and only then attaches the listeners, so setting
 * the initial state writes nothing back. While a bar is dragged, onProgressChanged only refreshes
 * its label; the value is saved in onStopTrackingTouch. The image size is stored as the raw
 * progress but shown with 300 added.
 */
package com.apps.Albitron.Ghostify.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.apps.Albitron.Ghostify.Helpers.Utils;
import com.apps.Albitron.Ghostify.R;

public class SettingsActivity extends baseActivity implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        ImageButton imgClose = findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });

        CheckBox showTips = findViewById(R.id.showTipsAgain);
        // Checked only when all three tip preferences are true; each defaults to true, so with
        // nothing stored the box starts checked.
        showTips.setChecked(
                Utils.getSharedPrefsBool(getString(R.string.preferences_show_tips), this, true) &&
                Utils.getSharedPrefsBool(getString(R.string.preferences_show_camera_tips), this, true) &&
                Utils.getSharedPrefsBool(getString(R.string.preferences_show_CF_tips), this, true));
        // Attached after setChecked so the initial state does not fire onCheckedChanged and
        // rewrite the preferences.
        showTips.setOnCheckedChangeListener(this);

        SeekBar autocameraDelay = findViewById(R.id.delay_seconds_1);
        // Defaults to 4 when nothing is stored. The listener is attached afterwards, so this
        // setProgress does not reach onProgressChanged, and the label is filled in by hand below.
        autocameraDelay.setProgress(Utils.getSharedPrefsInt(getString(R.string.preferences_delay_seconds_1), this, 4));
        autocameraDelay.setOnSeekBarChangeListener(this);
        TextView delay_1_tv = findViewById(R.id.delay_1_current_progress);
        delay_1_tv.setText(String.valueOf(autocameraDelay.getProgress()));

        SeekBar autocameraDelay2 = findViewById(R.id.delay_seconds_2);
        // Defaults to 5; the label is filled in the same way as the first delay.
        autocameraDelay2.setProgress(Utils.getSharedPrefsInt(getString(R.string.preferences_delay_seconds_2), this, 5));
        autocameraDelay2.setOnSeekBarChangeListener(this);
        TextView delay_2_tv = findViewById(R.id.delay_2_current_progress);
        delay_2_tv.setText(String.valueOf(autocameraDelay2.getProgress()));

        final SeekBar imageSize = findViewById(R.id.settings_image_size);
        // The default progress of 500 is shown as 800.
        imageSize.setProgress(Utils.getSharedPrefsInt(getString(R.string.preferences_image_size), this, 500));
        imageSize.setOnSeekBarChangeListener(this);
        TextView size_tv = findViewById(R.id.settings_image_size_current_progress);
        // The label shows progress plus 300, matching onProgressChanged.
        size_tv.setText(String.valueOf(imageSize.getProgress() + 300));
    }

    @Override
    public void onCheckedChanged(CompoundButton cb, boolean check) {
        switch (cb.getId()) {
            case R.id.showTipsAgain:
                // The one checkbox drives all three tip preferences, so here they are written
                // together with the same value.
                Utils.setSharedPrefsBool(getString(R.string.preferences_show_tips), cb.isChecked(), this);
                Utils.setSharedPrefsBool(getString(R.string.preferences_show_camera_tips), cb.isChecked(), this);
                Utils.setSharedPrefsBool(getString(R.string.preferences_show_CF_tips), cb.isChecked(), this);
            // The showTipsAgain case falls through to this break, which changes nothing.
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.delay_seconds_1:
                TextView delay_1_tv = findViewById(R.id.delay_1_current_progress);
                delay_1_tv.setText(String.valueOf(seekBar.getProgress()));
                break;
            case R.id.delay_seconds_2:
                TextView delay_2_tv = findViewById(R.id.delay_2_current_progress);
                delay_2_tv.setText(String.valueOf(seekBar.getProgress()));
                break;
            case R.id.settings_image_size:
                TextView size_tv = findViewById(R.id.settings_image_size_current_progress);
                // Same 300 offset as in onCreate; for example, progress 500 shows 800.
                size_tv.setText(String.valueOf(seekBar.getProgress() + 300));
                break;
            default:
                break;
        }
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar sb) {
        switch (sb.getId()) {
            case R.id.delay_seconds_1:
                Utils.setSharedPrefsInt(getString(R.string.preferences_delay_seconds_1), sb.getProgress(), this);
                break;
            case R.id.delay_seconds_2:
                Utils.setSharedPrefsInt(getString(R.string.preferences_delay_seconds_2), sb.getProgress(), this);
                break;
            case R.id.settings_image_size:
                // Falls through to the default break.
                Utils.setSharedPrefsInt(getString(R.string.preferences_image_size), sb.getProgress(), this);
            default:
                break;
        }
    }

}
