package cz.solrano.faultreporter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cz.solrano.pepiapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * Fault reporter: takes a photo, finds the location and its address, takes a description, stamps
 * all of it on the photo and sends it by e-mail to the "recipient" extra.
 */
public class PhotoActivity extends Activity implements MyLocationListener.OnMyLocationListener {

    private static final String TAG = "PhotoActivity";

    private static final int MY_PERMISSIONS_REQUEST_PHOTO = 12;

    /**
     * The location timeout changes views, so it is posted to the main thread. onDestroy and
     * onLocationSet cancel it through this same handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    Camera mCamera;
    CameraPreview mPreview;
    SurfaceView surfaceView;
    ImageView photoView;
    EditText description;
    TextView locationText;
    Button takePhoto;
    Button newPhoto;
    Button send;

    MyLocationListener myLocationListener;
    String recipient;
    Bitmap photo;
    Location location;
    String address;
    // True once the location is set or the time to find it has run out
    boolean locationDone = false;

    // Decodes the JPEG from the camera and shows it instead of the preview
    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // decodeByteArray returns null when the bytes are not an image it can read.
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bmp == null) {
                // Data that does not decode gives a blank photo of the picture size, as the Fotobox
                // draws its frame without the photo
                Camera.Size size = camera.getParameters().getPictureSize();
                bmp = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            }
            photo = bmp;
            photoView.setImageBitmap(photo);
            photoView.setVisibility(View.VISIBLE);
            updateSendButton();
        }
    };

    // Poloha nebyla nalezena vcas, hlaseni pujde bez ni
    private Runnable locationTimeout = new Runnable() {
        @Override
        public void run() {
            myLocationListener.removeUpdates();
            location = null;
            address = "-";
            // onLocationSet checks this flag, so a fix that arrives after the timeout is ignored
            // and the report keeps "-".
            locationDone = true;
            locationText.setText(R.string.photo_poloha_nenalezena);
            updateSendButton();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated views use it.
        super.setTheme(android.R.style.Theme_Light_NoTitleBar);
        setContentView(R.layout.photo_activity);

        // This is null when the starting intent has no "recipient" extra.
        recipient = getIntent().getStringExtra("recipient");

        surfaceView = (SurfaceView) findViewById(R.id.photoSurface);
        photoView = (ImageView) findViewById(R.id.photoImage);
        description = (EditText) findViewById(R.id.photoDescription);
        locationText = (TextView) findViewById(R.id.photoLocation);
        takePhoto = (Button) findViewById(R.id.photoTake);
        newPhoto = (Button) findViewById(R.id.photoNew);
        send = (Button) findViewById(R.id.photoSend);

        takePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mCamera stays null when the permission is missing, there is no back camera, or
                // opening it failed. The button then does nothing and stays visible.
                if (mCamera != null) {
                    // The button is swapped before the shot, so only one picture can be taken
                    // until "new photo" shows it again.
                    takePhoto.setVisibility(View.GONE);
                    newPhoto.setVisibility(View.VISIBLE);
                    mCamera.takePicture(null, null, jpegCallback);
                }
            }
        });

        newPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                newPhoto();
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendReport();
            }
        });
        // Send starts disabled because there is no photo yet and locationDone is false.
        updateSendButton();

        myLocationListener = new MyLocationListener(this, (LocationManager) getSystemService(Context.LOCATION_SERVICE));
        myLocationListener.setOnMyLocationListener(this);

        // Camera and location need the user's permission first
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            myLocationListener.getLocation();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_PHOTO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This runs whether or not the user granted the permissions. startCamera checks the camera
        // permission itself.
        if (requestCode == MY_PERMISSIONS_REQUEST_PHOTO) {
            // Without the location permission no location comes, so the timeout sends "-"
            startCamera();
            myLocationListener.getLocation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Before the permission is granted this returns at once, and onRequestPermissionsResult
        // tries again. The mPreview check keeps a second call from opening the camera twice.
        startCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A timeout still pending would otherwise run after the views are gone.
        handler.removeCallbacks(locationTimeout);
        myLocationListener.removeUpdates();
    }

    /**
     * Opens the camera and hands it to a CameraPreview on the layout's SurfaceView. Nothing
     * happens without the camera permission or when the preview is made already: it releases the
     * camera when its surface is destroyed and opens it again when the surface comes back.
     */
    private void startCamera() {
        if (mPreview != null || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            return;
        try {
            // Camera.open() with no arguments opens the first back-facing camera and returns null
            // if there is none, hence the null check below.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "Error in opening camera: " + e.getMessage());
        }
        if (mCamera != null)
            mPreview = new CameraPreview(this, mCamera, surfaceView);
    }

    private void newPhoto() {
        photo = null;
        photoView.setImageBitmap(null);
        photoView.setVisibility(View.GONE);
        newPhoto.setVisibility(View.GONE);
        takePhoto.setVisibility(View.VISIBLE);
        updateSendButton();
        // The camera stops its preview after a picture is taken
        if (mCamera != null) {
            try {
                mCamera.startPreview();
            } catch (RuntimeException e) {
                Log.e(TAG, "Error in starting preview: " + e.getMessage());
            }
        }
    }

    /** Odeslat jde az po vyfoceni a po hledani polohy */
    private void updateSendButton() {
        send.setEnabled(photo != null && locationDone);
    }

    /**
     * Stamps the report on the photo, saves it as a JPEG in the cache directory and opens an
     * e-mail to the recipient with the photo attached.
     */
    private void sendReport() {
        // Send is enabled only with a photo and locationDone. After a timeout, location is null
        // and address is "-".
        Report report = new Report(photo, location, address, new Date(), description.getText().toString());
        try {
            Bitmap bitmap = BitmapProcessing.process(this, report);
            // The name is fixed, so each report overwrites the previous file.
            File file = new File(getCacheDir(), "zavada.jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // The stream is closed before the URI is shared, so the mail app reads a complete
            // JPEG.
            out.close();

            // The authority is the package name plus ".provider", as for the app's FileProvider
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.photo_predmet));
            intent.putExtra(Intent.EXTRA_TEXT, report.getDescription());
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Without this grant the receiving app cannot open the content URI of the attachment.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error in sending report: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationStart() {
        // Clearing the flag lets onLocationSet accept a fix from this new search.
        locationDone = false;
        locationText.setText(R.string.photo_poloha_hledam);
        // The constant is in seconds. For example, a value of 30 gives a delay of 30000 ms.
        handler.postDelayed(locationTimeout, MyLocationListener.MAX_TIME_TO_FIND_LOCATION * 1000);
    }

    @Override
    public void onLocationFind(Location location) {
        // After the search is done, the final "found" or "not found" text is kept.
        if (!locationDone)
            locationText.setText(R.string.photo_poloha_zpresnuji);
    }

    @Override
    public void onLocationSet(Location location, String address) {
        // Only the first fix before the timeout counts.
        if (locationDone)
            return;
        handler.removeCallbacks(locationTimeout);
        // One fix is enough, so the search stops here.
        myLocationListener.removeUpdates();
        this.location = location;
        // Bez pripojeni nebo bez vysledku geokodovani je adresa prazdna
        this.address = address.isEmpty() ? "-" : address;
        locationDone = true;
        locationText.setText(R.string.photo_poloha_nalezena);
        updateSendButton();
    }
}
