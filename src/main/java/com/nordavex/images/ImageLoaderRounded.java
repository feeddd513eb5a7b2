/*
 * Crops each loaded image to a circle before it is cached and shown.
 */
package com.nordavex.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

// ImageLoader que dibuja las imágenes redondas (avatares)
public class ImageLoaderRounded extends ImageLoader {

	public ImageLoaderRounded(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(Bitmap bitmap) {
		// The largest centred square is painted through a circle. For a 200x100 bitmap, size is
		// 100, the canvas shifts by -50,0, and the circle at 100,50 with radius 50 lands at the
		// centre of the 100x100 output. Pixels outside the circle stay transparent.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);
		return output;
	}
}
