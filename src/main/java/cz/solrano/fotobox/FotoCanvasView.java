/*
 * Draws the overlay on top of the camera preview: a frame bitmap stretched around the edges, a
 * logo in the bottom right corner and, after a shot, the photo itself filling the view. Its
 * drawing cache is enabled so the activity can read the composed pixels. When the activity marks a
 * shot taken, the next draw paints the rotated photo under the frame and logo, calls the
 * activity's saveIt and then clears the taken flag.
 */
package cz.solrano.fotobox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cz.solrano.pepiapp.R;

public class FotoCanvasView extends View {
	/**
	 * Frame image, which onDraw cuts into four corners and four edges.
	 */
	Bitmap ram;
	Bitmap logo;
	Context context;
	Paint paint;
	int ramWidth;
	int ramHeight;
	boolean init = false;
	int height;
	int width;
	boolean taken = false;

	public FotoCanvasView(Context context) {
		super(context);
		this.context = context;
		ram = BitmapFactory.decodeResource(context.getResources(), R.drawable.ram_1);
		ramWidth = ram.getWidth();
		ramHeight = ram.getHeight();
		// The logo file name is taken from the settings path, from its last slash onward, with
		// spaces written as %20. It is then looked up in the app's files directory.
		logo = BitmapFactory.decodeFile((context.getApplicationContext().getFilesDir() + ((FotoBoxActivity)this.context).basicSettings.logo.substring(((FotoBoxActivity)this.context).basicSettings.logo.lastIndexOf("/")).replace(" ", "%20")));		

		setDrawingCacheEnabled(true);
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	/**
	 * Constructor used when the view is inflated from a layout. Like the other constructor it
	 * reads settings from the activity, so it only works inside FotoBoxActivity after
	 * basicSettings is loaded.
	 */
	public FotoCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        ram = BitmapFactory.decodeResource(context.getResources(), R.drawable.ram_1);
        ramWidth = ram.getWidth();
		ramHeight = ram.getHeight();
        logo = BitmapFactory.decodeFile((context.getApplicationContext().getFilesDir() + ((FotoBoxActivity)this.context).basicSettings.logo.substring(((FotoBoxActivity)this.context).basicSettings.logo.lastIndexOf("/")).replace(" ", "%20")));       
		setDrawingCacheEnabled(true);
        paint = new Paint(); 
        paint.setColor(Color.RED);
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.STROKE);
        
        paint.setAntiAlias(true);
    }
	
	public void setTakenTrue(){
		this.taken = true;
		invalidate();
	}
	public void setTakenFalse(){
		this.taken= false;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// The canvas size is captured on the first draw only and reused for every later layout
		// calculation.
		if(!init){
			height = canvas.getHeight();
			width = canvas.getWidth();
			init = true;
		}
		
		if (taken){ 
			try {
				Matrix matrix = new Matrix();
		        matrix.postRotate(((FotoBoxActivity)this.context).rotation);
		        // Rotates the photo by the rotation copied at shutter time, then scales it to fill
		        // the whole canvas without keeping its aspect ratio.
		        Bitmap correctBmp = Bitmap.createBitmap(((FotoBoxActivity)this.context).previewImage, 0, 0, ((FotoBoxActivity)this.context).previewImage.getWidth(), ((FotoBoxActivity)this.context).previewImage.getHeight(), matrix, true); 
		        canvas.drawBitmap(correctBmp, new Rect(0,0,correctBmp.getWidth(), correctBmp.getHeight()), new Rect(0, 0, canvas.getWidth(), canvas.getHeight()),  paint);
			}
			catch(NullPointerException npe)	{
				
			}
		}
		// frame: four corners, then the edges stretched from the frame's middle pixels
		canvas.drawBitmap(ram, 				new Rect(0,			0,			ramWidth/2,	ramHeight/2), 	new Rect(0,						0,			ramWidth/2,					ramHeight/2), 			paint);
		// Example with a 200x200 frame on a 1080x1920 canvas: each corner is its 100x100 quarter
		// drawn unscaled, so the top right corner sits at x 980-1080, y 0-100.
		canvas.drawBitmap(ram, 				new Rect(ramWidth/2,0,			ramWidth,		ramHeight/2), 	new Rect((width -ramWidth/2),	0,			width,						ramHeight/2), 			paint);
		canvas.drawBitmap(ram, 				new Rect(0,			ramHeight/2,ramWidth/2,	ramHeight), 	new Rect(0,						height-ramHeight/2, ramWidth/2,					height), 				paint);
		canvas.drawBitmap(ram, new Rect(ramWidth/2,	ramHeight/2,ramWidth,		ramHeight), 	new Rect((width-ramWidth/2), height-ramHeight/2, width,						height), 				paint);
		// The side edges take a 2-pixel-high strip around the frame's middle row and stretch it
		// over the gap between the corners, here from y 100 to 1820.
		canvas.drawBitmap(ram, 				new Rect(0,	ramHeight/2 - 1,ramWidth/2,	ramHeight/2+1), new Rect(0,						ramHeight/2,ramWidth/2, 					height-ramHeight/2), 	paint);
		canvas.drawBitmap(ram, new Rect(ramWidth/2,	ramHeight/2 - 1,ramWidth,	ramHeight/2+1), new Rect((width-ramWidth/2),	ramHeight/2,width,		 				height-ramHeight/2), 	paint);
		// The top and bottom edges do the same with a 2-pixel-wide strip around the frame's middle
		// column.
		canvas.drawBitmap(ram, new Rect(ramWidth/2 - 1,0,	ramWidth/2 + 1,ramHeight/2), 				new Rect(ramWidth/2,	0,width-ramWidth/2,		 					ramHeight/2), 			paint);
		canvas.drawBitmap(ram, new Rect(ramWidth/2 - 1,ramHeight/2,	ramWidth/2 + 1,ramHeight), 				new Rect(ramWidth/2,	height-ramHeight/2,width-ramWidth/2,height), 			paint);
		
		// logo in the bottom right corner, a third of the view width on its longer side
		if (logo.getWidth() > logo.getHeight()){
			// Example: a 300x100 logo on a 1080x1920 canvas with a 200x200 frame gets width 360
			// and height 360*100/300 = 120. It lands at x 670-1030, y 1750-1870, inset by a
			// quarter of the frame.
			canvas.drawBitmap(logo, new Rect(0,			0,			logo.getWidth(),			logo.getHeight()), 				new Rect((width -ramWidth/4 - width/3 ),	height - ramHeight/4 -(width/3*logo.getHeight()/logo.getWidth()),			width -ramWidth/4,						height - ramHeight/4), 			paint);
		}
		else{
			// For a portrait or square logo, the height is a third of the view width and the width
			// scales with the logo's aspect ratio.
			canvas.drawBitmap(logo, new Rect(0,			0,			logo.getWidth(),			logo.getHeight()), 				new Rect((width -ramWidth/4 - width/3*logo.getWidth()/logo.getHeight()),	height - ramHeight/4 -(width/3),			width -ramWidth/4,						height - ramHeight/4), 			paint);
		}
		// Saving happens after the whole composition is drawn. taken is cleared only after saveIt,
		// so the redraw inside saveIt still includes the photo.
		if(taken){
			((FotoBoxActivity)this.context).saveIt();
			taken = false;
		}
	}
	
	
}
