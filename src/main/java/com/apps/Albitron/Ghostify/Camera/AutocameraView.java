package com.apps.Albitron.Ghostify.Camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Live preview of the auto camera. The activity opens and releases the camera; this view only
 * shows its preview while the surface exists.
 */
public class AutocameraView extends SurfaceView implements SurfaceHolder.Callback
{
    private final Camera CAMERA;

    public AutocameraView(Context context, Camera camera)
    {
        super(context);
        CAMERA = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        startPreview(holder);
    }

    /**
     * The preview is stopped before it is turned, then started again on the new surface.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        if (holder.getSurface() == null)
            return;

        try
        {
            CAMERA.stopPreview();
        } catch (Exception ignored)
        {
            //  The preview was not running
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            CAMERA.setDisplayOrientation(90);
        else
            CAMERA.setDisplayOrientation(0);

        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        CAMERA.stopPreview();
    }

    private void startPreview(SurfaceHolder holder)
    {
        try
        {
            CAMERA.setPreviewDisplay(holder);
            CAMERA.startPreview();
        } catch (IOException e)
        {
            Log.d("Error", "Error starting the camera preview: " + e.getMessage());
        }
    }
}
