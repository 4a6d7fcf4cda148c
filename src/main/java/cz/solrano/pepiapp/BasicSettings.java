/*
 * Reads the app's stored appearance and feature settings and keeps the app's private files
 * directory in step with the image paths listed by Database. Each image routine first lists the
 * files directory and strikes every file already present off the wanted list, so only the
 * remaining paths are fetched over HTTP and saved under their last path segment. A failed fetch
 * goes through downloadFailed, so no partial file is left behind. checkImages needs the context to
 * be MainActivity, whose progress bar it moves from 30 towards 99, and the static helpers decode
 * stored images at a reduced sample size.
 */
package cz.solrano.pepiapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.ListIterator;

import org.json.JSONObject;

//set basic settings and download files
public class BasicSettings {
	//basic settings
	protected String nazev;
	protected int typMenu;
	protected boolean jenLogo;
	protected boolean useFotobox;
	protected boolean useVouchers;
	protected boolean useFaultReporter;
	protected String faultReporterEmail;
	protected String barvaHlavicky;
	protected String barvaHlavickyText;
	protected String barvaMenu;
	protected String barvaMenuText;
	protected String barvaObsah;
	protected String barvaObsahText;
	protected String css;
	protected String firstImage;
	/**
	 * Set in loadSettings: true only when firstImage is non-empty.
	 */
	protected boolean hasFirstImage;
	/**
	 * Stored path of the logo; only the part after the last slash is used as the local file name.
	 */
	public String logo;
	
	//basic variables
	Context context;
	/**
	 * Forms the ../app-data/<appId>/ prefix used to match stored files, and is sent to the voucher
	 * service.
	 */
	int appId;
	

	//constructor get context from the argument
	public BasicSettings(Context c){
		context = c;
		// Throws NumberFormatException if the app_code resource is not a plain integer.
		appId = Integer.valueOf(context.getResources().getString(R.string.app_code));
	}
	
	//constructor get context and app id from the argument
		public BasicSettings(Context c, int app){
			context = c;
			appId = app;
		}
	
	//load settings
	public boolean loadSettings(SharedPreferences nastaveni){
		// The "-1" default marks a missing name, which is how the method tells whether settings
		// were ever saved.
		nazev = nastaveni.getString("nazev", "-1");
   		typMenu = nastaveni.getInt("typMenu", 0);
   		jenLogo = nastaveni.getBoolean("jenLogo", false);
   		useFotobox = nastaveni.getBoolean("useFotobox", false);
   		useVouchers = nastaveni.getBoolean("useVouchers", false);
   		useFaultReporter = nastaveni.getBoolean("useFaultReporter", false);
   		faultReporterEmail = nastaveni.getString("faultReporterEmail", "");
   		// Defaults are hex colour strings, later passed to Color.parseColor.
   		barvaHlavicky = nastaveni.getString("barvaHlavicky", "#e9eedd");
   		barvaHlavickyText = nastaveni.getString("barvaHlavickyText", "#2ea201");
   		barvaMenu = nastaveni.getString("barvaMenu", "#0c7e1b");
   		barvaMenuText = nastaveni.getString("barvaMenuText", "#ffffff");
   		barvaObsah = nastaveni.getString("barvaObsah", "#faf8ea");
   		barvaObsahText = nastaveni.getString("barvaObsahText", "#4f5612");
   		css = nastaveni.getString("css", "");
   		logo = nastaveni.getString("logo", "");
   		firstImage = nastaveni.getString("firstImage", "");
   		if(firstImage.compareTo("") != 0){
   			hasFirstImage = true;
   		}
   		else{
   			hasFirstImage = false;
   		}
   		
		//response
   		if(nazev.compareTo("-1") != 0){
   			return true;
   		}
   		else{
   			return false;
   		}
	}
	
