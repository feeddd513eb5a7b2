/*
 * Shows one news post in full: its title, HTML body, original photo, a source and date line, an
 * optional button to open the post's web page and an optional attachment link. setPost must run
 * before onActivityCreated, which reads post, show_original, number and limit to fill the views.
 * Tapping the attachment opens a cached copy under the app's external files folder, or first
 * downloads it with DownloadPDF behind a spinner and then opens it. buildLayout plays the entry
 * animation, shaped by the post's place in the grid, and hideToPosts plays the reverse. Both tell
 * contentListener when their animation ends.
 */
package com.nordavex.News;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.Menus.GridFragment;
import com.nordavex.Menus.ParentFragment;
import com.nordavex.R;
import com.nordavex.data.Post;
import com.nordavex.data.State;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.CalendarUtils;
import com.nordavex.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * El fragmento correspondiente al detalle de una noticia escogida
 */
public class NewsDetailFragment extends ParentFragment {
    /**Indica el número del post que ocupa la grilla según el 0,1,2
     * */
    int number;
    /**
     * Indica si se mostrará el botón para ver la versión original del post
     * */
    boolean show_original;
    /**
     * El objeto que representa el post a mostrar
     * */
    Post post;
    /**
     * El límite de post por página mostrados
     * */
    int limit;

