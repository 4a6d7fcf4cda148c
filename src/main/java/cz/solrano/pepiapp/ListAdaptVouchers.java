/*
 * Binds a list of Voucher objects to rows built from the list_item_clanek layout, one row per
 * voucher. A new row is inflated only when no recycled view is given, and it keeps its child views
 * in a ViewHolder tag. Thumbnail size, colours, rounded background and padding are set once at
 * creation. Title, picture and date are rebound on every getView call. The colours and fallback
 * logo come from the settings passed to the constructor, and the thumbnail side is a quarter of
 * the given width.
 */
package cz.solrano.pepiapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter showing vouchers in a ListView
 */
public class ListAdaptVouchers extends BaseAdapter {

    /**
     * Kept as passed, not copied, so changes to the caller's list show after notifyDataSetChanged.
     */
    private ArrayList<Voucher> vouchery;

    static class ViewHolder {
        ImageView nahled;
        TextView nadpis;
        TextView platnost;
    }

    private Context context;
    /**
     * Pixel width used for square thumbnails of width/4, e.g. 1080 gives 270 by 270.
     */
    private int width;
    private LayoutInflater inflater;
    String textColor;
    String headerColor;
    String logo;

    public ListAdaptVouchers(Context context, ArrayList<Voucher> vouchers, int width, BasicSettings settings) {
        vouchery = vouchers;
        this.context = context;
        this.width = width;
        inflater = LayoutInflater.from(this.context);
        inflater.inflate(R.layout.list_item_clanek, null);
        textColor = settings.barvaHlavickyText;
        headerColor = settings.barvaHlavicky;
        logo = settings.logo;
    }

    @Override
    public int getCount() {
        return vouchery.size();
    }

    @Override
    public Object getItem(int i) {
        return vouchery.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_clanek, null);
            holder.nahled = (ImageView) convertView.findViewById(R.id.listItemClanekImage);
            holder.nahled.getLayoutParams().height = width/4;
            holder.nahled.getLayoutParams().width = width/4;
            holder.nadpis = (TextView) convertView.findViewById(R.id.listItemClanekNadpis);
            holder.nadpis.setEllipsize(TextUtils.TruncateAt.END);
            holder.nadpis.setTextColor(Color.parseColor(textColor));
            holder.nadpis.setMaxLines(3);
            holder.platnost = (TextView) convertView.findViewById(R.id.listItemClanekText);
            holder.platnost.setTextColor(Color.parseColor(textColor));

            convertView.setTag(holder);
            convertView.setBackgroundResource(R.drawable.rounded_corners);
            // The cast requires rounded_corners to inflate to a GradientDrawable, or a
            // ClassCastException is thrown.
            GradientDrawable shape = (GradientDrawable)convertView.getBackground();
            shape.setColor(Color.parseColor(headerColor));
            convertView.setPadding(10, 10, 10, 10);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nadpis.setText(vouchery.get(position).nazev);
        // A voucher with an empty img falls back to the settings logo; both paths keep only the
        // part from the last "/" and encode spaces, so each must contain a "/".
        if(vouchery.get(position).img.compareTo("") != 0) {
            holder.nahled.setImageURI(Uri.parse(context.getFilesDir().getAbsolutePath() + vouchery.get(position).img.substring(vouchery.get(position).img.lastIndexOf("/")).replace(" ", "%20")));
            // the layout's scale type, which a recycled logo row has changed
            holder.nahled.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            holder.nahled.setImageURI(Uri.parse(context.getFilesDir().getAbsolutePath() + logo.substring(logo.lastIndexOf("/")).replace(" ", "%20")));
            holder.nahled.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        String s = context.getResources().getString(R.string.platnost_kuponu_do);
        // Appends platnost as two-digit day, two-digit month and four-digit year separated by
        // dots.
        s += " " + DateFormat.format("dd.MM.yyyy", vouchery.get(position).platnost).toString();
        holder.platnost.setText(s);

        return convertView;
    }
}
