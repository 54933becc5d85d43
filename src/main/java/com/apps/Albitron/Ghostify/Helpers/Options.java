/*
 * Holds the editing state for blending two photos: effect strengths for both images and for the
 * ghost layer, photo paths, rotations, flip, the sizes of both images, the screen and an output
 * target, plus a list of clicked points. It is Serializable, so the whole state can move as one
 * object. Bitmaps are not stored in fields. The cache methods go to the LRU returned by
 * Cache.getInstance(), so cached images are not serialized with these settings. They are filed
 * under the four string keys declared below.
 */
package com.apps.Albitron.Ghostify.Helpers;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Options implements Serializable {

    private boolean SHOW_WATERMARK = true;
    private boolean SHOW_ADS = true;

    /**
     * Parallel arrays where index i of each forms one clicked point. They start empty rather than
     * null, so readers can take their length before any click is recorded.
     */
    private int[] CLICKED_X = new int[0];
    private int[] CLICKED_Y = new int[0];

    /**
     * Most effects keep one value for both images and a separate one for the ghost layer only.
     * Greyscale and brightness start at 50, while sepia and noise start at 0. Vignette has only a
     * both-images value and CF only a ghost value.
     */
    private int GREYSCALE_BOTH = 50;
    private int GREYSCALE_GHOST = 50;
    private int SEPIA_BOTH = 0;
    private int SEPIA_GHOST = 0;
    private int BRIGHTNESS_BOTH = 50;
    private int BRIGHTNESS_GHOST = 50;
    private int NOISE_BOTH = 0;
    private int NOISE_GHOST = 0;
    private int VIGNETTE_BOTH = 0;
    private int CF_GHOST = 50;

    private int OPACITY_BOTH = 50;

    /**
     * Both paths stay null until a photo is set, so their getters return null before that.
     */
    private String PHOTO_PATH_IMAGE_1 = null;
    private String PHOTO_PATH_IMAGE_2 = null;
    private String TEMP_FILE_NAME;

    /**
     * These have no initializer, so the rotations and all the sizes below start at the int default
     * of 0.
     */
    private int ROTATION_IMAGE_1;
    private int ROTATION_IMAGE_2;
    private int ROTATION_ADDITIONAL = 0;
    private boolean IMAGE_FLIP = false;

    /**
     * No initializer, so getCurrentSource returns null until setCurrentSource has been called.
     */
    private Utils.ImageSources CURRENT_SOURCE;

    /**
     * The effect starts as GHOST_BOTH until setCurrentEffect replaces it.
     */
    private Utils.Effects CURRENT_EFFECT = Utils.Effects.GHOST_BOTH;

    private int IMAGE_1_WIDTH;
    private int IMAGE_1_HEIGHT;
    private int IMAGE_2_WIDTH;
    private int IMAGE_2_HEIGHT;

    private int SCREEN_WIDTH;
    private int SCREEN_HEIGHT;

    private int TARGET_HEIGHT;
    private int TARGET_WIDTH;

    /**
     * Only stored and returned here; no method in this class computes it.
     */
    private int LAST_CACHED_SIZE = 0;



    ///////Memory Cache//////////////
    public static final String GHOST_IMAGE = "ghost";
    /**
     * Fixed keys that name the bitmaps passed to addBitmapToMemoryCache and getBitmapFromMemCache.
     */
    public static final String BACKGROUND_IMAGE = "background";
    public static final String COMBINED_IMAGE_1 = "CI1";
    public static final String COMBINED_IMAGE_2 = "CI2";

    /**
     * Every field starts at the default declared above.
     */
    public Options(int memClass) {
    }

    /**
     * When the key already holds a bitmap, that entry is removed first and the new one is then
     * put. Either way, the key ends up pointing at the bitmap passed in.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) != null) {
            Cache.getInstance().getLru().remove(key);
        }
        Cache.getInstance().getLru().put(key, bitmap);

    }

    /**
     * Returns null when the key was never stored or has been evicted, so callers must be ready to
     * rebuild the bitmap.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        return Cache.getInstance().getLru().get(key);
    }

    /**
     * Drops every entry in the shared LRU, including all four keyed images, so later lookups
     * return null until bitmaps are added again.
     */
    public void clearMemCache() {
        Cache.getInstance().getLru().evictAll();
    }



    /**
     * Both arrays are reset together, which keeps them the same length.
     */
    public void clearClickedXandY() {
        CLICKED_X = new int[0];
        CLICKED_Y = new int[0];
    }

    //////////////Effects////////////////////

    public Utils.Effects getCurrentEffect() {
        return CURRENT_EFFECT;
    }

    public void setCurrentEffect(Utils.Effects CURRENT_EFFECT) {

        this.CURRENT_EFFECT = CURRENT_EFFECT;
    }



    public String getPhotoPathImage1() {
        return PHOTO_PATH_IMAGE_1;
    }

    public void setPhotoPathImage1(String PHOTO_PATH_IMAGE_1) {
        this.PHOTO_PATH_IMAGE_1 = PHOTO_PATH_IMAGE_1;
    }

    public String getPhotoPathImage2() {
        return PHOTO_PATH_IMAGE_2;
    }

    public void setPhotoPathImage2(String PHOTO_PATH_IMAGE_2) {
        this.PHOTO_PATH_IMAGE_2 = PHOTO_PATH_IMAGE_2;
    }

    public String getTempFileName() {
        return TEMP_FILE_NAME;
    }

    public void setTempFileName(String TEMP_FILE_NAME) {
        this.TEMP_FILE_NAME = TEMP_FILE_NAME;
    }

    public int getOpacityBoth() {
        return OPACITY_BOTH;
    }

    public void setOpacityBoth(int OPACITY_BOTH) {
        this.OPACITY_BOTH = OPACITY_BOTH;
    }


    public int getGreyscaleBoth() {
        return GREYSCALE_BOTH;
    }

    public void setGreyscaleBoth(int GREYSCALE_BOTH) {
        this.GREYSCALE_BOTH = GREYSCALE_BOTH;
    }


    public int getNoiseBoth() {
        return NOISE_BOTH;
    }

    public void setNoiseBoth(int NOISE_BOTH) {
        this.NOISE_BOTH = NOISE_BOTH;
    }

    /**
     * Alias for the ghost CF value: both methods read and write CF_GHOST, the same field as
     * getCFGhost and setCFGhost.
     */
    public int getCFImage2() {
        return getCFGhost();
    }

    public void setCFImage2(int CF_IMAGE_2) {
        setCFGhost(CF_IMAGE_2);
    }

    /**
     * Appends x and y together so the two arrays grow in step. Calling addClickedX or addClickedY
     * on its own leaves the arrays with different lengths, and index i then no longer pairs one x
     * with one y.
     */
    public void addClickedXY(int CLICKED_X, int CLICKED_Y) {
        addClickedX(CLICKED_X);
        addClickedY(CLICKED_Y);
    }

    public void addClickedX(int CLICKED_X) {
        // The array grows by copying into a new array one slot longer. For example, with three
        // stored values, temp has length 4, indexes 0 to 2 are copied, and the new value goes in
        // index 3.
        int[] temp = new int[this.CLICKED_X.length + 1];

        for (int i = 0; i < this.CLICKED_X.length; i++) {
            temp[i] = this.CLICKED_X[i];
        }

        temp[this.CLICKED_X.length] = CLICKED_X;
        // Replacing the reference means an array returned earlier by getClickedXs keeps its old
        // contents and does not see this value.
        this.CLICKED_X = temp;
    }

    public void addClickedY(int CLICKED_Y) {
        int[] temp = new int[this.CLICKED_Y.length + 1];

        for (int i = 0; i < this.CLICKED_Y.length; i++) {
            temp[i] = this.CLICKED_Y[i];
        }
        temp[this.CLICKED_Y.length] = CLICKED_Y;

        this.CLICKED_Y = temp;
    }

    /**
     * Returns the stored array itself, not a copy, so writing to its elements changes the recorded
     * points.
     */
    public int[] getClickedXs() {
        return CLICKED_X;
    }

    public int[] getClickedYs() {
        return CLICKED_Y;
    }

    public int getScreenWidth() {
        return SCREEN_WIDTH;
    }

    public void setScreenWidth(int SCREEN_WIDTH) {
        this.SCREEN_WIDTH = SCREEN_WIDTH;
    }

    public int getScreenHeight() {
        return SCREEN_HEIGHT;
    }

    public void setScreenHeight(int SCREEN_HEIGHT) {
        this.SCREEN_HEIGHT = SCREEN_HEIGHT;
    }

    public int getRotationImage1() {
        return ROTATION_IMAGE_1;
    }

    public void setRotationImage1(int ROTATION_IMAGE_1) {
        this.ROTATION_IMAGE_1 = ROTATION_IMAGE_1;
    }

    public int getRotationImage2() {
        return ROTATION_IMAGE_2;
    }

    public void setRotationImage2(int ROTATION_IMAGE_2) {
        this.ROTATION_IMAGE_2 = ROTATION_IMAGE_2;
    }

    public int getRotationAdditional() {
        return ROTATION_ADDITIONAL;
    }

    public void setRotationAdditional(int ROTATION_ADDITIONAL) {
        this.ROTATION_ADDITIONAL = ROTATION_ADDITIONAL;
    }

    public int getSepiaBoth() {
        return SEPIA_BOTH;
    }

    public void setSepiaBoth(int SEPIA_BOTH) {
        this.SEPIA_BOTH = SEPIA_BOTH;
    }

    public int getBrightnessBoth() {
        return BRIGHTNESS_BOTH;
    }

    public void setBrightnessBoth(int BRIGHTNESS_BOTH) {
        this.BRIGHTNESS_BOTH = BRIGHTNESS_BOTH;
    }

    public boolean isImageFlipped() {
        return IMAGE_FLIP;
    }

    public void setImageFlipped(boolean IMAGE_FLIP) {
        this.IMAGE_FLIP = IMAGE_FLIP;
    }

    public int getVignetteBoth() {
        return VIGNETTE_BOTH;
    }

    public void setVignetteBoth(int VIGNETTE_BOTH) {
        this.VIGNETTE_BOTH = VIGNETTE_BOTH;
    }

    public int getLastCachedSize() {
        return LAST_CACHED_SIZE;
    }

    public void setLastCachedSize(int LAST_CACHED_SIZE) {
        this.LAST_CACHED_SIZE = LAST_CACHED_SIZE;
    }

    /**
     * This class has no setter for the flag, so within it the value stays at its initial true.
     */
    public boolean SHOW_WATERMARK() {
        return SHOW_WATERMARK;
    }

    public Utils.ImageSources getCurrentSource() {
        return CURRENT_SOURCE;
    }

    public void setCurrentSource(Utils.ImageSources CURRENT_SOURCE) {
        this.CURRENT_SOURCE = CURRENT_SOURCE;
    }

    public int getImage1Width() {
        return IMAGE_1_WIDTH;
    }

    public void setImage1Width(int IMAGE_1_WIDTH) {
        this.IMAGE_1_WIDTH = IMAGE_1_WIDTH;
    }

    public int getImage1Height() {
        return IMAGE_1_HEIGHT;
    }

    public void setImage1Height(int IMAGE_1_HEIGHT) {
        this.IMAGE_1_HEIGHT = IMAGE_1_HEIGHT;
    }

    public int getImage2Height() {
        return IMAGE_2_HEIGHT;
    }

    public void setImage2Height(int IMAGE_2_HEIGHT) {
        this.IMAGE_2_HEIGHT = IMAGE_2_HEIGHT;
    }

    public int getImage2Width() {
        return IMAGE_2_WIDTH;
    }

    public void setImage2Width(int IMAGE_2_WIDTH) {
        this.IMAGE_2_WIDTH = IMAGE_2_WIDTH;
    }

    public int getTargetHeight() {
        return TARGET_HEIGHT;
    }

    public void setTargetHeight(int TARGET_HEIGHT) {
        this.TARGET_HEIGHT = TARGET_HEIGHT;
    }

    public int getTargetWidth() {
        return TARGET_WIDTH;
    }

    public void setTargetWidth(int TARGET_WIDTH) {
        this.TARGET_WIDTH = TARGET_WIDTH;
    }

    public int getGreyscaleGhost() {
        return GREYSCALE_GHOST;
    }

    public void setGreyscaleGhost(int GREYSCALE_GHOST) {
        this.GREYSCALE_GHOST = GREYSCALE_GHOST;
    }

    public int getSepiaGhost() {
        return SEPIA_GHOST;
    }

    public void setSepiaGhost(int SEPIA_GHOST) {
        this.SEPIA_GHOST = SEPIA_GHOST;
    }

    public int getBrightnessGhost() {
        return BRIGHTNESS_GHOST;
    }

    public void setBrightnessGhost(int BRIGHTNESS_GHOST) {
        this.BRIGHTNESS_GHOST = BRIGHTNESS_GHOST;
    }

    public int getNoiseGhost() {
        return NOISE_GHOST;
    }

    public void setNoiseGhost(int NOISE_GHOST) {
        this.NOISE_GHOST = NOISE_GHOST;
    }

    public int getCFGhost() {
        return CF_GHOST;
    }

    public void setCFGhost(int CF_GHOST) {
        this.CF_GHOST = CF_GHOST;
    }
}