	//download logo
	protected void getLogo(String oldLogo, String newLogo){
		//if old logo exists, delete
		if(oldLogo.compareTo("") != 0){
			// File joins the part from the last slash onwards to the files directory, which is
			// where downloads are saved.
			File file = new File(context.getFilesDir(), oldLogo.substring(oldLogo.lastIndexOf("/")));
		    file.delete();
		}
		//if new logo exists
		if(newLogo.compareTo("") != 0){
			HttpURLConnection urlConnection = null;
			FileOutputStream out = null;
			try {
				//set connection
			    URL image = new URL("https://www.content-host.example"+newLogo.replace("../", "/"));
			    urlConnection = (HttpURLConnection) image.openConnection();
			    // Read and connect timeouts are 10 and 15 seconds; a timeout throws and lands in
			    // the catch.
			    urlConnection.setReadTimeout(10000); /* milliseconds */
	            urlConnection.setConnectTimeout(15000); /* milliseconds */
				urlConnection.setRequestMethod("POST");
			    urlConnection.setDoInput(true);
			    urlConnection.setDoOutput(false);
			    
	            //get new logo from the response and download it           
			    InputStream in = urlConnection.getInputStream();
			    // Saved under the last path segment only, e.g. logo.png.
			    out = context.openFileOutput(newLogo.substring(newLogo.lastIndexOf("/")+1), Context.MODE_PRIVATE);  
			    byte[] buffer = new byte[1024];
			    int read;
			    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
			    while ((read = in.read(buffer)) != -1)
			    {
			        out.write(buffer, 0, read);
			    }
				in.close();
			    out.close();
	            urlConnection.disconnect();
			}
			catch (Exception e) {
				// Closes the connection and removes the half-written file, so the next image check
				// fetches it again.
				downloadFailed(urlConnection, out, newLogo.substring(newLogo.lastIndexOf("/")+1));
			}
		}
	}
	
	//check and download images
	protected void checkImages(Database database, String logoPath, String loadingImagePath, String firstImagePath){
		// Starts from every image the database expects; the three extra paths are added only when
		// they are non-empty.
		ArrayList<String> images = database.getImagesControl();
		if(logoPath.compareTo("") != 0){
			images.add(logoPath);
		}
		if(loadingImagePath.compareTo("") != 0){
			images.add(loadingImagePath);
		}
		if(firstImagePath.compareTo("") != 0){
			images.add(firstImagePath);
		}
		// Each file present is compared with the wanted list: matches are struck off so only
		// missing images remain, and a file wanted by nobody is deleted.
		String[] files = context.getFilesDir().list();
		//check exists icons and images
		for(int i = 0; i < files.length; i++){
			//contains image -> delete from load list
			if(images.contains("../app-data/"+appId+"/" + files[i].replace("%20", " "))){
				images.remove("../app-data/"+appId+"/" + files[i].replace("%20", " "));
			}
			//path in file name -> delete file
			else if(files[i].contains("/")){
				File file = new File(context.getFilesDir(), files[i].substring(files[i].lastIndexOf("/")+1));
			    file.delete();
			}
			//common image where load from device -> delete from load list
			else if(images.contains(files[i].replace("%20", " "))){
				images.remove(files[i].replace("%20", " "));
			}
			//delete image from device 
			else{
				// Not expected by any list, so it is removed from storage.
				File file = new File(context.getFilesDir(), files[i]);
			    file.delete();
			}
		}
		
		//progress bar
		((MainActivity)context).runOnUiThread(new Runnable() {
			public void run() {
				((MainActivity)context).progressBar.setProgress(30);
				((MainActivity)context).loadingText.setText(R.string.loading_image2);
			}
		});
		
		//load missing images
		double progressStep = 69/(double)images.size();
		double numberProgress = 30;
		for (ListIterator<String> iterator = images.listIterator(); iterator.hasNext();) {
		    String image = iterator.next();
		    // Spaces are encoded as %20 before building the URL; the saved file name keeps the
		    // encoded form, which the check above decodes.
		    image = image.replace(" ", "%20");
		    boolean icon = false;
		    HttpURLConnection urlConnection = null;
		    FileOutputStream out = null;
		    try {
		    	URL pic;
		    	//icon
		    	if(!image.contains("/")){
		    		icon = true;
		    		pic = new URL("https://www.content-host.example/app-manager/img/ikony/"+image.replace("icon-", ""));
		    	}
		    	//image
		    	else{
		    		pic = new URL("https://www.content-host.example"+image.replace("../", "/"));
		    	}
		    	
				//set connection
			    urlConnection = (HttpURLConnection) pic.openConnection();
			    urlConnection.setReadTimeout(10000); /* milliseconds */
                urlConnection.setConnectTimeout(15000); /* milliseconds */
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(false);
                          
				//get image from the response and download it
			    InputStream in = urlConnection.getInputStream();	
			    // For an icon, lastIndexOf gives -1, so the whole name, still with its icon-
			    // prefix, becomes the file name, which is the form the check above matches.
			    if(icon){
			    	out = context.openFileOutput(image.substring(image.lastIndexOf("/")+1), Context.MODE_PRIVATE);
			    }
			    else{
			    	out = context.openFileOutput(image.substring(image.lastIndexOf("/")+1), Context.MODE_PRIVATE);
			    }
			    byte[] buffer = new byte[1024];
			    int read;
			    while ((read = in.read(buffer)) != -1)
			    {
			        out.write(buffer, 0, read);
			    }
				in.close();
			    out.close();
                urlConnection.disconnect();
			} 
			catch (Exception e) {
				downloadFailed(urlConnection, out, image.substring(image.lastIndexOf("/")+1));
			}
		    // Progress advances even when a download fails, so the bar still ends near 99.
		    final double progressValue = numberProgress + progressStep;
		    numberProgress += progressStep;
			//progress bar
			((MainActivity)context).runOnUiThread(new Runnable() {
				public void run() {
					((MainActivity)context).progressBar.setProgress((int)progressValue);
				}
				
			});
		}
	}

