/*
 * Lets the user pick one of six ghost effects and returns the choice to the calling screen. Each
 * effect has an image button and a text label, both wired to the same onClick, so tapping either
 * one picks the same effect. The choice goes back as the EFFECT extra with RESULT_OK, and the
 * screen closes at once. No options object is returned, so the caller keeps its own.
 */
package com.apps.Albitron.Ghostify.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.apps.Albitron.Ghostify.Helpers.Utils;
import com.apps.Albitron.Ghostify.R;

public class GhostEffectSelectActivity extends baseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_4_ghost_effect_select);




        // add onclick listeners for the effect buttons and their labels
        ImageButton ghost_button_both = findViewById(R.id.ghost_button_both);
        // The activity itself is the click listener for all twelve views, six buttons and six
        // labels.
        ghost_button_both.setOnClickListener(this);
        TextView ghost_text_both = findViewById(R.id.ghost_text_both);
        ghost_text_both.setOnClickListener(this);

        ImageButton blackandwhite_button_both = findViewById(R.id.blackandwhite_button_both);
        blackandwhite_button_both.setOnClickListener(this);
        TextView blackandwhite_text_both = findViewById(R.id.blackandwhite_text_both);
        blackandwhite_text_both.setOnClickListener(this);

        ImageButton cf_button_image_2 = findViewById(R.id.cf_button_image2);
        cf_button_image_2.setOnClickListener(this);
        TextView cf_text_image2 = findViewById(R.id.cf_text_image2);
        cf_text_image2.setOnClickListener(this);

        ImageButton sepia_button_both = findViewById(R.id.sepia_button_both);
        sepia_button_both.setOnClickListener(this);
        TextView sepia_text_both = findViewById(R.id.sepia_text_both);
        sepia_text_both.setOnClickListener(this);

        ImageButton bright_button_both = findViewById(R.id.bright_button_both);
        bright_button_both.setOnClickListener(this);
        TextView bright_text_both = findViewById(R.id.bright_text_both);
        bright_text_both.setOnClickListener(this);

        ImageButton noise_button_both = findViewById(R.id.noise_button_both);
        noise_button_both.setOnClickListener(this);
        TextView noise_text_both = findViewById(R.id.noise_text_both);
        noise_text_both.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A fresh result intent carries only the chosen effect.
        final Intent intent = new Intent();
        // Stays null if the clicked view matches no case.
        Utils.Effects NEW_EFFECT=null;

        switch ( v.getId() ) {

            // Each label shares a case with its button, so either one yields the same effect.
            case R.id.noise_text_both:
            case R.id.noise_button_both:
                NEW_EFFECT = Utils.Effects.NOISE_GHOST;
                break;

            case R.id.cf_text_image2:
            case R.id.cf_button_image2:
                NEW_EFFECT= Utils.Effects.CENTRE_FADE_IMAGE_2;
                break;
            case R.id.blackandwhite_button_both:
            case R.id.blackandwhite_text_both:
                NEW_EFFECT = Utils.Effects.BLACKANDWHITE_GHOST;
                break;

            case R.id.bright_text_both:
            case R.id.bright_button_both:
                    NEW_EFFECT = Utils.Effects.BRIGHTNESS_GHOST;
                break;

            case R.id.sepia_text_both:
            case R.id.sepia_button_both:
                    NEW_EFFECT = Utils.Effects.SEPIA_GHOST;
                break;

            case R.id.ghost_text_both:
            case R.id.ghost_button_both:
                // The caller handles GHOST_BOTH through its default branch, which adjusts the
                // opacity of both images.
                NEW_EFFECT = Utils.Effects.GHOST_BOTH;
                break;
        }
        // Sent even when null; the caller checks EFFECT for null before applying it.
        intent.putExtra("EFFECT", NEW_EFFECT);
        setResult(RESULT_OK, intent);
        // Finishing hands control back to the caller's onActivityResult with the request code it
        // used to start this screen.
        finish();
    }
}
