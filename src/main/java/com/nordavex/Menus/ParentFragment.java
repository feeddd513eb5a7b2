/*
 * Base fragment that copies the shared screen metrics and host activity when its activity is
 * created. It slides its layout back with a translate animation and builds the simple OK dialogs
 * its subclasses show. Subclasses set layoutId, the from/to offsets, module and contentListener
 * before calling hide, which reports through contentListener when the slide ends. The dialog
 * builders use act, so they work only after onActivityCreated has run.
 */
package com.nordavex.Menus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.fragment.app.Fragment;

import com.nordavex.GlobalActivity;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.listeners.ActivityMethods;

public class ParentFragment extends Fragment {
    protected int gridS;
    protected int width;
    protected int height;
    protected int fromX;
    protected int toX;
    protected int fromY;
    protected int toY;
    protected GlobalActivity act;
    /**
     * This field is static, and each fragment overwrites it in onActivityCreated, so it holds the
     * configuration of the most recently created fragment's activity.
     */
    public static Configuration config;
    protected int layoutId;
    protected String module;
    protected ActivityMethods contentListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        gridS = GlobalActivity.gridS;
        width= GlobalActivity.width;
        height = GlobalActivity.height;
        // The host activity must be a GlobalActivity; any other host fails this cast.
        act= (GlobalActivity) getActivity();
        config= act.getResources().getConfiguration();
    }

    public void hide(final boolean callback){
        final View layout = getActivity().findViewById(layoutId);
        // Animates from offset (toX, toY) to (fromX, fromY). fillAfter keeps the view at (fromX,
        // fromY) once the animation ends.
        TranslateAnimation animate = new TranslateAnimation(toX,fromX,toY,fromY);
        animate.setDuration(AppInfo.animation_duration);
        animate.setFillAfter(true);
        layout.startAnimation(animate);
        animate.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation anim){

            }
            public void onAnimationRepeat(Animation anim){}
            public void onAnimationEnd(Animation anim){
                // With callback true, contentListener must already be set; it is told that this
                // module's fragment is now hidden.
                if(callback){
                    contentListener.onHiddenFragments(module, false);
                }
            }
        });
    }

    /**
     * Builds an alert titled with the Error string; its OK button only dismisses it.
     */
    protected Dialog crearDialogoAlerta(String msj){
        Dialog estado = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(getString(R.string.Error));
        builder.setMessage(msj);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        estado = builder.create();
        return estado;
    }

    protected Dialog crearDialogoInfo(String msj){
        Dialog estado = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(msj);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        estado = builder.create();
        return estado;
    }

    /**
     * Works like crearDialogoInfo, but the OK button also finishes the host activity when isFinish
     * is true.
     */
    protected Dialog crearDialogoClose(String msj, final boolean isFinish){
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(msj);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if(isFinish) act.finish();
            }
        });
        return  builder.create();
    }

    public ActivityMethods getContentListener() {
        return contentListener;
    }
    public void setContentListener(ActivityMethods contentListener) {
        this.contentListener = contentListener;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }
}