    //download missing voucher images
    protected void checkVoucherImages(Database database){
        // Uses the same matching as checkImages, but files that are not on the voucher list are
        // left in place.
        ArrayList<String> images = database.getVoucherImagesControl();

        //check exist files
        String[] files = context.getFilesDir().list();
        //check exists images
        for(int i = 0; i < files.length; i++){
            //contains image -> delete from load list
            if(images.contains("../app-data/"+appId+"/" + files[i].replace("%20", " "))){
                images.remove("../app-data/"+appId+"/" + files[i].replace("%20", " "));
            }
            //common image where load from device -> delete from load list
            else if(!files[i].contains("/") && images.contains(files[i].replace("%20", " "))){
                images.remove(files[i].replace("%20", " "));
            }
        }

        for (ListIterator<String> iterator = images.listIterator(); iterator.hasNext();) {
            String image = iterator.next();
            image = image.replace(" ", "%20");
            HttpURLConnection urlConnection = null;
            FileOutputStream out = null;
            try {
                //set connection
                urlConnection = (HttpURLConnection) new URL("https://www.content-host.example" + image.replace("../", "/")).openConnection();
                urlConnection.setReadTimeout(10000); /* milliseconds */
                urlConnection.setConnectTimeout(15000); /* milliseconds */
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(false);

                //get image from the response and download it
                InputStream in = urlConnection.getInputStream();
                out = context.openFileOutput(image.substring(image.lastIndexOf("/")+1), Context.MODE_PRIVATE);
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.close();
                urlConnection.disconnect();
            }
            catch (Exception e) {
                downloadFailed(urlConnection, out, image.substring(image.lastIndexOf("/")+1));
            }
        }
    }

