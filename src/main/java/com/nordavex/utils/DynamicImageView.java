package com.nordavex.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

// ImageView que ocupa todo el ancho y ajusta el alto a la proporción de la imagen (banner del menú)
public class DynamicImageView extends ImageView {

	public DynamicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		// With no drawable or no intrinsic size (a ColorDrawable reports -1), normal measuring
		// applies.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Width from the spec, height by aspect ratio: 1080 wide with a 600x200 drawable gives
			// 360.
			int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
