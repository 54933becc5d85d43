/*
 * Per-pixel photo effects that blend a ghost image over a background and finish the combined
 * result. applyGhostEffects adjusts each pixel of the second bitmap (greyscale, brightness, sepia,
 * noise) and blends it into the first, either everywhere or only near the given points.
 * applyImageEffects applies similar adjustments plus a vignette to one bitmap, then rotates, flips
 * and optionally watermarks it. The six static colour fields hold the current pixel's channels:
 * the main loops load them, the apply helpers change them in place, and the loop clamps them when
 * writing back, so those helpers only make sense inside such a loop. Other methods mark a
 * selection preview, pick power-of-two scale factors and read EXIF orientation.
 */
package com.apps.Albitron.Ghostify.Helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;
import java.util.Random;

public class EffectLibrary {

	/**
	 * Working channels of the pixel being processed, kept as doubles so successive adjustments may
	 * leave 0-255 before the final clamp.
	 */
	private static double background_r;
	private static double background_g;
	private static double background_b;
	/**
	 * Same for the ghost pixel, which is adjusted before being blended into the background values.
	 */
	private static double ghost_r;
	private static double ghost_g;
	private static double ghost_b;
	
	/**
	 * Returns a new bitmap the size of bmp1; bmp2 is read over the same width and height, so it
	 * must be at least that large. clickedX and clickedY are parallel point arrays in bmp1's pixel
	 * coordinates, and BRIGHTNESS and GREYSCALE are neutral at 50.
	 */
	public static Bitmap applyGhostEffects(Bitmap bmp1, Bitmap bmp2, int BRIGHTNESS, int radius, int[] clickedX,
			int[] clickedY, int opacity, int GREYSCALE, int noiseFactor, int intensity)
	{
		int depth = 30;
		
		//Noise settings
		int noiseRepeatPercentage = 25;
		Random random = new Random();
		
		// 0-50 decreases image brightness
		// 50 makes no adjustment, 1 in 1
		// 50-100 increases image brightness 
		int Brightness = BRIGHTNESS - 50;
		// Brightness / 4 is integer division before the float conversion, and the result is
		// squared keeping its sign: BRIGHTNESS 70 gives 20/4 = 5 and an offset of +25, 30 gives
		// -25, and 52 gives 0.
		float scaledBrightness = Brightness / 4;
		        
		Brightness = (int)(Math.abs(scaledBrightness) * scaledBrightness);
		        
		// fGrey runs from -1 at GREYSCALE 0 to +1 at 100. At -1 each channel becomes the grey
		// average, since c + (c - grey)(-1) = grey; positive values push channels further from
		// grey, e.g. 75 gives 0.5 and a 50% larger offset.
		float fGrey = (GREYSCALE - 50) * 2;
		
		if (fGrey != 0)
			fGrey = fGrey/100;
		
		int width = bmp1.getWidth();
		int height = bmp1.getHeight();
		
		// The noise tile covers a quarter of each dimension and is repeated across the image by
		// the modulo lookups in the noise helpers.
		int noiseWidth = (int)((width * (noiseRepeatPercentage/100f)));
		int noiseHeight = (int)((height * (noiseRepeatPercentage/100f)));
		
		int[] noise_pixels = new int[noiseWidth*noiseHeight];
				
		for(int nw = 0; nw < noiseWidth; nw++)
		{
			for(int nh = 0; nh < noiseHeight; nh++)
			{
				
				if (noiseFactor > 0)
				{
					// nextInt(2n) minus n gives offsets from -n to n-1, so noiseFactor 10 yields
					// -10 to 9; the same offset is added to all three channels, so noise changes
					// brightness but not hue.
					noise_pixels[(nw*noiseHeight) + nh] = (random.nextInt(noiseFactor * 2));
					noise_pixels[(nw*noiseHeight) + nh] = noise_pixels[(nw*noiseHeight) + nh] - noiseFactor;
				}
				else
				{
					noise_pixels[(nw*noiseHeight) + nh] = 0;
				}
			}
		}
		
		int[] source_pixels = new int[width*height]; //Pixels from background image
		int[] dest_pixels = new int[width*height]; //Pixels from overlayed image
			
		bmp1.getPixels(source_pixels, 0, width, 0, 0, width, height);
		
		float maxO = opacity / 100f;
		float RADIUS = radius/100f;
		
		int maxCircleSize = Math.max(width, height);
		// The radius is a percentage of half the longer side: 400x300 with radius 50 gives 200 ×
		// 0.5 = 100 px, and the loop compares against 10000 so pixels outside the circle need no
		// square root.
		int maxCircleRadius = (int)(((maxCircleSize/2) * RADIUS));
		
		bmp1.getPixels(source_pixels, 0, width, 0, 0, width, height);
		bmp2.getPixels(dest_pixels, 0, width, 0, 0, width, height);
		
		int index = 0;
		double greyColour;
		int circleRadiusSquared = maxCircleRadius * maxCircleRadius;
			
		for (int y = 0; y < height; y++)
		{
		    for (int x = 0; x < width; x++)
			{
				
		    	index = y * width + x;
		    	
		        int source = source_pixels[index];
		
		        background_r = Color.red(source);
		        background_g = Color.green(source);
		        background_b = Color.blue(source);
		
		        int dest = dest_pixels[index];
		
		        ghost_r = Color.red(dest);
		        ghost_g = Color.green(dest);
		        ghost_b = Color.blue(dest);
	
		        // The grey average comes from the unadjusted ghost pixel and is reused by both
		        // greyscale and sepia.
		        greyColour = (ghost_r + ghost_g + ghost_b) / (3.0);
		        
		        //Apply ghost manipulation
		        if(GREYSCALE != 50)
		        	applyGreyscaleGhost(fGrey, greyColour);
		        
		        if(BRIGHTNESS != 50)
		        	applyBrightnessGhost(Brightness);
		
		        if (intensity > 0)
		        	applySepiaGhost(intensity, depth, greyColour);
		        
		        if (noiseFactor > 0)
		        	applyNoiseGhost(noiseWidth, noiseHeight, noise_pixels, y, x);
		        
		        // Outside the radius the back image is used
		        // Inside the radius the ghost is mixed with the back image according to the opacity field value		
		        if (radius < 100)
		        {
		        	// Starts at width² + height², above any in-image squared distance, then keeps
		        	// the squared distance to the nearest clicked point; with no points no pixel
		        	// falls inside the circle, so every pixel keeps its background colour.
		        	int distanceFromCentre = ((width * width) + (height * height));
		        	for(int i=0; i<clickedX.length; i++) {
		        		distanceFromCentre = Math.min(distanceFromCentre, ((clickedX[i] - x) * (clickedX[i] - x)) + ((clickedY[i] - y) * (clickedY[i] - y)));
		        	}
		            if ( distanceFromCentre < circleRadiusSquared ) {
		                distanceFromCentre = (int) Math.sqrt((float) distanceFromCentre);
		                // With maxCircleRadius 100, a pixel 30 px away gives 1 - 0.3 = 0.7, over
		                // 0.5 so full strength; at 80 px it gives 0.2, doubled to 0.4, and with
		                // opacity 50 that pixel takes 20% of the ghost. Radius 0 makes the squared
		                // radius 0, so this branch is never entered.
		                double OpacityAdjust = (float) distanceFromCentre/maxCircleRadius;
		                //This gives a value of 0-1, so we invert it so it is 1 at the click point.
		                OpacityAdjust = 1 - OpacityAdjust;
		                
		                if(OpacityAdjust > 0.5)
		                	OpacityAdjust = 1;
		                else
		                	OpacityAdjust = OpacityAdjust*2;
		                
		                background_r = background_r + ((ghost_r - background_r) * OpacityAdjust * maxO);
		                background_g = background_g + ((ghost_g - background_g) * OpacityAdjust * maxO);
		                background_b = background_b + ((ghost_b - background_b) * OpacityAdjust * maxO);
		          	}
		        }
		        else
		        {
		        	// At radius 100 or more the ghost is blended at the same opacity over the
		        	// whole image.
		        	background_r = background_r + ((ghost_r - background_r) * maxO);
		     		background_g = background_g + ((ghost_g - background_g) * maxO);
		     		background_b = background_b + ((ghost_b - background_b) * maxO);
		        }
		            
		        // Channels are truncated and clamped to 0-255 only here; Color.rgb makes the
		        // written pixel fully opaque.
		        source_pixels[index] = Color.rgb(Math.max(Math.min((int) background_r, 255), 0), Math.max(Math.min((int) background_g, 255), 0), Math.max(Math.min((int) background_b, 255), 0));
			}
		}
		
		Bitmap bmOut = Bitmap.createBitmap(width, height, bmp1.getConfig());
		
		bmOut.setPixels(source_pixels, 0, width, 0, 0, width, height);
		
		return bmOut;
	}
	
