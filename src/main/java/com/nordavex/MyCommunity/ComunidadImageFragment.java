/*
 * One community page showing a clickable network image. setImageFile stores the drawable name
 * without its extension, the page index and a link key; onActivityCreated then finds the inflated
 * image, layout and border views through the activity, gives each a new id offset by the page
 * index, loads the drawable by name, sizes the layout to the screen width by gridS minus 50dp, and
 * passes the link key to the listener's goSocialWeb on tap.
 */
package com.nordavex.MyCommunity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.nordavex.GlobalActivity;
import com.nordavex.R;
import com.nordavex.listeners.ActivityMethods;
import com.nordavex.utils.Utils;

import java.io.Serializable;

public class ComunidadImageFragment extends Fragment implements Serializable {

    String fileName;
    String linkKey;
    int numberFragment;
    ActivityMethods contentListener;

    public ComunidadImageFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.comunidad_image_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();

        ImageView comIm = (ImageView) activity.findViewById(R.id.comunidadImageNetwork);
        // Views are searched through the whole activity, where every page inflates the same ids;
        // renaming the ones found lets the next page's search reach its own views. Page 2, for
        // example, gets image id comunidadImageNetwork+514.
        int idImage = R.id.comunidadImageNetwork+512+numberFragment;
        int idLayout = R.id.comunidadImageLayout+612+numberFragment;
        int idLayoutBorder = R.id.borderComunidadImage+412+numberFragment;
        //Damos otra id a la imagen
        comIm.setId(idImage);
        ImageView comunidadImage = (ImageView) activity.findViewById(idImage);
        int resourceImageID = activity.getResources().getIdentifier(fileName, "drawable", getActivity().getPackageName());
        Drawable drawable = activity.getResources().getDrawable(resourceImageID);
        comunidadImage.setImageDrawable(drawable);
        //Agregando la resourseId al relativeLayout actual
        RelativeLayout relativeLayout = (RelativeLayout) getActivity().findViewById(R.id.comunidadImageLayout);
        relativeLayout.setId(idLayout);
        RelativeLayout comunidadLayout = (RelativeLayout) getActivity().findViewById(idLayout);
        comunidadImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                contentListener.goSocialWeb(linkKey);
            }
        });
        RelativeLayout relativeLayoutBorderComunidad = (RelativeLayout) getActivity().findViewById(R.id.borderComunidadImage);
        relativeLayoutBorderComunidad.setId(idLayoutBorder);
        RelativeLayout borderComunidad = (RelativeLayout) activity.findViewById(idLayoutBorder);
        borderComunidad.setBackgroundColor(Color.TRANSPARENT);
        // comunidadLayout was found by its new id, so these sizes apply to this page's own layout.
        ViewGroup.LayoutParams params = comunidadLayout.getLayoutParams();
        GlobalActivity globalActivity = (GlobalActivity) getActivity();
        params.width = globalActivity.width;
        params.height = (int)(globalActivity.gridS - Utils.convertDpToPixel(50,activity));
    }

    public void setImageFile(String fileName,int numberFragment,String linkKey ){
        this.fileName = fileName;
        this.numberFragment = numberFragment;
        this.linkKey = linkKey;
        // Drawable names are looked up without extension, so logo.png becomes logo; replace
        // removes the text anywhere in the name, not only at the end.
        this.fileName = this.fileName.replace(".png", "");
        this.fileName = this.fileName.replace(".jpg", "");
    }
    //Controladora
    public void setContentListener(ActivityMethods al) {
        contentListener = al;
    }
}
