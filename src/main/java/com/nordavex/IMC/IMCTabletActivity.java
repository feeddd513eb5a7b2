/*
 * Tablet host for the body mass index form, pairing it with a side image fragment or, when that
 * image has nothing to show, with a user fragment that has a title bar. The module extra and the
 * configuration JSON from assets decide the side image. The module type is saved and reapplied
 * after recreation, so the same choice is made again. Back hides both the form and the side
 * fragment, and the form's button handler is forwarded as on phones.
 */
package com.nordavex.IMC;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.nordavex.Container.UserFragment;
import com.nordavex.Menus.MainTabletActivity;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.State;
import com.nordavex.utils.Utils;

/**
 * MainTabletActivity para mostrar un IMCFragment y su LateralFragment, y el UserFragment si dicho lateral no se muestra.
 */
public class IMCTabletActivity extends MainTabletActivity{
	IMCFragment imcFragment;
	LateralImageFragment lateralFragment;
	/**
	 * Static and shared across instances; it is recorded only on a fresh start, from the topbar
	 * height.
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
			lateralFragment = new LateralImageFragment();
			Intent intent = getIntent();
			this.title = intent.getStringExtra("title");
			String type = intent.getStringExtra("module");
			final View topbar = getWindow().findViewById(R.id.topbar);
			titleBarHeight = topbar.getLayoutParams().height;

			imcFragment.setContentListener(this);
			
			// The configuration asset is read on each creation so that setType can look up the
			// sidebar image for this module.
			String config = Utils.loadJSONFromAsset(this, AppInfo.configuration);
			lateralFragment.setType(type, config);

			// mustShow depends on setType having run; the side fragment is added only when a
			// non-empty image name was found.
			if(lateralFragment.mustShow()){
				ft.add(R.id.dropdownLayout, lateralFragment, "imc_lateral");				
			}else{
				userFragment = new UserFragment();
				userFragment.setWithTitleBar(true);
				ft.add(R.id.dropdownLayout, userFragment, "user");
			}
			// Added after the side or user fragment, so it sits later in the same container.
			ft.add(R.id.dropdownLayout, imcFragment, "imc");
		}else{
			this.title = savedInstanceState.getString("topBar_title");
			imcFragment = (IMCFragment)getSupportFragmentManager().findFragmentByTag("imc");
			lateralFragment = (LateralImageFragment)getSupportFragmentManager().findFragmentByTag("imc_lateral");
			// The side fragment was never added when it had nothing to show, so a new instance is
			// made only to repeat the mustShow decision.
			if(lateralFragment == null)
				lateralFragment = new LateralImageFragment();
			String config = Utils.loadJSONFromAsset(this, AppInfo.configuration);
			// Uses the type saved in onSaveInstanceState; the module extra is not read again.
			lateralFragment.setType(savedInstanceState.getString(State.IMC + "typeLateral"), config);

			imcFragment.setContentListener(this);
			
			if(lateralFragment.mustShow()){
				ft.attach(lateralFragment);
			}else{
				userFragment = (UserFragment) getSupportFragmentManager().findFragmentByTag("user");
				userFragment.setWithTitleBar(true);
				ft.attach(userFragment);			
			}
			ft.attach(imcFragment);
			ft.attach(lateralFragment);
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
			lateralFragment.hide(false);
		}
	}

	public void calcularIMC(View view){
		imcFragment.calcularIMC();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the type so that recreation can rebuild the side image choice.
		outState.putString(State.IMC + "typeLateral", lateralFragment.getType());
	}
}
