/*
 * Shows a sequence of tips in one AlertDialog by stepping through parallel arrays of image
 * resource ids, texts and overlay types passed in the fragment arguments. onCreateDialog reads the
 * arrays, builds and shows the dialog, then replaces the positive button's listener so each press
 * advances tip_count and calls UpdateTip instead of closing. UpdateTip refreshes the title, the
 * text, a downsampled main image and an optional tick or cross overlay for the current index. The
 * press after the last tip dismisses the dialog, and the static helpers decode resources at a size
 * given in dp.
 */
package com.apps.Albitron.Ghostify.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.Albitron.Ghostify.R;

public class Dialog_Tips extends DialogFragment {

	//Image views
	private ImageView viewIm;
	private ImageView viewOverlayIm;
	private TextView viewTxt;
	
	/**
	 * Index of the tip on screen, shared by the button listener and UpdateTip; it runs from 0 up
	 * to nTips, and reaching nTips means the dialog is dismissed.
	 */
	private int tip_count;
	private int[] tipimages = null;
	private String[] tiptext = null;
	private int[] tiptype = null;
	/**
	 * Taken from the image array's length; the text and type arrays are read with the same index,
	 * so they must be at least this long.
	 */
	private int nTips = 0;
	
	public Dialog_Tips()
	{
		
	}
	
	/**
	 * Packs the three parallel arrays into the argument Bundle, which onCreateDialog reads back by
	 * the same keys.
	 */
	public static Dialog_Tips newInstance(Activity activity, int[] imids, String[] txt, int[] type){
		
		Dialog_Tips frag = new Dialog_Tips();
		Bundle args = new Bundle();
		args.putIntArray("images", imids);
		args.putStringArray("text", txt);
		args.putIntArray("type", type);
		frag.setArguments(args);
        return frag;
     }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
    	// Sizes the dialog window to its content instead of the default dialog width.
    	getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

    public  Dialog onCreateDialog(Bundle savedInstanceState) {
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        tipimages = getArguments().getIntArray("images");
        
        tiptext = getArguments().getStringArray("text");
        
        tiptype = getArguments().getIntArray("type");
        
        nTips = tipimages.length;
        
        LayoutInflater inflater = getActivity().getLayoutInflater();
        
        final AlertDialog dialog;
        
        View layout = inflater.inflate(R.layout.dialog_tips, null); 
        
        builder.setView(layout);
        
        viewTxt = layout.findViewById(R.id.text);
        viewIm = layout.findViewById(R.id.image);
        viewOverlayIm = layout.findViewById(R.id.imageoverlay);
        
        String title = getTipTitle(nTips, tip_count);
        
        int posbutton = R.string.button_text_next;
        // A single tip gets the Done label at once; otherwise the label changes to Done only when
        // the listener reaches the last tip.
        if(nTips < 2) {posbutton = R.string.button_text_done; }
                
        builder.setTitle(title)
        		.setPositiveButton(posbutton, 
        				new DialogInterface.OnClickListener() {
		         
		        	public void onClick(DialogInterface dialog, int id) {
					//This method is overridden after
		        	}
		        });
        
        dialog = builder.create();
        
        // Shown here, inside onCreateDialog, because AlertDialog creates its buttons only once
        // shown, so getButton below would return null before this call.
        dialog.show();
        
        //Override the positive button here, to stop dialog from auto-dismissing by pressing next
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // With 3 tips, presses move tip_count from 0 to 1 (Next), from 1 to 2 (label
                // switches to Done), and from 2 to 3, which is not below nTips and dismisses.
                tip_count++;
                
                if (tip_count < nTips)
                {
                	if(tip_count == nTips - 1)
                	{
                		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.button_text_done);
                	}
                	else
                	{
                		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.button_text_next);
                	}
                	
