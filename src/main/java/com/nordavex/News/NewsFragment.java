package com.nordavex.News;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nordavex.Menus.ParentFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Post;
import com.nordavex.data.PostGroup;
import com.nordavex.data.State;

import java.util.ArrayList;

import se.emilsjolander.flipview.FlipView;
import se.emilsjolander.flipview.OverFlipMode;

/**
 * Esta clase se ocupa del manejo de los contenidos del channel que se inicia al clickear en cualquier
 * channel dentro de este módulo y se mostrará como una lista en un FlipView, donde el usuario verá
 * grupos de hasta tres posts mientras interactúa con este componente
 */
public class NewsFragment extends ParentFragment implements FlipAdapter.Callback,
        FlipView.OnFlipListener, FlipView.OnOverFlipListener {
    /**Un array con los elementos que serán mostrados en el FlipView, cada uno simboliza una página
     * con uno, dos o tres posts en la vista.*/
    ArrayList<PostGroup> posts;
    /**El id del channel al cual se mostrarán sus posts
     * */
    int channel_id;
    /**
     * Número que representa el modo extendido dentro del adaptador, como el modo Portrait en tablet por ejemplo.
     * */
    int extended;
    /**Número que representa el modo original dentro del adaptador.
     * */
    int original;

    /**
     * Page to show again when the list is rebuilt without animation; applied only in
     * onPostExecute.
     */
    int page;

    private FlipView mFlipView;
    private FlipAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.news_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        layoutId = R.id.newsLayout;
        /*Estas líneas son para la animación*/
        fromX = width;
        toX = 0;
        fromY = 0;
        toY = 0;

        module = State.CHANNEL;

        /**
         * Se muetra el layout y se inicializan todos los controles visuales de la vista
         * */
        FrameLayout framenews = (FrameLayout) act.findViewById(R.id.newsLayout);
        framenews.setVisibility(View.VISIBLE);
        act.findViewById(R.id.news_progress).setVisibility(View.VISIBLE);

        // The adapter keeps this same list, which BuildLayout fills and then notifies.
        posts = new ArrayList<>();

        mFlipView = (FlipView) act.findViewById(R.id.flip_view);
        mAdapter = new FlipAdapter(act, posts);
        mAdapter.setCallback(this);
        mAdapter.setListener(contentListener);
        mFlipView.setAdapter(mAdapter);
        mFlipView.setOnFlipListener(this);
        mFlipView.peakNext(false);
        mFlipView.setOverFlipMode(OverFlipMode.RUBBER_BAND);
        mFlipView.setOnOverFlipListener(this);

        // The flip view stays hidden, with the progress spinner showing, until the groups are
        // loaded.
        mFlipView.setVisibility(View.GONE);

        /**
         * Calculamos el mejor aproach posible para ubicar los posts en el FlipView
         * */
        new BuildLayout().execute();
    }

    /**
     * Un método que permitirá cambiar a una página específica del FlipView
     * @param position la nueva posición o página por la que se quiere cambiar.
     * */
    @Override
    public void onPageRequested(int position) {
        // Flips with animation rather than jumping.
        mFlipView.smoothFlipTo(position);
    }

    @Override
    public void onOverFlip(FlipView v, OverFlipMode mode, boolean overFlippingPrevious, float overFlipDistance, float flipDistancePerPage) {
    }

    /**
     * Ejecutado concluir la animación o en su defecto al cambiar de página
     * @param v el FlipView que posee esta funcionalidad
     * @param page el número de la página actual
     * @param k el id del elemento de la página
     * */
    @Override
    public void onFlippedToPage(FlipView v, int page, long k) {
        if(page > mFlipView.getPageCount()-3){
            mFlipView.getPageCount();
        }
    }

    /**
     * Establecer el channel id
     * @param channelId el id que lo identifica
     * @param extended número que representa el modo extendido dentro del adaptador
     * @param original Número que representa el modo original dentro del adaptador
     * */
    public void setChannel_id(int channelId, int extended, int original){
        channel_id = channelId;
        this.original = original;
        this.extended = extended;
    }

    public int getChannel_id() {
        return channel_id;
    }

    public int getOriginal() {
        return original;
    }

    public int getExtended() {
        return extended;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Reads the live flip view, not the page field set by setPage.
     */
    public int getPage(){
        return mFlipView.getCurrentPage();
    }

    protected class BuildLayout extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog pD;

        protected Boolean doInBackground(String... params) {
            Database dbPosts = new Database(act, "DBposts", null, AppInfo.database_version);
            SQLiteDatabase db = dbPosts.getReadableDatabase();
            if(db!=null){
                // Only the 50 newest posts of the channel are loaded.
                Cursor cursor = db.rawQuery("SELECT * FROM posts WHERE news_channel = ? ORDER BY published DESC LIMIT 50", new String[]{Integer.toString(channel_id)});
                PostGroup postGroup = new PostGroup(extended, original);
                // Posts are grouped three per page. 50 posts give 16 full groups plus one group of
                // 2, which makes 17 pages.
                int limit = 3;
                int count = 0;
                try {
                    if (cursor.moveToFirst()) {
                        do{
                            count++;
                            Post post = new Post();
                            post.loadPost(cursor);
                            postGroup.addPost(post);
                            if(count%limit==0){
                                posts.add(postGroup);
                                postGroup = new PostGroup(extended, original);
                            }
                        } while (cursor.moveToNext());

                        // The last, partly filled group is added only if it holds at least one
                        // post.
                        if(postGroup.getPosts().size()>0){
                            posts.add(postGroup);
                        }
                    } else {
                        // A channel with no posts notifies the listener instead of building pages.
                        contentListener.emptyFragment();
                    }
                } finally {
                    // The cursor is closed even if loadPost throws.
                    cursor.close();
                }
            }
            db.close();
            dbPosts.close();
            return true;
        }

        protected void onPostExecute(Boolean b) {
            // The adapter is notified before the view is shown, so the first visible frame already
            // has the pages.
            mAdapter.notifyDataSetChanged();
            mFlipView.setVisibility(View.VISIBLE);
            act.findViewById(R.id.news_progress).setVisibility(View.GONE);

            if(act.doAnimations){
                // With animations, the parent is told the channel is in place. Otherwise the saved
                // page is restored directly.
                contentListener.onHiddenFragments("Channel", true);
            }else{
                onPageRequested(page);
            }
        }

        protected void onPreExecute() {
        }
    }
}
