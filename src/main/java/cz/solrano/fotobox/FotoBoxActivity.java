/*
 * Runs a photo booth screen made of a camera preview view, a canvas view that draws a frame and a
 * logo over it, and two buttons. Pressing take-photo copies the current camera rotation, hides the
 * button and, 300 ms later on the main thread, asks the preview view to shoot. The JPEG callback
 * stores the decoded bitmap in previewImage and marks the canvas taken. The canvas then draws the
 * photo, frame and logo and calls saveIt, which writes the canvas pixels as a JPEG and opens a
 * share screen. The new-photo button clears these flags and restarts the camera preview.
 */
package cz.solrano.fotobox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import androidx.core.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import cz.solrano.pepiapp.BasicSettings;
import cz.solrano.pepiapp.R;

import java.io.File;
import java.io.FileOutputStream;

public class FotoBoxActivity extends Activity {

	private int position = 0;
	/**
	 * The handler runs on the main looper, so the delayed shot runs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Holds the camera rotation copied when the shutter is pressed; the canvas rotates the photo
	 * by this amount.
	 */
	int rotation = 0;
	FotoCanvasView canvasView;
	FotoBoxView boxView;
	ImageView imageView;
	ImageView imageView2;
	Context context;
	boolean zero;
	boolean saved;
	/**
	 * The preview view's JPEG callback sets this decoded shot, and the canvas reads it when
	 * drawing.
	 */
	Bitmap previewImage;
	/**
	 * Set after the first save, so later saves of the same shot do not open the share screen
	 * again; the new-photo button resets it.
	 */
	boolean isIntent = false;
	float initialX;
	Camera.PictureCallback jpegCallback;
	Camera.PictureCallback rawCallback;
	Camera.ShutterCallback shutterCallback;
	
	
	BasicSettings basicSettings;
	String[] images;
	ImageSwitcher imageSwitcher;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Settings are loaded before setContentView because the canvas view reads the logo path
		// from basicSettings while the layout is inflated.
		this.basicSettings = new BasicSettings(this);
		this.basicSettings.loadSettings(getSharedPreferences("ApplicationSettings", MODE_PRIVATE));
		
    	super.onCreate(savedInstanceState);
    	// This must come before setContentView, because Android rejects window features once
    	// content is set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	context = this;
    	this.saved = false;
    	setContentView(R.layout.fotobox);
    	
    	canvasView = (FotoCanvasView) findViewById(R.id.surfaceView12);
    	boxView = (FotoBoxView) findViewById(R.id.surfaceView11);
    	findViewById(R.id.linl1).setBackgroundColor(Color.BLACK);

        
        findViewById(R.id.takeFoto).setOnClickListener(
        	new View.OnClickListener() {
        		public void onClick(View v) {
        			rotation = FotoBoxView.rotation;
        			// One shot at a time: the button comes back with "new photo"
        			v.setVisibility(View.GONE);
        			handler.postDelayed(takePictureTask, 300);
        		}
        	}
        );

        findViewById(R.id.newFoto).setOnClickListener(
        		new View.OnClickListener() {
        			public void onClick(View v) {
        				saved = false;
        				findViewById(R.id.newFoto).setVisibility(View.GONE);
        				findViewById(R.id.takeFoto).setVisibility(View.VISIBLE);
        				canvasView.setTakenFalse();
        		        canvasView.invalidate();
        		        // takePicture stops the camera preview, so the preview has to be started
        		        // again for the next shot.
        		        boxView.mCamera.startPreview();
        		        isIntent = false;
        		    }
        		}
        	);
    }
	
	private Runnable takePictureTask = new Runnable() {
	    @Override
	    public void run() {
	    	boxView.CameraTakePicture();
	    	
	    }
	};
	
	public void saveIt() {
		// getDrawingCache below draws the view again, and that draw calls saveIt again: only the
		// first call after a shot saves
		if (saved)
			return;
		saved = true;
		 
		try {
			 String foldername = this.getResources().getString(R.string.foto_folder_name);
             File f = new File(Environment.getExternalStorageDirectory()+"/"+foldername+"/");
             if(!f.isDirectory())
                 f.mkdir();
             // The file name is the current time in whole seconds, so a second shot in the same
             // second replaces the earlier file.
             String st = Long.valueOf(System.currentTimeMillis()/1000).toString();
             File photo = new File(Environment.getExternalStorageDirectory()+"/"+foldername+"/"+st+".jpg");
             if(photo.exists()) 
                 photo.delete();
             FileOutputStream out = new FileOutputStream(photo);
             // The canvas has its drawing cache enabled, so this holds the photo with frame and
             // logo as drawn on screen, compressed at full quality.
             canvasView.getDrawingCache().compress(Bitmap.CompressFormat.JPEG,100,out);
             out.close();
             if (!isIntent) {
	             Intent shareIntent = new Intent(Intent.ACTION_SEND);
	             shareIntent.setType("image/*");
	             // The authority is the package name plus ".provider", and it must match the
	             // FileProvider declared for the app.
	             Uri imageUri = FileProvider.getUriForFile(this.getApplicationContext(), this.getApplicationContext().getPackageName()+".provider", photo);
	             shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
	             startActivity(shareIntent);
             }
             isIntent  = true;
		     
		} catch (Exception e){
            System.err.println("Chyba:"+e.getMessage());
            e.printStackTrace();
		}
		
		this.findViewById(R.id.newFoto).setVisibility(View.VISIBLE);
		this.findViewById(R.id.takeFoto).setVisibility(View.GONE);
	}
}
