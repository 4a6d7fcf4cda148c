/*
 * Placeholder shown in place of a video: a centred offline message on the video_empty background,
 * with 30-pixel padding on each side.
 */
package cz.solrano.pepiapp;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EmptyVideoView extends LinearLayout{
    public EmptyVideoView(Context context){
        super(context);
        setBackgroundResource(R.drawable.video_empty);
        setGravity(Gravity.CENTER);
        TextView message = new TextView(context);
        message.setText(R.string.offline_video);
        message.setGravity(Gravity.CENTER);
        setPadding(30,30,30,30);
        addView(message);
    }
}
