/*
 * Shows a live camera preview on a SurfaceView handed in by the activity, which must be a
 * PhotoActivity because the context is cast to it. The constructor registers this object as that
 * view's holder callback and makes taps trigger autofocus. The surface callbacks drive the
 * camera's life: surfaceCreated opens it when the reference is null, surfaceChanged stops the
 * preview, sets orientation and restarts it, and surfaceDestroyed releases it and clears the
 * reference.
 */
package cz.solrano.faultreporter;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreview";

    private Context mContext;
    private Camera mCamera;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mHolder;

    public CameraPreview(Context context, Camera camera, SurfaceView sv) {
        super(context);
        mContext = context;
        mCamera = camera;
        mSurfaceView = sv;
        // Callbacks come from the passed view's holder, not from this view's own surface.
        mHolder = mSurfaceView.getHolder();
        mHolder.addCallback(this);

        this.mSurfaceView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                mCamera.autoFocus(null);
                // Returning false leaves the touch unconsumed. The null callback ignores the focus
                // result.
                return false;
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The camera is null only after surfaceDestroyed has released it. A camera passed to
            // the constructor gets its preview started in surfaceChanged instead.
            if (mCamera == null) {
                mCamera = Camera.open();
                // the activity takes its pictures with the camera opened again
                ((PhotoActivity) mContext).mCamera = mCamera;
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            }
            Log.i(TAG, "Surface created");
        } catch (IOException e) {
            Log.e(TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
                // Clearing the reference makes the next surfaceCreated open a fresh camera.
                mCamera = null;
            } catch (Exception e) {
                Log.e(TAG, "Error in camera");
            }
        }
        Log.i(TAG, "Surface destroyed");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // If your preview can change or rotate, take care of those events here.
        // Make sure to stop the preview before resizing or reformatting it.
        if (mHolder.getSurface() == null) {
            return;
        }
        try {
            mCamera.stopPreview();
        } catch (Exception e) {
            Log.d(TAG, "Error in stop camera preview: " + e.getMessage());
        }
        // Set rotation params
        try {
            setRotationParams((PhotoActivity) mContext);
        } catch (Exception e) {
            Log.e(TAG, "Error in set display orientation: " + e.getMessage());
            // If orientation cannot be set, the activity is finished and restarted with the same
            // intent. The preview restart below still runs for this instance.
            PhotoActivity pa = (PhotoActivity) mContext;
            Intent i = pa.getIntent();
            pa.finish();
            pa.startActivity(i);
        }
        // start preview
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    private void setRotationParams(PhotoActivity pa) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);

        int rotation = pa.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        // For each screen rotation the display orientation is (90 - degrees + 360) % 360: 0 maps
        // to 90, 90 to 0, 180 to 270 and 270 to 180.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                mCamera.setDisplayOrientation(90);
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                mCamera.setDisplayOrientation(0);
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                mCamera.setDisplayOrientation(270);
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                mCamera.setDisplayOrientation(180);
                break;
        }

        // Sets the rotation saved into pictures. Adding 360 keeps the result non-negative. A
        // sensor orientation of 90 gives 90 with the screen at 0, and 0 with the screen at 90. The
        // info comes from camera 0.
        int result = (info.orientation - degrees + 360) % 360;
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setRotation(result);
        mCamera.setParameters(parameters);
    }
}