                	UpdateTip();
                		
                }
                else
                {
                	 if (dialog != null && dialog.isShowing()) {
                		 
             			dialog.dismiss();
                	 }
                } 
             
            }      
			
        });
        
        

        // Set after the listener is attached so the first UpdateTip call loads tip 0.
        tip_count = 0;
        
        UpdateTip();
        
        return dialog;
      
    }
    
    private String getTipTitle(int nTips, int tip_count)
    {
    	String title = "";
    	
    	if (nTips > 1)
		{
    		// For 3 tips and tip_count 0 this gives the tip name, "1", the separator string and
    		// "3", joined by spaces.
    		title = getString(R.string.tip_name) + " " + (tip_count + 1) + " " + getString(R.string.tip_separator) + " " + nTips;
		}
		else
		{
			title = getString(R.string.tip_name);
		}
    	
    	return title;
    }
    
    private void UpdateTip()
    {
    	Dialog d = getDialog();
    	
    	// getDialog is still null during the call from onCreateDialog, since the fragment holds
    	// the dialog only after that method returns; the builder's title covers that first tip.
    	if (d != null)
    	{
    		d.setTitle(getTipTitle(nTips, tip_count));
    	}
    	
		viewTxt.setText(tiptext[tip_count]);
		
		int imsize_dp = 256;
		
		// 256 dp becomes 768 px on a 480 dpi screen (256 × 480 / 160).
		int viewSize = (int) DpToPx(imsize_dp, getResources());
			
		Bitmap bmp = LoadBitmapFromResource(getResources(), tipimages[tip_count], viewSize, viewSize, false, Bitmap.Config.RGB_565);						
						
		viewIm.setImageBitmap(bmp);
		
		// Type 1 overlays a cross and type 2 a tick; other positive types set a null bitmap, and
		// types of 0 or below leave the overlay view as it was.
		if (tiptype[tip_count] > 0)
		{
			imsize_dp = 50;
			viewSize = (int) DpToPx(imsize_dp, getResources());
			
			Bitmap bmp2 = null;
			if (tiptype[tip_count] == 1)
			{
				bmp2 = LoadBitmapFromResource(getResources(), R.drawable.ic_cross, viewSize, viewSize, false, Bitmap.Config.RGB_565);	
			}
			else if (tiptype[tip_count] == 2)
			{
				bmp2 = LoadBitmapFromResource(getResources(), R.drawable.ic_tick, viewSize, viewSize, false, Bitmap.Config.RGB_565);
			}
			viewOverlayIm.setImageBitmap(bmp2);
		}
    }
    
    public static Bitmap LoadBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight, boolean bInscaled, Bitmap.Config pixelformat) {
		
		final BitmapFactory.Options options = new BitmapFactory.Options();

	    // The first pass reads only the image's dimensions without allocating pixels, so the
	    // sample size can be chosen before the real decode.
	    options.inJustDecodeBounds = true;
	    
	     BitmapFactory.decodeResource(res, resId, options);

	     // Calculate inSampleSize
	    options.inSampleSize = CalcDownScale_Icons(options.outWidth, options.outHeight, reqWidth, reqHeight);
	    
	    options.inJustDecodeBounds = false;
	    
	    options.inScaled = bInscaled; //controls density scaling of the decoded bitmap
	     		    
	    options.inPreferredConfig = pixelformat;

	    return BitmapFactory.decodeResource(res, resId, options);
	     
	}
	
	private static int CalcDownScale_Icons(int imwidth, int imheight, int reqWidth, int reqHeight) {

		int inSampleSize = 1;
		
		// Uses the ratio of the image's shorter side to the requested size, rounded: 1024x768 for
		// 256x256 gives round(768/256) = 3, and 600x900 gives round(600/256) = 2.
		if (imheight > reqHeight || imwidth > reqWidth) {
			if (imwidth > imheight)
			{
				inSampleSize = Math.round((float) imheight / reqHeight);
			}
			else
			{
				inSampleSize = Math.round((float) imwidth / reqWidth);
			}
		}
		
		// Rounding can give 0, e.g. 300x100 for 256x256 gives round(100/256) = 0, so the factor is
		// raised to 1, meaning no downsampling.
		if (inSampleSize < 1) inSampleSize = 1;
		
		return inSampleSize;
		
	}
	
	public static float DpToPx(float dp, Resources r){
		DisplayMetrics metrics = r.getDisplayMetrics();
		
		// DENSITY_DEFAULT is 160 dpi, so 50 dp on a 320 dpi screen gives 100 px.
		float pixels = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
		
		//Return a value of at least 1 pixel
		if(pixels < 1) pixels = 1;
		
		return pixels;
	}
	
}
