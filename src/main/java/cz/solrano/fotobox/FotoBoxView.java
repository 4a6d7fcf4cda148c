/*
 * Owns the camera behind a SurfaceView. It opens the camera when the surface appears, configures
 * and starts the preview when the surface gets its size, and releases the camera when the surface
 * goes away. It also works out the display rotation and keeps it in the static rotation field,
 * which the activity copies before each shot. Taking a picture hands three callbacks to the
 * camera, and only the JPEG one does work: it passes the decoded bitmap to the activity and tells
 * the canvas to draw and save it.
 */
package cz.solrano.fotobox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class FotoBoxView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
	protected Camera mCamera = null;
	SurfaceHolder holder;
	Context context;
	/**
	 * This field is static so the activity can read it without the view instance, and it holds the
	 * last result of setCameraDisplayOrientation.
	 */
	static int rotation;
	
	private Boolean takingPicture = false;
	
	Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback(){

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
		}
		
	};
	
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback(){

		@Override
		public void onShutter() {
			System.out.println("1");
			
		}
		
	};

	Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback(){

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			System.out.println("1");
			
		}
		
	};
	
	// Hands the decoded JPEG to the activity and lets the canvas draw and save it
	Camera.PictureCallback jpegPictureCallback = new Camera.PictureCallback(){

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Runs after takePicture has returned, once the camera has the JPEG. The context is
			// cast to the activity, so this view only works inside FotoBoxActivity.
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			((FotoBoxActivity)context).previewImage = bmp;
			((FotoBoxActivity)context).canvasView.setTakenTrue();
			
		}
		
	};
	private int previewHeight;
	private int previewWidth;
	
	
    public FotoBoxView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	holder = getHolder();
    	holder.addCallback(this);
    	holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    	this.context = context;
    }

	/**
	 * Combines the sensor's mount angle with the screen rotation. For a back camera with sensor 90
	 * and screen ROTATION_90, the result is (90 - 90 + 360) % 360 = 0. For a front camera with
	 * sensor 270 and ROTATION_0, it is (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90. The
	 * final value goes to the static rotation, the preview display and the rotation setting of
	 * saved pictures.
	 */
	public static void setCameraDisplayOrientation(Activity activity,
            int cameraId, Camera camera) {
	
	    Camera.CameraInfo info = new Camera.CameraInfo();
	
	    int result;
	
	    Camera.getCameraInfo(cameraId, info);
	
	    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
	
	    int degrees = 0;
	
	    switch (rotation) {
	
	        case Surface.ROTATION_0: degrees = 0; break;
	
	        case Surface.ROTATION_90: degrees = 90; break;
	
	        case Surface.ROTATION_180: degrees = 180; break;
	
	        case Surface.ROTATION_270: degrees = 270; break;
	
        }
	
	
	    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	
	        result = (info.orientation + degrees) % 360;
	
	        FotoBoxView.setRotation(result);
	
	        // compensate the mirror of the front camera
	        result = (360 - result) % 360;
	
	    } else {
	
	        result = (info.orientation - degrees + 360) % 360;
	
	    }
	
	
	    FotoBoxView.setRotation(result);
	
	
	    camera.setDisplayOrientation(result);
	
	    Camera.Parameters params = camera.getParameters();
	
	    params.setRotation(result);
	    camera.setParameters(params);
	
    }

	public static void setRotation(int degrees) {
		rotation = degrees;
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		Camera.Parameters cameraParams = mCamera.getParameters();
		
		// The picture size is set equal to the default preview size read in surfaceCreated.
		cameraParams.setPreviewSize(previewWidth, previewHeight);
		cameraParams.setPictureSize(previewWidth, previewHeight);
		// A null mode means the camera does not support that setting, so the setting is left
		// alone.
		if(cameraParams.getFlashMode() != null){
			cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
		}
		if(cameraParams.getFocusMode() != null){
			cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		try{
			mCamera.setParameters(cameraParams);
		}catch (Exception e){
			// fall back to the last supported preview and picture sizes
			System.err.println(e);
			// Takes the last entry of each supported size list for the preview and picture sizes,
			// then applies the parameters again. A failure on this second attempt is not caught.
			List<Camera.Size> previewSizes = mCamera.getParameters().getSupportedPreviewSizes();
			List<Camera.Size> pictureSizes = mCamera.getParameters().getSupportedPictureSizes();
			cameraParams.setPreviewSize(previewSizes.get(previewSizes.size()-1).width, previewSizes.get(previewSizes.size()-1).height);
			cameraParams.setPictureSize(pictureSizes.get(pictureSizes.size()-1).width, pictureSizes.get(pictureSizes.size()-1).height);
			mCamera.setParameters(cameraParams);
		}
		
		
		mCamera.startPreview();
		
		// Orientation is applied after the preview has started, and again on each surface size
		// change.
		FotoBoxView.setCameraDisplayOrientation((Activity)this.context, 0, mCamera);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try{
			// If opening camera 0 throws, Camera.open() with no id is tried, which picks the first
			// back-facing camera. A failure there propagates.
			mCamera = Camera.open(0);
			Camera.Parameters parameters = mCamera.getParameters();
			// The default preview size is kept so surfaceChanged can request it as both the
			// preview and the picture size.
			previewWidth = parameters.getPreviewSize().width;
			previewHeight = parameters.getPreviewSize().height;
			parameters.getPreviewFormat();
		}catch(Exception e){
			
			mCamera = Camera.open();
			Camera.Parameters parameters = mCamera.getParameters();
			previewWidth = parameters.getPreviewSize().width;
			previewHeight = parameters.getPreviewSize().height;
			parameters.getPreviewFormat();
		}
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(this);
		} catch (IOException exception) {
		  // Without a display the camera is released at once and mCamera is left null.
		  mCamera.release();
		  mCamera = null;
		}
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The preview callback is removed before stopping, so no frame arrives on a released
		// camera. Releasing here lets the camera be opened again for the next surface.
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}
	
	public void CameraTakePicture(){
		takingPicture = true;
		// takePicture returns before the picture exists. The callbacks fire later, in shutter,
		// raw, JPEG order, so takingPicture is already false when they run.
		mCamera.takePicture(shutterCallback, rawPictureCallback, jpegPictureCallback);
		takingPicture = false;

	}
	
	public void CameraStartAutoFocus(){
		takingPicture=false;
		mCamera.autoFocus(myAutoFocusCallback);
	}
}