	public static Bitmap applyImageEffects(Bitmap combined, int BRIGHTNESS, int GREYSCALE, int noiseFactor, int intensity, String watermark, Boolean SHOWWATERMARK, int AdditionalRotation, Boolean flipped, int VIGNETTE)
	{
		
		int depth = 30;
		
		//Noise settings
		int noiseRepeatPercentage = 25;
		Random random = new Random();
		
		// 0-50 decreases image brightness
		// 50 makes no adjustment, 1 in 1
		// 50-100 increases image brightness 
		int Brightness = BRIGHTNESS - 50;
		float scaledBrightness = Brightness / 4;
		        
		Brightness = (int)(Math.abs(scaledBrightness) * scaledBrightness);
		        
		float fGrey = (GREYSCALE - 50) * 2;
		
		if (fGrey != 0)
			fGrey = fGrey/100;
		
		int width = combined.getWidth();
		int height = combined.getHeight();
		
		int noiseWidth = (int)((width * (noiseRepeatPercentage/100f)));
		int noiseHeight = (int)((height * (noiseRepeatPercentage/100f)));
		
		int[] noise_pixels = new int[noiseWidth*noiseHeight];
				
		for(int nw = 0; nw < noiseWidth; nw++)
		{
			for(int nh = 0; nh < noiseHeight; nh++)
			{
				
				if (noiseFactor > 0)
				{
					noise_pixels[(nw*noiseHeight) + nh] = (random.nextInt(noiseFactor * 2));
					noise_pixels[(nw*noiseHeight) + nh] = noise_pixels[(nw*noiseHeight) + nh] - noiseFactor;
				}
				else
				{
					noise_pixels[(nw*noiseHeight) + nh] = 0;
				}
			}
		}
		
		int[] source_pixels = new int[width*height]; //Pixels from combined image
			
		combined.getPixels(source_pixels, 0, width, 0, 0, width, height);
		
		double greyColour;
		
			
		for (int y = 0; y < height; y++)
		{
		    for (int x = 0; x < width; x++)
			{
		    	int index = (y * width) + x;
		    	
		        int source = source_pixels[index];
		
		        background_r = Color.red(source);
		        background_g = Color.green(source);
		        background_b = Color.blue(source);
		        
		        greyColour = (background_r + background_g + background_b) / (3.0);
		        
		    	// Here noise comes first, then greyscale, brightness, sepia and vignette; the grey
		    	// average is still taken from the original pixel, before the noise.
		    	if (noiseFactor > 0)
		        	applyNoiseBackground(noiseWidth, noiseHeight, noise_pixels, y, x);
		        
		        if(GREYSCALE != 50)
		        	applyGreyscaleBackground(fGrey, greyColour);
		        
		        if(BRIGHTNESS != 50)
		        	applyBrightnessBackground(Brightness);
		        
		        if (intensity > 0)
		        	applySepiaBackground(intensity, depth, greyColour);
		        
		        if (VIGNETTE > 0)
		        	applyVignette(VIGNETTE, width, height, y, x);
		        
	        	source_pixels[index] = Color.rgb(Math.max(Math.min((int) background_r, 255), 0), Math.max(Math.min((int) background_g, 255), 0), Math.max(Math.min((int) background_b, 255), 0));
			}
		}
		
		Matrix matrix = new Matrix();
		// postRotate then preScale means the vertical flip acts on the pixels before the rotation.
		// createBitmap with this matrix can change the output size, e.g. 90 degrees swaps width
		// and height, which is why the watermark is placed using bmOut's own dimensions.
		matrix.postRotate(AdditionalRotation);
		
		if (flipped)
		{
			matrix.preScale(1.0f, -1.0f);
			matrix.postTranslate(0, height);
		}
		
		Bitmap bmOut = Bitmap.createBitmap(width, height, combined.getConfig());
		
		bmOut.setPixels(source_pixels, 0, width, 0, 0, width, height);
		
		bmOut = Bitmap.createBitmap(bmOut, 0, 0, width, height, matrix, true);
		
		if(SHOWWATERMARK)
			applyWatermark(watermark, bmOut.getWidth(), bmOut.getHeight(), bmOut);
		
		return bmOut;
	}
	
