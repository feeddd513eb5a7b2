package com.nordavex.utils;

import android.content.Context;
import android.widget.TextView;

import com.nordavex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

// Utilidades de fechas. El servidor envía las fechas como "yyyy-MM-dd'T'HH:mm:ssZ"
// (p.ej. 2024-05-07T09:30:00+0200); las fechas sin hora como "yyyy-MM-dd".
public class CalendarUtils {

	// Cambia el formato de una fecha ("" si no se puede leer)
	public static String changeFormat(String date, String formatIn, String formatOut) {
		// Parses and formats with the default locale and time zone. Only ParseException gives "";
		// a bad pattern throws.
		try {
			Date d = new SimpleDateFormat(formatIn).parse(date);
			return new SimpleDateFormat(formatOut).format(d);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}

	// Día del mes sin ceros: "2024-05-07T..." -> "7"
	public static String getDay(String date) {
		// Relies on fixed positions: characters 8-9 are the day. Strings shorter than 10 throw
		// StringIndexOutOfBoundsException.
		return Integer.toString(Integer.parseInt(date.substring(8, 10)));
	}

	// Nombre del mes: "2024-05-07T..." -> "mayo"
	public static String getMonth(String date, Context context) {
		return getMonthByNumber(date.substring(5, 7), context);
	}

	// "2024-05-07T..." -> "7 de mayo"
	public static String getDayMonth(String date, Context context) {
		return getDay(date) + " " + context.getString(R.string.de) + " " + getMonth(date, context);
	}

	// Cabecera de mes de la lista de eventos: "2024-05-07T..." -> "Mayo 2024"
	public static String getMonthYear(String date, Context context) {
		String month = getMonth(date, context);
		return month.substring(0, 1).toUpperCase() + month.substring(1) + " " + date.substring(0, 4);
	}

	// "5" (o "05") -> "mayo"
	public static String getMonthByNumber(String month, Context context) {
		String[] months = context.getResources().getStringArray(R.array.meses);
		// The meses array must have 12 entries, January first; "0" or "13" throws
		// ArrayIndexOutOfBoundsException.
		return months[Integer.parseInt(month) - 1];
	}

	// Horario de un evento: "09:30:00+0200", "11:00:00+0200" -> "09:30 - 11:00"
	public static void publishHour(TextView textView, String start, String end, Context context) {
		// Takes the first 5 characters (HH:mm) of each time; both strings must be at least 5 long.
		textView.setText(start.substring(0, 5) + " - " + end.substring(0, 5));
	}

	// Fecha de un evento: "2024-05-07" -> "7 de mayo de 2024"
	public static void publishDate(TextView textView, String date, Context context) {
		textView.setText(getFormattedDate(date, context));
	}

	// "2024-05-07" (o "2024-05-07T...") -> "7 de mayo de 2024"
	public static String getFormattedDate(String date, Context context) {
		// Only the first 10 characters are read, so any time part after the date is ignored.
		return getDayMonth(date, context) + " " + context.getString(R.string.de) + " " + date.substring(0, 4);
	}
}
