/*
 * Static helpers shared across the app: unit conversion, reading the configuration JSON, hiding
 * the soft keyboard, SQL placeholders, blocking form-encoded HTTP requests, recursive deletion,
 * downsampled bitmap decoding and status bar height. readStream is the common reader: both
 * loadJSONFromEmbeddedAsset and doHttpRequest turn their streams into a UTF-8 string through it.
 * No helper keeps state between calls.
 */
package com.nordavex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.nordavex.data.AppConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Utils {

	// dp -> píxeles según la densidad de la pantalla
	public static float convertDpToPixel(float dp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The factor is densityDpi over the 160 dpi baseline: at 480 dpi it is 3, so 16 dp gives
		// 48 px.
		return dp * (metrics.densityDpi / 160f);
	}

	// Configuración vigente de la app (la remota si ya se ha cargado, si no la del asset)
	public static String loadJSONFromAsset(Context context, String name) {
		// The asset named by name is read only while AppConfiguration holds no configuration
		// string.
		String config = AppConfiguration.getInstance().getConfig();
		if (config != null) {
			return config;
		}
		return loadJSONFromEmbeddedAsset(context, name);
	}

	// Fichero JSON incluido en los assets de la app
	public static String loadJSONFromEmbeddedAsset(Context context, String name) {
		try {
			InputStream is = context.getAssets().open(name);
			return readStream(is);
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public static void closeKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			// Without a focused view there is no window token, so nothing is hidden.
			closeKeyboard(activity, view.getWindowToken());
		}
	}

	public static void closeKeyboard(Activity activity, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && windowToken != null) {
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}

	// "?,?,?" para las consultas con IN (...)
	public static String makePlaceholders(int len) {
		// For len 3 the loop yields ?,?,? and for len 0 an empty string; a negative len throws
		// when the StringBuilder capacity is set.
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = 0; i < len; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}

	// Petición HTTP con parámetros de formulario.
	// Devuelve el cuerpo de la respuesta, o "" si falla
	public static String doHttpRequest(int numParams, ArrayList<Pair> params, String url, String method, boolean json) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			// GET sends no body. Any other method writes the parameters form-encoded: name "a b"
			// and lang "es" become name=a+b&lang=es, and a null value is sent as an empty one.
			if (!method.equals("GET")) {
				StringBuilder sb = new StringBuilder();
				// numParams only decides whether params is read; when it is positive, every pair
				// in the list is written whatever the count.
				if (numParams > 0) {
					for (Pair p : params) {
						if (sb.length() > 0) {
							sb.append("&");
						}
						sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append("=")
								.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
					}
				}
				String body = sb.toString();
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				connection.setDoOutput(true);
				OutputStream os = connection.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			int code = connection.getResponseCode();
			// Any status outside 2xx, like any exception below, yields an empty string, so an
			// empty result covers both failure and an empty body.
			if (code < 200 || code >= 300) {
				Log.i("new", "HTTP " + code + " " + url);
				return "";
			}
			return readStream(connection.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	// Borra un fichero o una carpeta con todo su contenido
	public static void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			File[] children = fileOrDirectory.listFiles();
			if (children != null) {
				for (File child : children) {
					DeleteRecursive(child);
				}
			}
		}
		// Children are deleted first because a directory is only removed once it is empty.
		fileOrDirectory.delete();
	}

	// Carga una imagen reducida para no llenar la memoria
	public static Bitmap decodeFile(File f) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// The first pass reads only the image size; the stream is reopened because that decode
			// consumed it.
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			final int REQUIRED_SIZE = 1024;
			int scale = 1;
			// The loop keeps halving until another halving would bring both sides under 1024: a
			// 4000x3000 image stops at scale 2 and decodes at about 2000x1500.
			while (o.outWidth / scale / 2 >= REQUIRED_SIZE || o.outHeight / scale / 2 >= REQUIRED_SIZE) {
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = new FileInputStream(f);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// Uses the platform's status_bar_height dimension, or 0 when the resource cannot be found.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static String readStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = is.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		is.close();
		return out.toString("UTF-8");
	}
}