	public static void applyWatermark(String watermark, int width, int height, Bitmap bmOut) {
		// Attach watermark to the save file
		Canvas canvas = new Canvas(bmOut);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        Rect bounds = new Rect();
        
        if (height < width)
    	{
    		// Text size is a twelfth of the shorter side, by integer division: 1200x900 gives 75.
    		paint.setTextSize(height/12);
    	}
    	else
    	{	
    		paint.setTextSize(width/12);
        }
        
        // "R" has no descender, so the watermark's bounds height minus its height approximates how
        // far the text drops below the baseline. Raising the baseline by that amount keeps
        // descenders about 2 px above the bottom edge, and the x position leaves a 5 px right
        // margin.
        paint.getTextBounds("R", 0, 1, bounds);
        
        int aboveHeight = bounds.height();
        
        paint.getTextBounds(watermark, 0, watermark.length(), bounds);
        
        int verticalOffset = bounds.height() - aboveHeight;
        

		canvas.drawText(watermark, width - bounds.width() - 5, height - verticalOffset - 2, paint);
	}

	/**
	 * Darkens by squared distance from the centre as a share of the top-left corner's: 100 at the
	 * centre, 0 at that corner. VIGNETTE is the share of that darkening applied, so the centre
	 * keeps its colour. For example on 200x100, maxTrans is 12500 and the step is 125. Pixel
	 * (0,50) gives 10000/125 = 80, so 20; with VIGNETTE 50 the darkening of 80 halves to 40, so 60,
	 * multiplying channels by 0.6. If (w/2)²+(h/2)² is under 100, the step is 0 and the division
	 * fails.
	 */
	public static void applyVignette(int VIGNETTE, int width, int height, int y, int x) {
		
		int verticalCentre = height / 2;
		int horizontalCentre = width / 2;
		
		int distanceFromVerticalCentre = verticalCentre - y;
		int distanceFromHorizontalCentre = horizontalCentre - x;
		
		int maxTrans = ((verticalCentre * verticalCentre) + (horizontalCentre * horizontalCentre));
		int currentTrans = (distanceFromVerticalCentre * distanceFromVerticalCentre) + (distanceFromHorizontalCentre * distanceFromHorizontalCentre);
		
		int currentTransPC = 100 - (currentTrans / (maxTrans/100));
		
		currentTransPC = (int) (100 - (((100 - (float)currentTransPC) * VIGNETTE) / 100));
		
		background_r = (int) (background_r * currentTransPC / 100.0);
    	background_g = (int) (background_g * currentTransPC / 100.0);
    	background_b = (int) (background_b * currentTransPC / 100.0);
        
	}

