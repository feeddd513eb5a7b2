package com.nordavex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

// GridView que, expandido, mide todas sus filas (para ir dentro de un ScrollView)
public class ExpandableHeightGridView extends GridView {

	boolean expanded = false;

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			// Altura máxima posible: el grid mide todas las filas
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
			// Fixing the layout height to the measured value keeps the grid at full height inside
			// the ScrollView.
			getLayoutParams().height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
