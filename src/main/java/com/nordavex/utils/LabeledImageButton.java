package com.nordavex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

// ImageButton que escribe su contentDescription sobre la imagen: el botón dice qué hace aunque su imagen sea solo una forma
public class LabeledImageButton extends ImageButton {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float textSize;

	public LabeledImageButton(Context context) {
		this(context, null);
	}

	public LabeledImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 12 sp in pixels, so the label follows the user's font scale.
		textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setShadowLayer(3, 0, 0, Color.BLACK);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getContentDescription() == null)
			return;
		String word = getContentDescription().toString();
		// La palabra cabe en el botón: se reduce si es más ancha
		paint.setTextSize(textSize);
		float width = paint.measureText(word);
		// Shrinks the text to fit the width less 4 px: 150 px of text in a 100 px button gets the
		// size times 96/150.
		if (width > getWidth() - 4)
			paint.setTextSize(textSize * (getWidth() - 4) / width);
		// The ascent is negative, so (height - ascent - descent) / 2 puts the baseline where the
		// text sits centred vertically.
		canvas.drawText(word, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