	public static void applyNoiseBackground(int noiseWidth, int noiseHeight, int[] noise_pixels, int y, int x) {

		// The index stays inside the tile because y%noiseHeight < noiseHeight and x%noiseWidth <
		// noiseWidth, so the largest value is the tile's last element.
		background_r += noise_pixels[((y%noiseHeight) * noiseWidth) + (x%noiseWidth)];
		background_g += noise_pixels[((y%noiseHeight) * noiseWidth) + (x%noiseWidth)];
		background_b += noise_pixels[((y%noiseHeight) * noiseWidth) + (x%noiseWidth)];
	
	}
	
	public static void applyNoiseGhost(int noiseWidth, int noiseHeight, int[] noise_pixels, int y, int x) {

		ghost_r += noise_pixels[((y%noiseHeight) * noiseWidth) + (x%noiseWidth)];
		ghost_g += noise_pixels[((y%noiseHeight) * noiseWidth) + (x%noiseWidth)];
		ghost_b += noise_pixels[((y%noiseHeight) * noiseWidth) + (x%noiseWidth)];
	
	}
	
	/**
	 * Pulls each channel towards a warm tint of the grey average: red grey + 2·depth, green grey +
	 * depth, blue grey. With depth 30 and intensity 50, a pixel (100,100,100) becomes
	 * (130,115,100).
	 */
	public static void applySepiaBackground(float intensity, int depth, double greyColour) {
		double new_r = greyColour + (depth * 2);
		double new_g = greyColour + depth;
				
		background_r = background_r + ((new_r - background_r) * (intensity / 100));
		background_g = background_g + ((new_g - background_g) * (intensity / 100));
		background_b = background_b + ((greyColour - background_b) * (intensity / 100));
	}
	
