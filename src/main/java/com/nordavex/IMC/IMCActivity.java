/*
 * Opens a phone screen that holds a single body mass index form fragment, tagged "imc", titled
 * from the launching intent or from the saved bundle. The button handler forwards to the fragment,
 * and back asks the fragment to hide while state moves to PROGRESS.
 */
package com.nordavex.IMC;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.nordavex.MainMobileActivity;
import com.nordavex.R;
import com.nordavex.data.State;

/**
 * MainMobileActivity encargada de crear un IMCFragment
 */
public class IMCActivity extends MainMobileActivity {
	IMCFragment imcFragment;
	/**
	 * Static, so it is shared by every instance; it is set only on a fresh start, from the
	 * topbar's layout height.
	 */
	public static int titleBarHeight;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_without_scroll);
        fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
		
		if(savedInstanceState == null){
			imcFragment = new IMCFragment();
			Intent intent = getIntent();
			this.title = intent.getStringExtra("title");
			final View topbar = getWindow().findViewById(R.id.topbar);
			titleBarHeight = topbar.getLayoutParams().height;

			imcFragment.setContentListener(this);

			ft.add(R.id.dropdownLayout, imcFragment, "imc");
		}else{
			this.title = savedInstanceState.getString("topBar_title");
			imcFragment = (IMCFragment)getSupportFragmentManager().findFragmentByTag("imc");
			imcFragment.setContentListener(this);

			// After recreation the fragment is found by tag and reattached; its listener is set
			// again because the new activity is a different object.
			ft.attach(imcFragment);
		}

        final TextView title = (TextView)this.getWindow().findViewById(R.id.title_topbar);
        title.setText(Html.fromHtml(this.title));
		ft.commit();
	}
	
	@Override
	public void onBackPressed() {
		if(state.equals("OK") && !blockBack){
			state = State.PROGRESS;
			imcFragment.hide(true);
		}
	}

	/**
	 * Click handler with the single View parameter that a layout onClick attribute needs.
	 */
	public void calcularIMC(View view){
		imcFragment.calcularIMC();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
