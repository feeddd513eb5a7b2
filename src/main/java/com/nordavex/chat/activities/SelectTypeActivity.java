/*
 * Shows two navbar-colored buttons that open either a one-to-one chat screen (NewDialogActivity)
 * or the group screen (NewGroupActivity); each choice finishes this screen.
 */
package com.nordavex.chat.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.AppInfo;

public class SelectTypeActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_type);

        // *** Barra de título *** //
        title = getResources().getString(R.string.createChat);
        TextView txtTitle = (TextView) this.getWindow().findViewById(R.id.title_topbar); //titulo de la barra Supior
        txtTitle.setText(Html.fromHtml(title));
        //botones//
        ((Button)findViewById(R.id.individual)).setBackgroundColor(AppInfo.navbar_bgcolor);
        ((Button)findViewById(R.id.individual)).setTextColor(Color.WHITE);

        ((Button)findViewById(R.id.group)).setBackgroundColor(AppInfo.navbar_bgcolor);
        ((Button)findViewById(R.id.group)).setTextColor(Color.WHITE);

    }

    public void onBackPressed() {
        finish();
    }

    /**
     * Takes a View so it can serve as a click handler; finishing here keeps this screen off the
     * back stack once a chat type is chosen.
     */
    public void Individual(View v) {
        //lanzamos el intent al activ.
        Intent intent = new Intent(this, NewDialogActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Same pattern as Individual, opening the group creation screen.
     */
    public void Group(View v) {
        //lanzamos el intent al activ.
        Intent intent = new Intent(this, NewGroupActivity.class);
        startActivity(intent);
        finish();
    }
}
