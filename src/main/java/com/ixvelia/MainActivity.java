package com.ixvelia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nordavex.Container.SplashActivity;

public class MainActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forward straight to the splash screen with Catalan as language
        Intent i = new Intent(this, SplashActivity.class);
        i.putExtra("lang","ca");
        startActivity(i);
        // Finishing here keeps this entry screen out of the back stack, so back from the splash
        // never returns to it.
        finish();

    }


}
