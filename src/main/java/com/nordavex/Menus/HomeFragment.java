package com.nordavex.Menus;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.nordavex.GlobalActivity;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Menú principal de la aplicación
 */
public class HomeFragment extends GridFragment {


    /**
     * Asociación del layout con esta pantalla
     *
     * @param inflater creador de vistas
     * @param container vista padre
     * @param savedInstanceState estado anterior guardado
     * @return View vista actual
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.grid_fragment, container, false);
    }

    /**
     * Creación del fragmento
     *
     * @param savedInstanceState estado anterior guardado
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Everything up to the super call is assigned first, so the grid settings and AppInfo
        // values are in place before super.onActivityCreated runs.
        jsonName = "mainmenu";
        GridHeight = GlobalActivity.gridS;
        // Integer maths: with width 1080, 1080/4 = 270 and fromX = -810, three quarters of the
        // width to the left.
        fromX = -(GlobalActivity.width - GlobalActivity.width / 4);
        toX = 0;
        fromY = 0;
        toY = 0;
        module = "Initial";

        //Layout del Grid
        gridId = R.id.menu_home;
        //Layout entero
        layoutId = R.id.homeRoot;

        //Cargamos las opciones del fichero de configuración
        FragmentActivity activity= getActivity();
        // Without an activity the configuration is not read and AppInfo keeps whatever values it
        // already held.
        if (activity!=null) {
            String info = Utils.loadJSONFromAsset(activity, AppInfo.configuration);
            parseConfig(info);
        }

        //Creamos el fragmento
        super.onActivityCreated(savedInstanceState);


        act.findViewById(R.id.menu_home).setBackgroundColor(AppInfo.background_bgcolor);
    }

    /**
     * Parsear la configuración
     *
     * @param info contenido del fichero de configuración
     */
    private void parseConfig(String info) {
        JSONObject json;
        // Parsing stops at the first missing required key. Fields assigned before it keep their
        // new values and later ones keep their old values.
        try {
            json = new JSONObject(info);
            // A value "host" becomes "host/api/v1/".
            AppInfo.apiendpoint = json.getString("apiendpoint")+"/api/v1/";
            // Login is shown unless the value is exactly "hide". Registration is hidden unless the
            // value is exactly "show".
            String hide = json.optString("user_login", "show");
            AppInfo.hide = hide.equals("hide");
            String register = json.optString("user_register", "hide");
            AppInfo.register = register.equals("show");

            // "0xFF336699" becomes "#FF336699". A string that parseColor rejects throws
            // IllegalArgumentException, which the JSONException catch does not handle.
            AppInfo.navbar_bgcolor = Color.parseColor(json.getString("navbar_bgcolor").replace("0x", "#"));

            AppInfo.default_tilecolor = Color.parseColor(json.getString("default_tilecolor").replace("0x", "#"));
            AppInfo.navbar_textcolor = Color.parseColor(json.getString("navbar_textcolor").replace("0x", "#"));
            AppInfo.navbar_textstyle = json.optString("navbar_textstyle");
            AppInfo.text_tilecolor = Color.parseColor(json.getString("text_tilecolor").replace("0x", "#"));
            AppInfo.text_tileshow = json.optString("text_tileshow");

            // Absent sizes become 0.
            AppInfo.text_tilesize = json.optInt("text_tilesize");
            AppInfo.text_addressbook = json.optInt("text_addressbook");
            AppInfo.center_textVertical=json.optBoolean("center_textVertical",false);
            AppInfo.center_textHorizontal=json.optBoolean("center_textHorizontal",false);


        } catch (JSONException e) {
        }
    }

}
