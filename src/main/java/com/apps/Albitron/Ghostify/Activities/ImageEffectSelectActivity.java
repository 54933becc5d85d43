/*
 * Presents a grid of image effects and hands the chosen one back to the activity that started this
 * screen for a result. Every effect button and label is registered with this activity as its click
 * listener. A tap maps the tapped view's id to a Utils.Effects value, puts it into the result
 * intent and finishes, so one tap always ends the screen.
 */
package com.apps.Albitron.Ghostify.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.apps.Albitron.Ghostify.Helpers.Utils;
import com.apps.Albitron.Ghostify.R;

public class ImageEffectSelectActivity extends baseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_5_image_effect_select);

        // Each effect has an image button and a text label, and both register this activity as
        // their listener, so a tap on either one reaches onClick carrying its own view id.
        ImageButton blackandwhite_button_both = findViewById(R.id.blackandwhite_button_both);
        blackandwhite_button_both.setOnClickListener(this);

        TextView blackandwhite_text_both = findViewById(R.id.blackandwhite_text_both);
        blackandwhite_text_both.setOnClickListener(this);

        ImageButton noise_button_both = findViewById(R.id.noise_button_both);
        noise_button_both.setOnClickListener(this);

        TextView noise_text_both = findViewById(R.id.noise_text_both);
        noise_text_both.setOnClickListener(this);

        ImageButton vignette_button_both = findViewById(R.id.vignette_button_both);
        vignette_button_both.setOnClickListener(this);

        TextView vignette_text_both = findViewById(R.id.vignette_text_both);
        vignette_text_both.setOnClickListener(this);

        ImageButton sepia_button_both = findViewById(R.id.sepia_button_both);
        sepia_button_both.setOnClickListener(this);

        TextView sepia_text_both = findViewById(R.id.sepia_text_both);
        sepia_text_both.setOnClickListener(this);

        ImageButton bright_button_both = findViewById(R.id.bright_button_both);
        bright_button_both.setOnClickListener(this);

        TextView bright_text_both = findViewById(R.id.bright_text_both);
        bright_text_both.setOnClickListener(this);

        // The rotate and flip buttons have no text label, so each of these effects is reached
        // through a single id.
        ImageButton button_rotate_left = findViewById(R.id.button_rotate_left);
        button_rotate_left.setOnClickListener(this);

        ImageButton button_rotate_right = findViewById(R.id.button_rotate_right);
        button_rotate_right.setOnClickListener(this);

        ImageButton button_flip = findViewById(R.id.button_flip);
        button_flip.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent returnIntent = new Intent();

        Utils.Effects NEW_EFFECT = null;
        // Ids come in pairs, the button and the label of one effect, so each pair falls through to
        // one assignment: a tap on noise_text_both sets NOISE_BOTH just as noise_button_both does.
        // An id with no matching case leaves the effect null.
        switch(v.getId()) {
            case R.id.ghost_button_both:
            case R.id.ghost_text_both:
                NEW_EFFECT = Utils.Effects.GHOST_BOTH;
                break;
            case R.id.blackandwhite_button_both:
            case R.id.blackandwhite_text_both:
                NEW_EFFECT = Utils.Effects.BLACKANDWHITE_BOTH;
                break;
            case R.id.noise_button_both:
            case R.id.noise_text_both:
                NEW_EFFECT = Utils.Effects.NOISE_BOTH;
                break;
            case R.id.vignette_button_both:
            case R.id.vignette_text_both:
                NEW_EFFECT = Utils.Effects.VIGNETTE_BOTH;
                break;
            case R.id.sepia_button_both:
            case R.id.sepia_text_both:
                NEW_EFFECT = Utils.Effects.SEPIA_BOTH;
                break;
            case R.id.bright_button_both:
            case R.id.bright_text_both:
                NEW_EFFECT = Utils.Effects.BRIGHTNESS_BOTH;
                break;
            case R.id.cf_button_image2:
            case R.id.cf_text_image2:
                NEW_EFFECT = Utils.Effects.CENTRE_FADE_IMAGE_2;
                break;
            case R.id.button_rotate_left:
                NEW_EFFECT = Utils.Effects.ROTATE_LEFT;
                break;
            case R.id.button_rotate_right:
                NEW_EFFECT = Utils.Effects.ROTATE_RIGHT;
                break;
            case R.id.button_flip:
                NEW_EFFECT = Utils.Effects.FLIP;
                break;
        }

        // The caller must read the value back under the same key "EFFECT". Enum constants are
        // Serializable, so putExtra stores the value as a Serializable extra.
        returnIntent.putExtra ("EFFECT", NEW_EFFECT);

        // The result is set before finish() so the caller's onActivityResult receives RESULT_OK
        // together with this intent.
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }
}