    /**
     * Spinner shown while DownloadPDF runs; onPostExecute cancels it whether the download worked
     * or not.
     */
    ProgressDialog pDialog;
    /**
     * Whether the cached attachment existed when the view was built; DownloadPDF sets it to true
     * after a successful download so later taps open the file directly.
     */
    boolean fileExists;
    /**
     * Last path segment of the attachment URL, cut before its first '?'. For
     * ".../docs/report.pdf?123" it is "report.pdf".
     */
    String fileToken = "";
    /**
     * Text after the '?' in that segment, used as a prefix of the cached name: "123", giving
     * ".123_report.pdf". With no '?' it stays empty and the name is "._report.pdf".
     */
    String fileTokenNumber = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container attaches the view itself.
        return inflater.inflate(R.layout.new_detail_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        layoutId = R.id.newDetailRoot;
        /*Estas líneas son para la animación*/
        fromX = width;
        // On narrow screens buildLayout slides the view from fromX (one view width to the right)
        // to toX, with no vertical movement.
        toX = 0;
        fromY = 0;
        toY = 0;

        // This value is passed to contentListener.onHiddenFragments when the entry animation ends.
        module = State.NEW_DETAIL;

        ImageLoader imgLoader = new ImageLoader(act.getApplicationContext());

        /**
         * Maneja todos los controles y elementos visuales de la vista
         * */
        LinearLayout frame = (LinearLayout) act.findViewById(R.id.newDetailRoot);
        // The root is sized to the fragment's width and to gridS less 50 dp, converted to pixels
        // for this display.
        frame.getLayoutParams().width = this.width;
        frame.getLayoutParams().height = (int)(gridS-Utils.convertDpToPixel(50, getActivity()));

        TextView postTitle = (TextView) act.findViewById(R.id.postTitleExtended);
        TextView postAttach = (TextView) act.findViewById(R.id.postAttach);
        postTitle.setText(post.getHeader());
        TextView postAuthorDate = (TextView) act.findViewById(R.id.postAuthorDateExtended);
        WebView postWebView = (WebView) act.findViewById(R.id.postBodyExtended);
        // The body is rendered as UTF-8 HTML rather than as plain text in a TextView.
        postWebView.loadDataWithBaseURL("",post.getBody(),"text/html", "UTF-8","");
        // Transparent, so the layout's own background shows behind the body.
        postWebView.setBackgroundColor(Color.TRANSPARENT);
        ImageView postImage = (ImageView) act.findViewById(R.id.postImageExtended);
        postTitle.setText(post.getHeader());
        imgLoader.DisplayImage(post.getPhoto_original(), act, postImage);

        // Unless show_original is set, the button keeps the visibility given in the layout.
        if(show_original){
            Button verOriginal = (Button) act.findViewById(R.id.newsVerOriginal);
            verOriginal.setVisibility(View.VISIBLE);
            verOriginal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(post.getUrl());
                }
            });
        }

        // Only the part of the published value before the first 'T' is kept and formatted. The
        // value must hold at least one character other than 'T', or nextToken throws.
        StringTokenizer dates = new StringTokenizer(post.getPublished(), "T");
        String date = dates.nextToken();
        date = CalendarUtils.getFormattedDate(date, act);

        //Si la fuente está vacía construir el string sin fuente
        String textoAutorFecha="";
        // A null or empty source leaves only the date in the line.
        if(post.getSource()!=null && !post.getSource().equals("")){
            textoAutorFecha = post.getSource();
            // Screens whose smallest width is at least 600 dp show source and date on one line,
            // joined by " - ".
            if(GridFragment.config.smallestScreenWidthDp>=600){
                textoAutorFecha+=" - ";
            }
        }
        // start marks where the grey span begins. It is taken after " - " but before the
        // narrow-screen newline. With source "Agency", a wide screen gives "Agency - " and start
        // 9. A narrow screen gives start 6, so the newline and the date are grey. With no source,
        // start is 0 and the whole line is grey.
        int start = textoAutorFecha.length();
        if(GridFragment.config.smallestScreenWidthDp<600 && !textoAutorFecha.equals("")){
            textoAutorFecha+="\n";
        }
        textoAutorFecha+=date;

        // BufferType.SPANNABLE makes getText return a Spannable, so the cast below holds.
        postAuthorDate.setText(textoAutorFecha, TextView.BufferType.SPANNABLE);
        Spannable s = (Spannable) postAuthorDate.getText();
        int end = textoAutorFecha.length();
        // Opaque grey from start to the end of the text, so the date part is always grey.
        s.setSpan(new ForegroundColorSpan(0xFF999999), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if(post.getAttach()!=null && !post.getAttach().equals("")){
            postAttach.setVisibility(View.VISIBLE);
            // Keeps only the last '/'-separated token, the file name with any query.
            StringTokenizer tok = new StringTokenizer(post.getAttach(),"/");
            String fileToken ="";
            while(tok.hasMoreTokens()) fileToken = tok.nextToken();
            tok = new StringTokenizer(fileToken,"?");
            if(tok.hasMoreTokens()) this.fileToken = tok.nextToken();
            if(tok.hasMoreTokens()) this.fileTokenNumber = tok.nextToken();
            // This path must match the one DownloadPDF writes and opens. The leading dot keeps the
            // file hidden in file listings.
            File f = new File(act.getExternalFilesDir(null).getAbsolutePath() + "/imobile_news/."+this.fileTokenNumber+"_"+this.fileToken);
            // Checked only once, when the view is built.
            fileExists = f.exists();
            postAttach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The analytics event is sent only when a tracker has been set up.
                    if(GMSApplication.tracker!=null){
                        GMSApplication.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory(getString(R.string.detalleNoticia))
                                .setAction(getString(R.string.descargarAction))
                                .setLabel(post.getHeader()+"-"+post.getAttach())
                                .build());
                    }
                    if(!fileExists){
                        // The spinner can be cancelled by the user; onPostExecute cancels it when
                        // the task ends.
                        pDialog = new ProgressDialog(act);
                        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        pDialog.setMessage(act.getString(R.string.procesando));
                        pDialog.setCancelable(true);
                        pDialog.show();

                        // No parameters are passed; the task reads the URL from post and the name
                        // from the two token fields.
                        new DownloadPDF().execute();
                    } else {
                        // MIME type comes from the cached name's extension: ".123_report.pdf"
                        // gives "pdf", which maps to application/pdf.
                        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(f.getName()));

                        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri fileUri = FileProvider.getUriForFile(act, act.getApplicationContext()
                                            .getPackageName() + ".com.nordavex.provider", f);
                            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            pdfIntent.setDataAndType(fileUri, mime);
                        } else {
                            pdfIntent.setDataAndType(Uri.fromFile(f), mime);
                        }
                        // If no installed app can open the type, an alert is shown instead.
                        try {
                            startActivity(pdfIntent);
                        } catch (ActivityNotFoundException e) {
                            crearDialogoAlerta(act.getResources().getString(R.string.cantHandlePDF)).show();
                        }
                    }
                }
            });
        } else {
            // Without an attachment the link takes no space.
            postAttach.setVisibility(View.GONE);
        }

        /**
         * en caso de que el post no posea una foto original se elimina el objeto imageView
         * */
        if(post.getPhoto_original().equals("")) {
            // With no original photo the image is shrunk to zero size with zero margins, so it
            // leaves no gap.
            postImage.getLayoutParams().height = 0;
            postImage.getLayoutParams().width = 0;
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) postImage.getLayoutParams();
            lp.setMargins(0,0,0,0);
            postImage.setLayoutParams(lp);
        }

        /**
         * Construye una animación según la posición y cantidad de páginas en la grilla de news_list
         * */
        if(act.doAnimations) buildLayout();
    }

    /**
     * Establecer los parámetros necesarios para el post a mostrar
     * @param post el objeto que representa la noticia a mostrar
     * @param show_original si se requiere activar el botón para la versión original de la noticia
     * @param number el número de la opción en la grilla (0,1,2)
     * @param limit cantidad total de opciones en la grilla (2,3)
     * */
    public void setPost(Post post, boolean show_original, int number, int limit){
        // Stores what onActivityCreated and the animations read; must be called before the
        // fragment's view is set up.
        this.post = post;
        this.show_original = show_original;
        this.number = number;
        this.limit = limit;
    }

    /**
     * Entry animation. On screens at least 600 dp wide, the view starts at the size and place of
     * its grid cell and grows or slides to full screen. Pivots are at the top-left. For post 1 of
     * 3 with gridS 1000, it starts half size and (1000 - 100) / 2 = 450 px lower. Post 2 of 3 and
     * post 1 of 2 slide in from half a width to the right. Post 0 of 2 slides in from half a width
     * to the left. Other cases start at half size, offset by a quarter of the width and a quarter
     * of the height term.
     */
    private void buildLayout(){
        final LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.newDetailRoot);
        if(GridFragment.config.smallestScreenWidthDp>=600){
            AnimationSet set = new AnimationSet(true);

            ScaleAnimation scaleAnimation = null;
            TranslateAnimation translateAnimation = null;

            if(this.number==0 && limit==3){
                scaleAnimation = new ScaleAnimation(.5f, 1, .5f, 1);
            }else if(this.number==1 && limit==3){
                scaleAnimation = new ScaleAnimation(.5f, 1, .5f, 1);
                translateAnimation = new TranslateAnimation(0, 0, (gridS-(gridS/10))/2, 0);
            }else if((this.number==2 && limit==3) || (this.number==1 && this.limit==2)){
                translateAnimation = new TranslateAnimation(this.width/2, 0, 0, 0);
            }else if(this.number==0 && limit==2){
                translateAnimation = new TranslateAnimation(-this.width/2, 0, 0, 0);
            }else{
                scaleAnimation = new ScaleAnimation(.5f, 1, .5f, 1);
                translateAnimation = new TranslateAnimation(this.width/4, 0, (gridS-(gridS/10))/4, 0);
            }

            // Each part lasts 300 ms and keeps its end state, so the view does not snap back when
            // it finishes.
            if(scaleAnimation!=null){
                scaleAnimation.setFillAfter(true);
                scaleAnimation.setDuration(300);
                set.addAnimation(scaleAnimation);
            }
            if(translateAnimation!=null){
                translateAnimation.setDuration(300);
                translateAnimation.setFillAfter(true);
                set.addAnimation(translateAnimation);
            }

            layout.startAnimation(set);

            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Reported only when the entry movement has finished.
                    contentListener.onHiddenFragments(module, true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }else{
            // Narrow screens use a plain 500 ms slide in from the right, set up in
            // onActivityCreated.
            TranslateAnimation translateAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
            translateAnimation.setDuration(500);
            translateAnimation.setFillAfter(true);

            layout.startAnimation(translateAnimation);

            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    contentListener.onHiddenFragments(module, true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Realiza la animación con la cual se volverá a la lista de posts, esto desde un estado de
     * visualización de post extendido, de hecho la animación hará la inversa a cuando se creó el
     * mismo.
     * */
    public void hideToPosts(){
        // Reverses buildLayout case by case, with the same grid conditions. Each from and to value
        // is swapped, so the view shrinks or slides back toward its grid cell in 300 ms.
        final LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.newDetailRoot);
        AnimationSet set = new AnimationSet(true);

        ScaleAnimation scaleAnimation = null;
        TranslateAnimation translateAnimation = null;

        if(this.number==0 && limit==3){
            scaleAnimation = new ScaleAnimation(1,.5f , 1, .5f);
        }else if(this.number==1 && limit==3){
            scaleAnimation = new ScaleAnimation(1,.5f , 1, .5f);
            translateAnimation = new TranslateAnimation(0,0, 0, (gridS-(gridS/10))/2);
        }else if((this.number==2 && limit==3) || (this.number==1 && this.limit==2)){
            translateAnimation = new TranslateAnimation(0,this.width/2, 0, 0);
        }else if(this.number==0 && limit==2){
            translateAnimation = new TranslateAnimation(0, -this.width/2, 0, 0);
        }else{
            scaleAnimation = new ScaleAnimation(1,.5f , 1, .5f);
            translateAnimation = new TranslateAnimation(0,this.width/4, 0, (gridS-(gridS/10))/4);
        }
        if(scaleAnimation!=null){
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setDuration(300);
            set.addAnimation(scaleAnimation);
        }
        if(translateAnimation!=null){
            translateAnimation.setDuration(300);
            translateAnimation.setFillAfter(true);
            set.addAnimation(translateAnimation);
        }

        layout.startAnimation(set);

        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Unlike the entry animation, this reports State.NEW_DETAIL2 with false, after the
                // view has returned to its cell.
                contentListener.onHiddenFragments(State.NEW_DETAIL2, false);
            }
        });
    }

    /**
     * Un método que será ejecutado cuando se requiera visualizar la versión web de una noticia
     * determinada en el link proporcionado.
     * @param url el link del sitio web de la noticia
     * */
    public void openUrl(String url){
        // A null URL does nothing, and nothing is tracked.
        if (url!=null) {
            if(GMSApplication.tracker!=null){
                GMSApplication.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.detalleNoticia))
                        .setAction(getString(R.string.goWebAction))
                        .setLabel(post.getHeader()+"-"+url)
                        .build());
            }
            // The link is handed to whichever app handles ACTION_VIEW for that URI.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            act.startActivity(i);
        }
    }

    /**
     * These getters return the values stored by setPost.
     */
    public int getNumber() {
        return number;
    }

    public int getLimit() {
        return limit;
    }

    public Post getPost() {
        return post;
    }

    public boolean isShow_original() {
        return show_original;
    }

    /**
     * Downloads the attachment into the cached path and then opens it. The String result is a
     * flag: "done" on success, "" on any exception.
     */
    private class DownloadPDF extends AsyncTask<String, Integer, String>{
        @Override
        protected String doInBackground(String... sUrl) {
            // The URL comes from the post, not from the task's parameters.
            String url = post.getAttach();

            try {
                String stringPath = act.getExternalFilesDir(null).getAbsolutePath();

                File file = new File(stringPath, "imobile_news");
                // Creates the imobile_news folder if it is missing. The name must match the one
                // checked in onActivityCreated.
                file.mkdir();
                File newFile = new File(file, "."+fileTokenNumber+"_"+fileToken);
                try {
                    newFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Creates or truncates the cached file before any data arrives.
                FileOutputStream f = new FileOutputStream(newFile);

                // A plain GET, whose response body is copied unchanged to the file.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("GET");
                connection.connect();

                InputStream inputStream = connection.getInputStream();
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];
                int len = 0;
                // Copies in 1024-byte chunks until read reports the end of the stream.
                while((len=inputStream.read(buffer))>0){
                    f.write(buffer, 0, len);
                }
                f.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Sin el fichero a medias: el siguiente toque lo vuelve a descargar
                new File(act.getExternalFilesDir(null).getAbsolutePath() + "/imobile_news/."+fileTokenNumber+"_"+fileToken).delete();
                // An empty result tells onPostExecute to show the error alert.
                return "";
            }

            return "done";
        }

        @Override
        protected void onPostExecute(String s) {
            // The spinner is dismissed first, on success and on failure.
            if(pDialog !=null) pDialog.cancel();
            if(s.equals("")){
                crearDialogoAlerta(getString(R.string.errorDescarga)).show();
                return;
            }
            // Rebuilt from the same tokens, so it points to the file just written.
            File file = new File(act.getExternalFilesDir(null).getAbsolutePath() + "/imobile_news/."+fileTokenNumber+"_"+fileToken);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));

            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri fileUri = FileProvider.getUriForFile(
                        act,
                        act.getApplicationContext()
                                .getPackageName() + ".com.nordavex.provider", file);
                pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                pdfIntent.setDataAndType(fileUri, mime);
            } else {
                pdfIntent.setDataAndType(Uri.fromFile(file), mime);
            }

            // Set before the viewer is launched, so later taps reuse the cached file even if no
            // viewer is found.
            fileExists = true;
            try
            {
                // Called on the fragment here; the button path outside the task also uses the
                // fragment's startActivity.
                startActivity(pdfIntent);
            }
            catch(ActivityNotFoundException e)
            {
                crearDialogoAlerta(act.getResources().getString(R.string.cantHandlePDF)).show();
            }
        }
    }
}