	public static void applySepiaGhost(float intensity, int depth, double greyColour) {
		double new_r = greyColour + (depth * 2);
		double new_g = greyColour + depth;
				
		ghost_r = ghost_r + ((new_r - ghost_r) * (intensity / 100));
		ghost_g = ghost_g + ((new_g - ghost_g) * (intensity / 100));
		ghost_b = ghost_b + ((greyColour - ghost_b) * (intensity / 100));
	}

	/**
	 * Adds the same signed offset to every channel; values may leave 0-255 until the caller clamps
	 * them.
	 */
	public static void applyBrightnessBackground(int brightness) {
		background_g = background_g + brightness;
		background_b = background_b + brightness;
		background_r = background_r + brightness;
		
	}
	
	public static void applyBrightnessGhost(int brightness) {
		ghost_g = ghost_g + brightness;
		ghost_b = ghost_b + brightness;
		ghost_r = ghost_r + brightness;
		
	}

	public static void applyGreyscaleBackground(float fGrey, double greyColour) {
		background_r = background_r + ((background_r - greyColour) * fGrey);
		background_g = background_g + ((background_g - greyColour) * fGrey);
		background_b = background_b + ((background_b - greyColour) * fGrey);
		
	}
	
	public static void applyGreyscaleGhost(float fGrey, double greyColour) {
		ghost_r = ghost_r + ((ghost_r - greyColour) * fGrey);
		ghost_g = ghost_g + ((ghost_g - greyColour) * fGrey);
		ghost_b = ghost_b + ((ghost_b - greyColour) * fGrey);
		
	}
	
