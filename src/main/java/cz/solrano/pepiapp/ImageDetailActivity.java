/*
 * Shows one picture and lets a horizontal swipe page through a list of image paths passed in the
 * launching intent. onCreate applies colours, title and logo from the stored settings to the
 * action bar and the background. It then decodes the "image" extra, sized to the display, into
 * imageView. onTouchEvent stores the x coordinate on touch down and compares it on release to move
 * position forward or back within images. Each step loads the new bitmap into one of the two image
 * views, alternating between them, and flips the switcher, so position and zero must always change
 * together.
 */
package cz.solrano.pepiapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImageDetailActivity extends AppCompatActivity {
    ImageSwitcher imageSwitcher;
    ImageView imageView;
    ImageView imageView1;
    String[] images;
    private int position = 0;
    /**
     * X coordinate of the last ACTION_DOWN, compared with the ACTION_UP coordinate to pick the
     * swipe direction.
     */
    float initialX;
    /**
     * True when the next picture goes into imageView1 and false when it goes into imageView; it
     * starts true because onCreate puts the first picture into imageView, and every page step
     * toggles it.
     */
    boolean zero;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout inflated below uses this theme.
        super.setTheme(R.style.ThemeWithActionBarLight);
        // Window features must be requested before content is added; calling this after
        // setContentView throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.image_detail);
        zero=true;
        BasicSettings bs = new BasicSettings(this);
        // Same preferences file that VoucherDetailActivity reads and writes.
        SharedPreferences settings = getSharedPreferences("ApplicationSettings", MODE_PRIVATE);
        bs.loadSettings(settings);
        LinearLayout ll = (LinearLayout)findViewById(R.id.image_bg);
        imageSwitcher = (ImageSwitcher) findViewById(R.id.imageSwitcher);

        //ActionBar inicialization
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setCustomView(R.layout.action_bar);

        // Color.parseColor throws IllegalArgumentException on a malformed value, so barvaHlavicky,
        // barvaObsah and barvaHlavickyText must be valid colour strings such as "#RRGGBB".
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(bs.barvaHlavicky));
        colorDrawable.setColor(Color.parseColor(bs.barvaHlavicky));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(bs.barvaHlavicky)));


        ll.setBackgroundColor(Color.parseColor(bs.barvaObsah));

        // When jenLogo is set, only the logo is shown; otherwise nazev is shown as the title, and
        // setSelected(true) is what lets a marquee run if the layout uses that ellipsize mode.
        if(!bs.jenLogo) {
            ((TextView) findViewById(R.id.actionBarTitle)).setTextColor(Color.parseColor(bs.barvaHlavickyText));
            ((TextView) findViewById(R.id.actionBarTitle)).setText(bs.nazev);
            ((TextView) findViewById(R.id.actionBarTitle)).setSelected(true);
        }
        else {
            actionBar.setDisplayShowTitleEnabled(false);
            ((TextView) findViewById(R.id.actionBarTitle)).setVisibility(View.GONE);
        }
        actionBar.setDisplayUseLogoEnabled(false);
        if(bs.logo.compareTo("") != 0) {
            // Only the part of logo from its last "/" onward is used, with spaces encoded: "a/b/my
            // logo.png" becomes getFilesDir() + "/my%20logo.png". A logo without any "/" makes
            // substring(-1) throw.
            Drawable d = Drawable.createFromPath(getApplicationContext().getFilesDir() + bs.logo.substring(bs.logo.lastIndexOf("/")).replace(" ", "%20"));
            ((ImageView) findViewById(R.id.actionBarLogo)).setImageDrawable(d);
            actionBar.setLogo(d);
        }
        else
            ((ImageView) findViewById(R.id.actionBarLogo)).setVisibility(View.GONE);

        // A transparent icon means the default home icon draws nothing next to the custom view.
        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        actionBar.setDisplayHomeAsUpEnabled(true);


        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // Display size in pixels, used as the target size for the first decoded bitmap.
        display.getSize(size);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;

        imageView = (ImageView) findViewById(R.id.image);
        imageView1 = (ImageView) findViewById(R.id.image11);

        // The starting index defaults to 0; it is only changed by later swipes and must stay
        // inside the bounds of images.
        position = getIntent().getIntExtra("index", 0);
        images = getIntent().getStringArrayExtra("images");

        // String.valueOf turns a missing "image" extra into the text "null", which then goes to
        // the decoder as a path; spaces become %20, as in the logo path.
        imageView.setImageBitmap(BasicSettings.decodeSampledBitmapFromFile(String.valueOf(getIntent().getParcelableExtra("image")).replace(" ", "%20"), size.x, size.y));
        }

    @Override
    public boolean onTouchEvent(MotionEvent touchevent){
        // getAction is compared unmasked, so ACTION_MOVE and multi-pointer actions match no case
        // and are ignored.
        switch(touchevent.getAction()){
            //when user first touches the screen we get the x coordinate
            case MotionEvent.ACTION_DOWN:
            {
                initialX = touchevent.getX();
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                float finalX = touchevent.getX();

                //In RightToLeft animation
                if (initialX > finalX) {
                    // Stops at the last image; with no "images" extra images is null and this line
                    // throws.
                    if (position < images.length - 1){

                        // Animations are set before showNext so they apply to this flip.
                        imageSwitcher.setInAnimation(this, R.anim.slide_in_left);
                        imageSwitcher.setOutAnimation(this, R.anim.slide_out_left);
                        position++;
                        if(zero) {
                            // Decodes to imageView's current size, which is only non-zero after
                            // layout, so it is available once the screen has been drawn.
                            imageView1.setImageBitmap(BasicSettings.decodeSampledBitmapFromFile(images[position].replace(" ", "%20"), imageView.getWidth(), imageView.getHeight()));
                            zero = !zero;
                        }
                        else {
                            imageView.setImageBitmap(BasicSettings.decodeSampledBitmapFromFile(images[position].replace(" ", "%20"), imageView.getWidth(), imageView.getHeight()));
                            zero = !zero;
                        }
                        imageSwitcher.showNext();
                    }
                }

                //In the LeftToRight animation
                else{
                    // A tap with equal down and up x also lands here: down at 200 and up at 200
                    // steps back if position is above 0, while down at 300 and up at 120 steps
                    // forward.
                    if (position > 0) {
                        imageSwitcher.setInAnimation(this, R.anim.slide_in_right);
                        imageSwitcher.setOutAnimation(this, R.anim.slide_out_right);
                        position--;
                        if(zero) {
                            imageView1.setImageBitmap(BasicSettings.decodeSampledBitmapFromFile(images[position].replace(" ", "%20"), imageView.getWidth(), imageView.getHeight()));
                            zero = !zero;
                        }
                        else {
                            imageView.setImageBitmap(BasicSettings.decodeSampledBitmapFromFile(images[position].replace(" ", "%20"), imageView.getWidth(), imageView.getHeight()));
                            zero = !zero;
                        }
                        imageSwitcher.showPrevious();
                    }
                }
            }
        }
        // The event is reported as unhandled even when the page changed.
        return false;
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // Up simply finishes this activity, returning to whatever screen started it.
        finish();
        return true;
    }

}
