/*
 * Renders one directory Entity as a scrollable detail panel. onActivityCreated sets slide-in
 * offsets from the screen width, loads detail button styling from the asset configuration into
 * AppInfo, then buildLayout sizes the panel and calls showDetail. showDetail fills the header
 * (banner, title, subtitle) and turns each entity field into views chosen by its field type. Taps
 * on telephone, map and file/image entries leave the app through ACTION_DIAL or ACTION_VIEW
 * intents, each preceded by an analytics event when a tracker exists. The entity given to
 * setEntity before display is the one shown and the one the hosting activity saves.
 */
package com.nordavex.Addressbook;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.Menus.GridFragment;
import com.nordavex.Menus.ParentFragment;
import com.nordavex.R;
import com.nordavex.data.Addressbook;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Entity;
import com.nordavex.data.EventDetailButton;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.LabeledImageButton;
import com.nordavex.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectorioDetailFragment extends ParentFragment {
    /**
     * Created in onActivityCreated, so showDetail must not run before that or the banner and
     * imagetext images have no loader.
     */
    ImageLoader imageLoader;
    /**
     * Entity currently shown; showDetail overwrites it with its argument, and the click handlers
     * read its title for analytics labels.
     */
    Entity e;
    /**
     * Only stored and returned here; the rendering code does not read it.
     */
    JSONArray schema;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is returned unattached; all later lookups go through act.findViewById,
        // so they only succeed once the fragment's view is in the activity's hierarchy.
        return inflater.inflate(R.layout.directorio_detail_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageLoader=new ImageLoader(act.getApplicationContext());

        layoutId = R.id.directorydetail;
        // Wide screens (smallest width of at least 600dp) use the right two-thirds of the screen.
        // For width 1200 the panel is 800 pixels wide with a 400 pixel left margin, and the slide
        // starts 800 pixels to the right. Narrow screens use the full width and start one full
        // width off to the right.
        if (GridFragment.config.smallestScreenWidthDp >= 600) {

            fromX = width - (width/3);
            toX = 0;
            fromY = toY = 0;
        } else {

            fromX = width;
            toX = 0;
            fromY = toY = 0;

        }
        module = "";
        // This must run before buildLayout, because the map and file buttons in showDetail take
        // their colours from AppInfo.emailButton.
        parseConfig(Utils.loadJSONFromAsset(getActivity(), AppInfo.configuration));
        buildLayout();
    }

    /**
     * Parse configuration JSon
     * @param JSonString
     */
    private void parseConfig(String JSonString) {
        JSONObject c;
        try {
            c = new JSONObject(JSonString);
            // Expects an "eventdetail_buttons" object with email, web, program and addCalendar
            // entries. A missing entry throws JSONException, which is only logged: buttons built
            // before it keep their new values and the rest keep whatever AppInfo held before.
            JSONObject buttons = c.getJSONObject("eventdetail_buttons");

            AppInfo.emailButton = new EventDetailButton(buttons.getJSONObject("email"),getActivity());
            AppInfo.webButton = new EventDetailButton(buttons.getJSONObject("web"),getActivity());
            AppInfo.programButton = new EventDetailButton(buttons.getJSONObject("program"),getActivity());
            AppInfo.addCalendarButton = new EventDetailButton(buttons.getJSONObject("addCalendar"),getActivity());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void buildLayout() {
        ScrollView layout = (ScrollView) act.findViewById(R.id.directorydetail);

        if (GridFragment.config.smallestScreenWidthDp >= 600) {
            layout.getLayoutParams().width = width - (width/3);
            // On wide screens the height is gridS less 50dp converted to pixels; on narrow screens
            // the height from the layout is kept.
            layout.getLayoutParams().height = (int) (gridS - Utils.convertDpToPixel(50.0f, getActivity()));

            ((RelativeLayout.LayoutParams)layout.getLayoutParams()).setMargins(width / 3, 0, 0, 0);
            showDetail(e);
        } else {

            layout.getLayoutParams().width = width;
            showDetail(e);

        }

        act.findViewById(R.id.detailDirectoryLayout).setBackgroundColor(AppInfo.background_bgcolor);
        layout.setBackgroundColor(AppInfo.background_bgcolor);

        // setFillAfter keeps the panel at its end offset (0,0) once the slide finishes, instead of
        // snapping back to the start position.
        if (act.doAnimations) {
            TranslateAnimation anim = new TranslateAnimation(fromX, toX, fromY, toY);
            anim.setDuration(AppInfo.animation_duration);
            anim.setFillAfter(true);
            layout.startAnimation(anim);

            anim.setAnimationListener(new Animation.AnimationListener()
            {
                public void onAnimationEnd(Animation animation)
                {

                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationStart(Animation animation) {}
            });
        }
    }

    /**
     * A null entity hides only the header block; the field list keeps whatever it last showed.
     */
    public void showDetail(Entity e){

        this.e = e;

        if (this.e != null) {

            act.findViewById(R.id.detailTitleLayout).setVisibility(View.VISIBLE);

            String img = e.getBanner();
            String title = e.getTitle();
            String subTitle = e.getSubtitle();

            ImageView imgAddressbook = (ImageView) act.findViewById(R.id.detailImageDirectory);

            Log.i("new2", e.getTitle()+"%%33");
            // The banner view is shown only for a non-empty URL and collapsed with GONE otherwise,
            // so it takes no space.
            if(img != null && !img.equals("")){
                act.findViewById(R.id.detailImageDirectory).setVisibility(View.VISIBLE);
                imageLoader.DisplayImage(img, act, imgAddressbook);
            } else {
                act.findViewById(R.id.detailImageDirectory).setVisibility(View.GONE);
            }
            ((TextView) act.findViewById(R.id.detailTitleDirectory)).setText(title);
            Log.i("new2", e.getTitle()+"%%66");
            // A non-zero AppInfo.text_addressbook enlarges the title by 10 on narrow screens and
            // by 15 on wide ones. For example, 12 gives 22 or 27 in the default sp unit; zero
            // keeps the layout's size.
            if (config.smallestScreenWidthDp < 600) {
                if (AppInfo.text_addressbook!=0) {
                    ((TextView) act.findViewById(R.id.detailTitleDirectory)).setTextSize(AppInfo.text_addressbook+10);
                }
            }else {
                if (AppInfo.text_addressbook!=0)
                    ((TextView) act.findViewById(R.id.detailTitleDirectory)).setTextSize(AppInfo.text_addressbook+15);
            }

            if(subTitle != null && !subTitle.equals("")){
                act.findViewById(R.id.detailSubTitleDirectory).setVisibility(View.VISIBLE);
                ((TextView) act.findViewById(R.id.detailSubTitleDirectory)).setText(subTitle);
            } else {
                act.findViewById(R.id.detailSubTitleDirectory).setVisibility(View.GONE);
            }

            LinearLayout layout = (LinearLayout) act.findViewById(R.id.detailDirectoryContent);
            // Clearing first lets showDetail be called again for another entity without stacking
            // the previous rows.
            layout.removeAllViews();

            layout.setBackgroundColor(AppInfo.background_bgcolor);


            act.findViewById(R.id.detailDirectoryContentLayout).setBackgroundColor(AppInfo.background_bgcolor);
            act.findViewById(R.id.detailDirectoryLayout).setBackgroundColor(AppInfo.background_bgcolor);


            // The header background is the text colour at 0x80 alpha, about half transparent. For
            // text colour 0xFF336699 the mask gives 0x336699, formatted as "336699", and it is
            // parsed as "#80336699".
            String hexColor2 = String.format("%06X", (0xFFFFFF & AppInfo.background_textcolor));
            act.findViewById(R.id.detailTitleLayout).setBackgroundColor(Color.parseColor("#80"+hexColor2));

            ((TextView) act.findViewById(R.id.detailTitleDirectory)).setTextColor(AppInfo.background_textcolor);
            ((TextView) act.findViewById(R.id.detailSubTitleDirectory)).setTextColor(AppInfo.background_textcolor);

            Log.i("new2", e.getTitle()+"%%%");
            // One try covers the whole loop. An exception in any field, such as a bad imagetext
            // array or a non-numeric checkbox, stops the remaining fields, while rows already
            // added stay visible.
            try {

                for (int i = 0; i < e.getFields().size(); i++) {
                    TextView fieldName = null;
                    Addressbook campo = (Addressbook) e.getFields().get(i);

                    final String value = campo.getValue();
                    String type = campo.getFieldtype();
                    String param = campo.getParameter();
                    String fieldname = campo.getLiteral();
                    Log.i("new2", i+"-"+type+"-"+param);

                    // Text-like fields are skipped when empty, when they hold the literal string
                    // "null", or when their parameter marks them as the title or subtitle, which
                    // the header already shows.
                    if (type.equals("text") || type.equals("select") || type.equals("integer")) {
                        if (!value.equals("") && !value.equals("null") && !param.equals("title") && !param.equals("subtitle")) {
                            fieldName = new TextView(act);

                            fieldName.setTextColor(AppInfo.background_textcolor);
                            fieldName.setText(Html.fromHtml("<b>" + fieldname + ":</b>  " + value));
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(0, (int) Utils.convertDpToPixel(10.0f, act), 0, 0);
                            fieldName.setLayoutParams(lp);

                            // A following geoaddress field adds a map button next to this value
                            if(e.getFields().size() > i + 1 && ((Addressbook)e.getFields().get(i+1)).getFieldtype().equals("geoaddress")){

                                // The geoaddress field has no branch of its own, so it appears
                                // only as this map button beside the preceding value; its value is
                                // passed unchanged to goMaps.
                                final Addressbook geo = (Addressbook)e.getFields().get(i + 1);
                                ImageButton ib = new LabeledImageButton(act);
                                ib.setContentDescription(act.getString(R.string.mapa));
                                ib.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_geo));

                                ib.setBackgroundColor(AppInfo.emailButton.getBgcolor());
                                ib.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        goMaps(geo.getValue());
                                    }
                                });

                                LinearLayout linearLayout2 = new LinearLayout(act);
                                linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams((int) (Utils.convertDpToPixel(40.0f, act)),
                                        (int) (Utils.convertDpToPixel(40.0f, act)));

                                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                lp1.setMargins((int) (Utils.convertDpToPixel(10.0f, act)), (int) (Utils.convertDpToPixel(10.0f, act)),0, 0);

                                // The text is capped at 500dp on wide screens or 300dp otherwise,
                                // so the 40dp map button beside it stays on screen.
                                if (GridFragment.config.smallestScreenWidthDp >= 600) {
                                    fieldName.setMaxWidth((int) (Utils.convertDpToPixel(500.0f, act)));
                                } else {
                                    fieldName.setMaxWidth((int) (Utils.convertDpToPixel(300.0f, act)));
                                }

                                RelativeLayout RL = new RelativeLayout(act);
                                RL.setGravity(android.view.Gravity.CENTER_VERTICAL);
                                RL.setLayoutParams(lp2);
                                RL.addView(fieldName);
                                ib.setLayoutParams(lp1);
                                ib.setPadding((int) (Utils.convertDpToPixel(6.0f, act)), (int) (Utils.convertDpToPixel(6.0f, act)), (int) (Utils.convertDpToPixel(6.0f, act)), (int) (Utils.convertDpToPixel(6.0f, act)));

                                linearLayout2.addView(RL);
                                linearLayout2.addView(ib);

                                layout.addView(linearLayout2);
                            }else{
                                layout.addView(fieldName);
                            }
                        }

                    } else if (type.equals("textarea")) {
                        // Textarea values go on a line under their bold label and are parsed as
                        // HTML, with a 5dp gap under the 10dp label margin.
                        if (!value.equals("") && !value.equals("null")) {
                            fieldName = new TextView(act);
                            TextView fieldValue = new TextView(act);

                            fieldName.setTextColor(AppInfo.background_textcolor);
                            fieldValue.setTextColor(AppInfo.background_textcolor);


                            fieldName.setText(Html.fromHtml("<b>" + fieldname + ":</b>"));
                            fieldValue.setText(Html.fromHtml(value));

                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(0, (int) (Utils.convertDpToPixel(10.0f, act)), 0, 0);
                            fieldName.setLayoutParams(lp);

                            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp2.setMargins(0, (int) (Utils.convertDpToPixel(5.0f, act)), 0, 0);
                            fieldValue.setLayoutParams(lp2);

                            layout.addView(fieldName);
                            layout.addView(fieldValue);

                        }
                    } else if (type.equals("richtext")) {
                        // Unlike the text branches, only the empty string is skipped here, so a
                        // literal "null" is still rendered.
                        if (!value.equals("")) {
                            fieldName = new TextView(act);
                            fieldName.setTextColor(AppInfo.background_textcolor);
                            LinearLayout linearLayout = new LinearLayout(act);
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                            WebView fieldValue = new WebView(act);
                            // The colour is formatted with a leading '#', e.g. 0xFF336699 becomes
                            // "#336699", and wrapped around the value in a font tag so the WebView
                            // text matches the app's text colour.
                            String hexColor = String.format("#%06X", (0xFFFFFF & AppInfo.background_textcolor));
                            String html="<font color='"+hexColor+"'>"+value+"</font>";
                            fieldValue.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

                            LinearLayout.LayoutParams lpa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lpa.setMargins(0, (int) (Utils.convertDpToPixel(10.0f, act)), 0, 0);
                            fieldName.setLayoutParams(lpa);

                            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp2.setMargins(0, (int) (Utils.convertDpToPixel(5.0f, act)), 0, 0);
                            fieldValue.setLayoutParams(lp2);

                            RelativeLayout rlText = new RelativeLayout(act);
                            rlText.setGravity(android.view.Gravity.CENTER_VERTICAL);
                            rlText.setLayoutParams(lpa);

                            // The "richedit_fullwidth" parameter omits the label, leaving its
                            // container empty.
                            if(!param.equals("richedit_fullwidth")){
                                fieldName.setText(Html.fromHtml("<b>" + fieldname + ":</b>"));
                                rlText.addView(fieldName);
                            }

                            // The WebView gets the panel's background colour so it does not show
                            // its own default background.
                            fieldValue.setBackgroundColor(AppInfo.background_bgcolor);

                            linearLayout.addView(rlText);
                            linearLayout.addView(fieldValue);
                            layout.addView(linearLayout);
                        }
                    } else if (type.equals("selectmultiple")) {
                        // Multi-select values are shown as given, with no empty check and no top
                        // margin.
                        fieldName = new TextView(act);
                        fieldName.setTextColor(AppInfo.background_textcolor);
                        fieldName.setText(Html.fromHtml("<b>" + fieldname + ":</b>  " + value));
                        layout.addView(fieldName);
                    } else if (type.equals("telephone")) {
                        fieldName = new TextView(act);
                        // The number is underlined to mark it as tappable; the listener captures
                        // the final value for goTelephone.
                        fieldName.setText(Html.fromHtml("<b>" + fieldname + ":</b>  " + "<u>" + value + "</u>"));
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, (int) (Utils.convertDpToPixel(10.0f, act)), 0, 0);

                        fieldName.setTextColor(AppInfo.background_textcolor);
                        fieldName.setLayoutParams(lp);
                        layout.addView(fieldName);
                        fieldName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                goTelephone(value);
                            }
                        });

                    } else if (type.equals("imagetext")) {
                        // The value must be a JSON array whose index 0 is the caption and index 1
                        // the image URL; anything else throws into the outer catch.
                        JSONArray a = new JSONArray(value);

                        fieldName = new TextView(act);
                        fieldName.setTextColor(AppInfo.background_textcolor);
                        fieldName.setText(Html.fromHtml("<b>" + fieldname + ":</b>  " + a.getString(0)));
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, (int) (Utils.convertDpToPixel(10.0f, act)), 0, 0);

                        ImageView iv = new ImageView(act);
                        imageLoader.DisplayImage(a.getString(1), act, iv);

                        LinearLayout linearLayout2 = new LinearLayout(act);
                        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams((int) (Utils.convertDpToPixel(30.0f, act)),
                                (int) (Utils.convertDpToPixel(30.0f, act)));

                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
                        lp1.setMargins(0, (int) (Utils.convertDpToPixel(10.0f, act)), 0, 0);
                        lp2.setMargins(0, (int) (Utils.convertDpToPixel(10.0f, act)), 0, 0);

                        // The caption is capped at 500dp on wide screens or 245dp otherwise, next
                        // to the 30dp icon placed before it.
                        if (GridFragment.config.smallestScreenWidthDp >= 600) {
                            fieldName.setMaxWidth((int) (Utils.convertDpToPixel(500.0f, act)));
                        } else {
                            fieldName.setMaxWidth((int) (Utils.convertDpToPixel(245.0f, act)));
                        }
                        RelativeLayout RL = new RelativeLayout(act);
                        RL.setGravity(android.view.Gravity.CENTER_VERTICAL);
                        RL.setLayoutParams(lp2);
                        RL.setPadding((int) (Utils.convertDpToPixel(6.0f, act)), 0, 0, 0);
                        fieldName.setLayoutParams(lp);
                        RL.addView(fieldName);
                        iv.setLayoutParams(lp1);
                        iv.setPadding((int) (Utils.convertDpToPixel(6.0f, act)), (int) (Utils.convertDpToPixel(6.0f, act)), (int) (Utils.convertDpToPixel(6.0f, act)), (int) (Utils.convertDpToPixel(6.0f, act)));
                        iv.setPadding(0, 0, 0, 0);

                        linearLayout2.addView(iv);
                        linearLayout2.addView(RL);

                        layout.addView(linearLayout2);
                    } else if (type.equals("checkbox")) {
                        fieldName = new TextView(act);
                        fieldName.setTextColor(AppInfo.background_textcolor);
                        String si = "";

                        // Empty or "null" leaves the TextView without text, though it is still
                        // added; 0 maps to R.string.no and any other integer to R.string.si. A
                        // non-numeric value throws NumberFormatException.
                        if (value.equals("") || value.equals("null")) {
                            si = "";
                        } else if (Integer.parseInt(value) == 0) {
                            si = act.getString(R.string.no);
                        } else {
                            si = act.getString(R.string.si);
                        }

                        if (!si.equals("")) {
                            fieldName.setText(Html.fromHtml("<b>" + fieldname + ":</b>  " + si));
                        }

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, (int) (Utils.convertDpToPixel(10.0f, act)), 0, 0);
                        fieldName.setLayoutParams(lp);
                        layout.addView(fieldName);
                    } else if (type.equals("file")||type.equals("image")) {
                        // Thumbnail and banner images already feed the header, so only other file
                        // or image fields become buttons that open their value as a URL.
                        if(!param.equals("thumbnail")&&!param.equals("banner")){
                            Button bt = new Button(act);
                            bt.setText(getString(R.string.Ver) + " " + fieldname);
                            bt.setBackgroundColor(AppInfo.emailButton.getBgcolor());
                            bt.setTextColor(AppInfo.emailButton.getTextcolor());
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                            lp.setMargins(0, (int) (Utils.convertDpToPixel(20.0f, act)), 0, 0);
                            bt.setLayoutParams(lp);
                            bt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showWebSite(value);
                                }
                            });
                            layout.addView(bt);

                        }

                    }

                }

            }catch (Exception ex) {
                ex.printStackTrace();
            }




            Log.i("new2", "HERE");
        } else {
            act.findViewById(R.id.detailTitleLayout).setVisibility(View.GONE);
        }
    }

    /**
     * The value is placed into a geo URI query, "geo:0,0?q=" + latlng, so a maps app searches for
     * it. Any exception, including no app to handle the intent, shows the alert dialog instead.
     */
    private void goMaps(String latlng) {

        try {

            if (GMSApplication.tracker != null) {
                GMSApplication.tracker.send(new HitBuilders.EventBuilder().setCategory(this.getString(R.string.detalleDirectorio)).setAction(this.getString(R.string.goMapsAction)).setLabel(e.getTitle() + "-" + latlng).build());
            }

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("geo:0,0?q=" + latlng));
            startActivity(intent);

        } catch(Exception e) {
            crearDialogoAlerta(act.getResources().getString(R.string.noExisteAplicacion)).show();
        }

    }

    private void goTelephone(String phone){
        try {

            if (GMSApplication.tracker != null) {
                GMSApplication.tracker.send(new HitBuilders.EventBuilder().setCategory(this.getString(R.string.detalleDirectorio)).setAction(this.getString(R.string.goTelefonoAction)).setLabel(e.getTitle() + "-" + phone).build());
            }

            // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
            // to the user.
            Intent intent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            startActivity(intent);

        }catch (Exception e){
            crearDialogoAlerta(act.getResources().getString(R.string.noExisteAplicacion)).show();
        }
    }

    /**
     * Only ActivityNotFoundException leads to the alert; any other exception from parsing or
     * starting the intent propagates to the caller.
     */
    private void showWebSite(String url) {
        try {

            if (GMSApplication.tracker != null) {
                GMSApplication.tracker.send(new HitBuilders.EventBuilder().setCategory(this.getString(R.string.detalleDirectorio)).setAction(this.getString(R.string.goWebAction)).setLabel(e.getTitle() + "-" + url).build());
            }

            Intent mWebIntent = new Intent(Intent.ACTION_VIEW);
            mWebIntent.setData(Uri.parse(url));
            startActivity(mWebIntent);
        } catch (ActivityNotFoundException nfe) {
            crearDialogoAlerta(act.getResources().getString(R.string.noExisteAplicacion)).show();
        }
    }

    public void clearDetail(){

        // The view is hidden with INVISIBLE, so it keeps its space; the null checks make the call
        // a no-op when the fragment is detached or the layout is absent.
        if(act != null && act.findViewById(R.id.detailDirectoryLayout) != null){
            ((LinearLayout) act.findViewById(R.id.detailDirectoryLayout)).setVisibility(View.INVISIBLE);
        }

    }

    public Entity getEntity() {
        return e;
    }

    /**
     * Only stores the entity; it is drawn when buildLayout runs or when showDetail is called
     * directly.
     */
    public void setEntity(Entity e) {
        this.e = e;
    }

    public void setSchema(JSONArray schema) {
        this.schema = schema;
    }

    public JSONArray getSchema() {
        return schema;
    }
}