	/**
	 * Builds a preview over bmp2 where pixels within the radius of any clicked point turn solid
	 * red and the rest turn grey. The radius uses the same percentage of half the longer side as
	 * applyGhostEffects. The test is strict, so pixels exactly on the circle, and the clicked
	 * points themselves even at radius 0, count as selected.
	 */
	public static Bitmap ghostSelection(Bitmap bmp2, int radius, int[] clickedX, int[] clickedY)
    {
		Log.d("RADIUS", "RADIUS="+radius);
				
	   	int width = bmp2.getWidth();
	   	int height = bmp2.getHeight();
		
	   	int[] dest_pixels = new int[width*height]; //Pixels from overlayed image
	   	
		bmp2.getPixels(dest_pixels, 0, width, 0, 0, width, height);
   	
	   	float RADIUS = radius/100f;
		
		int maxCircleSize = Math.max(width, height);
		int maxCircleRadius = (int)(((maxCircleSize/2) * RADIUS));
		
		bmp2.getPixels(dest_pixels, 0, width, 0, 0, width, height);
		
		int index = 0;
		double greyColour;
		int circleRadiusSquared = maxCircleRadius * maxCircleRadius;
		
		int distanceFromCentre;
		
		Log.d("count", "count number of clicks here: "+clickedX.length);
		
		for (int y = 0; y < height; y++)
		{
		    for (int x = 0; x < width; x++)
			{
				
		    	index = y * width + x;
		    	
		    	int dest = dest_pixels[index];
		
		        // These locals shadow the static ghost fields, so this method leaves the shared
		        // state untouched.
		        double ghost_r = Color.red(dest);
		        double ghost_g = Color.green(dest);
		        double ghost_b = Color.blue(dest);
		        
		        distanceFromCentre = ((width * width) + (height * height));
	        	for(int i=0; i<clickedX.length; i++) {
	        		distanceFromCentre = Math.min(distanceFromCentre, ((clickedX[i] - x) * (clickedX[i] - x)) + ((clickedY[i] - y) * (clickedY[i] - y)));
	        	}
		        
		        if (distanceFromCentre > circleRadiusSquared)
		        {
		        	
		        	//Outside the selection the image is shown in greyscale
		        	greyColour = (ghost_r + ghost_g + ghost_b) / (3.0);
		        	double out_r = greyColour;
		        	double out_g = greyColour;
		        	double out_b = greyColour;
					
					dest_pixels[index] = Color.rgb(Math.max(Math.min((int) out_r, 255), 0), Math.max(Math.min((int) out_g, 255), 0), Math.max(Math.min((int) out_b, 255), 0));
		        }
		        else
		        {
		        	dest_pixels[index] = Color.RED;
		        }
		        
			}
		}
	
		
		Bitmap bmOut = Bitmap.createBitmap(width, height, bmp2.getConfig());
		
		bmOut.setPixels(dest_pixels, 0, width, 0, 0, width, height);
		
		return bmOut;
    }

	public static int getConservativeScaleFactor(int sourceX, int sourceY, int destX, int destY) {
		
		// Integer ratios, each then replaced by the smallest power of two from 1 to 16 strictly
		// above it, so an exact ratio of 4 becomes 8 and ratios of 16 or more pass through
		// unchanged. Example: 4000x3000 to 1000x1000 gives 4 to 8 and 3 to 4, and the smaller, 4,
		// is returned.
		int scalingFactorX = sourceX / destX;
		int scalingFactorY = sourceY / destY;
		
		//iterate through our scales
		for(int i = 1; i < 32; i *= 2)
	 	{
	 		if (i > scalingFactorX)
	 		{
	 			scalingFactorX = i;
	 			break;
	 		}
	 	}
		
		//iterate through our scales
		for(int i = 1; i < 32; i *= 2)
	 	{
	 		if (i > scalingFactorY)
	 		{
	 			scalingFactorY = i;
	 			break;
	 		}
	 	}
		
		return Math.min(scalingFactorX, scalingFactorY);
	}
	
	public static int getAggressiveScaleFactor(int sourceX, int sourceY, int destX, int destY) {
		
		int scalingFactorX = sourceX / destX;
		int scalingFactorY = sourceY / destY;
		
		//iterate through our scales
		for(int i = 1; i < 32; i *= 2)
	 	{
	 		if (i > scalingFactorX)
	 		{
	 			scalingFactorX = i;
	 			break;
	 		}
	 	}
		
		//iterate through our scales
		for(int i = 1; i < 32; i *= 2)
	 	{
	 		if (i > scalingFactorY)
	 		{
	 			scalingFactorY = i;
	 			break;
	 		}
	 	}
		
		// Rounds as in getConservativeScaleFactor but returns the larger factor, so the same
		// example gives 8.
		return Math.max(scalingFactorX, scalingFactorY);
	}

	public static int getRotation(String photoPath) {
		// Holds the raw EXIF orientation code, not degrees: ORIENTATION_UNDEFINED when the tag is
		// absent, and -1 when reading the file throws an IOException.
		int result = -1;
		
		try {
			result = new ExifInterface(photoPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

		} catch (IOException ex) {
		}
		return result;
	}
	
}
