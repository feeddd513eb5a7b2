/*
 * Feeds publications to an adapter view. Each item view is reused or inflated, sized to the
 * publication's cell dimensions, and filled with its image through ImageLoader, its name and its
 * authors, with colours from AppInfo. Line limits for name and authors depend on whether the
 * smallest screen width is at least 600dp. Item ids are simply positions.
 */
package com.nordavex.Library;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Publication;
import com.nordavex.images.ImageLoader;

import java.util.ArrayList;

public class PublicationAdapter extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<Publication> items;
    public ImageLoader imageLoader;
    /**
     * Leaves activity, items and imageLoader null, so they must be assigned before the adapter is
     * used.
     */
    public PublicationAdapter(){}


    public PublicationAdapter(Activity activity, ArrayList<Publication> items) {
        this.activity = activity;
        this.items = items;
        // The loader is given the application context, not the activity itself.
        this.imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;

        // Inflating with a null parent drops the root's XML layout params, which is why the root
        // gets explicit AbsListView params below.
        if(convertView==null)
            vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.publication_item, null);

        RelativeLayout layout = vi.findViewById(R.id.publicationRootItem);
        // The size is set on every call because a recycled view may still carry the previous
        // item's size.
        layout.setLayoutParams(new AbsListView.LayoutParams(items.get(position).getCellWidth(),items.get(position).getCellHeight()));

        ImageView picture = vi.findViewById(R.id.publicationImageItem);
        imageLoader.DisplayImage(items.get(position).getPicture(), activity, picture);

        TextView label = vi.findViewById(R.id.publicationTextItem);
        label.setText(items.get(position).getName());

        // Names get up to 5 lines and authors up to 2 on screens at least 600dp wide; otherwise
        // they get 3 and 1.
        if(activity.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            label.setMaxLines(5);
        } else {
            label.setMaxLines(3);
        }

        TextView authors = vi.findViewById(R.id.publicationAuthorItem);
        authors.setText(items.get(position).getAuthors());

        if(activity.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            authors.setMaxLines(2);
        } else {
            authors.setMaxLines(1);
        }

        View content = vi.findViewById(R.id.publicationContent);
        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // views sharing the background. The background must be a LayerDrawable with at least two
        // layers, and layer 1 is the one tinted.
        LayerDrawable background = (LayerDrawable)content.getBackground().mutate();
        Drawable tintedLayer = background.getDrawable(1);
        tintedLayer.setTint(AppInfo.background_bgcolor);
        label.setTextColor(AppInfo.background_textcolor);
        authors.setTextColor(AppInfo.background_bgcolor);
        return vi;
    }

}
