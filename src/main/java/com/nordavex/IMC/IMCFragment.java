/*
 * A form that reads height in centimetres and weight, computes body mass index, shows it to two
 * decimals and highlights the matching table row in the navbar colour. When the activity is
 * created it sets its slide-in offsets from the screen width, looks up its views, tints the title,
 * header, button and field strokes, and then sizes and animates its layout. The hosting activity's
 * button handler calls calcularIMC, which relies on the views found in onActivityCreated.
 */
package com.nordavex.IMC;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.nordavex.Menus.GridFragment;
import com.nordavex.Menus.ParentFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.State;

import java.text.DecimalFormat;

/**
 * Fragment que muestra un formulario para rellenar los datos de un usuario y calcular el IMC.
 */
public class IMCFragment extends ParentFragment{
    /**
     * Row highlighted by the last successful calculation; it is null until the first one and is
     * cleared at the start of the next.
     */
    TableRow actualRow;
    EditText editAltura,	editPeso;
    TextView output;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.imc_fragment, root, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.module = State.FORMULARIO;
		this.layoutId = R.id.scrollViewIMC;
		// Wide screens (smallest width at least 600dp) use three quarters of the width and slide
		// in from the left; narrower screens slide in from one full width to the right. For
		// example, a width of 1200 gives fromX -900 on a tablet and 1200 on a phone.
		if(GridFragment.config.smallestScreenWidthDp >= 600){
			this.fromX = width * -3/4;
			this.toX = 0;
			this.toY = 0;
			this.fromY = 0;
		}else{
			this.fromX = width;
			this.toX = 0;
			this.toY = 0;
			this.fromY = 0;
		}

		this.editAltura = (EditText) act.findViewById(R.id.imc_altura_input);
		this.editPeso = (EditText) act.findViewById(R.id.imc_peso_input);
		this.output = (TextView) act.findViewById(R.id.imc_result_output);
		TextView icmTitle = (TextView) act.findViewById(R.id.icmTitle);
		TableRow header = (TableRow) act.findViewById(R.id.rowHeader);
		Button button = (Button) act.findViewById(R.id.imcButton);

		icmTitle.setTextColor(AppInfo.navbar_bgcolor);
		header.setBackgroundColor(AppInfo.navbar_bgcolor);
		button.setBackgroundColor(AppInfo.navbar_bgcolor);

		// Each field's background is set to the stroke drawable before its stroke colour is
		// changed; the cast assumes that drawable is a GradientDrawable.
		editAltura.setBackgroundResource(R.drawable.stroke_formfield);
		((GradientDrawable)editAltura.getBackground()).setStroke(2, AppInfo.navbar_bgcolor);

		editPeso.setBackgroundResource(R.drawable.stroke_formfield);
		((GradientDrawable)editPeso.getBackground()).setStroke(2, AppInfo.navbar_bgcolor);

		output.setBackgroundResource(R.drawable.stroke_formfield);
		((GradientDrawable)output.getBackground()).setStroke(2, AppInfo.navbar_bgcolor);

		// Runs last so that layoutId and the offsets set above are already in place.
		this.buildLayout();
	}

	/**
	 * Obtiene los valores de los editText. Obtiene el resultado del IMC de los datos introducidos.
	 * Muestra el resultado.
	 */
	public void calcularIMC(){
		// Returns the previous row to transparent before a new row may be picked.
		if(actualRow != null){
			actualRow.setBackgroundColor(Color.TRANSPARENT);
			actualRow.getBackground().setAlpha(100);	
		}	   
	    String altura = this.editAltura.getText().toString();
	    String peso = this.editPeso.getText().toString();
	    if(!altura.equals("") && !altura.equals("")){
	    	try{
	    		// Height is entered in centimetres and converted to metres; for example, 175 and
	    		// 70 give 70 / (1.75 × 1.75) ≈ 22.857.
	    		float altn = Float.parseFloat(altura)/100;
			    float pesn = Float.parseFloat(peso);
			    float imc = pesn/(altn * altn);
			    // Locale.US keeps the decimal separator a dot, so the formatted string parses back
			    // with Float.parseFloat; 22.857 becomes "22.86".
			    DecimalFormat decimales = new DecimalFormat("#.##", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US));
			    imc = Float.parseFloat(decimales.format(imc));
			    output.setText(Float.toString(imc));
			    // Thresholds are checked in ascending order, so each branch covers the range from
			    // the previous bound up to its own; 22.86 passes the 16, 17 and 18.5 tests,
			    // selects row4, and 40 or more selects row8.
			    if(imc<16) actualRow = (TableRow) act.findViewById(R.id.row1);
			    else if(imc<17) actualRow = (TableRow) act.findViewById(R.id.row2);
			    else if(imc<18.5) actualRow = (TableRow) act.findViewById(R.id.row3);
			    else if(imc<25) actualRow = (TableRow) act.findViewById(R.id.row4);
			    else if(imc<30) actualRow = (TableRow) act.findViewById(R.id.row5);
			    else if(imc<35) actualRow = (TableRow) act.findViewById(R.id.row6);
			    else if(imc<40) actualRow = (TableRow) act.findViewById(R.id.row7);
			    else actualRow = (TableRow) act.findViewById(R.id.row8);

			    actualRow.setBackgroundColor(AppInfo.navbar_bgcolor);
			    // An alpha of 40 gives a faint tint of the navbar colour behind the selected row.
			    actualRow.getBackground().setAlpha(40);
	    	}catch(NumberFormatException e){
	    		output.setText("");
	    		this.crearDialogoAlerta(act.getString(R.string.imcVacio)).show();
	    	}
	    }else{
	    	this.crearDialogoAlerta(act.getString(R.string.imcVacio)).show();
	    	output.setText("");
	    }
	}

	/**
	 * Construye el layout del fragment con o sin animación lateral
	 */
	private void buildLayout(){
		// The width is fixed before the animation starts and matches the offsets chosen in
		// onActivityCreated.
		final View v = act.findViewById(layoutId);
		if(GridFragment.config.smallestScreenWidthDp >= 600)
			v.getLayoutParams().width = width * 3/4;
		else
			v.getLayoutParams().width = width;

		if(act.doAnimations){
			final TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
			animation.setDuration(AppInfo.animation_duration);
			// Fill-after keeps the view at the end position, offset 0, once the animation
			// finishes.
			animation.setFillAfter(true );
			v.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					// Tells the host that this module has finished its entry animation; without
					// animations this callback is not made here.
					contentListener.onHiddenFragments(module, true);
				}
				
				public void onAnimationRepeat(Animation animation) {}
				
				public void onAnimationStart(Animation animation) {}
			});
		}
	}
}
