package com.apps.Albitron.Ghostify.Helpers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Shared helpers of the screens: the enums that travel in Options, the app's preferences, photo
 * loading, the banner ad and the analytics hits.
 */
public class Utils {

    public enum ImageSources {
        AUTOCAMERA, MANUAL
    }

    public enum Effects {
        GHOST_BOTH, BLACKANDWHITE_GHOST, SEPIA_GHOST, BRIGHTNESS_GHOST, NOISE_GHOST, CENTRE_FADE_IMAGE_2,
        BLACKANDWHITE_BOTH, SEPIA_BOTH, BRIGHTNESS_BOTH, NOISE_BOTH, VIGNETTE_BOTH,
        ROTATE_LEFT, ROTATE_RIGHT, FLIP
    }

    /**
     * The app's analytics property. Here the analytics stand-in in stubs/ only logs under it.
     */
    private static final String ANALYTICS_TRACKING_ID = "UA-GHOSTIFY";

    /**
     * One tracker for the whole app, made on the first hit.
     */
    private static Tracker TRACKER;

    //////////////Shared preferences////////////////////

    /**
     * All screens use the app's default preferences, so what SettingsActivity stores is what the
     * auto camera reads.
     */
    public static boolean getSharedPrefsBool(String key, Context context, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setSharedPrefsBool(String key, boolean value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getSharedPrefsInt(String key, Context context, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void setSharedPrefsInt(String key, int value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    //////////////Bitmaps////////////////////

    /**
     * A preview bounded by width x height: decoded with the aggressive sample size and turned
     * upright. Returns null when the file does not decode.
     */
    public static Bitmap getScaledAndRotatedBitmap(String path, int width, int height, int orientation) {
        return decodeUpright(path, width, height, orientation, true);
    }

    /**
     * Exactly width x height and upright. The caller gives the upright size, so for the turns of
     * 90° and 270° the file's own sides are compared with height x width. The file is decoded with
     * the conservative sample size before the exact resize. Returns null when it does not decode.
     */
    public static Bitmap getSizedAndRotatedBitmap(String path, int width, int height, int orientation) {
        boolean sideways = orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270;
        Bitmap upright = decodeUpright(path, sideways ? height : width, sideways ? width : height, orientation, false);
        if (upright == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(upright, width, height, true);
    }

    /**
     * Decodes the file subsampled for the stored width x height, by the aggressive or the
     * conservative rule, and turns it upright. Returns null when it does not decode.
     */
    private static Bitmap decodeUpright(String path, int width, int height, int orientation, boolean aggressive) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        options.inSampleSize = aggressive
                ? EffectLibrary.getAggressiveScaleFactor(options.outWidth, options.outHeight, width, height)
                : EffectLibrary.getConservativeScaleFactor(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        return rotate(BitmapFactory.decodeFile(path, options), orientation);
    }

    /**
     * Turns a bitmap by its EXIF orientation code. Codes other than the three turns, and null, come
     * back unchanged.
     */
    private static Bitmap rotate(Bitmap bitmap, int orientation) {
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    //////////////Ads and analytics////////////////////

    /**
     * Puts a banner into the holder, with the debug unit when the app is debuggable, and loads an
     * ad into it.
     */
    public static void ApplyAd(LinearLayout holder, Activity activity, String debugUnitId, String unitId) {
        boolean debuggable = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(debuggable ? debugUnitId : unitId);
        holder.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    private static synchronized Tracker getTracker(Application application) {
        if (TRACKER == null) {
            TRACKER = GoogleAnalytics.getInstance(application).newTracker(ANALYTICS_TRACKING_ID);
        }
        return TRACKER;
    }

    public static void Analytics_RegisterScreen(Application application, String screenName) {
        Tracker tracker = getTracker(application);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void Analytics_RegisterEvent(Application application, String category, String action) {
        getTracker(application).send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }
}
