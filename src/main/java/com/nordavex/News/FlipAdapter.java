/*
 * Pages a list of post groups as flip pages, one page per group, with one, two or three posts on
 * each. getView picks a layout by the group's post count and binds the holder to that layout's
 * views. It then fills each slot with a header, a source-and-date line, an HTML summary and an
 * image. Each slot's tap either asks the ActivityMethods listener to open the detail or opens the
 * post's URL. Theme colours from AppInfo are applied last. setListener must be called before any
 * slot in a group with extended set to 1 is tapped.
 */
package com.nordavex.News;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavex.GlobalActivity;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Post;
import com.nordavex.data.PostGroup;
import com.nordavex.images.ImageLoader;
import com.nordavex.listeners.ActivityMethods;
import com.nordavex.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class FlipAdapter extends BaseAdapter implements
        View.OnClickListener {

    /**
     * Holds the caller's list by reference, so position i in getView indexes the same group the
     * host passed in.
     */
    private ArrayList<PostGroup> items = new ArrayList<PostGroup>();
    GlobalActivity act;
    private static ArrayList<ViewHolder> views = new ArrayList<ViewHolder>();
    /**
     * Static, so every FlipAdapter instance shares it. getView appends each rendered position once
     * and never removes any.
     */
    private static ArrayList<Integer> positions = new ArrayList<Integer>();

    /**
     * Per-page view references. The slot two and slot three fields stay null for smaller layouts,
     * which is why getView null-checks them before colouring.
     */
    public class ViewHolder{
        LinearLayout ll1, ll2, ll3;
        TextView text, text2, text3;
        ImageView im1, im2, im3;
        TextView author1, body1;
        TextView author2, body2;
        TextView author3, body3;
    }

    public interface Callback {
        public void onPageRequested(int page);
    }

    private Callback callback;
    public ImageLoader imageLoader;
    ActivityMethods listener;
    TextView tv3;
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public FlipAdapter(Activity a,
                       ArrayList<PostGroup> items) {
        // The activity passed in must be a GlobalActivity, or this cast throws ClassCastException.
        this.act = (GlobalActivity) a;
        this.items = items;
        views = new ArrayList<ViewHolder>();
        imageLoader = new ImageLoader(a.getApplicationContext());
    }

    @Override
    public int getCount() {
        // One page per group, so an empty list yields no pages.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the PostGroup, and getItemId gives 0 for every row.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final View vi;
        final ViewHolder holder;
        // A fresh holder is never contained in the list, so a new row is always inflated
        ViewHolder newHolder = new ViewHolder();
        if (!positions.contains(newHolder)) {
            LayoutInflater inflater = (LayoutInflater) act
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            // Layout by post count: 3 posts use three_news, 2 use two_news and 1 uses one_new. Any
            // other count, including 0, reuses the convertView passed in.
            if (items.get(position).getPosts().size() == 3) {
                vi = inflater.inflate(R.layout.three_news, viewGroup, false);
            } else if (items.get(position).getPosts().size() == 2) {
                vi = inflater.inflate(R.layout.two_news, viewGroup, false);
            } else if (items.get(position).getPosts().size() == 1) {
                vi = inflater.inflate(R.layout.one_new, viewGroup, false);
            } else {
                vi = view;
            }
            if (!positions.contains(position)) {
                positions.add(position);
            }
            vi.setTag(holder);
        } else {
            vi = view;
            holder = (ViewHolder) view.getTag();
        }
        // Each flag counts as set only when the group's value is exactly 1. Any other value reads
        // as false.
        final boolean show_extended = items.get(position).getExtended()==1;
        final boolean show_original = items.get(position).getOriginal()==1;
        // Binds the holder to the IDs of the layout just inflated. Each layout has its own ID set,
        // so this branch must match the one chosen for inflation.
        if (items.get(position).getPosts().size() == 3) {
            holder.text = (TextView) vi.findViewById(R.id.postTitle);
            holder.text2 = (TextView) vi.findViewById(R.id.postTitle2);
            holder.text3 = (TextView) vi.findViewById(R.id.postTitle3);
            holder.im1 = (ImageView) vi.findViewById(R.id.postImage);
            holder.im2 = (ImageView) vi.findViewById(R.id.postImage2);
            holder.im3 = (ImageView) vi.findViewById(R.id.postImage3);
            holder.author1 = (TextView) vi.findViewById(R.id.postAuthorDate);
            holder.author2 = (TextView) vi.findViewById(R.id.postAuthorDate2);
            holder.author3 = (TextView) vi.findViewById(R.id.postAuthorDate3);
            holder.body1 = (TextView) vi.findViewById(R.id.postBody);
            holder.body2 = (TextView) vi.findViewById(R.id.postBody2);
            holder.body3 = (TextView) vi.findViewById(R.id.postBody3);
            holder.ll1 = (LinearLayout) vi.findViewById(R.id.post1);
            holder.ll2 = (LinearLayout) vi.findViewById(R.id.post2);
            holder.ll3 = (LinearLayout) vi.findViewById(R.id.post3);
        } else if (items.get(position).getPosts().size() == 2) {
            holder.text = (TextView) vi.findViewById(R.id.postTitleTwo1);
            holder.text2 = (TextView) vi.findViewById(R.id.postTitleTwo2);
            holder.im1 = (ImageView) vi.findViewById(R.id.postImageTwo1);
            holder.im2 = (ImageView) vi.findViewById(R.id.postImageTwo2);
            holder.author1 = (TextView) vi.findViewById(R.id.postAuthorDateTwo1);
            holder.author2 = (TextView) vi.findViewById(R.id.postAuthorDateTwo2);
            holder.body1 = (TextView) vi.findViewById(R.id.postBodyTwo1);
            holder.body2 = (TextView) vi.findViewById(R.id.postBodyTwo2);
            holder.ll1 = (LinearLayout) vi.findViewById(R.id.postTwo1);
            holder.ll2 = (LinearLayout) vi.findViewById(R.id.postTwo2);
        } else if (items.get(position).getPosts().size() == 1) {
            holder.text = (TextView) vi.findViewById(R.id.postTitleOne1);
            holder.im1 = (ImageView) vi.findViewById(R.id.postImageOne1);
            holder.author1 = (TextView) vi.findViewById(R.id.postAuthorDateOne1);
            holder.body1 = (TextView) vi.findViewById(R.id.postBodyOne1);
            holder.ll1 = (LinearLayout) vi.findViewById(R.id.postOne1);
        }


            // Index 0 fills slot one, index 1 fills slot two and any higher index falls to slot
            // three, so a group should hold at most three posts.
            for (int i = 0; i < items.get(position).getPosts().size(); i++) {
                LinearLayout ll;
                TextView text;
                TextView body;
                TextView author;
                ImageView image;
                if (i == 0) {
                    ll = holder.ll1;
                    text = holder.text;
                    author = holder.author1;
                    body = holder.body1;
                    image = holder.im1;
                } else if (i == 1) {
                    ll = holder.ll2;
                    text = holder.text2;
                    author = holder.author2;
                    body = holder.body2;
                    image = holder.im2;
                } else {
                    ll = holder.ll3;
                    text = holder.text3;
                    author = holder.author3;
                    body = holder.body3;
                    image = holder.im3;
                }
                final int number = i;
                // Extended wins when both flags are 1: the tap opens the in-app detail and passes
                // the slot index as both number and n. With only original set, it opens the post's
                // URL. With neither set, the tap does nothing.
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (show_extended)
                            openExtended(position, number, show_original, number, items.get(position).getPosts().size());
                        else if (show_original)
                            openUrl(items.get(position).getPosts().get(number).getUrl());
                    }
                });

                Post post = items.get(position).getPosts().get(i);
                text.setText(post.getHeader());

                String date = post.getPublished();
                // Keeps only the part of the published string before the first 'T'. A value
                // without 'T' passes whole, and an empty string makes nextToken throw
                // NoSuchElementException.
                StringTokenizer tokens = new StringTokenizer(date, "T");
                String dayS = tokens.nextToken();
                String prefixText = "";
          /* Format the day part of the publish date */
                String formattedDate = CalendarUtils.getFormattedDate(dayS, act);
                // A null or empty source gives no prefix, so the author line is just the formatted
                // date.
                if (post.getSource() != null && !post.getSource().equals("")) {
                    prefixText = post.getSource() + " - ";
                }
                String authorString = prefixText + formattedDate;
                body.setText(Html.fromHtml(post.getSummary()));

                author.setText(authorString, TextView.BufferType.SPANNABLE);
                Spannable s = (Spannable) author.getText();
                // Greys only the date. With source "Ab" the prefix "Ab - " is 5 characters, and a
                // 10-character date gives a 15-character line. The span therefore covers 5 to 15,
                // and the source keeps the colour set later by setTextColor.
                s.setSpan(new ForegroundColorSpan(0xFF999999), prefixText.length(), authorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Caps the summary at the whole lines that fit the body's laid-out height. For
                // example, height 210 and line height 40 give 210/40 = 5 lines, because integer
                // division drops the partial line.
                body.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    private int maxLines = -1;

                    @Override
                    public void onGlobalLayout() {
                        // maxLines starts at -1 so the cap is computed once, on the first pass
                        // where both height and line height are positive. Later layout passes
                        // leave it unchanged.
                        if (maxLines < 0 && body.getHeight() > 0 && body.getLineHeight() > 0) {
                            maxLines = body.getHeight() / body.getLineHeight();
                            body.setMaxLines(maxLines);
                        }
                    }
                });

                // When a post's photo string is empty, its image collapses to 0 by 0 with no
                // margins and the body widens to fill the row.
                if (post.getPhoto().equals("")) {
                    image.getLayoutParams().height = 0;
                    image.getLayoutParams().width = 0;
                    body.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) image.getLayoutParams();
                    parms.setMargins(0, 0, 0, 0);
                    image.setLayoutParams(parms);
                }
                imageLoader.DisplayImage(post.getPhoto(), this.act, image);
            }
        // Colours are applied after the spans, so setTextColor sets the default colour while the
        // grey date span still overrides it. Slot-one views are coloured without a null check
        // because every layout has a first slot.
        vi.setBackgroundColor(AppInfo.background_bgcolor);
        holder.text.setTextColor(AppInfo.background_textcolor);
        if (holder.text2 != null) holder.text2.setTextColor(AppInfo.background_textcolor);
        if (holder.text3 != null) holder.text3.setTextColor(AppInfo.background_textcolor);
        holder.author1.setTextColor(AppInfo.background_textcolor);
        if (holder.author2 != null) holder.author2.setTextColor(AppInfo.background_textcolor);
        if (holder.author3 != null) holder.author3.setTextColor(AppInfo.background_textcolor);
        holder.body1.setTextColor(AppInfo.background_textcolor);
        if (holder.body2 != null) holder.body2.setTextColor(AppInfo.background_textcolor);
        if (holder.body3 != null) holder.body3.setTextColor(AppInfo.background_textcolor);

        return vi;
    }

    /**
     * Taps are handled by the per-slot listeners set in getView. This handler does nothing.
     */
    @Override
    public void onClick(View v) {

    }

    public void openUrl(String url) {
        // A null URL is ignored. Otherwise the URL is parsed into an ACTION_VIEW intent started
        // from the host activity.
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            act.startActivity(intent);
        }
    }

    /* Open new detail */
    public void openExtended(int position, int number, boolean show_original, int n, int size){
        // Looks up the tapped post in the adapter's own list and forwards it, with the flag and
        // the two counts, to the listener.
        listener.openExtended(items.get(position).getPosts().get(number), show_original, n, size);
    }

    public ActivityMethods getListener() {
        return listener;
    }

    public void setListener(ActivityMethods listener) {
        this.listener = listener;
    }
}