    //a download broken off midway: the connection is closed and the partial file deleted, so
    //that no later check takes it as present
    private void downloadFailed(HttpURLConnection connection, FileOutputStream out, String name){
        // A null argument means the failure came before that step; the file is deleted only if it
        // had been opened.
        if(connection != null){
            connection.disconnect();
        }
        if(out != null){
            try {
                out.close();
            } catch (IOException e) {}
            context.deleteFile(name);
        }
    }
    //clear resource files
    protected void clearResources(Database database){
        // Keeps the files named in the image control list and deletes every other file, then
        // clears the voucher data in the database.
        ArrayList<String> images = database.getImagesControl();

        String[] files = context.getFilesDir().list();
        //check exists images
        for(int i = 0; i < files.length; i++){
            //contains image -> delete from load list
            if(images.contains("../app-data/"+appId+"/" + files[i].replace("%20", " "))){
                images.remove("../app-data/"+appId+"/" + files[i].replace("%20", " "));
            }
            //path in file name -> delete file
            else if(files[i].contains("/")){
                File file = new File(context.getFilesDir(), files[i].substring(files[i].lastIndexOf("/")+1));
                file.delete();
            }
            //delete image from device
            else{
                File file = new File(context.getFilesDir(), files[i]);
                file.delete();
            }
        }

        database.clearVouchers();
    }


	//load image from file to bitmap
	public static Bitmap decodeSampledBitmapFromFile(String pathName, int reqWidth, int reqHeight) {
		//set bitmap options -> deal with out of memory
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    // The first pass reads only the dimensions into options and allocates no pixels, so the
	    // sample size can be chosen before the real decode.
	    options.inJustDecodeBounds = true;
	    options.inScaled = false;
	    BitmapFactory.decodeFile(pathName, options);
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	    options.inJustDecodeBounds = false;
	    // RGB_565 uses two bytes per pixel, half of ARGB_8888.
	    options.inPreferredConfig = Bitmap.Config.RGB_565;

        //try to get image, if capacity is not enough, decrease the size
        boolean cont = false;
        Bitmap bitmap = null;
        // On OutOfMemoryError the sample size doubles and decoding is retried. decodeFile returns
        // null instead of throwing for an unreadable file, so in that case the loop also ends,
        // with null.
        while(!cont){
            try{
                 bitmap = BitmapFactory.decodeFile(pathName, options);
                cont = true;
            }
            //out of memory
            catch(OutOfMemoryError e){
                options.inSampleSize *= 2;
            }
        }
		return bitmap;
	}

	//calculate sample size for bitmap
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Uses the bounds filled in by the first decode pass.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Gives a power-of-two factor: it doubles while both halved sides still exceed the
        // request, then doubles once more. E.g. 4000x3000 with 500x500 requested: the half sides
        // are 2000x1500, giving 1, 2, 4 (375 is not over 500), then 8, so the image decodes at
        // 500x375.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    //download available vouchers
    protected void checkVouchers(Database db){
        String myResult = "";
        try {
            //prepare post
            String postText = "app-code="+appId;
            HttpURLConnection urlConnection = (HttpURLConnection) new URL("https://www.content-host.example/app-manager/device-data-loader/get-vouchers.php")
                    .openConnection();
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setFixedLengthStreamingMode(postText.getBytes().length);
            PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
            out.print(postText);
            out.close();

            //read response
            InputStream in = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer sb = new StringBuffer();
            String line;
            // Lines are joined with a carriage return, which the JSON parser treats as whitespace.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append('\r');
            }
            myResult = sb.toString();
            reader.close();

            urlConnection.disconnect();
        } catch (Exception e) {
            // A network failure leaves myResult empty; parsing it then throws below, and the
            // database keeps its current vouchers.
            System.out.println(e);
        }

        try {
            JSONObject json = new JSONObject(myResult);
            // Expects a top-level object with a vouchers array, which is handed as it is to
            // Database.updateVouchers.
            db.updateVouchers(json.getJSONArray("vouchers"));
        } catch (Exception e) {
            System.out.println(e);
        }
    }

}
